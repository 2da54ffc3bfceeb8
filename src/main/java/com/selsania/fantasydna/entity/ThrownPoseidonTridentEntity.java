/*
 * Drives a thrown trident through three states kept in shared fields: flying, stuck (the synced
 * STUCK flag plus an anchor position) and returning. Each server tick runs after super.tick has
 * moved it, then sweeps from the last position for a block. A block hit puts water against the
 * struck face and pins the trident there, while living targets take 9 damage and drowning once
 * each as it passes through. recall clears the stuck state and flies it back to the owner, who
 * receives it on arrival. A stuck trident is removed after 1200 ticks, and all state goes through
 * save data.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.dna.TempBlockManager;
import com.selsania.fantasydna.item.PoseidonTridentItem;
import com.selsania.fantasydna.registry.ModGameRules;
import com.selsania.fantasydna.registry.ModItems;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Poseidon trident in flight. It sticks in the blocks it hits, gushes
 * water and drowns the living targets it passes through. {@link #recall()}
 * sends it gliding back to the owner.
 */
public class ThrownPoseidonTridentEntity extends ThrowableItemProjectile {

    /**
     * Synced entity data rather than a plain field, so clients also know whether the trident is
     * pinned.
     */
    private static final EntityDataAccessor<Boolean> STUCK =
            SynchedEntityData.defineId(ThrownPoseidonTridentEntity.class, EntityDataSerializers.BOOLEAN);

    /** A stuck trident is discarded after this many ticks. */
    private static final int MAX_STUCK_TICKS = 1200;

    /**
     * Set only by recall; while true, gravity is zero, the hit handlers do nothing and tick steers
     * toward the owner.
     */
    private boolean returning;
    /** Who threw it, saved so the owner can still be looked up when getOwner() is null. */
    private UUID ownerUuid;
    /**
     * Anchor recorded by stickAt; every stuck tick resets the position to it, and it is saved so a
     * reloaded trident stays put.
     */
    private double sx;
    private double sy;
    private double sz;
    private int stuckTicks;

    /** Entity ids this trident has already hit — each takes exactly one hit. */
    private final Set<Integer> pierced = new HashSet<>();

    public ThrownPoseidonTridentEntity(EntityType<? extends ThrownPoseidonTridentEntity> type, Level level) {
        super(type, level);
    }

    public ThrownPoseidonTridentEntity(EntityType<? extends ThrownPoseidonTridentEntity> type, Level level,
            LivingEntity thrower, ItemStack trident) {
        super(type, thrower, level);
        this.setItem(trident);
        this.ownerUuid = thrower.getUUID();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(STUCK, false);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.POSEIDON_TRIDENT.get();
    }

    @Override
    protected double getDefaultGravity() {
        // Drops 0.035 per tick while flying; the return flight is a straight line with no fall.
        return returning ? 0.0D : 0.035D;
    }

    public boolean isStuck() {
        return this.entityData.get(STUCK);
    }

    public boolean isOwnedBy(Entity entity) {
        // Compares against the saved UUID, so it works without the owner entity being loaded;
        // false for a null entity or when no owner was recorded.
        return entity != null && entity.getUUID().equals(ownerUuid);
    }

    /** Begin the glide back to the owner. */
    public void recall() {
        // Clearing STUCK and the counter makes tick skip the stuck branch and restarts the
        // 1200-tick limit after any later stick.
        this.returning = true;
        this.entityData.set(STUCK, false);
        this.stuckTicks = 0;
        this.setNoGravity(true);
    }

    @Override
    public void tick() {
        // super.tick moves the projectile and may run onHit first, so the stuck and returning
        // checks below see any state it has just set.
        super.tick();

        if (level().isClientSide) {
            // Bubble trail.
            level().addParticle(ParticleTypes.BUBBLE, getX(), getY(), getZ(), 0.0D, 0.0D, 0.0D);
            return;
        }

        if (returning) {
            LivingEntity owner = ownerEntity();
            if (owner instanceof ServerPlayer player) {
                // Aims at the owner's mid-height rather than the feet.
                Vec3 to = owner.position().add(0.0D, owner.getBbHeight() * 0.5D, 0.0D).subtract(position());
                // An owner 1.2 blocks away gets the trident now; one 3 blocks away gets another
                // step first.
                if (to.length() < 1.4D) {
                    giveBack(player);
                    discard();
                    return;
                }
                // Fixed speed of 1.6 blocks per tick, re-aimed every tick so it follows a moving
                // owner.
                setDeltaMovement(to.normalize().scale(1.6D));
            } else {
                // Without a loaded player owner there is nowhere to return, so the trident is
                // removed and no item is given.
                discard();
            }
            return;
        }

        if (isStuck()) {
            setNoGravity(true);
            // Re-pinning every tick keeps movement from super.tick from shifting it off the
            // anchor.
            setPos(sx, sy, sz);
            setDeltaMovement(Vec3.ZERO);
            // Pre-increment: a count of 1200 becomes 1201 and the trident is discarded on that
            // tick.
            if (++stuckTicks > MAX_STUCK_TICKS) {
                discard();
            }
            return;
        }

        if (level() instanceof ServerLevel sl && tickCount % 2 == 0) {
            sl.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, getX(), getY(), getZ(), 2, 0.05D, 0.05D, 0.05D, 0.0D);
        }

