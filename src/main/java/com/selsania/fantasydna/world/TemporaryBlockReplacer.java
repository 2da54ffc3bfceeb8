/*
 * Swaps blocks for a limited time: freezeGround turns the layer under a center into packed ice and
 * remembers the old states, and clearLater schedules blocks that are present now for removal. The
 * Forge level tick handler counts each entry down once per tick in its own level and acts when the
 * count reaches zero. The server stopping handler applies all pending entries at once.
 */
package com.selsania.fantasydna.world;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fantasydna")
public final class TemporaryBlockReplacer {
    /**
     * Entries from every level share this list and are matched to their level on each tick.
     */
    private static final List<Entry> ENTRIES = new ArrayList<>();
    private TemporaryBlockReplacer() {}

    public static void freezeGround(ServerLevel level, BlockPos center, int radius, int ticks) {
        // The ranges exclude radius, so radius 2 covers offsets -2 to 1, a 4 by 4 square in the
        // layer one below center.
        for (int x = -radius; x < radius; x++) for (int z = -radius; z < radius; z++) {
            BlockPos pos = center.offset(x, -1, z);
            BlockState old = level.getBlockState(pos);
            // Existing packed ice is skipped because restoring only acts on packed ice and could
            // not tell it apart from ice placed here.
            if (old.isAir() || old.is(Blocks.BEDROCK) || old.is(Blocks.PACKED_ICE)) continue;
            ENTRIES.add(new Entry(level, pos.immutable(), old, ticks));
            level.setBlockAndUpdate(pos, Blocks.PACKED_ICE.defaultBlockState());
        }
    }

    public static void clearLater(ServerLevel level, Iterable<BlockPos> positions, int ticks) {
        for (BlockPos pos : positions) {
            if (level.getBlockState(pos).isAir()) continue;
            // The snapshot state is kept but only ice entries use it; a clear entry removes
            // whatever non-air block is there when it fires.
            ENTRIES.add(new Entry(level, pos.immutable(), level.getBlockState(pos), ticks, true));
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Pending entries are kept only in memory, so they are applied before the worlds are saved.
        for (Entry entry : ENTRIES) {
            if (entry.clearInstead) {
                if (!entry.level.getBlockState(entry.pos).isAir()) entry.level.removeBlock(entry.pos, false);
            } else if (entry.level.getBlockState(entry.pos).is(Blocks.PACKED_ICE)) {
                entry.level.setBlockAndUpdate(entry.pos, entry.oldState);
            }
        }
        ENTRIES.clear();
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Acts only at the END phase on the server side, so each entry is counted once per tick of
        // its level.
        if (event.phase != TickEvent.Phase.END || event.level.isClientSide) return;
        Iterator<Entry> it = ENTRIES.iterator();
        while (it.hasNext()) {
            Entry entry = it.next();
            if (entry.level != event.level) continue;
            // Decrement first: ticks of 1 or less act on the first tick after scheduling.
            if (--entry.ticks <= 0) {
                if (entry.clearInstead) {
                    if (!entry.level.getBlockState(entry.pos).isAir()) entry.level.removeBlock(entry.pos, false);
                } else if (entry.level.getBlockState(entry.pos).is(Blocks.PACKED_ICE)) {
                    entry.level.setBlockAndUpdate(entry.pos, entry.oldState);
                }
                it.remove();
            }
        }
    }

    private static final class Entry {
        private final ServerLevel level;
        private final BlockPos pos;
        private final BlockState oldState;
        private final boolean clearInstead;
        private int ticks;
        /**
         * Used by freezeGround; such entries restore the old state rather than clearing.
         */
        private Entry(ServerLevel level, BlockPos pos, BlockState oldState, int ticks) { this(level, pos, oldState, ticks, false); }
        private Entry(ServerLevel level, BlockPos pos, BlockState oldState, int ticks, boolean clearInstead) {
            this.level = level; this.pos = pos; this.oldState = oldState; this.ticks = ticks; this.clearInstead = clearInstead;
        }
    }
}
