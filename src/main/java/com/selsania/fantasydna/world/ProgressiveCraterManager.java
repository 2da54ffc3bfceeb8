/*
 * Digs craters and spheres out of the world step by step over many ticks. start and startSphere
 * list every affected position up front, sort it by distance with a small fixed jitter for each
 * position, and queue a Job in a shared static list. tick is run for each level and moves every
 * matching job's cursor forward, destroying a budgeted number of blocks without drops. Each break
 * is credited to the owner if they are online. While the DNA_GRIEFING game rule is off, new jobs
 * are not queued and existing ones are dropped.
 */
package com.selsania.fantasydna.world;

import com.selsania.fantasydna.registry.ModGameRules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class ProgressiveCraterManager {
    /**
     * Jobs from all levels share this list; tick filters them by level and server.
     */
    private static final List<Job> JOBS = new ArrayList<>();

    private ProgressiveCraterManager() {
    }

    public static void start(ServerLevel level, BlockPos center, int radius, int depth, int durationTicks, ServerPlayer owner) {
        if (!level.getGameRules().getBoolean(ModGameRules.DNA_GRIEFING)) return;
        final int r = Math.max(1, radius);
        final int d = Math.max(1, depth);
        final List<BlockPos> positions = new ArrayList<>();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                final double dist = Math.sqrt(dx * dx + dz * dz);
                // The disc test: offsets farther than r + 0.5 horizontally are skipped.
                if (dist > r + 0.5D) continue;
                // Column depth shrinks linearly from the center toward the rim.
                final int columnDepth = Math.max(1, (int) Math.round((1.0D - dist / (r + 0.5D)) * d));
                // Example with r=4, d=6: the center column gets depth 6, so dy runs from 1 down to
                // -6 (eight blocks); a cell at distance 4 gets round((1 - 4/4.5) * 6) =
                // round(0.67) = 1.
                for (int dy = 1; dy >= -columnDepth; dy--) positions.add(center.offset(dx, dy, dz).immutable());
            }
        }
        // Sorting up front means tick only walks an index; the key is recomputed on each
        // comparison.
        positions.sort(Comparator.comparingDouble(pos -> erosionOrder(center, r, d, pos)));
        // Duration is at least 1 so the budget division in tick cannot divide by zero; the owner
        // is kept as a UUID and looked up again each tick.
        JOBS.add(new Job(level, positions, Math.max(1, durationTicks), owner == null ? null : owner.getUUID()));
    }

    /**
     * Queues every block inside a sphere of the given radius around the center, removed from the center outward.
     */
    public static void startSphere(ServerLevel level, BlockPos center, int radius, int durationTicks, ServerPlayer owner) {
        if (!level.getGameRules().getBoolean(ModGameRules.DNA_GRIEFING)) return;
        final int r = Math.max(1, radius);
        // The 0.35 padding rounds the sphere: with r=2 the limit is 5.52, so offset (2,1,0),
        // squared 5, is in and (2,1,1), squared 6, is out.
        final double limit = (r + 0.35D) * (r + 0.35D);
        final List<BlockPos> positions = new ArrayList<>();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > limit) continue;
                    positions.add(center.offset(dx, dy, dz).immutable());
                }
            }
        }
        // Plain distance plus up to 0.18 of jitter, so the hollow grows outward in a rough shell.
        positions.sort(Comparator.comparingDouble(pos -> sphericalOrder(center, pos)));
        JOBS.add(new Job(level, positions, Math.max(1, durationTicks), owner == null ? null : owner.getUUID()));
    }

    public static void tick(ServerLevel level) {
        for (Iterator<Job> it = JOBS.iterator(); it.hasNext(); ) {
            Job job = it.next();
            // A job whose level belongs to another server instance can never be ticked again, so
            // it is dropped and its level is no longer referenced.
            if (job.level.getServer() != level.getServer()) {
                it.remove(); continue;
            }
            if (job.level != level) continue;
            // Turning the rule off mid-job cancels the job; blocks already destroyed stay gone.
            if (!level.getGameRules().getBoolean(ModGameRules.DNA_GRIEFING)) {
                it.remove(); continue;
            }
            // Example: 2000 positions over 40 ticks gives 50 per tick; 100 positions over 40 gives
            // 3, raised to the minimum of 24, so small jobs end early. Skipped positions also use
            // budget.
            int budget = Math.max(24, (int) Math.ceil(job.positions.size() / (double) job.durationTicks));
            // Null when the owner is offline; the block is then destroyed with no breaking entity.
            ServerPlayer owner = job.owner == null ? null : level.getServer().getPlayerList().getPlayer(job.owner);
            int particled = 0;
            while (budget-- > 0 && job.cursor < job.positions.size()) {
                BlockPos pos = job.positions.get(job.cursor++);
                // Unloaded chunks and block entities are skipped, and since the cursor has already
                // moved on, those positions are never retried.
                if (!level.hasChunkAt(pos) || level.getBlockEntity(pos) != null) continue;
                BlockState state = level.getBlockState(pos);
                // A negative destroy speed marks blocks that cannot be broken.
                if (state.isAir() || state.is(Blocks.BEDROCK) || state.getDestroySpeed(level, pos) < 0.0F) continue;
                // particled counts every block reached here, so only the first ten broken this
                // tick can emit particles, and only when the cursor is a multiple of 8.
                if (particled++ < 10 && (job.cursor & 7) == 0) {
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 4, 0.25, 0.25, 0.25, 0.08);
                }
                level.destroyBlock(pos, false, owner);
            }
            // The job ends once every queued position has been used.
            if (job.cursor >= job.positions.size()) it.remove();
        }
    }

    private static double erosionOrder(BlockPos center, int radius, int depth, BlockPos pos) {
        final double dx = pos.getX() - center.getX();
        final double dz = pos.getZ() - center.getZ();
        // rn is 0 at the center and about 1 at the rim, and dn is depth below the center scaled by
        // depth; for r=4, d=6 a block 2 out and 3 down scores 0.5*0.74 + 0.5*0.26 = 0.5 plus
        // noise, so outward spread counts more than depth.
        final double rn = Math.sqrt(dx * dx + dz * dz) / Math.max(1.0D, radius);
        final double dn = Math.max(0, center.getY() - pos.getY()) / Math.max(1.0D, depth);
        // Integer products may overflow and wrap, which only feeds the hash; the low 8 bits give
        // 0..255, scaled to at most 0.08.
        final int mix = pos.getX() * 73428767 ^ pos.getY() * 912931 ^ pos.getZ() * 438289;
        final double noise = ((mix & 0xFF) / 255.0D) * 0.08D;
        return rn * 0.74D + dn * 0.26D + noise;
    }

    private static double sphericalOrder(BlockPos center, BlockPos pos) {
        final double n = Math.sqrt(center.distSqr(pos));
        final int mix = pos.getX() * 73428767 ^ pos.getY() * 912931 ^ pos.getZ() * 438289;
        return n + (((mix & 0xFF) / 255.0D) * 0.18D);
    }

    private static final class Job {
        private final ServerLevel level;
        private final List<BlockPos> positions;
        private final int durationTicks;
        private final UUID owner;
        /**
         * Index of the next position to process; it only moves forward.
         */
        private int cursor;
        private Job(ServerLevel level, List<BlockPos> positions, int durationTicks, UUID owner) {
            this.level = level; this.positions = positions; this.durationTicks = durationTicks; this.owner = owner;
        }
    }
}
