package com.selsania.fantasydna.hyuga;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.entity.AnimeBossEntity;
import com.selsania.fantasydna.entity.AnimeBossVariant;
import com.selsania.fantasydna.entity.RogueNinjaEntity;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.registry.ModEntities;

import java.util.UUID;

import net.minecraft.client.KeyMapping;

import org.junit.jupiter.api.Test;

/** Job 44: the Juken stance, its combo hits and tenketsu, the rotation and the palm combo. */
class JukenTest extends ModGame {

    @Test
    void stanceComboRotationAndPalmsThroughTheKeys() {
        hyugaWithStance();
        RogueNinjaEntity ninja = ModEntities.ROGUE_NINJA.get().create(level());
        ninja.moveTo(0.5, 64, 2.5, 180, 0);
        level().addFreshEntity(ninja);

        // Four spaced strikes run the combo round to the finisher, each leaving tenketsu stacks;
        // a click too soon after the last is ignored.
        player().attack(ninja);
        player().attack(ninja);
        assertEquals(1, dna().getJukenComboIndex());
        for (int strike = 0; strike < 3; strike++) {
            GAME.tick(5);
            player().attack(ninja);
        }
        assertEquals(0, dna().getJukenComboIndex());
        assertTrue(HyugaTenketsu.getStacks(ninja, player().getUUID()) >= 4);
        assertTrue(ninja.getHealth() < 26.0F);

        // Holding use spins the rotation once it is learned, for its entry chakra; releasing ends it.
        KeyMapping use = mc().options.keyUse;
        use.setDown(true);
        GAME.tick();
        assertFalse(dna().isRotating());
        use.setDown(false);
        GAME.tick();
        dna().unlockSkill("hyuga_palm_rotation");
        int mana = dna().getMana();
        use.setDown(true);
        GAME.tick();
        assertTrue(dna().isRotating());
        assertTrue(dna().getMana() < mana);
        use.setDown(false);
        GAME.tick();
        assertFalse(dna().isRotating());
        assertTrue(dna().getRotationRecoveryTicks() > 0);

        // Sixteen palms on Isshiki ahead, whom the blows barely move: four attack presses in
        // rhythm land every stage and then the finishing stacks.
        dna().unlockSkill("hyuga_sixteen_palms");
        dna().setLoadoutSkill(0, "hyuga_sixteen_palms");
        dna().setPrecision(40);
        GAME.tick(10);
        player().teleportTo(0.5, 64, 0.5);
        player().setYRot(0);
        player().setXRot(0);
        AnimeBossEntity isshiki = ModEntities.ANIME_BOSS.get().create(level());
        isshiki.setVariant(AnimeBossVariant.ISSHIKI);
        isshiki.moveTo(0.5, 64, 2.5, 180, 0);
        level().addFreshEntity(isshiki);
        press(ClientEvents.SKILL_1);
        assertEquals(1, dna().getComboStage());
        for (int stage = 1; stage <= 4; stage++) {
            GAME.tick(dna().getComboWindowTick() - player().tickCount - 1);
            press(mc().options.keyAttack);
        }
        assertEquals(0, dna().getComboStage());
        assertTrue(isshiki.getHealth() < 1100.0F);
        assertEquals(6, HyugaTenketsu.getStacks(isshiki, player().getUUID()));
    }

    @Test
    void tenketsuStacksRankAttackersAndAFullSealBlocksSkillsThenLeavesAnImmunity() {
        hyugaWithStance();
        UUID first = UUID.randomUUID();
        UUID second = UUID.randomUUID();
        GAME.tick(40);
        // The second Hyuga on a target lands 60% of his stacks.
        HyugaTenketsu.addStacks(player(), first, 2);
        HyugaTenketsu.addStacks(player(), second, 5);
        assertEquals(3, HyugaTenketsu.getStacks(player(), second));
        // Filling the first attacker's count to the maximum seals the player: no skills, no regen.
        HyugaTenketsu.addStacks(player(), first, 8);
        assertTrue(HyugaTenketsu.isSealed(player()));
        assertEquals(0, HyugaTenketsu.applyRegenPenalty(player(), 6));
        player().getReceivedMessages().clear();
        press(ClientEvents.SKILL_TOGGLE);
        assertTrue(dna().isJukenStanceActive());
        assertTrue(messages().stream().anyMatch(m -> m.toLowerCase().contains("tenketsu") || m.contains("seal")),
                messages().toString());
        // Once the seal and the stacks have worn off, the player cannot be sealed again at once.
        GAME.tick(450);
        assertFalse(HyugaTenketsu.isSealed(player()));
        assertEquals(0, HyugaTenketsu.getStacks(player(), first));
        HyugaTenketsu.addStacks(player(), first, 8);
        assertEquals(7, HyugaTenketsu.getStacks(player(), first));
        assertFalse(HyugaTenketsu.isSealed(player()));
    }

    /** A Hyuga of rank 4 with an open Byakugan, plenty of mana and the Juken stance on key N. */
    private static void hyugaWithStance() {
        freshPlayer();
        dna().addTrait(DnaTrait.HYUGA);
        dna().setLevel(DnaTrait.HYUGA, 4);
        dna().setEyePowerActive(true);
        dna().addBaseMana(1000);
        dna().addMana(1000);
        dna().unlockSkill("hyuga_gentle_fist");
        dna().setLoadoutSkill(4, "hyuga_gentle_fist");
        ModNetwork.sync(player());
        press(ClientEvents.SKILL_TOGGLE);
        assertTrue(dna().isJukenStanceActive());
        assertTrue(ClientDnaData.get().isJukenStanceActive());
    }
}
