/*
 * Tests the anime bosses and the shinobi mobs from spawn eggs and direct creation. The first test
 * goes through an Asgard portal, hatches Kisame and a rogue ninja there, then kills Kratos to
 * check his drop, the recorded boss kill and his respawn. The second round-trips a wounded Thor
 * through NBT and checks Itachi's genjutsu refusal and his one-time save. The third stays with the
 * player's level for ninjas, residents, White Zetsu binding, faction rallies and the timed Zabuza
 * spawn. hatch finds what an egg spawned in the player's current level, boss creates a variant
 * directly at z 20.5, and kratoses counts living Kratos near the Asgard hatch spot.
 */
package com.selsania.fantasydna.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.eye.EyeSlot;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Jobs 41 and 42: anime bosses; Zetsu, clan members, ninjas and residents; factions; Zabuza. */
class BossAndShinobiTest extends ModGame {

    @Test
    void eggsHatchBossesThatCastDropRewardsAndRespawnInTheirRealm() {
        freshPlayer();
        BlockPos gate = new BlockPos(-20, 64, -20);
        level().setBlock(gate, ModBlocks.ASGARD_PORTAL.get().defaultBlockState(), 3);
        // Touching the portal block moves the player into Asgard; hatch searches player().level(),
        // so the eggs that follow spawn there.
        level().getBlockState(gate).entityInside(level(), gate, player());
        ServerLevel asgard = GAME.server.getLevel(ModDimensions.ASGARD);
        assertSame(asgard, player().level());
        freshWorld();
        // Kisame hatches with his health and sword; after his opening wait he strikes his target.
        AnimeBossEntity kisame = hatch(ModItems.KISAME_BOSS_EGG.get(), new BlockPos(4, 89, -470), AnimeBossEntity.class);
        assertEquals(AnimeBossVariant.KISAME, kisame.getVariant());
        assertEquals(300.0F, kisame.getHealth());
        assertTrue(kisame.getMainHandItem().is(ModItems.SAMEHADA.get()));
        // The player's hand is empty because the single egg was used up.
        assertTrue(player().getMainHandItem().isEmpty());
        RogueNinjaEntity ninja = hatch(ModItems.ROGUE_NINJA_SPAWN_EGG.get(), new BlockPos(6, 89, -470), RogueNinjaEntity.class);
        kisame.setTarget(ninja);
        // 79 ticks leave the ninja at its full 26. Two more pass Kisame's opening wait, and his
        // strike both wounds and weakens it.
        GAME.tick(79);
        assertEquals(26.0F, ninja.getHealth());
        GAME.tick(2);
        assertTrue(ninja.getHealth() < 26.0F && ninja.hasEffect(MobEffects.WEAKNESS));
        // Kratos slain by the player drops his trophy, counts as a boss kill and returns later.
        AnimeBossEntity kratos = hatch(ModItems.KRATOS_BOSS_EGG.get(), new BlockPos(12, 89, -458), AnimeBossEntity.class);
        // A player-attack source is used so the kill counts as the player's: it drops netherite
        // within 2 blocks and records fantasydna:boss/kratos.
        kratos.hurt(player().damageSources().playerAttack(player()), 10_000.0F);
        assertTrue(asgard.getEntitiesOfClass(ItemEntity.class, kratos.getBoundingBox().inflate(2)).stream()
                .anyMatch(drop -> drop.getItem().is(Items.NETHERITE_INGOT)));
        assertTrue(dna().getEdoKills().contains("fantasydna:boss/kratos"));
        assertEquals(0, kratoses(asgard).size());
        // kratoses counts only living bosses, so the corpse is excluded. After 6100 ticks exactly
        // one Kratos is back, at 440 health.
        GAME.tick(6100);
        assertEquals(1, kratoses(asgard).size());
        assertEquals(440.0F, kratoses(asgard).get(0).getHealth());
    }