        // Swept block check from the previous position, so fast flight cannot
        // pass through blocks.
        BlockHitResult hit = level().clip(new ClipContext(new Vec3(this.xo, this.yo, this.zo), position(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() == HitResult.Type.BLOCK) {
            // relative(direction) picks the cell on the face that was hit, so water goes on the
            // open side the trident came from, not inside the struck block.
            gushWater(hit.getBlockPos().relative(hit.getDirection()));
            stickAt(hit.getLocation());
            return;
        }

        // Safety net: a throw still flying after 200 ticks stops where it is.
        if (tickCount > 200) {
            // Sticking also ends the bubble trail and all further hit handling.
            stickAt(position());
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // No super call: the damage and water effects here replace the default handling, and a
        // stuck or returning trident deals nothing.
        if (level().isClientSide || isStuck() || returning) return;
        Entity target = result.getEntity();
        if (target == getOwner() || !(target instanceof LivingEntity living)) return;
        if (!pierced.add(target.getId())) return; // No double-hit on one target.
        living.invulnerableTime = 0; // equal blows still land
        living.hurt(this.damageSources().thrown(this, this.getOwner()), 9.0F);
        applyDrowning(living);
        // The trident neither stops nor sticks, so it can go on to hit further targets in its
        // path.
        gushWater(BlockPos.containing(result.getLocation()));
    }

    @Override
    protected void onHit(HitResult result) {
        // Dispatches hits itself instead of calling super.onHit; a block hit here and the swept
        // check in tick end the same way, and the isStuck guard stops the second from running
        // again.
        if (isStuck() || returning) return;
        if (result.getType() == HitResult.Type.ENTITY) {
            onHitEntity((EntityHitResult) result);
        } else if (result.getType() == HitResult.Type.BLOCK) {
            BlockHitResult bh = (BlockHitResult) result;
            gushWater(bh.getBlockPos().relative(bh.getDirection()));
            stickAt(result.getLocation());
        }
    }

    /**
     * Marks the entity as drowning for the next 20 ticks and drains its air
     * below zero.
     */
    public static void applyDrowning(LivingEntity living) {
        // Stores the end in game time: a target hit at game time 500 is marked until 520.
        living.getPersistentData().putLong("fantasydnaDrownUntil", living.level().getGameTime() + 20);
        // Math.min never raises air: 300 becomes -20, while -40 stays -40.
        living.setAirSupply(Math.min(living.getAirSupply(), -20));
    }

    // --- Stick / return ----------------------------------------------------

    private void gushWater(BlockPos pos) {
        // Particles, sound and block changes happen on the server only.
        if (!(level() instanceof ServerLevel sl)) return;
        sl.sendParticles(ParticleTypes.SPLASH, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                30, 0.5D, 0.4D, 0.5D, 0.1D);
        sl.playSound(null, pos, SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.PLAYERS, 0.8F, 1.0F);
        BlockState at = sl.getBlockState(pos);
        // Only a replaceable block that is not already water, such as air, is swapped; solid
        // blocks are left alone.
        if (at.canBeReplaced() && !at.is(Blocks.WATER)) {
            sl.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
            // Without DNA griefing the water is removed again after 100 ticks.
            if (!sl.getGameRules().getBoolean(ModGameRules.DNA_GRIEFING)) {
                TempBlockManager.scheduleRevert(sl, pos, Blocks.WATER, 100);
            }
        }
    }

    private void stickAt(Vec3 pos) {
        // Setting STUCK first makes tick and the hit handlers ignore the trident from here on.
        this.entityData.set(STUCK, true);
        this.sx = pos.x;
        this.sy = pos.y;
        this.sz = pos.z;
        this.setNoGravity(true);
        this.setPos(sx, sy, sz);
        this.setDeltaMovement(Vec3.ZERO);
        level().playSound(null, blockPosition(), SoundEvents.TRIDENT_HIT_GROUND, SoundSource.PLAYERS, 0.8F, 1.1F);
    }

    private void giveBack(ServerPlayer player) {
        // A player already carrying a trident gets no copy, only the return sound.
        if (!PoseidonTridentItem.carriesTrident(player)) {
            ItemStack give = getItem().copy();
            // An empty held stack falls back to a fresh trident, so the returned item is never
            // empty.
            if (give.isEmpty()) give = new ItemStack(ModItems.POSEIDON_TRIDENT.get());
            give.setCount(1);
            // With no room in the inventory, the stack is dropped at the player instead.
            if (!player.getInventory().add(give)) {
                player.drop(give, false);
            }
        }
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RETURN,
                SoundSource.PLAYERS, 0.8F, 1.0F);
    }

    private LivingEntity ownerEntity() {
        // The cached owner is tried first, then a search of the server level by the saved UUID;
        // null if neither finds a living entity.
        if (getOwner() instanceof LivingEntity le) return le;
        if (ownerUuid != null && level() instanceof ServerLevel sl
                && sl.getEntity(ownerUuid) instanceof LivingEntity le) {
            return le;
        }
        return null;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saves STUCK and the anchor so a loaded trident comes back in the same state.
        tag.putBoolean("stuck", isStuck());
        tag.putBoolean("returning", returning);
        tag.putInt("stuckTicks", stuckTicks);
        tag.putDouble("sx", sx);
        tag.putDouble("sy", sy);
        tag.putDouble("sz", sz);
        if (ownerUuid != null) tag.putUUID("ownerUuid", ownerUuid);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.entityData.set(STUCK, tag.getBoolean("stuck"));
        this.returning = tag.getBoolean("returning");
        this.stuckTicks = tag.getInt("stuckTicks");
        this.sx = tag.getDouble("sx");
        this.sy = tag.getDouble("sy");
        this.sz = tag.getDouble("sz");
        // A stuck trident is pinned back to its anchor at once instead of waiting for the next
        // tick.
        if (isStuck()) {
            this.setNoGravity(true);
            this.setPos(sx, sy, sz);
        }
        // Without the key, ownerUuid stays null, so isOwnedBy returns false and ownerEntity relies
        // on getOwner alone.
        if (tag.hasUUID("ownerUuid")) this.ownerUuid = tag.getUUID("ownerUuid");
    }
}
