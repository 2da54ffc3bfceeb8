package com.selsania.fantasydna.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.network.ModNetwork;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 9: XP from casting and kills raises the clan rank and the permanent level; new arts are announced. */
class LevellingTest extends ModGame {

    /** The health bonus raised the player's max health; give the next test the plain 20. */
    @AfterEach
    void plainMaxHealth() {
        player().getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0);
    }

    @Test
    void castingAndKillingRaiseRankAndPermanentLevel() {
        freshPlayer();
        freshWorld();
        dna().addTrait(DnaTrait.PALADIN);
        // Close to the next Paladin rank (313 XP) and the next permanent level (150 XP).
        dna().addTraitXp(DnaTrait.PALADIN, 300);
        dna().addPermanentXp(140);
        dna().setLoadoutSkill(0, "paladin_smite");
        ModNetwork.sync(player());
        GAME.tick();
        player().getReceivedMessages().clear();

        player().setYRot(0);
        player().setXRot(0);
        Wolf wolf = new Wolf(EntityType.WOLF, level());
        wolf.moveTo(0.5, 64, 4.5, 0, 0);
        level().addFreshEntity(wolf);
        wolf.setHealth(5);

        // Smite (key Z) kills the wolf: 10 XP for the cast, 8 for the kill.
        press(ClientEvents.SKILL_1);
        assertFalse(wolf.isAlive());
        assertEquals(100 - 16, dna().getMana());
        assertEquals(2, dna().getLevel(DnaTrait.PALADIN));
        assertEquals(318 - 313, dna().getXp(DnaTrait.PALADIN));
        assertEquals(2, dna().getPermanentLevel());
        assertEquals(110, dna().getMaxMana());
        assertTrue(dna().hasUnlockedSkill("paladin_shield_stance"));
        GAME.tick(20);
        assertEquals(22.0F, player().getMaxHealth());
        assertTrue(messages().contains("New clan art learned: Shield Stance"), messages().toString());
        assertEquals(2, ClientDnaData.get().getLevel(DnaTrait.PALADIN));

        // Recast on cooldown: refused, no XP.
        int xp = dna().getXp(DnaTrait.PALADIN);
        press(ClientEvents.SKILL_1);
        assertEquals(xp, dna().getXp(DnaTrait.PALADIN));
        assertTrue(messages().stream().anyMatch(m -> m.contains("cooldown")), messages().toString());
    }
}
