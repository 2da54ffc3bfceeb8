/*
 * Runs a spell entity that pulls nearby creatures in and raises a sphere of real blocks around its
 * own position. It then ends in one of three ways: it explodes in the air, it vanishes, or it
 * falls and starts a crater. The server advances a life counter through timed phases whose lengths
 * come from tables indexed by power. Radius, phase and six block-material slots are synced so
 * clients can size the hitbox and draw phase particles. Materials come from ground blocks sampled
 * by spawnRisers, or are seeded by tengai; buildPhysicalMeteor places them and records what each
 * block replaced so clearPhysicalMeteor can put it back. remove always calls clearPhysicalMeteor
 * and clearRisers; the griefing timeout empties the block maps first so the placed blocks stay.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.world.ProgressiveCraterManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Chibaku Tensei meteor. It gathers ground blocks into a rock sphere in the sky, then either
 * explodes there or, as Tengai, falls and leaves a crater on impact. Rising ground blocks only
 * move terrain when the DNA griefing rule is on.
 */
public class ChibakuMeteorEntity extends Entity {
    /**
     * Tables indexed directly by power, which the constructor clamps to 1..5, so slot 0 is never
     * read on the server. Durations are in ticks: at power 3 the meteor gathers for 90 ticks,
     * builds for 30 and holds for 40 before exploding.
     */
    private static final float[] RADII = {0f, 2.5f, 3.5f, 4.7f, 6f, 10f};
    private static final int[] FORM_TICKS = {0, 60, 75, 90, 110, 140};
    private static final int[] BUILD_TICKS = {0, 20, 25, 30, 45, 70};
    private static final int[] HOLD_TICKS = {0, 30, 35, 40, 55, 80};
    /**
     * Read only through desiredAltitude.
     */
    private static final int[] ALTITUDES = {0, 14, 20, 28, 38, 55};
    /**
     * Blast radius in blocks, used by both explodeInSky and impact.
     */
    private static final int[] BLAST_RADII = {0, 7, 11, 15, 20, 34};
    /**
     * Passed to the crater manager as the number of ticks the crater takes to form.
     */
    private static final int[] BLAST_TICKS = {0, 80, 110, 150, 210, 360};
    /** The blasts are seen and heard only; the damage loops after them decide who is hurt. */
    private static final ExplosionDamageCalculator VISUAL_ONLY = new ExplosionDamageCalculator() {
        // Returning false here means the vanilla explosion hurts no entity at all.
        @Override public boolean shouldDamageEntity(Explosion explosion, Entity entity) { return false; }
    };
    // Descent speed of a Tengai meteor after its hold phase.
    private static final double[] TENGAI_FALL_SPEED = {0, -0.65, -0.55, -0.45, -0.35, -0.25};
    /**
     * Synced so clients can read the current radius for the hitbox and particle rings.
     */
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.defineId(ChibakuMeteorEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> POWER = SynchedEntityData.defineId(ChibakuMeteorEntity.class, EntityDataSerializers.INT);
    /**
     * Selects the client particle effect: 0 while gathering or building, 1 while holding, 2 while
     * a Tengai meteor falls.
     */
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(ChibakuMeteorEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> PHYSICAL = SynchedEntityData.defineId(ChibakuMeteorEntity.class, EntityDataSerializers.BOOLEAN);
    // Tengai mode: the meteor appears already formed, then falls to the ground.
    private static final EntityDataAccessor<Boolean> TENGAI = SynchedEntityData.defineId(ChibakuMeteorEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Six synced block-state ids that colour particles and fill the body; rememberMaterial treats
     * 0 as an empty slot.
     */
    private static final EntityDataAccessor<Integer> MATERIAL_0 = SynchedEntityData.defineId(ChibakuMeteorEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MATERIAL_1 = SynchedEntityData.defineId(ChibakuMeteorEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MATERIAL_2 = SynchedEntityData.defineId(ChibakuMeteorEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MATERIAL_3 = SynchedEntityData.defineId(ChibakuMeteorEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MATERIAL_4 = SynchedEntityData.defineId(ChibakuMeteorEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MATERIAL_5 = SynchedEntityData.defineId(ChibakuMeteorEntity.class, EntityDataSerializers.INT);
    /**
     * Counts ticks since spawn and drives every phase boundary; it is not saved, because the
     * entity is never saved.
     */
    private int life;
    private int power = 1;
    /**
     * fall picks between the sky explosion and the quiet timeout in the normal timeline. impacted
     * stops explodeInSky and impact from running more than once.
     */
    private boolean fall, impacted;
    /**
     * The gather phase eases the height from startY to targetY.
     */
    private double startY, targetY;
    private UUID owner;
    // Real blocks placed to form the meteor body, together with the states they replaced.
    private final List<BlockPos> physicalPlan = new ArrayList<>();
    private final Map<BlockPos, BlockState> physicalBlocks = new HashMap<>();
    private final Map<BlockPos, BlockState> originalBlocks = new HashMap<>();
    /**
     * Index of the next physicalPlan entry to place; it only grows until clearPhysicalMeteor
     * resets it.
     */
    private int physicalCursor;
    /**
     * Falling-block rocks this meteor steers toward itself.
     */
    private final List<FallingBlockEntity> risers = new ArrayList<>();
    /**
     * Last tick each target was hit by any riser, used as a shared cooldown.
     */
    private final Map<UUID, Integer> lastRiserHit = new HashMap<>();

    /**
     * noPhysics lets the meteor pass through terrain and through the blocks it places itself.
     */
    public ChibakuMeteorEntity(EntityType<? extends ChibakuMeteorEntity> type, Level level) { super(type, level); noPhysics = true; }
    public ChibakuMeteorEntity(Level level, Vec3 pos, double impactY, int power, boolean fall, Entity owner) {
        this(ModEntities.CHIBAKU_METEOR.get(), level);
        setPos(pos.x, pos.y, pos.z);
        startY = pos.y;
        targetY = impactY;
        // Clamped before use as a table index; for example, 9 becomes 5 and 0 becomes 1.
        this.power = Math.max(1, Math.min(5, power));
        this.fall = fall;
        this.owner = owner == null ? null : owner.getUUID();
        // Stores the summoning master in persistent data when OwnedAllyRelations resolves one.
        UUID master = OwnedAllyRelations.ownerUuid(owner);
        if (master != null) getPersistentData().putUUID("fantasydnaSummonOwner", master);
        // Client copies read power() from synced data, because the power field keeps its default
        // of 1 on the client.
        entityData.set(POWER, this.power);
    }

    /** Tengai: a meteor that starts already in the sky and falls once it is built. */
    public static ChibakuMeteorEntity tengai(Level level, Vec3 pos, int power, Entity owner) {
        // impactY equals pos.y and fall is true, but tickTengai uses neither the height ease nor
        // the fall flag.
        ChibakuMeteorEntity meteor = new ChibakuMeteorEntity(level, pos, pos.y, power, true, owner);
        meteor.entityData.set(TENGAI, true);
        // Seeds four slots up front, so the body and its particles use deep stone without sampling
        // any ground.
        meteor.rememberMaterial(net.minecraft.world.level.block.Blocks.DEEPSLATE.defaultBlockState());
        meteor.rememberMaterial(net.minecraft.world.level.block.Blocks.COBBLED_DEEPSLATE.defaultBlockState());
        meteor.rememberMaterial(net.minecraft.world.level.block.Blocks.TUFF.defaultBlockState());
        meteor.rememberMaterial(net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
        return meteor;
    }
    /**
     * Clamps the power first, so any int maps to a valid altitude.
     */
    public static int desiredAltitude(int power) { return ALTITUDES[Math.max(1, Math.min(5, power))]; }
    public float radius() { return entityData.get(RADIUS); }
    /**
     * Grows by 1.5 per tick; pt is the partial tick, which lets rendering interpolate between
     * ticks.
     */
    public float spin(float pt) { return (life + pt) * 1.5f; }
    public int power() { return entityData.get(POWER); }
    public int phase() { return entityData.get(PHASE); }
    public boolean hasPhysicalBlocks() { return entityData.get(PHYSICAL); }
    public boolean isTengai() { return entityData.get(TENGAI); }
    // Unset or air slots fall back to stone.
    public BlockState material(int index) {
        // floorMod wraps any index, so -1 reads slot 5 and 6 reads slot 0.
        int id = entityData.get(materialAccessor(Math.floorMod(index, 6)));
        BlockState m = Block.stateById(id);
        return m == null || m.isAir() ? Blocks.STONE.defaultBlockState() : m;
    }
    private int formTicks() { return FORM_TICKS[power]; }
    private float fullRadius() { return RADII[power]; }

    @Override public void tick() {
        super.tick(); life++;
        // The client only spawns particles for the synced phase and returns before any server
        // logic runs.
        if (level().isClientSide) {
            if (phase() == 0 && tickCount % 2 == 0) {
                // Block particles appear 3 to 8 blocks outside the radius, level with the bottom
                // of the sphere, and drift inward and up.
                double a = random.nextDouble() * Math.PI * 2, r = radius() + 3 + random.nextDouble() * 5;
                level().addParticle(new BlockParticleOption(ParticleTypes.BLOCK, material(random.nextInt(6))),
                        getX() + Math.cos(a) * r, getY() - radius(), getZ() + Math.sin(a) * r, -Math.cos(a) * 0.2, 0.3, -Math.sin(a) * 0.2);
            } else if (phase() == 1 && tickCount % 4 == 0) {
                double a = random.nextDouble() * Math.PI * 2, r = radius() + 0.8;
                level().addParticle(ParticleTypes.REVERSE_PORTAL, getX() + Math.cos(a) * r, getY() + (random.nextDouble() - .5) * radius(),
                        getZ() + Math.sin(a) * r, -Math.cos(a) * 0.08, 0.01, -Math.sin(a) * 0.08);
            } else if (phase() == 2 && tickCount % 2 == 0) {
                level().addParticle(ParticleTypes.LARGE_SMOKE, getX() + (random.nextDouble() - .5) * radius(), getY() + radius() * 0.7,
                        getZ() + (random.nextDouble() - .5) * radius(), 0, 0.08, 0);
            }
            return;
        }
        // Tengai meteors follow their own timeline and skip everything below.
        if (isTengai()) { tickTengai((ServerLevel) level()); return; }
        int form = formTicks();
        int build = BUILD_TICKS[power];
        float full = fullRadius();
        // Gather phase: the radius grows linearly, and the height follows a smoothstep curve.
        if (life <= form) {
            entityData.set(PHASE, 0);
            float gather = (float) life / form;
            // A floor of 0.35 keeps a small visible body on the first ticks.
            setRadius(Math.max(0.35f, full * gather));
            // Smoothstep: at gather 0.5 the ease is 0.25*(3-1)=0.5, and at 0.25 it is
            // 0.0625*2.5≈0.156, so the climb starts and ends slowly.
            double ease = gather * gather * (3 - 2 * gather);
            setPos(getX(), startY + (targetY - startY) * ease, getZ());
            pullAndGrind(full + 4, 3 + power);
            // Two rise attempts are made every third tick.
            if (level() instanceof ServerLevel sl && life % 3 == 0) spawnRisers(sl, full);
            steerRisers();
            // life equals form only on the last gather tick, so this flash and sound fire once.
            if (life == form && level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.END_ROD, getX(), getY(), getZ(), 55 + power * 10, full, full * 0.55, full, 0.035);
                sl.playSound(null, blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.6f, 0.55f);
            }
            return;
        }
        // Build phase: any leftover risers are removed and the block body is placed over
        // BUILD_TICKS ticks. The cast is valid because the client returned earlier.
        if (life <= form + build) {
            entityData.set(PHASE, 0);
            clearRisers();
            setRadius(full);
            buildPhysicalMeteor((ServerLevel) level(), build);
            hurtEncasedMobs();
            return;
        }
        // Non-falling meteor: it keeps pulling weakly and grinding for 1 damage every 10 ticks.
        if (!fall) {
            entityData.set(PHASE, 1);
            clearRisers();
            setRadius(full);
            pullAndGrind(full + 2, 1);
            hurtEncasedMobs();
            // A non-falling meteor holds its finished body for a while, then disappears without exploding.
            // With griefing on, the placed blocks stay in the world.
            if (life > form + build + 20 * 12) {
                boolean grief = level() instanceof ServerLevel slv
                        && slv.getGameRules().getBoolean(com.selsania.fantasydna.registry.ModGameRules.DNA_GRIEFING);
                // Emptying the maps before discard turns the clearPhysicalMeteor call in remove
                // into a no-op, so the blocks stay in the world.
                if (grief) { physicalBlocks.clear(); originalBlocks.clear(); physicalPlan.clear(); entityData.set(PHYSICAL, false); }
                else clearPhysicalMeteor();
                discard();
            }
            return;
        }
        // Falling variant: the body holds for HOLD_TICKS ticks, then explodeInSky clears the
        // blocks and detonates.
        if (life <= form + build + HOLD_TICKS[power]) {
            entityData.set(PHASE, 1);
            setRadius(full);
            hurtEncasedMobs();
            return;
        }
        explodeInSky();
    }

    /** Tengai: appears, builds its body, holds it, then falls to the ground. */
    private void tickTengai(ServerLevel server) {
        // Fixed 20-tick appearance. At power 1 the build is max(12, 10)=12 ticks; at power 3 it is
        // 15 ticks with a hold of 74, so falling starts after life 109.
        int form = 20;
        int build = Math.max(12, BUILD_TICKS[power] / 2);
        int hold = 50 + power * 8;
        float full = fullRadius();
        // A Tengai body is full size from its first tick.
        setRadius(full);
        if (life <= form) {
            entityData.set(PHASE, 1);
            if (life == 1) {
                server.sendParticles(ParticleTypes.FLASH, getX(), getY(), getZ(), 2, full * 0.3, full * 0.2, full * 0.3, 0);
                server.playSound(null, blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 1.8f, 0.45f);
            }
            return;
        }
        if (life <= form + build) {
            entityData.set(PHASE, 0);
            buildPhysicalMeteor(server, build);
            hurtEncasedMobs();
            return;
        }
        if (life <= form + build + hold) {
            entityData.set(PHASE, 1);
            hurtEncasedMobs();
            return;
        }
        // Runs only on the first falling tick: the placed blocks are removed because they cannot
        // move with the entity.
        if (entityData.get(PHASE) != 2) {
            clearPhysicalMeteor(); // gravity reclaims the block
            server.playSound(null, blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 1.8f, 0.35f);
        }
        entityData.set(PHASE, 2);
        // The speed is set every tick; higher power falls slower, from 0.65 down to 0.25 blocks
        // per tick.
        setDeltaMovement(0, TENGAI_FALL_SPEED[power], 0);
        move(net.minecraft.world.entity.MoverType.SELF, getDeltaMovement());
        // While falling, contact damage is 8+3*power every 8 ticks.
        hurtBodyContacts(full, 8 + power * 3);
        int groundY = server.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, blockPosition()).getY();
        // Impact happens when the bottom of the sphere is within 0.25 of the height-map surface,
        // or after 600 ticks of falling as a fallback.
        if (getY() - full <= groundY + 0.25 || life > form + build + hold + 30 * 20) impact();
    }

    private void setRadius(float r) {
        // Changes under 0.02 are skipped, which avoids a data sync and a dimension refresh on most
        // ticks.
        if (Math.abs(entityData.get(RADIUS) - r) < 0.02f) return;
        entityData.set(RADIUS, r);
        refreshDimensions();
    }

    /** Fills the sphere with remembered materials, nearest blocks first, spread across the build ticks. */
    private void buildPhysicalMeteor(ServerLevel server, int totalTicks) {
        // The plan is built once and kept until clearPhysicalMeteor empties it.
        if (physicalPlan.isEmpty()) {
            BlockPos center = BlockPos.containing(position());
            int r = (int) Math.ceil(fullRadius());
            // The extra 0.35 fattens the sphere. At power 1 the loop spans ±3 and keeps offsets
            // with squared length up to 8.1225, so (2,2,0) is in and (2,2,1) is out.
            double max = (fullRadius() + 0.35) * (fullRadius() + 0.35);
            for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
                if (dx * dx + dy * dy + dz * dz > max) continue;
                BlockPos p = center.offset(dx, dy, dz).immutable();
                // Only loaded air or fluid positions without block entities are filled.
                if (!server.hasChunkAt(p)) continue;
                // Solid blocks are skipped; only air or positions holding fluid remain candidates.
                if (!server.getBlockState(p).isAir() && server.getFluidState(p).isEmpty()) continue;
                if (server.getBlockState(p).hasBlockEntity()) continue;
                physicalPlan.add(p);
            }
            // Nearest positions first, so the body fills from the centre outward.
            physicalPlan.sort(Comparator.comparingDouble(center::distSqr));
            entityData.set(PHYSICAL, true);
        }
        // For example, 400 positions over 30 ticks gives ceil(13.3)=14, which the floor of 16
        // raises to 16. Small plans therefore finish before the build phase ends.
        int perTick = Math.max(16, (int) Math.ceil((double) physicalPlan.size() / Math.max(1, totalTicks)));
        while (perTick-- > 0 && physicalCursor < physicalPlan.size()) {
            BlockPos p = physicalPlan.get(physicalCursor++);
            BlockState previous = server.getBlockState(p);
            // The world may have changed since planning, so each position is checked again; a
            // skipped entry still uses up its cursor slot.
            if ((!previous.isAir() && previous.getFluidState().isEmpty()) || previous.hasBlockEntity()) continue;
            // The cursor has already been incremented, so materials cycle through slots 1 to 5 and
            // then 0.
            BlockState state = dryMaterial(material(physicalCursor));
            // The replaced state is recorded before the overwrite so clearPhysicalMeteor can
            // restore it.
            originalBlocks.put(p, previous);
            server.setBlock(p, state, 3);
            physicalBlocks.put(p, state);
        }
    }

    private void hurtEncasedMobs() {
        // Runs on every tenth tick only.
        if (!(level() instanceof ServerLevel server) || tickCount % 10 != 0) return;
        for (LivingEntity living : server.getEntitiesOfClass(LivingEntity.class, new AABB(position(), position()).inflate(fullRadius() + 1), e -> e.isAlive() && !isOwner(e) && !com.selsania.fantasydna.event.DnaGameplayEvents.isKamuiPhased(e))) {
            BlockPos feet = living.blockPosition();
            // A mob counts as encased if its feet block or the block at 55% of its height is one
            // the meteor placed.
            BlockPos chest = BlockPos.containing(living.getX(), living.getY() + living.getBbHeight() * 0.55, living.getZ());
            if (!physicalBlocks.containsKey(feet) && !physicalBlocks.containsKey(chest)) continue;
            living.hurt(damageSources().inWall(), 8f + power * 3f);
        }
    }

    private void clearPhysicalMeteor() {
        // With nothing placed, or on the client, only the synced flag is cleared.
        if (!(level() instanceof ServerLevel server) || physicalBlocks.isEmpty()) {
            entityData.set(PHYSICAL, false);
            return;
        }
        for (var entry : physicalBlocks.entrySet()) {
            BlockState current = server.getBlockState(entry.getKey());
            // A position is restored only if it still holds the placed state, is air, or holds
            // fluid; any other solid block that now sits there is left alone.
            if (!current.equals(entry.getValue()) && !current.isAir() && current.getFluidState().isEmpty()) continue;
            BlockState original = originalBlocks.getOrDefault(entry.getKey(), Blocks.AIR.defaultBlockState());
            server.setBlock(entry.getKey(), original, 3);
            // Schedules a fluid tick so restored water or lava starts flowing again.
            if (!original.getFluidState().isEmpty()) server.scheduleTick(entry.getKey(), original.getFluidState().getType(), 1);
        }
        physicalBlocks.clear();
        originalBlocks.clear();
        physicalPlan.clear();
        // Resetting the cursor with an empty plan makes the next build plan from scratch.
        physicalCursor = 0;
        entityData.set(PHYSICAL, false);
    }

    private void pullAndGrind(double r, float damage) {
        if (!(level() instanceof ServerLevel server)) return;
        for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class, new AABB(position(), position()).inflate(r), e -> e.isAlive() && !isOwner(e) && !com.selsania.fantasydna.event.DnaGameplayEvents.isKamuiPhased(e))) {
            Vec3 pull = position().subtract(e.position());
            // Pulls at 0.6 horizontally, with the vertical part halved plus 0.2 lift. hurtMarked
            // makes the server send the new velocity, and fallDistance is reset so victims take no
            // fall damage.
            if (pull.lengthSqr() > 0.01) { pull = pull.normalize().scale(0.6); e.push(pull.x, pull.y * 0.5 + 0.2, pull.z); e.hurtMarked = true; e.fallDistance = 0; }
            // Pull every tick, but damage only every tenth tick.
            if (tickCount % 10 == 0) e.hurt(damageSources().magic(), damage);
        }
        // Also damage anything touching the meteor body.
        hurtBodyContacts(radius(), 2 + power);
    }

    /** Applies damage only where the visible block body actually touches the target. */
    private void hurtBodyContacts(float bodyRadius, float damage) {
        // Runs every 8 ticks and ignores bodies under 0.5 in radius.
        if (!(level() instanceof ServerLevel server) || tickCount % 8 != 0 || bodyRadius < 0.5f) return;
        AABB box = new AABB(position(), position()).inflate(bodyRadius + 1.5);
        for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class, box, target ->
                target.isAlive() && !isOwner(target) && !com.selsania.fantasydna.event.DnaGameplayEvents.isKamuiPhased(target))) {
            Vec3 targetCenter = e.position().add(0, e.getBbHeight() * 0.5, 0);
            // Sphere against target centre, widened by half the target's width; radius 4.7 and
            // width 0.6 give a touch distance of 5.0.
            double touch = bodyRadius + e.getBbWidth() * 0.5;
            if (targetCenter.distanceToSqr(position()) <= touch * touch) e.hurt(damageSources().magic(), damage);
        }
    }

    private void spawnRisers(ServerLevel server, float full) {
        // Rocks are sampled from 2 to 2+cap blocks out; at power 3 cap is ceil(10.7)=11.
        int cap = (int) Math.ceil(full + 6);
        // At most two attempts per call, and never more than 48 live risers.
        for (int k = 0; k < 2 && risers.size() < 48; k++) {
            double a = random.nextDouble() * Math.PI * 2, rr = 2 + random.nextDouble() * cap;
            int bx = Mth.floor(getX() + Math.cos(a) * rr), bz = Mth.floor(getZ() + Math.sin(a) * rr);
            // The height map gives the first open position, so below(1) is the surface block. At
            // power 3 the depth is 1 to 4 blocks, and at power 5 it is 1 to 5.
            BlockPos ground = server.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(bx, 0, bz))
                    .below(1 + random.nextInt(Math.min(4, power) + 1));
            BlockState state = server.getBlockState(ground);
            // Air, fluid, bedrock, unbreakable blocks and block entities are never lifted.
            if (state.isAir() || !state.getFluidState().isEmpty() || state.is(Blocks.BEDROCK) || state.getDestroySpeed(server, ground) < 0 || server.getBlockEntity(ground) != null) continue;
            // The material is remembered even with griefing off, so particles still show the local
            // ground.
            rememberMaterial(state);
            if (!server.getGameRules().getBoolean(com.selsania.fantasydna.registry.ModGameRules.DNA_GRIEFING)) {
                // Griefing off: only show particles and leave the terrain untouched.
                server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                        ground.getX() + 0.5, ground.getY() + 1, ground.getZ() + 0.5, 8, 0.25, 0.2, 0.25, 0.08);
                continue;
            }
            // Turns the ground block into a moving falling-block entity.
            FallingBlockEntity fb = FallingBlockEntity.fall(server, ground, state);
            // Both settings stop the rock from dropping an item.
            fb.disableDrop();
            fb.dropItem = false;
            // Without gravity or collision, the rock goes only where steerRisers sends it. Its
            // contact damage is 2+power per block fallen, capped at 12+4*power.
            fb.noPhysics = true; fb.setNoGravity(true); fb.setHurtsEntities(2.0f + power, 12 + power * 4);
            risers.add(fb);
        }
    }