    @Test
    void bossesKeepTheirWoundsAcrossASaveAndItachiShrugsOffGenjutsu() {
        freshPlayer();
        AnimeBossEntity thor = boss(AnimeBossVariant.THOR, 0);
        thor.hurt(level().damageSources().magic(), 100.0F);
        AnimeBossEntity loaded = ModEntities.ANIME_BOSS.get().create(level());
        loaded.load(thor.saveWithoutId(new CompoundTag()));
        assertEquals(AnimeBossVariant.THOR, loaded.getVariant());
        assertSame(thor.getLoadout(), loaded.getLoadout());
        // 100 damage leaving 320 implies a 420 maximum. assertSame shows the loaded copy shares
        // the same loadout object, not a rebuilt one.
        assertEquals(320.0F, loaded.getHealth());
        // Itachi refuses genjutsu effects, and the first blow that would leave him at 10% heals him.
        AnimeBossEntity itachi = boss(AnimeBossVariant.ITACHI, 4);
        assertFalse(itachi.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100)));
        assertTrue(itachi.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100)));
        // The first 240 blow reports false yet leaves him at 260. The same blow again lands and
        // drops him to 20, so the save does not fire a second time.
        assertFalse(itachi.hurt(level().damageSources().magic(), 240.0F));
        assertEquals(260.0F, itachi.getHealth());
        assertTrue(itachi.hurt(level().damageSources().magic(), 240.0F));
        assertEquals(20.0F, itachi.getHealth());
    }

    @Test
    void zetsuServeTheRinneSharinganFactionsRallyResidentsKeepTheirLookAndZabuzaTurnsUp() {
        freshPlayer();
        RogueNinjaEntity ninja = hatch(ModItems.ROGUE_NINJA_SPAWN_EGG.get(), new BlockPos(8, 63, 0), RogueNinjaEntity.class);
        assertTrue(ninja.getMainHandItem().is(ModItems.KUNAI.get()));
        DimensionNpcEntity resident = hatch(ModItems.KONOHA_NINJA_SPAWN_EGG.get(), new BlockPos(-8, 63, 0), DimensionNpcEntity.class);
        // The skin is chosen at spawn from ninja1 to ninja4 and must survive a save and load
        // unchanged.
        assertTrue(resident.getSkinId().matches("ninja[1-4]"));
        DimensionNpcEntity reloaded = ModEntities.DIMENSION_NPC.get().create(level());
        reloaded.load(resident.saveWithoutId(new CompoundTag()));
        assertEquals(resident.getSkinId(), reloaded.getSkinId());
        // A White Zetsu ignores a closed eye, binds to an open Rinne Sharingan, never turns on its
        // master and fights what he fights.
        WhiteZetsuEntity husk = hatch(ModItems.WHITE_ZETSU_SPAWN_EGG.get(), new BlockPos(4, 63, 0), WhiteZetsuEntity.class);
        dna().setEye(EyeSlot.LEFT, SharinganStage.RINNE_SHARINGAN);
        // Setting the Rinne Sharingan stage alone does not bind the husk within 10 ticks; it binds
        // only once eye power is active.
        GAME.tick(10);
        assertFalse(husk.hasMaster());
        dna().setEyePowerActive(true);
        GAME.tick(10);
        assertTrue(husk.isMaster(player()));
        husk.setTarget(player());
        // Targeting its master is refused at once; the target reads null without a tick.
        assertNull(husk.getTarget());
        // Once the master strikes the ninja, the husk takes that ninja as its target within 10
        // ticks.
        player().attack(ninja);
        GAME.tick(10);
        assertSame(ninja, husk.getTarget());
        // Striking a clan member rallies its faction within 24 blocks, but at most two bosses.
        ClanMemberEntity struck = hatch(ModItems.CLAN_MEMBER_SPAWN_EGG.get(), new BlockPos(0, 63, 12), ClanMemberEntity.class);
        ClanMemberEntity friend = hatch(ModItems.CLAN_MEMBER_SPAWN_EGG.get(), new BlockPos(6, 63, 12), ClanMemberEntity.class);
        // Bosses stand at x 10.5, 14.5, 18.5 and 22.5, z 20.5. From the struck member at (0.5,
        // 12.5) the farthest, Itachi, is about 23.4 away, so all four are inside 24 blocks, yet
        // only two of the three Konoha bosses and not Itachi join.
        List<AnimeBossEntity> konoha = List.of(boss(AnimeBossVariant.NARUTO, 10), boss(AnimeBossVariant.NEJI, 14),
                boss(AnimeBossVariant.MINATO, 18));
        AnimeBossEntity itachi = boss(AnimeBossVariant.ITACHI, 22);
        player().attack(struck);
        assertSame(player(), friend.getTarget());
        assertEquals(2, konoha.stream().filter(b -> b.getTarget() == player()).count());
        assertNull(itachi.getTarget());
        // Each 1200th tick in the Overworld has a 5% chance to bring Zabuza 28 to 48 blocks away;
        // the test lets time jump to those ticks.
        List<AnimeBossEntity> zabuza = List.of();
        // Setting tickCount to 1199 makes the next tick the 1200th. At 5% per try, the chance that
        // 400 tries all miss is about 0.95^400, roughly 1e-9.
        for (int tries = 0; tries < 400 && zabuza.isEmpty(); tries++) {
            player().tickCount = 1199;
            GAME.tick();
            // 60 blocks sideways covers the 48-block maximum, and 200 up and down covers any spawn
            // height.
            zabuza = level().getEntitiesOfClass(AnimeBossEntity.class, player().getBoundingBox().inflate(60, 200, 60),
                    b -> b.getVariant() == AnimeBossVariant.ZABUZA);
        }
        assertEquals(1, zabuza.size());
        // Horizontal distance only; the 27 to 49 bounds allow for rounding around the 28 to 48
        // range.
        double away = Math.hypot(zabuza.get(0).getX() - player().getX(), zabuza.get(0).getZ() - player().getZ());
        assertTrue(away > 27 && away < 49, "distance " + away);
    }

    /** Uses the egg on the ground block; the one entity it hatched. */
    private static <T extends Entity> T hatch(Item egg, BlockPos ground, Class<T> type) {
        ItemStack stack = new ItemStack(egg);
        player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        stack.getItem().useOn(new UseOnContext(player(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
        // A zero-size box at the centre of the block above the ground finds mobs whose boxes
        // contain that point, which is where a hatched mob stands.
        List<T> found = player().level().getEntitiesOfClass(type, new AABB(Vec3.atCenterOf(ground.above()), Vec3.atCenterOf(ground.above())));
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

    private static List<AnimeBossEntity> kratoses(ServerLevel level) {
        // A box around the Kratos hatch spot at (12, 89, -458).
        return level.getEntitiesOfClass(AnimeBossEntity.class, new AABB(-100, 0, -600, 100, 200, -350),
                boss -> boss.isAlive() && boss.getVariant() == AnimeBossVariant.KRATOS);
    }
}
