/*
 * Runs a thrown divine weapon whose behavior follows the weapon type of the carried item. The
 * Mjolnir and Stormbreaker types fly without gravity, call LightningBreach.clear on each flying
 * tick and summon visual-only lightning on hits, while the Leviathan Axe type keeps gravity and
 * slows and weakens what it hits. The server tick moves the weapon through three states: flying;
 * grounded at saved coordinates after a block hit or 100 ticks; and returning after recall. While
 * returning it homes in on the owner and, on arrival or after 100 recall ticks, hands one copy
 * back only if the owner holds none. All damage goes through hit, which keeps an 8-tick cooldown
 * per entity.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.config.FantasyDnaConfig;
import com.selsania.fantasydna.item.DivineWeaponItem;
import com.selsania.fantasydna.item.DivineWeaponType;
import com.selsania.fantasydna.registry.ModItems;
import com.selsania.fantasydna.world.LightningBreach;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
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

public class ThrownMjolnirEntity extends ThrowableItemProjectile {
    /**
     * The two states exclude each other: stickAt clears returning, and each returning tick clears
     * grounded.
     */
    private boolean returning, grounded;
    /**
     * Ticks since recall; 100 is the limit both with and without a loaded owner.
     */
    private int recallTicks;
    /**
     * Used by ownerEntity and ownerPlayer when getOwner() yields no living entity.
     */
    private UUID ownerUuid;
    private double stuckX, stuckY, stuckZ;
    /**
     * Maps entity id to ticks left before hit may damage that entity again.
     */
    private final Map<Integer, Integer> recentHits = new HashMap<>();

    public ThrownMjolnirEntity(EntityType<? extends ThrownMjolnirEntity> type, Level level) { super(type, level); }
    public ThrownMjolnirEntity(EntityType<? extends ThrownMjolnirEntity> type, Level level,
                               LivingEntity owner, ItemStack stack) { super(type, owner, level); setItem(stack); ownerUuid = owner.getUUID(); }
    @Override protected Item getDefaultItem() { return ModItems.MJOLNIR.get(); }

    @Override public void tick() {
        // Runs before super.tick with this tick's starting velocity, and only on the server while
        // the weapon is flying.
        if (!level().isClientSide && !grounded && !returning
                && (weaponType() == DivineWeaponType.MJOLNIR || weaponType() == DivineWeaponType.STORMBREAKER))
            LightningBreach.clear(this, ownerEntity(), getDeltaMovement());
        // Runs on the client as well, so both sides agree that these types ignore gravity; the
        // Leviathan Axe type falls while flying.
        if (weaponType() == DivineWeaponType.MJOLNIR || weaponType() == DivineWeaponType.STORMBREAKER) {
            setNoGravity(true);
        }
        super.tick();
        if (level().isClientSide) return;
        // Entries start at 8 and are removed on the eighth tick, when the entity becomes hittable
        // again.
        recentHits.replaceAll((id, ticks) -> ticks - 1);
        recentHits.entrySet().removeIf(entry -> entry.getValue() <= 0);
        if (returning) {
            recallTicks++;
            grounded = false;
            setNoGravity(true);
            noPhysics = true;
            LivingEntity owner = ownerEntity();
            // Falls back to the server's player list when the owner is not a player loaded in this
            // level, so the weapon can still be handed back to a player in another dimension.
            ServerPlayer ownerPlayer = owner instanceof ServerPlayer player ? player : ownerPlayer();
            if (owner == null) {
                // Owner not loaded here: give up after the recall timeout and hand the weapon back
                if (recallTicks > 100) {
                    if (ownerPlayer != null) giveBackIfMissing(ownerPlayer);
                    discard();
                }
                return;
            }
            Vec3 toOwner = owner.position().add(0, owner.getBbHeight() * 0.5, 0).subtract(position());
            // 2.0 is about 1.41 blocks squared from the owner's mid-height; the 100-tick cap also
            // ends a recall that never catches up.
            if (toOwner.lengthSqr() < 2.0 || recallTicks > 100) {
                if (ownerPlayer != null) giveBackIfMissing(ownerPlayer);
                discard(); return;
            }
            // Speed is 0.22 times the distance, held between 1.6 and 2.4: at 5 blocks 1.1 becomes
            // 1.6, at 10 blocks it is 2.2, and at 20 blocks 4.4 becomes 2.4.
            double speed = Math.min(2.4, Math.max(1.6, toOwner.length() * 0.22));
            setDeltaMovement(toOwner.normalize().scale(speed));
            // The weapon still damages what it passes through on the way back.
            damageTouchingEntities();
            return;
        }
        // Outside a return, block collision is restored.
        noPhysics = false;
        if (!grounded) {
            // Same swept check as the kunai: from last tick's position to this one, ignoring
            // fluids.
            BlockHitResult clip = level().clip(new ClipContext(new Vec3(xo, yo, zo), position(),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (clip.getType() == HitResult.Type.BLOCK) stickAt(clip.getLocation());
        }
        // A grounded weapon is held at its saved coordinates and still damages entities that touch
        // it.
        if (grounded) {
            setNoGravity(true);
            setPos(stuckX, stuckY, stuckZ);
            setDeltaMovement(0, 0, 0);
        } else if (tickCount > 100) {
            stickAt(position());
        }
        damageTouchingEntities();
    }

    /**
     * Can be called in any state: a grounded weapon lifts off, and recallTicks restarts so the
     * 100-tick limit counts from this call.
     */
    public void recall() { returning = true; grounded = false; setNoGravity(true); noPhysics = true; recallTicks = 0; setDeltaMovement(Vec3.ZERO); }

    @Override protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        // While returning, super.onHitEntity is skipped and anyone but the owner goes straight to
        // hit.
        if (returning) { if (target != getOwner())
            hit(target); return; }
        super.onHitEntity(result);
        if (target != getOwner()) hit(target); }
    @Override protected void onHit(HitResult result) {
        // Returning before super.onHit means blocks never stop a return.
        if (returning) return;
        super.onHit(result);
        // Block hits and misses ground the weapon on the server.
        if (!level().isClientSide && result.getType() != HitResult.Type.ENTITY) stickAt(result.getLocation()); }

    private void stickAt(Vec3 position) {
        // Grounding also cancels a return and turns collision back on.
        grounded = true; returning = false; noPhysics = false;
        stuckX = position.x; stuckY = position.y; stuckZ = position.z;
        setNoGravity(true); setPos(stuckX, stuckY, stuckZ); setDeltaMovement(0, 0, 0);
    }

    private void damageTouchingEntities() {
        // Box inflated 0.85 around the weapon; unlike the kunai there is no ally filter, so every
        // living non-owner inside is passed to hit, subject to the cooldown.
        for (LivingEntity entity : level().getEntitiesOfClass(LivingEntity.class, new AABB(position(), position()).inflate(0.85),
                entity -> entity != getOwner() && entity.isAlive())) hit(entity);
    }

    private void hit(Entity entity) {
        if (recentHits.containsKey(entity.getId())) return;
        recentHits.put(entity.getId(), 8);
        // Damage is credited to the weapon and its owner, with the amount taken from damage().
        entity.hurt(damageSources().thrown(this, getOwner()), damage());
        DivineWeaponType type = weaponType();
        if (entity instanceof LivingEntity living && type == DivineWeaponType.LEVIATHAN_AXE) {
            // Slowness at amplifier 2 (level III) for 100 ticks, and weakness at amplifier 5 for
            // 20 ticks.
            living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
            living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 20, 5));
        } else if (type == DivineWeaponType.MJOLNIR || type == DivineWeaponType.STORMBREAKER) {
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level());
            // Visual-only, so the bolt adds the effect without the damage or fire of a real
            // strike.
            if (bolt != null) { bolt.moveTo(entity.position()); bolt.setVisualOnly(true); level().addFreshEntity(bolt); }
        }
        // Glass-break sound for the Leviathan Axe type and lightning impact for every other type,
        // played at the weapon.
        level().playSound(null, blockPosition(), type == DivineWeaponType.LEVIATHAN_AXE
                ? SoundEvents.GLASS_BREAK : SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.65F, 1.2F);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(type == DivineWeaponType.LEVIATHAN_AXE ? ParticleTypes.SNOWFLAKE : ParticleTypes.ELECTRIC_SPARK,
                    getX(), getY(), getZ(), 12, 0.2D, 0.2D, 0.2D, 0.02D);
        }
    }

    /**
     * The Leviathan Axe type deals a fixed 12; every other type reads the configured Mjolnir
     * damage.
     */
    private float damage() { return weaponType() == DivineWeaponType.LEVIATHAN_AXE
            ? 12.0F : FantasyDnaConfig.MJOLNIR_DAMAGE.get().floatValue(); }

    /**
     * Any item that is not a DivineWeaponItem is treated as the Mjolnir type.
     */
    private DivineWeaponType weaponType() { return getItem().getItem() instanceof DivineWeaponItem weapon
            ? weapon.weaponType() : DivineWeaponType.MJOLNIR; }

    /**
     * Prefers getOwner(), then looks up the UUID in this level; returns null when the owner is not
     * loaded here.
     */
    private LivingEntity ownerEntity() {
        if (getOwner() instanceof LivingEntity living) return living;
        if (ownerUuid != null && level() instanceof ServerLevel server
                && server.getEntity(ownerUuid) instanceof LivingEntity living) return living;
        return null;
    }

    private ServerPlayer ownerPlayer() { return ownerUuid != null && level().getServer() != null
            ? level().getServer().getPlayerList().getPlayer(ownerUuid) : null; }
    /**
     * Searches the whole inventory for any stack of the same item, so a player who already holds
     * one is not given a second.
     */
    private void giveBackIfMissing(ServerPlayer player) {
        Item item = getItem().getItem();
        if (!player.getInventory().hasAnyMatching(stack -> stack.is(item))) player.getInventory().placeItemBackInInventory(getItem().copyWithCount(1));
    }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        // Saves the state flags, the recall count, the stuck coordinates and the owner UUID;
        // recentHits is not saved.
        super.addAdditionalSaveData(tag); tag.putBoolean("returning", returning); tag.putBoolean("grounded", grounded);
        tag.putInt("recallTicks", recallTicks);
        tag.putDouble("stuckX", stuckX); tag.putDouble("stuckY", stuckY); tag.putDouble("stuckZ", stuckZ);
        if (ownerUuid != null) tag.putUUID("ownerUuid", ownerUuid);
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag); returning = tag.getBoolean("returning"); grounded = tag.getBoolean("grounded");
        recallTicks = tag.getInt("recallTicks");
        // Missing coordinates fall back to the loaded position.
        stuckX = tag.contains("stuckX") ? tag.getDouble("stuckX") : getX();
        stuckY = tag.contains("stuckY") ? tag.getDouble("stuckY") : getY();
        stuckZ = tag.contains("stuckZ") ? tag.getDouble("stuckZ") : getZ();
        // Reapplied so a reloaded grounded weapon stays put before its first tick.
        if (grounded) { setNoGravity(true); setPos(stuckX, stuckY, stuckZ); }
        if (tag.hasUUID("ownerUuid")) ownerUuid = tag.getUUID("ownerUuid");
    }
}
