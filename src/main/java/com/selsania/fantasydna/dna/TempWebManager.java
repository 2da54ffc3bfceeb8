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
 * Very small replication of {@link TempBlockManager} for cobwebs. After the
 * scheduled delay the cobweb block is turned back to air if it is still a
 * cobweb.
 */
public final class TempWebManager {

    /**
     * 200 ticks is ten seconds at the normal 20 ticks per second.
     */
    public static final int DEFAULT_LIFETIME_TICKS = 200;

    private record Entry(ResourceKey<Level> dim, BlockPos pos, long expiry) { }

    private static final List<Entry> ENTRIES = new ArrayList<>();

    private TempWebManager() { }

    public static void scheduleRemoval(ServerLevel level, BlockPos pos, int delayTicks) {
        // Expiry is an absolute game time. The position is stored immutable so the caller may
        // reuse a mutable position.
        ENTRIES.add(new Entry(level.dimension(), pos.immutable(), level.getGameTime() + delayTicks));
    }

    public static void tick(ServerLevel level) {
        if (ENTRIES.isEmpty()) return;
        long now = level.getGameTime();
        ResourceKey<Level> dim = level.dimension();
        Iterator<Entry> it = ENTRIES.iterator();
        while (it.hasNext()) {
            Entry e = it.next();
            if (!e.dim().equals(dim)) continue;
            if (now < e.expiry()) continue;
            // Only a cobweb is cleared, so whatever replaced it is left alone.
            if (level.isLoaded(e.pos()) && level.getBlockState(e.pos()).is(Blocks.COBWEB)) {
                level.setBlock(e.pos(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                // Block-break effect for the cobweb so the despawn reads
                level.levelEvent(2001, e.pos(), Block.getId(Blocks.COBWEB.defaultBlockState()));
            }
            // The entry is removed once expired whether or not the block was cleared, so an
            // unloaded chunk keeps its cobweb.
            it.remove();
        }
    }
}
