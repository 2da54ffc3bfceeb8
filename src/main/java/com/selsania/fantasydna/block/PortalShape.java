package com.selsania.fantasydna.block;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Frame detection and filling for 2×3 portals. */
public final class PortalShape {
    public static final int WIDTH = 2;
    public static final int HEIGHT = 3;

    private PortalShape() {}

    /**
     * Probes the 2×3 inner layouts around the clicked block on both axes
     * and fills the first valid one with the given portal block. Returns whether a portal opened.
     */
    public static boolean tryLight(Level level, BlockPos clicked, Block frame, Block portal) {
        for (boolean zAxis : new boolean[]{false, true}) {
            // This puts the clicked block -1 to WIDTH columns and -1 to HEIGHT rows from the lowest
            // interior corner, so any block of the ring will do: 4 × 5 = 20 candidates per axis.
            for (int across = -WIDTH; across <= 1; across++) {
                for (int dy = -HEIGHT; dy <= 1; dy++) {
                    BlockPos inside = zAxis ? clicked.offset(0, dy, across) : clicked.offset(across, dy, 0);
                    if (isValidFrame(level, inside, frame, zAxis)) {
                        fill(level, inside, portal, zAxis);
                        // The first match wins, and the X axis is tried before Z.
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isValidFrame(LevelAccessor level, BlockPos inside, Block frame, boolean zAxis) {
        // The opening accepts air or replaceable blocks, which fill then overwrites.
        return check(level, inside, zAxis, state -> state.is(frame), state -> state.isAir() || state.canBeReplaced());
    }

    /** Walks the whole 4×5 ring shape: corners ignored, perimeter must match ring, interior must match opening. */
    private static boolean check(LevelAccessor level, BlockPos inside, boolean zAxis,
                                 Predicate<BlockState> ring,
                                 Predicate<BlockState> opening) {
        for (int across = -1; across <= WIDTH; across++) {
            for (int up = -1; up <= HEIGHT; up++) {
                boolean border = across == -1 || across == WIDTH || up == -1 || up == HEIGHT;
                // Corners are skipped, so a frame needs 4 × 5 − 6 interior − 4 corners = 10
                // blocks.
                boolean corner = (across == -1 || across == WIDTH) && (up == -1 || up == HEIGHT);
                if (corner) continue;
                BlockPos pos = zAxis ? inside.offset(0, up, across) : inside.offset(across, up, 0);
                BlockState state = level.getBlockState(pos);
                if (border ? !ring.test(state) : !opening.test(state)) return false;
            }
        }
        return true;
    }

    public static void fill(Level level, BlockPos inside, Block portal, boolean zAxis) {
        for (int across = 0; across < WIDTH; across++) {
            for (int up = 0; up < HEIGHT; up++) {
                BlockPos pos = zAxis ? inside.offset(0, up, across) : inside.offset(across, up, 0);
                // Flag 2 sends the change to clients without firing neighbour updates.
                level.setBlock(pos, portal.defaultBlockState(), 2);
            }
        }
    }
}
