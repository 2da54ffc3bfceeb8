package com.selsania.fantasydna;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.network.ModNetwork;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.StandInLauncher;

/**
 * Test helper: the game booted once from the launcher, and the player's actions as the game
 * performs them (a key press polled on the client tick, an item used on both sides).
 */
public abstract class ModGame {
    protected static final StandInLauncher GAME = StandInLauncher.boot();

    protected static ServerPlayer player() {
        return GAME.player;
    }

    protected static ServerLevel level() {
        return GAME.player.serverLevel();
    }

    protected static Minecraft mc() {
        return GAME.minecraft;
    }

    protected static LocalPlayer local() {
        return GAME.minecraft.player;
    }

    protected static PlayerDna dna() {
        return Dna.get(GAME.player).orElseThrow();
    }

    /** A fresh player in a fresh world: new DNA data, empty inventory, full health, no effects or messages, no screen. */
    protected static void freshPlayer() {
        freshWorld();
        if (!player().isAlive() || player().isRemoved()) {
            // A test killed the player: the game respawns it, as after the death screen.
            GAME.player = GAME.server.getPlayerList().respawn(player(), false);
        }
        ServerPlayer player = player();
        if (player.level() != GAME.server.overworld()) {
            player.teleportTo(GAME.server.overworld(), 0.5, 64, 0.5, 0, 0);
        }
        dna().loadNBT(new PlayerDna().saveNBT());
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            player.getInventory().setItem(slot, ItemStack.EMPTY);
        }
        player.getPersistentData().getAllKeys().clear();
        player.removeAllEffects();
        player.setHealth(player.getMaxHealth());
        player.getReceivedMessages().clear();
        player.teleportTo(0.5, 64, 0.5);
        player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        player.stopUsingItem();
        for (int slot = 0; slot < local().getInventory().getContainerSize(); slot++) {
            local().getInventory().setItem(slot, ItemStack.EMPTY);
        }
        mc().setScreen(null);
        ModNetwork.sync(player);
    }

    /** Gives the player an item; the client's copy of the inventory gets it too, as the game syncs it. */
    protected static void give(ItemStack stack) {
        local().getInventory().add(stack.copy());
        player().getInventory().add(stack);
    }

    /** Removes every entity but the players from the server's levels. */
    protected static void freshWorld() {
        for (ServerLevel level : GAME.server.getAllLevels()) {
            level.getAllEntities().forEach(entity -> {
                if (!(entity instanceof Player)) entity.discard();
            });
        }
        GAME.tick();
    }

    /** Presses and releases a key mapping around one game tick, as a player tapping it. */
    protected static void press(KeyMapping key) {
        key.setDown(true);
        GAME.tick();
        key.setDown(false);
    }

    /** Uses the stack from the main hand on the server, as the game does after a right click. */
    protected static InteractionResultHolder<ItemStack> use(ItemStack stack) {
        return use(player(), level(), stack);
    }

    /** The same right click on the client side (screens open here). */
    protected static InteractionResultHolder<ItemStack> useOnClient(ItemStack stack) {
        return use(local(), local().level(), stack);
    }

    private static InteractionResultHolder<ItemStack> use(Player player, Level level, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        InteractionResultHolder<ItemStack> result = stack.getItem().use(level, player, InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, result.getObject());
        return result;
    }

    /** What the player was told, as plain text. */
    protected static List<String> messages() {
        return player().getReceivedMessages().stream().map(Component::getString).toList();
    }
}
