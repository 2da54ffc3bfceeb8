/*
 * Runs a boss mob's tactics from its server tick. While it has a live target, it counts down to
 * burrowing and to calling in White Zetsu, and every 20 ticks it points nearby White Zetsu onto
 * that target. Burrowing sets burrowTicks. Later ticks only count that down, then call surface,
 * which moves the mob in front of its target. Players for whom sparedBy holds are dropped as
 * targets in tick and refused in canAttack. On the client, tick only emits smoke.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.registry.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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

/**
 * Kuro Zetsu. It melee-fights, rallies nearby White Zetsu husks, calls in new
 * ones, and periodically burrows into the ground to resurface at its target.
 * Spared by Rinne-Sharingan.
 */
public class BlackZetsuEntity extends Monster {

    /**
     * Blocks added on every side of the bounding box when searching for White Zetsu to rally, so
     * the search box is roughly 40 blocks plus the mob's width across.
     */
    private static final double RALLY_RANGE = 20.0;
    /**
     * Counted only on server ticks that have a live, unspared target, so 220 such ticks (11
     * seconds at 20 ticks per second) pass between burrows.
     */
    private static final int BURROW_INTERVAL = 220;
    /**
     * Ticks spent underground: 40 ticks is two seconds.
     */
    private static final int BURROW_LENGTH = 40;
    /**
     * Counts the same engaged ticks as the burrow timer, but a tick on which a burrow starts
     * returns before this countdown is touched.
     */
    private static final int SPAWN_INTERVAL = 360;
    /**
     * Husks per call, spread evenly around a circle of radius 3.
     */
    private static final int SPAWN_COUNT = 5;

    /**
     * Zero means above ground, and a positive value is the number of underground ticks left. It is
     * the only timer written to save data.
     */
    private int burrowTicks;
    /**
     * Both countdowns start full, so the first burrow comes after 220 engaged ticks rather than at
     * once.
     */
    private int nextBurrow = BURROW_INTERVAL;
    private int nextSpawn = SPAWN_INTERVAL;

    public BlackZetsuEntity(EntityType<? extends BlackZetsuEntity> type, Level level) {
        super(type, level);
        this.xpReward = 20;
    }

    /**
     * Starts from the standard mob attributes and overrides health, speed, damage, follow range
     * and armor.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 220.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.ATTACK_DAMAGE, 12.0)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.ARMOR, 8.0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority, so melee at 1 outranks strolling and looking around.
        // FloatGoal at 0 keeps it from sinking in water.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.2D, true));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // Retaliation comes first, then the nearest visible player, then the nearest visible
        // villager.
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Villager.class, true));
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only draw a smoke puff every 12 ticks. All tactics and timers run on the server.
        if (level().isClientSide) {
            if (this.tickCount % 12 == 0) {
                level().addParticle(ParticleTypes.SMOKE, getX(), getY() + 1.2, getZ(), 0.0, 0.01, 0.0);
            }
            return;
        }
        if (!(level() instanceof ServerLevel sl)) {
            return;
        }

        // Burrowed: hold still until it is time to surface.
        if (this.burrowTicks > 0) {
            this.burrowTicks--;
            setDeltaMovement(0, 0, 0);
            if (this.burrowTicks == 0) {
                surface(sl);
            }
            return;
        }

        // Checked every tick, so a spared player is dropped even if a target goal such as
        // HurtByTargetGoal selected them.
        LivingEntity mark = getTarget();
        if (mark instanceof Player p && sparedBy(p)) {
            setTarget(null);
            mark = null;
        }
        // With no live target, all timers freeze and no rallying happens.
        if (mark == null || !mark.isAlive()) {
            return;
        }

        // Tactics: periodically burrow (escape/ambush) and call more Zetsu.
        if (--this.nextBurrow <= 0) {
            this.nextBurrow = BURROW_INTERVAL;
            burrow(sl);
            return;
        }
        if (--this.nextSpawn <= 0) {
            this.nextSpawn = SPAWN_INTERVAL;
            callHusks(sl, mark);
        }

        if (this.tickCount % 20 != 0) {
            return;
        }
        // Rally nearby White Zetsu onto the priority target.
        final LivingEntity rallyMark = mark;
        // Skips husks already on this target. Husks reporting a master are left alone below.
        List<WhiteZetsuEntity> husks = sl.getEntitiesOfClass(WhiteZetsuEntity.class,
                getBoundingBox().inflate(RALLY_RANGE),
                h -> h.isAlive() && h.getTarget() != rallyMark);
        for (WhiteZetsuEntity h : husks) {
            if (h.hasMaster()) {
                continue;
            }
            h.setTarget(rallyMark);
        }
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Keeps Zetsu from fighting each other, on top of the player sparing rule.
        if (target instanceof WhiteZetsuEntity || target instanceof BlackZetsuEntity) {
            return false;
        }
        if (target instanceof Player p && sparedBy(p)) {
            return false;
        }
        return super.canAttack(target);
    }

    /**
     * Reads the player's Dna data; if none is present, orElse makes the answer false.
     */
    private static boolean sparedBy(Player player) {
        return Dna.get(player)
                .map(d -> d.isEyePowerActive() && d.hasEye(SharinganStage.RINNE_SHARINGAN))
                .orElse(false);
    }

