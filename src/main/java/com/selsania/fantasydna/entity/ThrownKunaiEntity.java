/*
 * Runs a throwing kunai that flies until it strikes something, then stays fixed in place or rides
 * along on the creature it marked, and lets its owner teleport to it. tick handles flight on the
 * server: a swept block check and a touch check both end in stickAt, and after 140 ticks the kunai
 * sticks where it is. hit applies damage under a per-entity cooldown and records the last entity
 * struck; tick follows that entity and teleportOwnerAndReturn passes it on. A piercing kunai keeps
 * flying through targets, hits each one once and never follows the marked entity.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.registry.ModItems;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ThrownKunaiEntity extends ThrowableItemProjectile {
    /**
     * Once set, tick pins the kunai to the stuck coordinates and skips all flight logic.
     */
    private boolean stuck;
    private double stuckX, stuckY, stuckZ;
    /**
     * Kept apart from the projectile's own owner so isOwnedBy can compare UUIDs after a reload.
     */
    private UUID ownerUuid;
    /**
     * Last entity struck; hit sets it even when the cooldown then skips the damage.
     */
    private UUID markedUuid;
    /**
     * Maps entity id to ticks left before that entity can be damaged again; hit starts each entry
     * at 10.
     */
    private final Map<Integer, Integer> recentHits = new HashMap<>();
    private boolean piercing;
    private boolean noPickup;

    public ThrownKunaiEntity(EntityType<? extends ThrownKunaiEntity> type, Level level) { super(type, level); }
    public ThrownKunaiEntity(EntityType<? extends ThrownKunaiEntity> type, Level level,
                             LivingEntity owner, ItemStack stack) { super(type, owner, level); setItem(stack); ownerUuid = owner.getUUID(); }
    @Override protected Item getDefaultItem() { return ModItems.FLYING_RAIJIN_KUNAI.get(); }

    @Override public void tick() {
        super.tick();
        if (level().isClientSide) return;
        // The countdown runs before the stuck check, so cooldowns also expire on a stuck kunai. An
        // entry put at 10 reads 9 the next tick and is removed on the tenth, after which the
        // entity can be hit again.
        recentHits.replaceAll((id, ticks) -> ticks - 1);
        recentHits.entrySet().removeIf(entry -> entry.getValue() <= 0);
        if (stuck) {
            // A kunai stuck in a living target follows it around
            Entity marked = markedUuid == null ? null : ((ServerLevel) level()).getEntity(markedUuid);
            // If the marked entity is dead or not loaded, the last stored coordinates stay in use.
            if (!piercing && marked != null && marked.isAlive()) {
                stuckX = marked.getX();
                // 0.55 of the height puts the kunai just above the middle of the target's box.
                stuckY = marked.getY() + marked.getBbHeight() * 0.55D;
                stuckZ = marked.getZ();
            }
            setNoGravity(true);
            // Forcing the position every tick cancels any motion super.tick applied.
            setPos(stuckX, stuckY, stuckZ);
            setDeltaMovement(0, 0, 0);
            return;
        }
        // Sweeps from last tick's position to this one, so a fast kunai cannot skip past a thin
        // block between two ticks; fluids are ignored.
        BlockHitResult clip = level().clip(new ClipContext(new Vec3(xo, yo, zo), position(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (clip.getType() == HitResult.Type.BLOCK) { stickAt(clip.getLocation()); return; }
        // After 140 ticks in the air it sticks in place, and the touch check below still runs this
        // tick.
        if (tickCount > 140) stickAt(position());
        damageTouchingEntities();
    }

    /**
     * False when either side is null, for example a kunai whose saved data held no owner UUID.
     */
    public boolean isOwnedBy(ServerPlayer player) { return player != null && ownerUuid != null && ownerUuid.equals(player.getUUID()); }

    /**
     * Does nothing for anyone but the owner; the held effect, the marked entity and the target
     * point are all captured before the teleport moves the player.
     */
    public void teleportOwnerAndReturn(ServerPlayer player) {
        if (!isOwnedBy(player)) return;
        ServerLevel level = player.serverLevel();
        RasenganEffectEntity prepared = RasenganEffectEntity.held(player);
        Entity marked = markedUuid == null ? null : level.getEntity(markedUuid);
        Vec3 target = position();
        level.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0,
                player.getZ(), 70, 0.45, 0.7, 0.45, 0.08);
        // Lands 0.15 above the kunai and keeps the player's current facing.
        player.teleportTo(level, target.x, target.y + 0.15, target.z, player.getYRot(), player.getXRot());
        // Cleared so that fall distance built up before the teleport is not counted on landing.
        player.fallDistance = 0.0F;
        // The strike is only made when RasenganEffectEntity.held returned something; the marked
        // entity may be null.
        if (prepared != null) prepared.raijinStrike(player, target, marked);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, target.x, target.y + 0.6, target.z, 90, 0.5, 0.7, 0.5, 0.1D);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 0.8F, 1.35F);
        // One item goes back to the player unless they are in creative mode or noPickup was set;
        // the kunai is discarded either way.
        if (!player.getAbilities().instabuild && !noPickup)
            player.getInventory().placeItemBackInInventory(getItem().copyWithCount(1));
        discard();
    }

    /**
     * Ids a piercing kunai has already damaged; add returns false for a repeat, so each entity is
     * hit at most once per throw. Like recentHits, it is kept in memory only.
     */
    private final Set<Integer> pierced = new HashSet<>();

    public void setPiercing(boolean piercing) {
        this.piercing = piercing;
    }

    public void setNoPickup(boolean noPickup) {
        this.noPickup = noPickup;
    }

    @Override protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (result.getEntity() == getOwner()) return;
        // The owner's allies are passed through without a hit.
        if (OwnedAllyRelations.areFriendly(getOwner(), result.getEntity())) return;
        if (piercing && !pierced.add(result.getEntity().getId())) return;
        hit(result.getEntity());
        // A non-piercing kunai sticks at the impact point; a piercing one keeps flying.
        if (!piercing) stickAt(result.getLocation());
    }
    @Override protected void onHit(HitResult result) {
        super.onHit(result);
        // Block hits and misses stick the kunai on the server; entity hits are left to
        // onHitEntity.
        if (!level().isClientSide && result.getType() != HitResult.Type.ENTITY)
            stickAt(result.getLocation());
    }

    private void damageTouchingEntities() {
        // Box inflated 0.45 on every side of the kunai's point, 0.9 blocks across, filtered to
        // living non-owners that are not allies.
        for (LivingEntity entity : level().getEntitiesOfClass(LivingEntity.class, new AABB(position(), position()).inflate(0.45),
                entity -> entity != getOwner()
                        && entity.isAlive()
                        && !OwnedAllyRelations.areFriendly(getOwner(), entity))) {
            if (piercing && !pierced.add(entity.getId())) continue;
            hit(entity);
            if (!piercing) {
                // A non-piercing kunai stops at the first target, sticking at its mid-height; tick
                // then follows that target through markedUuid.
                stickAt(entity.position().add(0, entity.getBbHeight() * 0.5D, 0));
                return;
            }
        }
    }

    private void hit(Entity entity) {
        markedUuid = entity.getUUID();
        // Marking happens before this check, so a target still on cooldown is marked without being
        // damaged.
        if (recentHits.containsKey(entity.getId())) return;
        recentHits.put(entity.getId(), 10);
        // 8 damage, credited to the kunai and its owner.
        entity.hurt(damageSources().thrown(this, getOwner()), 8.0F);
        if (level() instanceof ServerLevel server)
            server.sendParticles(ParticleTypes.CRIT, getX(), getY(), getZ(), 12, 0.15, 0.15, 0.15, 0.04D);
    }

    private void stickAt(Vec3 position) {
        stuck = true; stuckX = position.x; stuckY = position.y; stuckZ = position.z;
        setNoGravity(true); setPos(stuckX, stuckY, stuckZ); setDeltaMovement(0, 0, 0);
    }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag); tag.putBoolean("stuck", stuck);
        tag.putDouble("stuckX", stuckX); tag.putDouble("stuckY", stuckY); tag.putDouble("stuckZ", stuckZ);
        if (ownerUuid != null) tag.putUUID("ownerUuid", ownerUuid);
        if (markedUuid != null) tag.putUUID("markedUuid", markedUuid);
        tag.putBoolean("Piercing", piercing); tag.putBoolean("NoPickup", noPickup);
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag); stuck = tag.getBoolean("stuck");
        piercing = tag.getBoolean("Piercing"); noPickup = tag.getBoolean("NoPickup");
        // Missing coordinates fall back to the loaded position, so an older save without them
        // stays where it was.
        stuckX = tag.contains("stuckX") ? tag.getDouble("stuckX") : getX();
        stuckY = tag.contains("stuckY") ? tag.getDouble("stuckY") : getY();
        stuckZ = tag.contains("stuckZ") ? tag.getDouble("stuckZ") : getZ();
        // Reapplied here so a reloaded stuck kunai does not drop under gravity before its first
        // tick.
        if (stuck) { setNoGravity(true); setPos(stuckX, stuckY, stuckZ); }
        if (tag.hasUUID("ownerUuid")) ownerUuid = tag.getUUID("ownerUuid");
        if (tag.hasUUID("markedUuid")) markedUuid = tag.getUUID("markedUuid");
    }
}
