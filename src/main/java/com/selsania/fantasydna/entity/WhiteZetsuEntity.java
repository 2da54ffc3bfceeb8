package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModItems;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * White Zetsu — a hostile husk that binds itself to the nearest player with an
 * open Rinne Sharingan, fights that master's fights and never attacks the
 * master or a Zetsu sharing the same master.
 */
public class WhiteZetsuEntity extends Monster {

    /** Who these clones answer to, if anyone. Unmastered ones are ordinary hostiles. */
    @Nullable
    private UUID masterUuid;

    /** Radius within which a Rinne Sharingan wielder can bind an unmastered Zetsu. */
    private static final double GAZE_RANGE = 16.0D;

    public WhiteZetsuEntity(EntityType<? extends WhiteZetsuEntity> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.xpReward = 6;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 24.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.FOLLOW_RANGE, 24.0D)
                .add(Attributes.ARMOR, 2.0D);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // true keeps chasing a target even when it is out of sight.
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.15D, true));
        goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        // Master and fellow-Zetsu filtering is not done by these goals but by canAttack and
        // setTarget below.
        targetSelector.addGoal(0, new HurtByTargetGoal(this));
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Villager.class, true));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, ClanMemberEntity.class, true));
    }

    // --- Master ------------------------------------------------------------

    public boolean hasMaster() {
        return masterUuid != null;
    }

    @Nullable
    public UUID getMasterUuid() {
        return masterUuid;
    }

    public void setMaster(@Nullable UUID master) {
        this.masterUuid = master;
        // A new master clears the current target.
        if (master != null) {
            // Clearing the master leaves the current target in place.
            setTarget(null);
        }
    }

    /** Whether this entity is his master (cheap id check, no level resolution). */
    public boolean isMaster(@Nullable LivingEntity entity) {
        return masterUuid != null && entity != null && masterUuid.equals(entity.getUUID());
    }

    /** True if this player has eye power active with a Rinne Sharingan. */
    public static boolean wieldsOpenRinneSharingan(ServerPlayer player) {
        // A player with no DNA data counts as not wielding.
        return Dna.get(player)
                .map(d -> d.isEyePowerActive() && d.hasEye(SharinganStage.RINNE_SHARINGAN))
                .orElse(false);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // A wrong, damp glow about the husk.
            if (tickCount % 10 == 0) {
                level().addParticle(ParticleTypes.SPORE_BLOSSOM_AIR,
                        getX(), getY() + 1.1D, getZ(), 0.0D, 0.01D, 0.0D);
            }
            return;
        }

        // Runs on every server tick, ahead of the 10-tick gate below.
        NinjaGear.tickThrow(this);

        // Every 10th tick, twice a second at 20 ticks per second.
        if (tickCount % 10 != 0) return; // master-finding at 2Hz is plenty

        ServerPlayer master = currentMaster();
        // The same player cannot be re-bound below, since the eye check fails for him too.
        if (master != null && !wieldsOpenRinneSharingan(master)) {
            // The Rinnegan went quiet — nothing left to follow. Re-bind below
            // to the nearest other gazer, if any.
            setMaster(null);
            master = null;
        }
        // Also reached when the saved master is offline, dead or elsewhere; masterUuid then stays
        // set unless a new gazer is found.
        if (master == null) {
            master = findGazingMaster();
            if (master != null) {
                setMaster(master.getUUID());
                if (level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.ENCHANT, getX(), getY() + 1.2D, getZ(),
                            14, 0.3D, 0.4D, 0.3D, 0.02D);
                }
            }
        }
        if (master != null) {
            followMaster(master);
        }
    }

    /** The resolved master, or null if he is offline, dead or in another level. */
    @Nullable
    private ServerPlayer currentMaster() {
        if (masterUuid == null || !(level() instanceof ServerLevel sl)) return null;
        ServerPlayer p = sl.getServer().getPlayerList().getPlayer(masterUuid);
        return (p != null && p.isAlive() && p.level() == level()) ? p : null;
    }

    @Nullable
    private ServerPlayer findGazingMaster() {
        if (!(level() instanceof ServerLevel sl)) return null;
        ServerPlayer best = null;
        // Starts at 16², which is 256, so only players within 16 blocks qualify, and the nearest
        // of them wins.
        double bestDist = GAZE_RANGE * GAZE_RANGE;
        for (ServerPlayer p : sl.players()) {
            if (!p.isAlive() || p.isSpectator()) continue;
            double d = distanceToSqr(p);
            // Distance is checked before the DNA lookup, so far players are skipped cheaply.
            if (d > bestDist) continue;
            if (wieldsOpenRinneSharingan(p)) {
                best = p;
                bestDist = d;
            }
        }
        return best;
    }

    private void followMaster(ServerPlayer master) {
        // Fight whatever the master fights — a mindless weapon obeys its wielder.
        LivingEntity mark = master.getLastHurtMob();
        // Prefers what the master last hurt, and falls back to whatever last hurt the master.
        if (mark == null || !mark.isAlive() || mark == this || isMaster(mark)) {
            mark = master.getLastHurtByMob();
        }
        if (mark != null && mark.isAlive() && mark != master && mark != this && !isMaster(mark)
                && !sharesMaster(mark)) {
            setTarget(mark);
            return;
        }
        if (getTarget() == master) {
            setTarget(null);
        }
        // Idle: walk back to the master when between 6 and 48 blocks away.
        double d = distanceToSqr(master);
        // Squared bounds are 36 and 2304. The walk only starts when there is no target, so combat
        // is not cut short.
        if (d > 6.0D * 6.0D && d < 48.0D * 48.0D && getTarget() == null) {
            getNavigation().moveTo(master, 1.05D);
        }
    }

    /** Another Zetsu of the same master — they fight as one body, never each other. */
    private boolean sharesMaster(@Nullable LivingEntity other) {
        return other instanceof WhiteZetsuEntity z && masterUuid != null
                && masterUuid.equals(z.getMasterUuid());
    }

    /** Never attacks its master or a Zetsu sharing that master. */
    @Override
    public boolean canAttack(LivingEntity target) {
        // Mirrors setTarget, so neither path can aim this Zetsu at its master or a same-master
        // Zetsu.
        if (isMaster(target) || sharesMaster(target)) return false;
        return super.canAttack(target);
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Blocked targets clear the target instead of keeping the old one.
        if (target != null && (isMaster(target) || sharesMaster(target))) {
            super.setTarget(null);
            return;
        }
        super.setTarget(target);
    }

    // --- Loot & the clone --------------------------------------------------

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean attackedRecently) {
        super.dropCustomDeathLoot(level, source, attackedRecently);
        // 50% chance of flesh, on top of normal loot.
        if (this.random.nextFloat() < 0.5F) {
            spawnAtLocation(ModItems.WHITE_ZETSU_FLESH.get());
        }
        NinjaGear.dropTool(this);
    }

    /** Turns a living body into a White Zetsu bound to the given master. */
    public static void convert(ServerLevel level, LivingEntity victim, @Nullable UUID master) {
        WhiteZetsuEntity husk = ModEntities.WHITE_ZETSU.get().create(level);
        // create() can return null, and then the victim is left untouched.
        if (husk == null) return;
        // The husk takes over the victim's position and facing.
        husk.moveTo(victim.getX(), victim.getY(), victim.getZ(), victim.getYRot(), victim.getXRot());
        NinjaGear.equip(husk);
        husk.setMaster(master);
        husk.setPersistenceRequired(); // Converted husks never despawn.
        level.addFreshEntity(husk);

        Vec3 at = victim.position().add(0.0D, victim.getBbHeight() * 0.5D, 0.0D);
        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, at.x, at.y, at.z,
                40, 0.4D, 0.6D, 0.4D, 0.02D);
        level.sendParticles(ParticleTypes.WHITE_ASH, at.x, at.y, at.z, 30, 0.4D, 0.6D, 0.4D, 0.05D);
        level.playSound(null, husk.blockPosition(), SoundEvents.SLIME_SQUISH,
                SoundSource.HOSTILE, 0.9F, 0.6F);
        // discard() removes the victim rather than killing it.
        victim.discard();
    }

    // --- Persistence & visuals --------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (masterUuid != null) tag.putUUID("zetsuMaster", masterUuid);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Without the key the Zetsu loads unmastered.
        masterUuid = tag.hasUUID("zetsuMaster") ? tag.getUUID("zetsuMaster") : null;
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return super.getAddEntityPacket(serverEntity);
    }
}
