/*
 * Defines a hostile melee mob that chases and strikes its targets while also throwing from range
 * through NinjaGear. Gear is equipped once in finalizeSpawn, the throw check runs after each base
 * tick, and the held tool is dropped on death on top of the normal custom loot. Targeting and
 * movement come only from the goals registered here.
 */
package com.selsania.fantasydna.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

/**
 * Rogue ninja — a hostile shinobi with a kunai in hand who throws shuriken from range. Spawns
 * like any monster (Monster::checkMonsterSpawnRules), hunts players, villagers and clan members,
 * and is what clan members hunt in turn. Bosses and Edo Tensei can call one up.
 */
public class RogueNinjaEntity extends Monster {

    public RogueNinjaEntity(EntityType<? extends RogueNinjaEntity> type, Level level) {
        super(type, level);
        // Experience given when the ninja is killed by a player, instead of the base mob value.
        this.xpReward = 8;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // A follow range of 28 bounds how far the target goals search, so it reaches past the
        // 16-block shuriken range.
        return Monster.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 26.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.32D)
                .add(Attributes.ATTACK_DAMAGE, 5.0D)
                .add(Attributes.FOLLOW_RANGE, 28.0D)
                .add(Attributes.ARMOR, 2.0D);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Speed is 1.2 times the base movement speed, and true keeps the chase going even when the
        // target drops out of sight. Its lower priority number lets it pause the stroll goal while
        // attacking.
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.2D, true));
        goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // Retaliation first, then players, then clan members, then villagers.
        targetSelector.addGoal(0, new HurtByTargetGoal(this));
        // With true, a target is only picked while it is in line of sight.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, ClanMemberEntity.class, true));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Villager.class, true));
    }

    @Override
    public void tick() {
        super.tick();
        // Shuriken at targets 4 to 16 blocks away; NinjaGear skips the client side itself.
        NinjaGear.tickThrow(this);
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        // Runs when the mob is first spawned, not when it is loaded from a save. Equipment set
        // here is then kept through the entity's saved data.
        NinjaGear.equip(this);
        return super.finalizeSpawn(level, difficulty, spawnType, spawnData);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean attackedRecently) {
        super.dropCustomDeathLoot(level, source, attackedRecently);
        // Added after the base loot, so the tool drops in addition to anything the superclass
        // drops.
        NinjaGear.dropTool(this);
    }
}
