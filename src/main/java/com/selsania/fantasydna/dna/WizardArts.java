/*
 * Casts wizard spells on the server side. Each spell reads the player's eye position and look
 * direction, then picks targets with coneTargets or a ground point with aimPoint. Damage is
 * indirect magic attributed to the player, with particles and sounds sent through the ServerLevel.
 * Two spells keep state in the player's persistent NBT: arcaneShield writes an expiry game time
 * that shieldActive reads back, and beginStorm writes a meteor queue that meteorTick counts down
 * by one on each call. Fireball and meteor impacts are cancelled when WaterDragonBarrier reports a
 * block, and blocks are only exploded when the DNA_GRIEFING game rule is on.
 */
package com.selsania.fantasydna.dna;

import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.core.SoundCompat;
import com.selsania.fantasydna.entity.JutsuVfxEntity;
import com.selsania.fantasydna.registry.ModGameRules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Jutsus del Kekkei Genkai de mago (no-ninja): magia arcana. Los objetivos y
 * puntos de impacto salen de la mirada y posición del jugador.
 */
public final class WizardArts {

    /**
     * Persistent-data key holding the absolute game time at which the shield ends; arcaneShield
     * writes it and shieldActive compares it with the current game time.
     */
    private static final String SHIELD_TAG = "fantasydnaArcaneShieldUntil";

    private WizardArts() {
    }

    /* ===================================================================== */
    /*  Proyectiles dirigidos: Misil, Cadena gélida                          */
    /* ===================================================================== */

    /** Misil Arcano: tres impactos repartidos entre los objetivos del cono. */
    public static void magicMissile(ServerPlayer player, ServerLevel level) {
        // Range 22 blocks, cone threshold 0.75 and at most 3 targets, nearest first.
        List<LivingEntity> targets = coneTargets(player, level, 22, 0.75, 3);
        if (targets.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.fantasydna.no_target"), true);
            return;
        }
        Vec3 from = player.getEyePosition();
        for (int i = 0; i < 3; i++) {
            // The modulo spreads three hits over however many targets were found: one target takes
            // all three (12 damage), two targets give the nearest hits 0 and 2, three targets get
            // one each.
            LivingEntity t = targets.get(i % targets.size());
            // Clearing the hurt cooldown before each hit lets several hits on the same entity land
            // in one call instead of being swallowed by the post-damage invulnerability window.
            t.invulnerableTime = 0;
            t.hurt(player.damageSources().indirectMagic(player, player), 4.0f);
            trail(level, from, t.getEyePosition(), ParticleTypes.WITCH, 14);
            level.sendParticles(ParticleTypes.ENCHANTED_HIT, t.getX(), t.getEyeY(),
                    t.getZ(), 8, 0.2, 0.2, 0.2, 0.05);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.EVOKER_CAST_SPELL,
                SoundSource.PLAYERS, 0.7f, 1.6f);
    }

