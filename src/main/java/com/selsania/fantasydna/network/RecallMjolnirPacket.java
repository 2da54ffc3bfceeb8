/*
 * Handles one recall request by trying a fixed chain and stopping at the first branch that
 * applies. The chain runs in this order: Draupnir slam while the spear is held, then a katana
 * recall strike, a kunai teleport, trident recall, thrown Mjolnir recall, and finally re-giving
 * missing bound items. A held Draupnir spear always takes this path, even when other weapons are
 * thrown.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.dna.WeaponArts;
import com.selsania.fantasydna.entity.ThrownDraupnirEntity;
import com.selsania.fantasydna.entity.ThrownKunaiEntity;
import com.selsania.fantasydna.entity.ThrownMjolnirEntity;
import com.selsania.fantasydna.entity.ThrownPoseidonTridentEntity;
import com.selsania.fantasydna.item.DraupnirSpearItem;
import com.selsania.fantasydna.item.KatanaItem;
import com.selsania.fantasydna.platform.NetContext;
import com.selsania.fantasydna.registry.ModItems;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public record RecallMjolnirPacket() {
    public static void encode(RecallMjolnirPacket msg, FriendlyByteBuf buf) {}

    public static RecallMjolnirPacket decode(FriendlyByteBuf buf) {
        return new RecallMjolnirPacket();
    }

    public static void handle(RecallMjolnirPacket msg, NetContext ctx) {
        ServerPlayer player = ctx.sender();
        if (player == null) return;

        if (player.getMainHandItem().getItem() instanceof DraupnirSpearItem) {
            String slamTag = "fantasydnaDraupnirSlamReadyAt";
            long now = player.serverLevel().getGameTime();
            // The ready time lives in the player's persistent NBT, and an absent key reads as 0,
            // so the first use passes. Example: a slam at tick 1000 stores 1100, so a request at
            // tick 1050 returns here.
            if (now < player.getPersistentData().getLong(slamTag)) return;
            // The cooldown is stamped before any spears are searched, so a slam with no stuck
            // spears still costs the 100 ticks.
            player.getPersistentData().putLong(slamTag, now + 100L);
            // Only this player's stuck spears inside a box grown 256 blocks on each side detonate;
            // the ground slam then runs however many were found.
            List<ThrownDraupnirEntity> spears =
                player.serverLevel().getEntitiesOfClass(ThrownDraupnirEntity.class,
                    player.getBoundingBox().inflate(256.0),
                    e -> e.isOwnedBy(player) && e.isStuck());
            spears.forEach(e -> e.detonate(player.serverLevel()));
            WeaponArts.draupnirGroundSlam(player, player.serverLevel());
            return;
        }

        if (KatanaItem.tryRecallStrike(player)) return;

        List<ThrownKunaiEntity> kunai =
            player.serverLevel().getEntitiesOfClass(ThrownKunaiEntity.class,
                player.getBoundingBox().inflate(160.0),
                e -> e.isOwnedBy(player));
        if (!kunai.isEmpty()) {
            // Only the first kunai in the returned list is used, even when several are out.
            kunai.get(0).teleportOwnerAndReturn(player);
            return;
        }

        List<ThrownPoseidonTridentEntity> tridents =
            player.serverLevel().getEntitiesOfClass(ThrownPoseidonTridentEntity.class,
                player.getBoundingBox().inflate(256.0),
                e -> e.isOwnedBy(player));
        if (!tridents.isEmpty()) {
            tridents.forEach(ThrownPoseidonTridentEntity::recall);
            return;
        }

        List<ThrownMjolnirEntity> thrown = player.serverLevel().getEntitiesOfClass(ThrownMjolnirEntity.class,
            player.getBoundingBox().inflate(120.0),
            entity -> entity.getOwner() == player);
        if (!thrown.isEmpty()) {
            thrown.forEach(ThrownMjolnirEntity::recall);
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS, 0.8F, 0.9F);
            return;
        }

        // A one-element array lets the lambda set the flag, and |= keeps it true once either item
        // was given.
        final boolean[] returned = {false};
        Dna.get(player).ifPresent(data -> {
            if (data.isMjolnirBound()) {
                returned[0] |= giveThunderIfMissing(player, data.getBoundThunderItem());
            }
            if (data.isLeviathanAxeBound()) {
                returned[0] |= giveIfMissing(player, ModItems.LEVIATHAN_AXE.get());
            }
        });
        // The sound plays once even if both items were restored, and not at all when nothing was
        // missing or the player has no DNA data.
        if (returned[0]) {
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS, 0.8F, 0.9F);
        }
    }

    private static boolean giveIfMissing(ServerPlayer player, Item item) {
        // Any matching stack already in the inventory counts as present, so at most one copy is
        // handed out per call.
        if (player.getInventory().hasAnyMatching(stack -> stack.is(item))) return false;
        ItemStack stack = new ItemStack(item);
        // When the inventory is full the stack is dropped at the player, and true is returned
        // either way.
        if (!player.getInventory().add(stack)) player.drop(stack, false);
        return true;
    }

    private static boolean giveThunderIfMissing(ServerPlayer player, String thunderItem) {
        // Owning any of the three thunder items blocks a new one, whichever one is bound.
        if (player.getInventory().hasAnyMatching(stack -> stack.is(ModItems.MJOLNIR.get())
            || stack.is(ModItems.MJOLNIR_GOW.get())
            || stack.is(ModItems.STORMBREAKER.get()))) return false;
        Item item = ModItems.MJOLNIR.get();
        if (thunderItem != null && !thunderItem.isEmpty()) {
            Item bound =
                ForgeRegistries.ITEMS.getValue(
                    Ids.mod(thunderItem));
            // A null or empty id keeps MJOLNIR, and an id that resolves to null or air also falls
            // back to it.
            if (bound != null && bound != Items.AIR) item = bound;
        }
        ItemStack stack = new ItemStack(item);
        if (!player.getInventory().add(stack)) player.drop(stack, false);
        return true;
    }
}
