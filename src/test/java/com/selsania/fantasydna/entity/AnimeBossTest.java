package com.selsania.fantasydna.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.registry.ModBlocks;
import com.selsania.fantasydna.registry.ModDimensions;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 41: anime bosses from their eggs, their abilities, drops and respawns. */
class AnimeBossTest extends ModGame {

    @Test
    void eggsSpawnBossesThatCastDropRewardsAndRespawnInTheirRealm() {
        freshPlayer();
        // Asgard is set up through its portal; the test clears it to count only what it spawns.
        BlockPos gate = new BlockPos(-20, 64, -20);
        level().setBlock(gate, ModBlocks.ASGARD_PORTAL.get().defaultBlockState(), 3);
        level().getBlockState(gate).entityInside(level(), gate, player());
        ServerLevel asgard = GAME.server.getLevel(ModDimensions.ASGARD);
        assertSame(asgard, player().level());
        freshWorld();

        // Kisame from his egg: full variant health, his sword, the egg used up.
        AnimeBossEntity kisame = hatch(ModItems.KISAME_BOSS_EGG.get(), new BlockPos(4, 89, -470));
        assertEquals(AnimeBossVariant.KISAME, kisame.getVariant());
        assertEquals(300.0F, kisame.getHealth());
        assertTrue(kisame.getMainHandItem().is(ModItems.SAMEHADA.get()));
        assertTrue(player().getMainHandItem().isEmpty());

        // Once his opening cooldown is over he strikes his target with water: 18 damage and weakness.
        RogueNinjaEntity ninja = ModEntities.ROGUE_NINJA.get().create(asgard);
        ninja.moveTo(6.5, 89, -469.5, 0, 0);
        asgard.addFreshEntity(ninja);
        kisame.setTarget(ninja);
        GAME.tick(79);
        assertEquals(26.0F, ninja.getHealth());
        GAME.tick(2);
        assertTrue(ninja.getHealth() < 26.0F);
        assertTrue(ninja.hasEffect(MobEffects.WEAKNESS));

        // Kratos slain by the player drops his trophy, counts as a boss kill and comes back later.
        AnimeBossEntity kratos = hatch(ModItems.KRATOS_BOSS_EGG.get(), new BlockPos(12, 89, -458));
        kratos.hurt(player().damageSources().playerAttack(player()), 10_000.0F);
        assertFalse(kratos.isAlive());
        assertTrue(drops(asgard, kratos).contains(Items.NETHERITE_INGOT));
        assertTrue(dna().getEdoKills().contains("fantasydna:boss/kratos"));
        assertEquals(0, bosses(asgard, AnimeBossVariant.KRATOS).size());
        GAME.tick(6100);
        List<AnimeBossEntity> back = bosses(asgard, AnimeBossVariant.KRATOS);
        assertEquals(1, back.size());
        assertEquals(440.0F, back.get(0).getHealth());
    }

    @Test
    void bossesKeepTheirWoundsAndGearAcrossASaveAndItachiShrugsOffGenjutsu() {
        freshPlayer();
        freshWorld();
        AnimeBossEntity thor = ModEntities.ANIME_BOSS.get().create(level());
        thor.setVariant(AnimeBossVariant.THOR);
        level().addFreshEntity(thor);
        thor.hurt(level().damageSources().magic(), 100.0F);
        float wounded = thor.getHealth();
        assertTrue(wounded < 420.0F);
        AnimeBossEntity loaded = ModEntities.ANIME_BOSS.get().create(level());
        loaded.load(thor.saveWithoutId(new CompoundTag()));
        assertEquals(AnimeBossVariant.THOR, loaded.getVariant());
        assertSame(thor.getLoadout(), loaded.getLoadout());
        assertEquals(wounded, loaded.getHealth());

        // Itachi refuses genjutsu effects, and a blow that would leave him at 10% heals him once instead.
        AnimeBossEntity itachi = ModEntities.ANIME_BOSS.get().create(level());
        itachi.setVariant(AnimeBossVariant.ITACHI);
        level().addFreshEntity(itachi);
        assertFalse(itachi.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100)));
        assertTrue(itachi.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100)));
        assertFalse(itachi.hurt(level().damageSources().magic(), 240.0F));
        assertEquals(260.0F, itachi.getHealth());
        assertTrue(itachi.hurt(level().damageSources().magic(), 240.0F));
        assertEquals(20.0F, itachi.getHealth());
    }

    private static AnimeBossEntity hatch(Item egg, BlockPos ground) {
        ItemStack stack = new ItemStack(egg);
        player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        stack.getItem().useOn(new UseOnContext(player(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
        List<AnimeBossEntity> found = player().serverLevel().getEntitiesOfClass(AnimeBossEntity.class,
                new AABB(ground.getX(), ground.getY() + 1, ground.getZ(), ground.getX() + 1, ground.getY() + 2, ground.getZ() + 1));
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static List<AnimeBossEntity> bosses(ServerLevel level, AnimeBossVariant variant) {
        return level.getEntitiesOfClass(AnimeBossEntity.class, new AABB(-100, 0, -600, 100, 200, -350),
                boss -> boss.isAlive() && boss.getVariant() == variant);
    }

    private static List<Item> drops(ServerLevel level, AnimeBossEntity boss) {
        return level.getEntitiesOfClass(ItemEntity.class, boss.getBoundingBox().inflate(2)).stream()
                .map(drop -> drop.getItem().getItem()).toList();
    }
}
