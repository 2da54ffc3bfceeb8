/*
 * Tests the eye syringe. A sneaking use extracts one of the player's own eyes as an eye item.
 * Right-clicking a boss or an Uchiha player marks them, and a kill by the marker then drops an eye
 * item. Clicks go through Forge's EntityInteract event as the game posts them. Results are read
 * from inventory eyes, dropped item entities, syringe damage and the mark key in the persistent
 * data. Each extraction or mark adds one damage point, and the refused cases add none.
 */
package com.selsania.fantasydna.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.entity.AnimeBossEntity;
import com.selsania.fantasydna.entity.AnimeBossVariant;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModItems;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

/** Job 18: the eye syringe extracts the player's eye, and marks a boss or a player whose eye then drops. */
class EyeSyringeTest extends ModGame {

    @Test
    void syringeExtractsAnEyeAndMarksABossWhoseEyeDropsForTheMarker() {
        freshPlayer();
        freshWorld();
        // Uchiha DNA gives eyes at tomoe 1, and the extraction takes the right eye first: right
        // becomes NORMAL, left stays TOMOE_1, and one TOMOE_1 eye item appears.
        dna().addTrait(DnaTrait.UCHIHA);
        player().setShiftKeyDown(true);
        // use returns a holder, and the stack inside it is the syringe whose damage is checked.
        ItemStack syringe = use(new ItemStack(ModItems.EYE_SYRINGE.get())).getObject();
        player().setShiftKeyDown(false);
        assertEquals(SharinganStage.NORMAL, dna().getRightEye());
        assertEquals(SharinganStage.TOMOE_1, dna().getLeftEye());
        assertEquals(SharinganStage.NORMAL, ClientDnaData.get().getRightEye());
        assertEquals(1, eyes(SharinganStage.TOMOE_1));
        assertEquals(1, syringe.getDamageValue());

        AnimeBossEntity boss = new AnimeBossEntity(ModEntities.ANIME_BOSS.get(), level());
        boss.setVariant(AnimeBossVariant.SASUKE);
        boss.setPos(3, 64, 0);
        level().addFreshEntity(boss);
        // Marking the Sasuke boss takes the click and costs a second damage point, leaving the
        // syringe in hand.
        assertTrue(interact(boss));
        assertTrue(player().getMainHandItem().is(ModItems.EYE_SYRINGE.get()), "a 16-use syringe outlives one mark");
        assertEquals(2, player().getMainHandItem().getDamageValue());

        // One 100000-damage hit by the marker kills the boss. It drops a Mangekyo eye and sends a
        // message naming the variant.
        boss.hurt(player().damageSources().playerAttack(player()), 100000);
        assertFalse(boss.isAlive());
        assertEquals(1, drops(SharinganStage.MANGEKYO));
        assertTrue(messages().contains(Component.translatable("message.fantasydna.boss_eye_drop", "Sasuke").getString()));

        // Both eyes gone: nothing left to extract, and the syringe is spared.
        player().setShiftKeyDown(true);
        // Setting the left eye to NORMAL leaves no removable eye, so the extraction is refused and
        // the damage stays at 2.
        dna().setEye(com.selsania.fantasydna.eye.EyeSlot.LEFT, SharinganStage.NORMAL);
        use(player().getMainHandItem());
        player().setShiftKeyDown(false);
        assertEquals(2, player().getMainHandItem().getDamageValue());
        assertTrue(messages().contains(Component.translatable("message.fantasydna.no_removable_eye").getString()));
    }

    @Test
    void markingAPlayerNeedsUchihaDnaAndOnlyTheMarkerGetsTheEye() {
        freshPlayer();
        freshWorld();
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.EYE_SYRINGE.get()));
        ServerPlayer plain = other("Plain");
        // A syringe click on a player without Uchiha DNA is still consumed, but writes no mark key
        // and costs no damage.
        assertTrue(interact(plain), "a syringe in hand takes the click");
        assertFalse(plain.getPersistentData().contains("fantasydnaPlayerSyringedBy"));
        assertEquals(0, player().getMainHandItem().getDamageValue());

        ServerPlayer uchiha = other("Uchiha");
        Dna.get(uchiha).orElseThrow().addTrait(DnaTrait.UCHIHA);
        assertTrue(interact(uchiha));
        assertTrue(player().getMainHandItem().is(ModItems.EYE_SYRINGE.get()), "a 16-use syringe outlives one mark");
        assertEquals(1, player().getMainHandItem().getDamageValue());

        // Killed by someone else: no eye. Killed by the marker: a one-tomoe eye drops.
        ServerPlayer stranger = other("Stranger");
        // The stranger's kill drops no eye, even though the target was marked.
        uchiha.hurt(uchiha.damageSources().playerAttack(stranger), 1000);
        assertEquals(0, drops(SharinganStage.TOMOE_1));
        // The new player shares the name but gets a random UUID, so it must be given Uchiha DNA
        // and marked again before the marker's kill drops the eye.
        ServerPlayer again = other("Uchiha");
        Dna.get(again).orElseThrow().addTrait(DnaTrait.UCHIHA);
        interact(again);
        again.hurt(again.damageSources().playerAttack(player()), 1000);
        assertEquals(1, drops(SharinganStage.TOMOE_1));
    }

    private static ServerPlayer other(String name) {
        // Each call builds a fresh server player at (2, 64, 0) with a random UUID, so a repeated
        // name still gives a separate identity.
        ServerPlayer other = new ServerPlayer(GAME.server, level(), new GameProfile(UUID.randomUUID(), name));
        other.setPos(2, 64, 0);
        return other;
    }

    /** Right-clicks the entity with the main hand, as the game posts it; true when the mod took the click. */
    private static boolean interact(Entity target) {
        // EVENT_BUS.post returns whether a listener cancelled the event, which is how a click
        // taken by the mod is reported.
        return MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player(), InteractionHand.MAIN_HAND, target));
    }

    private static int eyes(SharinganStage stage) {
        int count = 0;
        // Every container slot is scanned, and counts are summed for eye items of the given stage.
        for (int slot = 0; slot < player().getInventory().getContainerSize(); slot++) {
            ItemStack stack = player().getInventory().getItem(slot);
            if (stack.is(ModItems.EYE.get()) && EyeItem.getStage(stack) == stage) count += stack.getCount();
        }
        return count;
    }

    private static int drops(SharinganStage stage) {
        int count = 0;
        // Matching eye drops are counted across the whole level, so earlier drops stay counted. At
        // the last check, 1 means the stranger's kill added none.
        for (Entity entity : level().getAllEntities()) {
            if (entity instanceof ItemEntity item && item.getItem().is(ModItems.EYE.get())
                    && EyeItem.getStage(item.getItem()) == stage) count += item.getItem().getCount();
        }
        return count;
    }
}