    /** Bola de Fuego Menor: daño en área que decae con la distancia y prende fuego. */
    public static void fireball(ServerPlayer player, ServerLevel level) {
        // The impact point is at most 26 blocks along the look direction.
        Vec3 point = aimPoint(player, level, 26);
        // Muro acuático de Kisame: el fuego se extingue antes de llegar.
        if (WaterDragonBarrier.blocks(level, player.getEyePosition(), point)) {
            // Returning here skips the explosion, damage, particles and sound, so a blocked
            // fireball has no effect at all.
            return;
        }
        boolean grief = level.getGameRules().getBoolean(ModGameRules.DNA_GRIEFING);
        if (grief) {
            // The explosion only runs with the game rule on; the direct damage loop below runs
            // either way.
            level.explode(player, point.x, point.y, point.z, 2.2f, Level.ExplosionInteraction.MOB);
        }
        // Daño directo: 15 en el epicentro, baja a 3 en el borde (radio 4).
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(point, point).inflate(4), t -> t != player && t.isAlive())) {
            // The AABB inflated by 4 is a cube, so corner entities can be farther than 4 away;
            // min(1, d/4) clamps them to the 3 edge damage. Example: d = 2 gives 12 * 0.5 + 3 = 9.
            double d = Math.sqrt(e.distanceToSqr(point));
            e.hurt(player.damageSources().indirectMagic(player, player),
                    (float) (12 * (1 - Math.min(1, d / 4)) + 3));
            e.igniteForSeconds(4);
            // Horizontal knockback of 0.6 away from the impact point plus a fixed 0.3 upward.
            Vec3 push = e.position().subtract(point).normalize().scale(0.6);
            e.push(push.x, 0.3, push.z);
        }
        // Acá solo partículas vanilla.
        level.sendParticles(ParticleTypes.FLAME, point.x, point.y, point.z, 90, 1.2, 1.0, 1.2, 0.12);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, point.x, point.y, point.z, 30, 0.9, 0.8, 0.9, 0.04);
        level.sendParticles(ParticleTypes.EXPLOSION, point.x, point.y, point.z, 4, 0.5, 0.5, 0.5, 0.0);
        level.playSound(null, BlockPos.containing(point), SoundEvents.FIRECHARGE_USE,
                SoundSource.PLAYERS, 1.2f, 0.8f);
    }

    /** Cadena Gélida: congela el objetivo y salta a otro cercano. */
    public static void frostChain(ServerPlayer player, ServerLevel level) {
        // Only the single nearest entity inside a 20-block, 0.9-threshold cone is the first link.
        List<LivingEntity> first = coneTargets(player, level, 20, 0.9, 1);
        if (first.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.fantasydna.no_target"), true);
            return;
        }
        LivingEntity a = first.get(0);
        freeze(player, level, a);
        trail(level, player.getEyePosition(), a.getEyePosition(), ParticleTypes.SNOWFLAKE, 16);
        // The second link is the living entity nearest to the first target, not to the caster,
        // within 8 blocks of its box; the chain makes one jump only.
        LivingEntity b = level.getEntitiesOfClass(LivingEntity.class, a.getBoundingBox().inflate(8),
                        t -> t != player && t != a && t.isAlive()).stream()
                .min(Comparator.comparingDouble(a::distanceToSqr)).orElse(null);
        if (b != null) {
            freeze(player, level, b);
            trail(level, a.getEyePosition(), b.getEyePosition(), ParticleTypes.SNOWFLAKE, 12);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.GLASS_BREAK,
                SoundSource.PLAYERS, 0.8f, 1.5f);
    }

    /**
     * Each frozen target takes 6 damage plus Slowness IV and Mining Fatigue III (amplifiers 3 and
     * 2) for 100 ticks.
     */
    private static void freeze(ServerPlayer caster, ServerLevel level, LivingEntity e) {
        e.invulnerableTime = 0;
        e.hurt(caster.damageSources().indirectMagic(caster, caster), 6.0f);
        e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 3));
        e.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 100, 2));
        // Math.max keeps a longer frozen count already on the entity from being shortened to 160.
        e.setTicksFrozen(Math.max(e.getTicksFrozen(), 160));
        level.sendParticles(ParticleTypes.SNOWFLAKE, e.getX(), e.getY() + 1.0, e.getZ(),
                30, 0.4, 0.6, 0.4, 0.02);
    }

    /* ===================================================================== */
    /*  Paso al Vacío: teletransporte corto (~14 bloques, por raycast)       */
    /* ===================================================================== */

    public static void blink(ServerPlayer player, ServerLevel level) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        // Raycast of 14 blocks against block collision shapes, ignoring fluids.
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(14)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // On a block hit the destination backs off 0.8 along the look so it lands in front of the
        // face rather than inside it; on a miss it is the full 14 blocks out.
        Vec3 dest = hit.getType() == HitResult.Type.BLOCK
                ? hit.getLocation().subtract(look.scale(0.8))
                : eye.add(look.scale(14));
        // Si justo en el destino no entra el cuerpo, retrocede paso a paso.
        for (int i = 0; i < 14; i++) {
            // The current bounding box is shifted so its feet position sits at dest, the same
            // point teleportTo uses below.
            AABB box = player.getBoundingBox().move(dest.subtract(player.position()));
            if (level.noCollision(player, box)) {
                break;
            }
            // Each failed fit steps back 0.9 along the look; after 14 tries (12.6 blocks) the last
            // dest is used as it stands.
            dest = dest.subtract(look.scale(0.9));
        }
        level.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1, player.getZ(),
                40, 0.4, 0.7, 0.4, 0.4);
        player.teleportTo(dest.x, dest.y, dest.z);
        // Clearing fall distance stops a fall that was building before the blink from carrying
        // over to the landing.
        player.resetFallDistance();
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, dest.x, dest.y + 1, dest.z,
                40, 0.4, 0.7, 0.4, 0.2);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 0.8f, 1.4f);
    }

    /* ===================================================================== */
    /*  Escudo Arcano: Absorción III mientras dura                           */
    /* ===================================================================== */

    public static void arcaneShield(ServerPlayer player, ServerLevel level, PlayerDna data) {
        // The shield lasts 160 ticks, or 220 at WIZARD level 4 or higher. The expiry is stored as
        // an absolute game time.
        int duration = 160 + (data.getLevel(DnaTrait.WIZARD) >= 4 ? 60 : 0);
        // Recasting overwrites the stored expiry with a fresh one, so shield time never stacks.
        player.getPersistentData().putLong(SHIELD_TAG, level.getGameTime() + duration);
        // Amplifier 2 is Absorption III; the two false flags make the effect non-ambient and hide
        // its particles.
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, duration, 2, false, false));
        // Burbuja JutsuVfx que sigue al jugador mientras dura el escudo.
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.QUEN_SHIELD, player.position(), 1.2f, duration, player);
        level.sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY() + 1, player.getZ(),
                60, 0.6, 0.9, 0.6, 0.6);
        level.playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE,
                SoundSource.PLAYERS, 1.0f, 1.2f);
    }

    /**
     * Strict greater-than means the shield already counts as inactive on the expiry tick itself.
     */
    public static boolean shieldActive(Player player) {
        // An absent tag reads 0, so the shield counts as inactive once the game time is above 0.
        return player.getPersistentData().getLong(SHIELD_TAG) > player.level().getGameTime();
    }

    /* ===================================================================== */
    /*  Cadena Relámpago: salta hasta 5 objetivos, daño x0.72 c/salto        */
    /* ===================================================================== */

    public static void chainLightning(ServerPlayer player, ServerLevel level) {
        // The first link is the nearest entity in a 24-block cone with a 0.85 threshold.
        List<LivingEntity> first = coneTargets(player, level, 24, 0.85, 1);
        if (first.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.fantasydna.no_target"), true);
            return;
        }
        // Entity ids already struck, so the chain never jumps back to an earlier target.
        Set<Integer> hit = new HashSet<>();
        LivingEntity current = first.get(0);
        Vec3 from = player.getEyePosition();
        float damage = 11.0f;
        // Up to 5 arcs, stopping early when no new target is in reach. Damage falls by 0.72 per
        // arc: 11, 7.92, about 5.70, 4.11 and 2.96.
        for (int arc = 0; arc < 5 && current != null; arc++) {
            hit.add(current.getId());
            current.invulnerableTime = 0;
            current.hurt(player.damageSources().indirectMagic(player, player), damage);
            current.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
            trail(level, from, current.getEyePosition(), ParticleTypes.ELECTRIC_SPARK, 16);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, current.getX(), current.getEyeY(),
                    current.getZ(), 20, 0.3, 0.4, 0.3, 0.2);
            // The next trail starts from this target's eyes.
            from = current.getEyePosition();
            damage *= 0.72f;
            // current is reassigned below, so the lambda and method reference need this
            // effectively final copy.
            final LivingEntity last = current;
            // The next target is the nearest unstruck living entity within 7 blocks of the last
            // one's box.
            current = level.getEntitiesOfClass(LivingEntity.class, last.getBoundingBox().inflate(7),
                            t -> t != player && t.isAlive() && !hit.contains(t.getId())).stream()
                    .min(Comparator.comparingDouble(last::distanceToSqr)).orElse(null);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.PLAYERS, 0.7f, 1.7f);
    }

    /* ===================================================================== */
    /*  Lluvia de Meteoros: cola temporizada                                 */
    /*  — un impacto cada N ticks en un punto muestreado a lo largo de 5s.   */
    /* ===================================================================== */

    public static void meteorStorm(ServerPlayer player, ServerLevel level) {
        // 30-block aim, 100 ticks, one impact every 10 ticks, 10-block spread, 9 damage, blast 2
        // and 3 seconds of burning. That gives impacts when the counter reads 100, 90 ... 10, ten
        // meteors in all.
        beginStorm(player, level, aimPoint(player, level, 30), 100, 10, 10.0, 9.0f, 2.0f, 3);
        level.playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN,
                SoundSource.PLAYERS, 0.8f, 1.3f);
    }

    /** Arranca la cola temporizada (tags). */
    public static void beginStorm(ServerPlayer player, ServerLevel level, Vec3 centre,
            int duration, int interval, double spread, float damage, float blast, int burn) {
        // Every field is overwritten, so starting a new storm replaces any storm still running.
        CompoundTag pd = player.getPersistentData();
        pd.putInt("fantasydnaMeteorTicks", duration);
        pd.putDouble("fantasydnaMeteorX", centre.x);
        pd.putDouble("fantasydnaMeteorY", centre.y);
        pd.putDouble("fantasydnaMeteorZ", centre.z);
        // Intervals below 2 are raised to 2; meteorTick applies the same floor when reading.
        pd.putInt("fantasydnaMeteorInterval", Math.max(2, interval));
        pd.putDouble("fantasydnaMeteorSpread", spread);
        pd.putFloat("fantasydnaMeteorDamage", damage);
        pd.putFloat("fantasydnaMeteorBlast", blast);
        pd.putInt("fantasydnaMeteorBurn", burn);
    }

    /** Tick de la cola; no hace nada si no hay cola activa. */
    public static void meteorTick(ServerPlayer player, ServerLevel level) {
        CompoundTag pd = player.getPersistentData();
        // An absent tag reads 0, so without a storm the method returns at once.
        int left = pd.getInt("fantasydnaMeteorTicks");
        if (left <= 0) {
            return;
        }
        // The counter drops on every call, impact or not, and the divisibility test uses the value
        // from before the drop.
        pd.putInt("fantasydnaMeteorTicks", left - 1);
        int interval = Math.max(2, pd.getInt("fantasydnaMeteorInterval"));
        if (left % interval != 0) {
            return;
        }

        Vec3 c = new Vec3(pd.getDouble("fantasydnaMeteorX"),
                pd.getDouble("fantasydnaMeteorY"), pd.getDouble("fantasydnaMeteorZ"));
        double spread = pd.getDouble("fantasydnaMeteorSpread");
        // A non-positive spread falls back to 10; blast and damage below use the same non-positive
        // fallback to 2 and 9.
        if (spread <= 0) spread = 10.0;
        // Offsets are uniform in [-spread/2, spread/2) on x and z; y stays at the stored centre
        // height.
        double ox = (player.getRandom().nextDouble() - 0.5) * spread;
        double oz = (player.getRandom().nextDouble() - 0.5) * spread;
        Vec3 spot = c.add(ox, 0, oz);
        // Muro acuático de Kisame: el meteoro se evapora antes de tocar.
        if (WaterDragonBarrier.blocks(level, spot.add(0, 16, 0), spot)) {
            // A blocked meteor still uses up its slot, because the counter was already
            // decremented.
            return;
        }

        boolean grief = level.getGameRules().getBoolean(ModGameRules.DNA_GRIEFING);
        if (grief) {
            float blast = pd.getFloat("fantasydnaMeteorBlast");
            level.explode(player, spot.x, spot.y, spot.z, blast > 0 ? blast : 2.0f,
                    Level.ExplosionInteraction.MOB);
        }
        // Daño directo al que lo pisa (independiente de la explosión)
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(spot, spot).inflate(3.2), t -> t != player && t.isAlive())) {
            // With a stored damage of 0 or less, each entity takes 9.
            float damage = pd.getFloat("fantasydnaMeteorDamage");
            e.hurt(player.damageSources().indirectMagic(player, player), damage > 0 ? damage : 9.0f);
            // Burning lasts at least one second even when the stored burn is 0.
            e.igniteForSeconds(Math.max(1, pd.getInt("fantasydnaMeteorBurn")));
        }
        // Columna de llamas cayendo, luego explosión y lava.
        for (int i = 0; i < 12; i++) {
            // Twelve bursts running from 12 blocks above the spot down to 1 block above it.
            double y = spot.y + 12 - i * 1.0;
            level.sendParticles(ParticleTypes.FLAME, spot.x, y, spot.z, 4, 0.15, 0.2, 0.15, 0.02);
        }
        level.sendParticles(ParticleTypes.EXPLOSION, spot.x, spot.y, spot.z, 3, 0.4, 0.3, 0.4, 0.0);
        level.sendParticles(ParticleTypes.LAVA, spot.x, spot.y, spot.z, 10, 0.6, 0.3, 0.6, 0.05);
        level.playSound(null, BlockPos.containing(spot),
                SoundCompat.ev(SoundEvents.GENERIC_EXPLODE),
                SoundSource.PLAYERS, 0.9f, 1.1f);
    }

    /* ===================================================================== */
    /*  Helpers de targeting                                                 */
    /* ===================================================================== */

    /** Objetivos vivos en el cono frontal, ordenados por distancia. */
    private static List<LivingEntity> coneTargets(ServerPlayer player, ServerLevel level,
                                                  double range, double minDot, int max) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        List<LivingEntity> found = new ArrayList<>();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(range), t -> t != player && t.isAlive())) {
            Vec3 to = e.getEyePosition().subtract(eye);
            if (to.length() > range) continue;
            // For unit vectors the dot product is the cosine of the angle, so 0.75 admits entities
            // within about 41 degrees of the look direction and 0.9 within about 26.
            if (look.dot(to.normalize()) < minDot) continue; // fuera del cono
            found.add(e);
        }
        // Sorting is by squared distance from the player's position, not from the eyes.
        found.sort(Comparator.comparingDouble(player::distanceToSqr));
        // Only the max nearest entities are kept; a shorter list is returned whole.
        return found.size() > max ? found.subList(0, max) : found;
    }

    /** Punto de impacto a lo largo de la mirada; sin impacto, el extremo del alcance. */
    private static Vec3 aimPoint(ServerPlayer player, ServerLevel level, double range) {
        // Block raycast along the look for range blocks; the false flag leaves fluids out.
        HitResult hit = player.pick(range, 1.0f, false);
        if (hit.getType() == HitResult.Type.MISS) {
            // On a miss the point is the end of the range, so the spell still lands somewhere in
            // the air or ground ahead.
            return player.getEyePosition().add(player.getLookAngle().scale(range));
        }
        return hit.getLocation();
    }

    /** Traza de partículas entre dos puntos. */
    private static void trail(ServerLevel level, Vec3 from, Vec3 to, ParticleOptions p, int steps) {
        // The inclusive bound gives steps + 1 particles covering both endpoints; steps 14 places
        // 15 particles 1/14 of the distance apart.
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.lerp(to, i / (double) steps);
            level.sendParticles(p, at.x, at.y, at.z, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }
}