    private void steerRisers() {
        Vec3 c = position();
        for (var it = risers.iterator(); it.hasNext();) {
            FallingBlockEntity rock = it.next();
            // Dead or removed rocks are dropped from the list.
            if (rock == null || !rock.isAlive()) { it.remove(); continue; }
            Vec3 d = c.subtract(rock.position());
            // A rock close enough is absorbed into the body; at radius 4.7 that means within about
            // 3.49 blocks, since 22.09*0.55≈12.15 squared.
            if (d.lengthSqr() < Math.max(2.25, radius() * radius() * 0.55)) { rock.discard(); it.remove(); continue; }
            // Speed rises with power, from 0.6 to 0.8 blocks per tick.
            Vec3 target = d.normalize().scale(0.55 + power * 0.05);
            // Sweep the rock's path so it damages what it passes through this tick.
            hurtRiserContacts(rock, target);
            // Velocity, gravity and ground state are reset every tick so the rock keeps moving
            // toward the centre; hasImpulse pushes the velocity to clients.
            rock.setNoGravity(true); rock.setDeltaMovement(target); rock.setOnGround(false); rock.hasImpulse = true;
        }
    }

    private void hurtRiserContacts(FallingBlockEntity rock, Vec3 movement) {
        if (!(level() instanceof ServerLevel server)) return;
        // The box covers the rock's current position plus this tick's move.
        AABB sweep = rock.getBoundingBox().expandTowards(movement).inflate(0.3);
        for (LivingEntity target : server.getEntitiesOfClass(LivingEntity.class, sweep, candidate -> candidate.isAlive() && !isOwner(candidate))) {
            // The MIN_VALUE/2 default keeps tickCount - last from overflowing; with MIN_VALUE the
            // difference would wrap negative and block the first hit.
            int last = lastRiserHit.getOrDefault(target.getUUID(), Integer.MIN_VALUE / 2);
            // The 8-tick cooldown is per target and shared by all rocks.
            if (tickCount - last < 8) continue;
            lastRiserHit.put(target.getUUID(), tickCount);
            target.hurt(damageSources().magic(), 2f + power * 1.25f);
            Vec3 push = movement.normalize().scale(0.45);
            target.push(push.x, Math.max(0.2, push.y), push.z);
            target.hurtMarked = true;
        }
    }

