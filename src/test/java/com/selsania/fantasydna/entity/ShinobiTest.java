package com.selsania.fantasydna.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.eye.EyeSlot;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 42: Zetsu, clan members, rogue ninjas and residents; faction alerts; the rare Zabuza. */
class ShinobiTest extends ModGame {

    @Test
    void shinobiHatchZetsuServeTheRinneSharinganFactionsRallyAndZabuzaTurnsUp() {
        freshPlayer();
        freshWorld();
        RogueNinjaEntity ninja = hatch(ModItems.ROGUE_NINJA_SPAWN_EGG.get(), new BlockPos(8, 63, 0), RogueNinjaEntity.class);
        assertTrue(ninja.getMainHandItem().is(ModItems.KUNAI.get()));
        DimensionNpcEntity resident = hatch(ModItems.KONOHA_NINJA_SPAWN_EGG.get(), new BlockPos(-8, 63, 0), DimensionNpcEntity.class);
        assertTrue(resident.getSkinId().matches("ninja[1-4]"));
        DimensionNpcEntity reloaded = ModEntities.DIMENSION_NPC.get().create(level());
        reloaded.load(resident.saveWithoutId(new CompoundTag()));
        assertEquals(resident.getSkinId(), reloaded.getSkinId());

        // A White Zetsu ignores a closed eye, binds to an open Rinne Sharingan, never turns on its
        // master and fights what he fights.
        WhiteZetsuEntity husk = hatch(ModItems.WHITE_ZETSU_SPAWN_EGG.get(), new BlockPos(4, 63, 0), WhiteZetsuEntity.class);
        dna().setEye(EyeSlot.LEFT, SharinganStage.RINNE_SHARINGAN);
        GAME.tick(10);
        assertFalse(husk.hasMaster());
        dna().setEyePowerActive(true);
        GAME.tick(10);
        assertTrue(husk.isMaster(player()));
        husk.setTarget(player());
        assertNull(husk.getTarget());
        player().attack(ninja);
        GAME.tick(10);
        assertSame(ninja, husk.getTarget());

        // Striking a clan member rallies its faction within 24 blocks, but at most two bosses.
        ClanMemberEntity struck = hatch(ModItems.CLAN_MEMBER_SPAWN_EGG.get(), new BlockPos(0, 63, 12), ClanMemberEntity.class);
        ClanMemberEntity friend = hatch(ModItems.CLAN_MEMBER_SPAWN_EGG.get(), new BlockPos(6, 63, 12), ClanMemberEntity.class);
        List<AnimeBossEntity> konoha = List.of(boss(AnimeBossVariant.NARUTO, 10), boss(AnimeBossVariant.NEJI, 14),
                boss(AnimeBossVariant.MINATO, 18));
        AnimeBossEntity itachi = boss(AnimeBossVariant.ITACHI, 22);
        player().attack(struck);
        assertSame(player(), friend.getTarget());
        assertEquals(2, konoha.stream().filter(b -> b.getTarget() == player()).count());
        assertNull(itachi.getTarget());

        // Zabuza: each 1200th tick of a player in the Overworld has a 5% chance to bring him
        // 28 to 48 blocks away. The test lets time jump to those ticks.
        List<AnimeBossEntity> zabuza = List.of();
        for (int tries = 0; tries < 400 && zabuza.isEmpty(); tries++) {
            player().tickCount = 1199;
            GAME.tick();
            zabuza = level().getEntitiesOfClass(AnimeBossEntity.class, player().getBoundingBox().inflate(60, 200, 60),
                    b -> b.getVariant() == AnimeBossVariant.ZABUZA);
        }
        assertEquals(1, zabuza.size());
        double away = Math.hypot(zabuza.get(0).getX() - player().getX(), zabuza.get(0).getZ() - player().getZ());
        assertTrue(away > 27 && away < 49, "distance " + away);
    }

    private static <T extends Entity> T hatch(Item egg, BlockPos ground, Class<T> type) {
        ItemStack stack = new ItemStack(egg);
        player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        stack.getItem().useOn(new UseOnContext(player(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
        List<T> found = level().getEntitiesOfClass(type, new AABB(ground.getX(), ground.getY() + 1, ground.getZ(),
                ground.getX() + 1, ground.getY() + 2, ground.getZ() + 1));
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static AnimeBossEntity boss(AnimeBossVariant variant, int x) {
        AnimeBossEntity boss = ModEntities.ANIME_BOSS.get().create(level());
        boss.setVariant(variant);
        boss.moveTo(x + 0.5, 64, 20.5, 0, 0);
        level().addFreshEntity(boss);
        return boss;
    }
}
