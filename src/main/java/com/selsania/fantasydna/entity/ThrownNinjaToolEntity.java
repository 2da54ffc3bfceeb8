/*
 * A thrown tool projectile that deals 9 damage to the non-owner entity it strikes and then falls
 * back as a single item. When piercing is set, it instead passes through entities, hitting each
 * one once, and only drops on a non-entity hit. With noPickup set, the drop is a plain discard,
 * and both flags are kept through save and load.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.registry.ModItems;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A throwable ninja tool. Deals a flat hit to what it strikes and drops back
 * as an item on impact unless it was marked as not pickable.
 */
public class ThrownNinjaToolEntity extends ThrowableItemProjectile {

    /**
     * Flat damage for every hit, taken as is whatever the projectile's speed.
     */
    private static final float DAMAGE = 9.0F;

    private boolean noPickup;
    private boolean piercing;

    /** Entity ids pierced through — each entity takes the hit once. */
    private final Set<Integer> pierced = new HashSet<>();

    public void setNoPickup(boolean noPickup) {
        this.noPickup = noPickup;
    }

    public void setPiercing(boolean piercing) {
        this.piercing = piercing;
    }

    public ThrownNinjaToolEntity(EntityType<? extends ThrownNinjaToolEntity> type, Level level) {
        super(type, level);
    }

    public ThrownNinjaToolEntity(EntityType<? extends ThrownNinjaToolEntity> type, Level level,
            LivingEntity thrower, ItemStack tool) {
        super(type, thrower, level);
        this.setItem(tool);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.KUNAI.get();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (level().isClientSide || result.getEntity() == this.getOwner()) return;
        // Only piercing throws record ids; Set.add returns false for an id already present, so
        // touching the same entity again while passing through it deals nothing.
        if (piercing && !pierced.add(result.getEntity().getId())) return;
        result.getEntity().hurt(this.damageSources().thrown(this, this.getOwner()), DAMAGE);
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.CRIT, getX(), getY(), getZ(), 10, 0.15, 0.15, 0.15, 0.05);
        }
        // A non-piercing tool ends at its first entity hit; a piercing one keeps flying.
        if (!piercing) drop();
    }

    @Override
    protected void onHit(HitResult result) {
        // super.onHit routes entity hits to onHitEntity, which handles its own dropping, so only
        // non-entity hits such as blocks drop here.
        super.onHit(result);
        if (level().isClientSide) return;
        if (result.getType() != HitResult.Type.ENTITY) {
            drop();
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("NoPickup", noPickup);
        tag.putBoolean("Piercing", piercing);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        noPickup = tag.getBoolean("NoPickup");
        piercing = tag.getBoolean("Piercing");
    }

    private void drop() {
        // Keeps the item from spawning twice if drop is reached again after the entity was already
        // discarded.
        if (isRemoved()) return;
        if (!noPickup) {
            // Drops exactly one tool even if the held stack is larger, so a count of 3 still
            // yields 1.
            spawnAtLocation(getItem().copyWithCount(1));
        }
        discard();
    }
}