    private void rememberMaterial(BlockState state) {
        int id = Block.getId(state);
        // A state already held in a slot is not stored twice.
        for (int i = 0; i < 6; i++) if (entityData.get(materialAccessor(i)) == id) return;
        for (int i = 0; i < 6; i++) {
            EntityDataAccessor<Integer> accessor = materialAccessor(i);
            // The first empty slot takes the new state.
            if (entityData.get(accessor) == 0) { entityData.set(accessor, id); return; }
        }
        // Once all six slots are full, a new material has a one-in-five chance to overwrite a
        // random slot.
        if (random.nextInt(5) == 0) entityData.set(materialAccessor(random.nextInt(6)), id);
    }

    private void clearRisers() {
        if (risers.isEmpty()) return;
        for (FallingBlockEntity r : risers) if (r != null && r.isAlive()) r.discard();
        risers.clear();
        // The hit cooldowns are dropped together with the rocks.
        lastRiserHit.clear();
    }

    private void explodeInSky() {
        // Marked first, so a later call returns at once.
        if (impacted) return; impacted = true;
        if (!(level() instanceof ServerLevel server)) { discard(); return; }
        // Placed blocks are restored before the explosion effects.
        clearPhysicalMeteor();
        clearRisers();
        Vec3 c = position();
        ServerPlayer master = ownerPlayer(server);
        // The explosion is visual only and never breaks blocks.
        server.explode(this, null, VISUAL_ONLY, c.x, c.y, c.z, 4 + power * 2f, false,
                Level.ExplosionInteraction.NONE);
        double br = BLAST_RADII[power];
        // A box query followed by a sphere check; at power 3 the reach is 23 blocks and each hit
        // deals 35+48=83.
        for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class, new AABB(c, c).inflate(br + 8), e -> e.isAlive() && !isOwner(e) && !com.selsania.fantasydna.event.DnaGameplayEvents.isKamuiPhased(e))) {
            double dist = e.position().distanceToSqr(c);
            if (dist <= (br + 8) * (br + 8)) {
                e.hurt(damageSources().magic(), 35f + power * 16f);
                // Knockback strength is 1.8+0.4*power, with the vertical part halved plus 0.3
                // lift.
                Vec3 dir = e.position().subtract(c); if (dir.lengthSqr() > 0.01) { dir = dir.normalize().scale(1.8 + power * 0.4); e.push(dir.x, dir.y * 0.5 + 0.3, dir.z); e.hurtMarked = true; }
                // A kill is credited only when the owner is online as a player.
                if (e.isDeadOrDying() && master != null) Dna.get(master).ifPresent(d -> d.addChibakuKill());
            }
        }
        server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.x, c.y, c.z, 6 + power * 2, fullRadius() * 0.5, fullRadius() * 0.5, fullRadius() * 0.5, 0);
        server.sendParticles(ParticleTypes.FLASH, c.x, c.y, c.z, 4, 0, 0, 0, 0);
        // One burst of block particles for each of the six material slots.
        for (int m = 0; m < 6; m++) server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, material(m)), c.x, c.y, c.z, 60, fullRadius() * 0.6, fullRadius() * 0.6, fullRadius() * 0.6, 0.45);
        server.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, c.x, c.y, c.z, 50, fullRadius() * 0.6, fullRadius() * 0.6, fullRadius() * 0.6, 0.12);
        server.playSound(null, blockPosition(), com.selsania.fantasydna.core.SoundCompat.ev(SoundEvents.GENERIC_EXPLODE), SoundSource.PLAYERS, 3f, 0.45f);
        server.playSound(null, blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 2.5f, 0.7f);
        discard();
    }

    private static BlockState dryMaterial(BlockState state) {
        // Air and liquids cannot form the body, so stone takes their place.
        if (state.isAir() || state.getBlock() instanceof LiquidBlock) return Blocks.STONE.defaultBlockState();
        if (state.hasProperty(BlockStateProperties.WATERLOGGED)) state = state.setValue(BlockStateProperties.WATERLOGGED, false);
        // Gravity blocks such as sand would collapse out of a floating sphere, so they are swapped
        // for stone.
        return state.getBlock() instanceof FallingBlock ? Blocks.STONE.defaultBlockState() : state;
    }

    private void impact() {
        if (impacted) return; impacted = true;
        if (!(level() instanceof ServerLevel server)) { discard(); return; }
        clearPhysicalMeteor();
        // hit is the top surface block; chamber, the first open position above it, becomes the
        // blast centre.
        BlockPos hit = server.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, blockPosition()).below();
        BlockPos chamber = hit.above();
        Vec3 c = new Vec3(getX(), chamber.getY(), getZ());
        JutsuVfxEntity.spawn(server, JutsuVfxEntity.Kind.CATASTROPHE_BLAST, c, BLAST_RADII[power], 50, this);
        // Visual explosion only; the crater below handles the terrain.
        server.explode(this, null, VISUAL_ONLY, c.x, c.y, c.z, 3f + power * 1.5f, false, Level.ExplosionInteraction.NONE);
        ServerPlayer master = ownerPlayer(server);
        // Terrain is carved gradually by the crater manager, which may receive a null owner.
        ProgressiveCraterManager.startSphere(server, chamber, BLAST_RADII[power], BLAST_TICKS[power], master);
        clearRisers();
        // The filter applies both box and sphere; at power 5 the reach is 38 blocks and each hit
        // deals 35+80=115.
        for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class, new AABB(c, c).inflate(BLAST_RADII[power] + 4), e -> e.isAlive() && !isOwner(e) && !com.selsania.fantasydna.event.DnaGameplayEvents.isKamuiPhased(e) && e.position().distanceToSqr(c) <= (BLAST_RADII[power] + 4) * (BLAST_RADII[power] + 4))) {
            e.hurt(damageSources().magic(), 35f + power * 16f);
            if (e.isDeadOrDying() && master != null) Dna.get(master).ifPresent(d -> d.addChibakuKill());
        }
        server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.x, c.y, c.z, 4, 2, 1, 2, 0);
        server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, material(0)), c.x, c.y, c.z, 200, fullRadius(), fullRadius() * 0.5, fullRadius(), 0.30);
        server.playSound(null, blockPosition(), com.selsania.fantasydna.core.SoundCompat.ev(SoundEvents.GENERIC_EXPLODE), SoundSource.PLAYERS, 2f, 0.4f);
        discard();
    }

    /**
     * Returns null when no owner is set or the owner is not online.
     */
    private ServerPlayer ownerPlayer(ServerLevel server) { return owner == null ? null : server.getServer().getPlayerList().getPlayer(owner); }
    private boolean isOwner(Entity e) {
        if (owner == null) return false;
        if (owner.equals(e.getUUID())) return true;
        // Allies are recognised through OwnedAllyRelations, using the owner entity as found in
        // this level.
        return level() instanceof ServerLevel sl && OwnedAllyRelations.areFriendly(sl.getEntity(owner), e);
    }
    private static EntityDataAccessor<Integer> materialAccessor(int index) {
        // default covers 0 and any out-of-range index.
        return switch (index) {
            case 1 -> MATERIAL_1;
            case 2 -> MATERIAL_2;
            case 3 -> MATERIAL_3;
            case 4 -> MATERIAL_4;
            case 5 -> MATERIAL_5;
            default -> MATERIAL_0;
        };
    }
    /**
     * The diameter has a floor of 1; a radius of 0.35 still gives a 1×1 hitbox.
     */
    public EntityDimensions getDimensions(Pose pose) { float d = Math.max(1f, radius() * 2f); return EntityDimensions.scalable(d, d); }
    /**
     * On clients a radius sync resizes the hitbox as well.
     */
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) { super.onSyncedDataUpdated(key); if (RADIUS.equals(key)) refreshDimensions(); }
    /**
     * Material slots start at 0, which rememberMaterial reads as empty.
     */
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(RADIUS, 0.5f);
        b.define(POWER, 1);
        b.define(PHASE, 0);
        b.define(PHYSICAL, false);
        b.define(TENGAI, false);
        b.define(MATERIAL_0, 0);
        b.define(MATERIAL_1, 0);
        b.define(MATERIAL_2, 0);
        b.define(MATERIAL_3, 0);
        b.define(MATERIAL_4, 0);
        b.define(MATERIAL_5, 0);
    }
    @Override
    public void remove(RemovalReason reason) {
        // Any removal, including discard and unload, restores blocks first and removes the rocks.
        clearPhysicalMeteor();
        clearRisers();
        super.remove(reason);
    }
    /**
     * Never written to disk, so the save and load hooks below have nothing to store.
     */
    public boolean shouldBeSaved() { return false; }
    public boolean isPickable() { return false; }
    protected void readAdditionalSaveData(CompoundTag tag) { }
    protected void addAdditionalSaveData(CompoundTag tag) { }

    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getAddEntityPacket(net.minecraft.server.level.ServerEntity serverEntity) {
        return super.getAddEntityPacket(serverEntity);
    }
}
