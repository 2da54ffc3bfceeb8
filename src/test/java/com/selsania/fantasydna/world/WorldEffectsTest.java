package com.selsania.fantasydna.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.dna.TempBlockManager;
import com.selsania.fantasydna.eye.EyeSlot;
import com.selsania.fantasydna.registry.ModGameRules;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppingEvent;

import org.junit.jupiter.api.Test;

/** Job 46: earth walls, webs and craters from jutsu; freezes and temporary blocks. */
class WorldEffectsTest extends ModGame {

    @Test
    void wallsRiseAndFallWebsClearAndShinraCarvesOnlyWhenGriefingIsOn() {
        freshPlayer();
        floor(Blocks.STONE);
        player().teleportTo(0.5, 64, 0.5);
        player().setYRot(0);
        player().setXRot(0);
        dna().addTrait(DnaTrait.MUTANT);
        dna().setLevel(DnaTrait.MUTANT, 3);
        dna().setEye(EyeSlot.LEFT, SharinganStage.RINNEGAN);
        dna().setEyePowerActive(true);
        dna().addBaseMana(2000);
        dna().addMana(2000);
        for (String skill : new String[]{"jutsu_doton_doryuuheki", "mutant_web_shot", "eye_shinra_tensei"}) {
            dna().unlockSkill(skill);
        }
        dna().setLoadoutSkill(0, "jutsu_doton_doryuuheki");
        dna().setLoadoutSkill(1, "mutant_web_shot");
        dna().setLoadoutSkill(2, "eye_shinra_tensei");

        // Doryuuheki raises a wall four blocks ahead, layer by layer, and takes it down after 15 s.
        press(ClientEvents.SKILL_1);
        GAME.tick(10);
        assertTrue(level().getBlockState(new BlockPos(0, 68, 4)).is(Blocks.PACKED_MUD)
                || level().getBlockState(new BlockPos(0, 68, 4)).is(Blocks.MUD_BRICKS));
        assertTrue(level().getBlockState(new BlockPos(1, 64, 4)).is(Blocks.DIRT));
        GAME.tick(300);
        assertTrue(level().getBlockState(new BlockPos(0, 66, 4)).isAir());

        level().getGameRules().getRule(ModGameRules.DNA_GRIEFING).set(false, GAME.server);
        try {
            // With griefing off the webs of a web shot at the ground ahead go after ten seconds...
            player().setXRot(45);
            press(ClientEvents.SKILL_2);
            player().setXRot(0);
            assertTrue(count(Blocks.COBWEB) > 0);
            GAME.tick(200);
            assertEquals(0, count(Blocks.COBWEB));

            // ...and Shinra Tensei leaves the ground whole.
            press(ClientEvents.SKILL_3);
            GAME.tick(110);
            assertEquals(441, count(Blocks.STONE));
        } finally {
            level().getGameRules().getRule(ModGameRules.DNA_GRIEFING).set(true, GAME.server);
        }
        // With it on, the next Shinra Tensei carves a crater around the player over a few seconds.
        press(ClientEvents.SKILL_3);
        GAME.tick(80);
        assertTrue(level().getBlockState(new BlockPos(0, 63, 0)).isAir());
        assertTrue(level().getBlockState(new BlockPos(3, 63, 0)).isAir());
        assertFalse(level().getBlockState(new BlockPos(9, 63, 9)).isAir());
        floor(Blocks.AIR);
    }

    @Test
    void freezesAndTemporaryBlocksRestoreOnlyWhatTheyPlaced() {
        freshPlayer();
        floor(Blocks.STONE);
        BlockPos centre = new BlockPos(0, 64, 0);
        level().setBlock(new BlockPos(-1, 63, -1), Blocks.PACKED_ICE.defaultBlockState(), 3);
        TemporaryBlockReplacer.freezeGround(level(), centre, 1, 20);
        assertTrue(level().getBlockState(new BlockPos(0, 63, 0)).is(Blocks.PACKED_ICE));
        // A frozen block mined meanwhile is not put back; ice that was there before stays ice.
        level().setBlock(new BlockPos(0, 63, -1), Blocks.AIR.defaultBlockState(), 3);
        GAME.tick(20);
        assertTrue(level().getBlockState(new BlockPos(0, 63, 0)).is(Blocks.STONE));
        assertTrue(level().getBlockState(new BlockPos(-1, 63, 0)).is(Blocks.STONE));
        assertTrue(level().getBlockState(new BlockPos(0, 63, -1)).isAir());
        assertTrue(level().getBlockState(new BlockPos(-1, 63, -1)).is(Blocks.PACKED_ICE));
        // A server that stops before the timer runs out puts the ground back first.
        TemporaryBlockReplacer.freezeGround(level(), centre, 1, 20);
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
        assertTrue(level().getBlockState(new BlockPos(0, 63, 0)).is(Blocks.STONE));

        // Water placed for a while is cleared, unless something else took its place.
        BlockPos pool = new BlockPos(2, 64, 2);
        BlockPos built = new BlockPos(3, 64, 2);
        level().setBlock(pool, Blocks.WATER.defaultBlockState(), 3);
        level().setBlock(built, Blocks.WATER.defaultBlockState(), 3);
        TempBlockManager.scheduleRevert(level(), pool, Blocks.WATER, 10);
        TempBlockManager.scheduleRevert(level(), built, Blocks.WATER, 10);
        level().setBlock(built, Blocks.COBBLESTONE.defaultBlockState(), 3);
        GAME.tick(10);
        assertTrue(level().getBlockState(pool).isAir());
        assertTrue(level().getBlockState(built).is(Blocks.COBBLESTONE));
        level().setBlock(built, Blocks.AIR.defaultBlockState(), 3);
        level().setBlock(new BlockPos(-1, 63, -1), Blocks.AIR.defaultBlockState(), 3);
        floor(Blocks.AIR);
    }

    /** A 21 × 21 floor under the player at y 63. */
    private static void floor(Block block) {
        for (int x = -10; x <= 10; x++) {
            for (int z = -10; z <= 10; z++) {
                level().setBlock(new BlockPos(x, 63, z), block.defaultBlockState(), 3);
            }
        }
    }

    /** Blocks of the kind in the floor layer and the 12 layers above it. */
    private static int count(Block block) {
        int n = 0;
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-10, 63, -10), new BlockPos(10, 75, 10))) {
            if (level().getBlockState(pos).is(block)) n++;
        }
        return n;
    }
}
