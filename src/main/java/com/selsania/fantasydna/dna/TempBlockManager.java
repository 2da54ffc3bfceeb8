package com.selsania.fantasydna.dna;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Very small "temporary block" system: restores air at a position once the
 * requested number of ticks have elapsed.
 *
 * Entries are kept only in memory. A block is only reverted if it is still of
 * the expected type, so player/other modifications are never overwritten.
 */
public final class TempBlockManager {

    private record Entry(ResourceKey<Level> dim, BlockPos pos, Block expected, long expiry) { }

    private static final List<Entry> ENTRIES = new ArrayList<>();

    private TempBlockManager() { }

    public static void scheduleRevert(ServerLevel level, BlockPos pos, Block expected, int delayTicks) {
        // Expiry is an absolute game time: scheduling at time 1000 with delay 40 reverts on the
        // first tick at or after 1040. The position is stored immutable so a caller's reused
        // mutable position cannot move the entry.
        ENTRIES.add(new Entry(level.dimension(), pos.immutable(), expected, level.getGameTime() + delayTicks));
    }

    public static void tick(ServerLevel level) {
        if (ENTRIES.isEmpty()) return;
        long now = level.getGameTime();
        ResourceKey<Level> dim = level.dimension();
        Iterator<Entry> it = ENTRIES.iterator();
        while (it.hasNext()) {
            Entry e = it.next();
            // Entries for other dimensions stay queued until that dimension's own level ticks.
            if (!e.dim().equals(dim)) continue;
            if (now < e.expiry()) continue;
            if (level.isLoaded(e.pos()) && level.getBlockState(e.pos()).is(e.expected())) {
                level.setBlock(e.pos(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
            // An expired entry is dropped even when its chunk was unloaded or the block had
            // changed, so it is never retried.
            it.remove();
        }
    }
}