    /** Sinks underground for a while: invisible, invulnerable, no gravity. */
    private void burrow(ServerLevel level) {
        // While this is above zero, tick zeroes velocity every tick until surfacing. No gravity
        // keeps the mob from falling while it waits.
        this.burrowTicks = BURROW_LENGTH;
        setInvisible(true);
        setInvulnerable(true);
        setNoGravity(true);
        setDeltaMovement(0, 0, 0);
        level.sendParticles(ParticleTypes.SQUID_INK, getX(), getY() + 0.4, getZ(),
                60, 0.4, 0.3, 0.4, 0.02);
        level.playSound(null, blockPosition(), SoundEvents.SCULK_BLOCK_BREAK,
                SoundSource.HOSTILE, 1.0F, 0.6F);
    }

    /** Rises back out near the target (ground-snapped) with an assault burst. */
    private void surface(ServerLevel level) {
        // Flags are cleared before any relocation, so even without a target the mob reappears
        // where it burrowed.
        setInvisible(false);
        setInvulnerable(false);
        setNoGravity(false);
        LivingEntity mark = getTarget();
        if (mark != null && mark.isAlive()) {
            // Come up just in front of the target, facing it, snapped to the ground.
            net.minecraft.world.phys.Vec3 ahead = mark.position()
                    .add(mark.getLookAngle().normalize().scale(2.0));
            BlockPos ground = level.getHeightmapPos(
                    net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    net.minecraft.core.BlockPos.containing(ahead));
            // The +0.5 centres it on the block. A yaw of the target's yaw plus 180 turns it to
            // face back toward the target.
            moveTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5,
                    mark.getYRot() + 180.0F, 0.0F);
            lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES,
                    mark.position());
        }
        level.sendParticles(ParticleTypes.SQUID_INK, getX(), getY() + 0.4, getZ(),
                80, 0.5, 0.5, 0.5, 0.05);
        level.playSound(null, blockPosition(), SoundEvents.WARDEN_EMERGE,
                SoundSource.HOSTILE, 0.9F, 1.4F);
    }

    /** Bursts out a ring of White Zetsu husks around itself. */
    private void callHusks(ServerLevel level, LivingEntity mark) {
        for (int i = 0; i < SPAWN_COUNT; i++) {
            // Five steps of 72 degrees: i = 1 gives cos ≈ 0.309 and sin ≈ 0.951, so that husk
            // lands about 0.93 blocks along X and 2.85 along Z from the mob.
            double angle = Math.PI * 2.0 * i / SPAWN_COUNT;
            double x = getX() + Math.cos(angle) * 3.0;
            double z = getZ() + Math.sin(angle) * 3.0;
            BlockPos at = level.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    BlockPos.containing(x, getY(), z));
            // If create returns null, that husk is skipped and the ring has a gap.
            WhiteZetsuEntity husk = ModEntities.WHITE_ZETSU.get().create(level);
            if (husk == null) {
                continue;
            }
            husk.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, getYRot(), 0.0F);
            // Marked persistent so summoned husks are not despawned, and given the mark at once
            // instead of waiting for the next rally.
            husk.setPersistenceRequired();
            husk.setTarget(mark);
            level.addFreshEntity(husk);
            level.sendParticles(ParticleTypes.SQUID_INK, at.getX() + 0.5, at.getY() + 0.5,
                    at.getZ() + 0.5, 20, 0.3, 0.3, 0.3, 0.02);
        }
        level.playSound(null, blockPosition(), SoundEvents.SCULK_CATALYST_BLOOM,
                SoundSource.HOSTILE, 1.1F, 0.7F);
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return super.getAddEntityPacket(serverEntity);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the burrow countdown is saved. After a reload, a burrowed mob resumes counting
        // down, while the burrow and spawn countdowns restart from their initial values.
        tag.putInt("BurrowTicks", this.burrowTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.burrowTicks = tag.getInt("BurrowTicks");
    }
}
