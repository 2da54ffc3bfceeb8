/*
 * Drives the running game to check two features. An Uchiha at rank 3 whose tamed wolf, or another
 * player close by, takes lethal damage should end up with Mangekyo in both eyes, both on the
 * server and in the client copy. Clerics and librarians should offer a normal-stage eye at
 * villager level 3, costing emeralds plus an eye syringe. The awakening check runs twice: first
 * with the wolf, then after freshPlayer with a dying player placed at two distances.
 */
package com.selsania.fantasydna.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.dna.DnaSkillRegistry;
import com.selsania.fantasydna.item.EyeItem;
import com.selsania.fantasydna.registry.ModItems;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;

import org.junit.jupiter.api.Test;

/** Jobs 21 and 22: the Mangekyo awakens when a pet or a nearby player dies; clerics and librarians sell an eye. */
class EyeEventsTest extends ModGame {

    @Test
    void mangekyoAwakensWhenAPetOrANearbyPlayerDies() {
        freshPlayer();
        freshWorld();
        dna().addTrait(DnaTrait.UCHIHA);
        dna().setLevel(DnaTrait.UCHIHA, 3);
        // The wolf is tamed to this player and added to the level before it is hit, and 1000 magic
        // damage is far beyond a wolf's health.
        Wolf wolf = new Wolf(EntityType.WOLF, level());
        wolf.tame(player());
        wolf.setPos(2, 64, 0);
        level().addFreshEntity(wolf);
        wolf.hurt(level().damageSources().magic(), 1000);
        assertEquals(SharinganStage.MANGEKYO, dna().getLeftEye());
        assertEquals(SharinganStage.MANGEKYO, dna().getRightEye());
        // The client copy is checked as well, and the test makes no sync call of its own after the
        // wolf dies.
        assertEquals(SharinganStage.MANGEKYO, ClientDnaData.get().getLeftEye());

        freshPlayer();
        dna().addTrait(DnaTrait.UCHIHA);
        dna().setLevel(DnaTrait.UCHIHA, 3);
        // Too far away to witness it.
        dying(40).hurt(level().damageSources().magic(), 1000);
        // A death at x = 40 leaves the eye at three tomoe, the stage that rank 3 gives, while the
        // one at x = 6 below awakens it, so the witness range lies between those two distances.
        assertEquals(SharinganStage.TOMOE_3, dna().getLeftEye());
        dying(6).hurt(level().damageSources().magic(), 1000);
        assertEquals(SharinganStage.MANGEKYO, dna().getLeftEye());
        assertEquals(SharinganStage.MANGEKYO, ClientDnaData.get().getRightEye());
        // At least one of these five Mangekyo arts must be unlocked, or orElseThrow fails the
        // test; only the first match in list order is checked further.
        String granted = List.of("uchiha_amaterasu", "uchiha_susanoo_ultimate", "uchiha_kamui_sl", "uchiha_kamui_rl",
                "uchiha_kotoamatsukami").stream().filter(dna()::hasUnlockedSkill).findFirst().orElseThrow();
        // Whichever art was granted, the player's Uchiha rank has to meet its requiredLevel.
        assertTrue(dna().getLevel(DnaTrait.UCHIHA) >= DnaSkillRegistry.byId(granted).requiredLevel());
    }

    @Test
    void clericsAndLibrariansSellANormalEyeForEmeraldsAndASyringe() {
        freshPlayer();
        for (VillagerProfession profession : List.of(VillagerProfession.CLERIC, VillagerProfession.LIBRARIAN)) {
            MerchantOffer eyeOffer = null;
            // get(3) takes the trades at villager level 3; a null trader is passed to getOffer,
            // and listings that yield no offer are skipped.
            for (VillagerTrades.ItemListing listing : VillagerTrades.TRADES.get(profession).get(3)) {
                MerchantOffer offer = listing.getOffer(null, level().getRandom());
                // If several listings sell the eye, the last one found is the one checked.
                if (offer != null && offer.getResult().is(ModItems.EYE.get())) eyeOffer = offer;
            }
            assertNotNull(eyeOffer, profession + " sells no eye");
            assertEquals(SharinganStage.NORMAL, EyeItem.getStage(eyeOffer.getResult()));
            assertTrue(eyeOffer.getItemCostA().itemStack().is(Items.EMERALD));
            // Exactly 18 emeralds as the first cost; the syringe must be the second cost, and
            // orElseThrow fails when there is none.
            assertEquals(18, eyeOffer.getItemCostA().count());
            assertTrue(eyeOffer.getItemCostB().orElseThrow().itemStack().is(ModItems.EYE_SYRINGE.get()));
        }
    }

    private static ServerPlayer dying(double x) {
        // A second server player with a random id and the name Friend, standing at the given x, y
        // 64 and z 0.5.
        ServerPlayer other = new ServerPlayer(GAME.server, level(), new GameProfile(UUID.randomUUID(), "Friend"));
        other.setPos(x, 64, 0.5);
        return other;
    }
}
