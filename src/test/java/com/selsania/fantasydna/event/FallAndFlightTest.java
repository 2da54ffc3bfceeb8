package com.selsania.fantasydna.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.entity.KamuiVortexEntity;
import com.selsania.fantasydna.entity.RogueNinjaEntity;
import com.selsania.fantasydna.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 45: the mod's own fall damage, the flight rule and the Kamui phase. */
class FallAndFlightTest extends ModGame {

    @Test
    void fallsHurtFromTheirPeakUnlessSoftenedOrPhasedAndFlightNeedsAReason() {
        freshPlayer();
        freshWorld();
        float full = player().getHealth();
        // Ten blocks onto stone: one point per block beyond three, and only once.
        fall(10);
        assertEquals(full - 7.0F, player().getHealth());

        // Hay softens the landing; Jump Boost II takes two points off.
        player().setHealth(full);
        level().setBlock(new BlockPos(0, 63, 0), Blocks.HAY_BLOCK.defaultBlockState(), 3);
        fall(10);
        assertEquals(full, player().getHealth());
        level().setBlock(new BlockPos(0, 63, 0), Blocks.AIR.defaultBlockState(), 3);
        player().addEffect(new MobEffectInstance(MobEffects.JUMP, 200, 1));
        fall(10);
        assertEquals(full - 5.0F, player().getHealth());
        player().removeAllEffects();
        player().setHealth(full);

        // A survival player given flight with no reason for it loses it on the next tick.
        player().getAbilities().mayfly = true;
        GAME.tick();
        assertFalse(player().getAbilities().mayfly);

        // In Kamui the player falls unharmed and mobs lose sight of him; leaving it opens a vortex
        // and a short grace in which a fall still does no harm.
        RogueNinjaEntity ninja = ModEntities.ROGUE_NINJA.get().create(level());
        ninja.moveTo(6.5, 64, 0.5, 0, 0);
        level().addFreshEntity(ninja);
        ninja.setTarget(player());
        dna().activateKamuiSlip(40);
        fall(10);
        assertEquals(full, player().getHealth());
        assertNull(ninja.getTarget());
        assertTrue(DnaGameplayEvents.isKamuiPhased(player()));
        GAME.tick(30);
        assertFalse(DnaGameplayEvents.isKamuiPhased(player()));
        assertEquals(1, level().getEntitiesOfClass(KamuiVortexEntity.class, player().getBoundingBox().inflate(3)).size());
        fall(10);
        assertEquals(full, player().getHealth());
        assertSame(level(), player().level());
    }

    /** The player drops {@code blocks} onto y 64, one block a tick, and lands. */
    private static void fall(int blocks) {
        player().teleportTo(0.5, 64 + blocks, 0.5);
        player().setOnGround(false);
        GAME.tick();
        for (int i = 0; i < blocks; i++) {
            player().move(MoverType.SELF, new Vec3(0, -1, 0));
            GAME.tick();
        }
        player().setOnGround(true);
        GAME.tick();
    }
}
