/*
 * Raises a temporary earthen wall in front of a caster, layer by layer, and later restores the
 * blocks it filled. create works out a grid 7 cells wide, 2 deep and 5 tall, keeps only cells that
 * are air or replaceable and hold no block entity, and queues them as one Wall in a shared static
 * list. tick is run for a given server level and fills each layer two game ticks after the one
 * below. Once 300 ticks have passed since creation, it puts back the original states wherever the
 * wall block is still present. Walls exist only in memory.
 */
package com.selsania.fantasydna.world;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class DoryuuhekiWallManager {
    /**
     * Holds walls from every level; tick skips the ones whose level differs from the one being
     * ticked.
     */
    private static final List<Wall> WALLS = new ArrayList<>();

    private DoryuuhekiWallManager() {
    }

    public static void create(ServerLevel level, LivingEntity caster) {
        // Drops the vertical part so the wall stands upright; looking straight up or down leaves
        // almost zero length, so the next line falls back to +Z rather than normalizing a zero
        // vector.
        Vec3 look = caster.getLookAngle().multiply(1.0, 0.0, 1.0);
        if (look.lengthSqr() < 0.01) look = new Vec3(0, 0, 1);
        look = look.normalize();
        // The look direction turned 90 degrees in the XZ plane, e.g. look (0,0,1) gives side
        // (-1,0,0), so s spreads the wall sideways.
        Vec3 side = new Vec3(-look.z, 0.0, look.x);
        // The wall starts 4 blocks ahead of the caster, and its bottom layer sits at the caster's
        // feet.
        Vec3 origin = caster.position().add(look.scale(4.0));
        int base = caster.blockPosition().getY();

        List<Placement> placements = new ArrayList<>();
        for (int y = 0; y < 5; y++) {
            for (int s = -3; s <= 3; s++) {
                for (int d = 0; d < 2; d++) {
                    Vec3 pos = origin.add(side.scale(s)).add(look.scale(d));
                    BlockPos bp = BlockPos.containing(pos.x, base + y, pos.z);
                    BlockState old = level.getBlockState(bp);
                    // Solid blocks are kept, and so are cells with a block entity, so the wall
                    // fills gaps around terrain and never overwrites block entity data.
                    if (!old.isAir() && !old.canBeReplaced()) continue;
                    if (level.getBlockEntity(bp) != null) continue;
                    // Example: s=3, y=2, d=0 gives 5 % 5 == 0, so mud bricks; otherwise the bottom
                    // layer is dirt and the upper layers are packed mud.
                    BlockState wall = ((Math.abs(s) + y + d) % 5 == 0 ? Blocks.MUD_BRICKS : y == 0 ? Blocks.DIRT : Blocks.PACKED_MUD).defaultBlockState();
                    placements.add(new Placement(bp.immutable(), old, wall, y));
                }
            }
        }
        // Expires 300 ticks after creation; a wall with no placements is still queued and is
        // dropped at expiry.
        WALLS.add(new Wall(level, placements, level.getGameTime(), level.getGameTime() + 300L));
        level.playSound(null, caster.blockPosition(), SoundEvents.ROOTED_DIRT_PLACE, SoundSource.PLAYERS, 1.4F, 0.65F);
    }

    public static void tick(ServerLevel level) {
        Iterator<Wall> it = WALLS.iterator();
        while (it.hasNext()) {
            Wall wall = it.next();
            if (wall.level != level) continue;
            long now = level.getGameTime();
            // Elapsed ticks halved and clamped to 0..4, e.g. 5 ticks gives 2, so layers 0 to 2 may
            // be filled.
            int riseLevel = (int) Math.min(4L, Math.max(0L, (now - wall.createdAt) / 2L));
            for (Placement p : wall.placements) {
                if (p.placed || p.layer > riseLevel) continue;
                // The cell is filled only if it still matches the state recorded at create; placed
                // is set either way, so a cell that changed is never retried.
                if (level.getBlockState(p.pos).equals(p.original)) {
                    level.setBlock(p.pos, p.wall, Block.UPDATE_ALL);
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, p.wall), p.pos.getX() + 0.5, p.pos.getY() + 0.8, p.pos.getZ() + 0.5, 4, 0.35, 0.25, 0.35, 0.04);
                }
                p.placed = true;
            }
            if (now >= wall.expiresAt) {
                for (Placement p : wall.placements) {
                    // Only cells still holding this wall's block are restored, so blocks that were
                    // broken or replaced in the meantime keep their new state.
                    if (p.placed && level.getBlockState(p.pos).equals(p.wall)) {
                        level.setBlock(p.pos, p.original, Block.UPDATE_ALL);
                    }
                }
                // Removing through the iterator avoids a ConcurrentModificationException while
                // looping.
                it.remove();
            }
        }
    }

    private record Wall(ServerLevel level, List<Placement> placements, long createdAt, long expiresAt) {
    }

    /**
     * One target cell: its old and new state, its layer for the staggered rise, and a flag so that
     * each cell is handled only once.
     */
    private static final class Placement {
        private final BlockPos pos;
        private final BlockState original;
        private final BlockState wall;
        private final int layer;
        private boolean placed;

        private Placement(BlockPos pos, BlockState original, BlockState wall, int layer) {
            this.pos = pos;
            this.original = original;
            this.wall = wall;
            this.layer = layer;
        }
    }
}
