package com.selsania.fantasydna.world;

import com.selsania.fantasydna.block.PortalShape;
import com.selsania.fantasydna.registry.ModBlocks;
import com.selsania.fantasydna.registry.ModDimensions;
import com.selsania.fantasydna.registry.ModItems;
import com.selsania.fantasydna.registry.ModOres;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The towns of the core dimensions: Konoha's hidden leaf village and Asgard's floating city. The
 * summoning realms have no town; ModWorldGen builds their island instead. Residents and bosses are
 * spawned by ModWorldGen on top of the town, on the ground laid here (one block above origin, with
 * the spawn point right above the centre left free).
 */
public final class CustomTownStructures {
    private CustomTownStructures() {}

    /** Builds the town for {@code dimensionPath} around {@code origin}; false when it has none. */
    public static boolean tryPlace(ServerLevel level, String dimensionPath, BlockPos origin) {
        if (dimensionPath.equals(ModDimensions.KONOHA.location().getPath())) {
            buildKonoha(level, origin);
            return true;
        }
        if (dimensionPath.equals(ModDimensions.ASGARD.location().getPath())) {
            buildAsgard(level, origin);
            return true;
        }
        return false;
    }

    private static void buildKonoha(ServerLevel level, BlockPos c) {
        // An 89 × 89 square of grass over stone, with a smooth stone plaza in the middle.
        fill(level, c.offset(-44, -3, -44), c.offset(44, -1, 44), Blocks.STONE.defaultBlockState());
        fill(level, c.offset(-44, 0, -44), c.offset(44, 0, 44), Blocks.GRASS_BLOCK.defaultBlockState());
        fill(level, c.offset(-10, 0, -10), c.offset(10, 0, 10), Blocks.SMOOTH_STONE.defaultBlockState());
        // Two rows of four houses on the north side, clear of the resident rows and boss posts.
        for (int row = 0; row < 2; row++) {
            for (int x : new int[]{-40, -22, 14, 32}) {
                house(level, c.offset(x, 1, -40 + row * 16));
            }
        }
        // The Hokage office between the rows, door towards the plaza and the tracker map inside.
        hollowBox(level, c.offset(-6, 1, -40), c.offset(6, 8, -28), Blocks.WHITE_TERRACOTTA.defaultBlockState());
        fill(level, c.offset(-7, 9, -41), c.offset(7, 9, -27), Blocks.RED_NETHER_BRICKS.defaultBlockState());
        door(level, c.offset(0, 2, -28));
        level.setBlockAndUpdate(c.offset(4, 2, -37), Blocks.CHEST.defaultBlockState());
        if (level.getBlockEntity(c.offset(4, 2, -37)) instanceof ChestBlockEntity chest) {
            chest.setItem(13, new ItemStack(ModItems.BIJUU_TRACKER_MAP.get()));
        }
        // The way home: a lit Konoha portal at the plaza's north edge.
        returnPortal(level, c.offset(0, 1, -8), ModOres.KONOHA_PORTAL_FRAME.get(), ModBlocks.KONOHA_PORTAL.get());
    }

    private static void buildAsgard(ServerLevel level, BlockPos c) {
        // A floating island of radius 36, thickest (7 blocks) under the centre.
        for (int x = -36; x <= 36; x++) {
            for (int z = -36; z <= 36; z++) {
                double dist = Math.sqrt(x * x + z * z);
                if (dist > 36.5) continue;
                int depth = Math.max(2, (int) (7.0 * (1.0 - dist / 38.0)));
                for (int y = -depth; y <= 0; y++) {
                    level.setBlockAndUpdate(c.offset(x, y, z), y == 0 ? Blocks.GRASS_BLOCK.defaultBlockState()
                            : Blocks.STONE.defaultBlockState());
                }
            }
        }
        fill(level, c.offset(-10, 0, -10), c.offset(10, 0, 10), Blocks.QUARTZ_BLOCK.defaultBlockState());
        // Two halls beside the plaza, gold-roofed, their doors facing south.
        for (int x : new int[]{-26, 14}) {
            hollowBox(level, c.offset(x, 1, -12), c.offset(x + 12, 8, 0), Blocks.SMOOTH_QUARTZ.defaultBlockState());
            fill(level, c.offset(x - 1, 9, -13), c.offset(x + 13, 9, 1), Blocks.GOLD_BLOCK.defaultBlockState());
            door(level, c.offset(x + 6, 2, 0));
        }
        // The palace on the north rim.
        hollowBox(level, c.offset(-8, 1, -33), c.offset(8, 12, -19), Blocks.QUARTZ_BLOCK.defaultBlockState());
        fill(level, c.offset(-9, 13, -34), c.offset(9, 13, -18), Blocks.GOLD_BLOCK.defaultBlockState());
        door(level, c.offset(0, 2, -19));
        returnPortal(level, c.offset(0, 1, -8), ModOres.ASGARD_PORTAL_FRAME.get(), ModBlocks.ASGARD_PORTAL.get());
    }

    /** A 9 × 8 plank house with a terracotta roof and a door on its south side. */
    private static void house(ServerLevel level, BlockPos base) {
        hollowBox(level, base, base.offset(8, 5, 7), Blocks.OAK_PLANKS.defaultBlockState());
        fill(level, base.offset(-1, 6, -1), base.offset(9, 6, 8), Blocks.RED_TERRACOTTA.defaultBlockState());
        door(level, base.offset(4, 1, 7));
        level.setBlockAndUpdate(base.offset(4, 4, 3), Blocks.LANTERN.defaultBlockState());
    }

    /** A frame on the X axis around a lit 2 × 3 opening whose lowest inner block is {@code inside}. */
    private static void returnPortal(ServerLevel level, BlockPos inside, Block frame, Block portal) {
        fill(level, inside.offset(-1, -1, 0), inside.offset(PortalShape.WIDTH, PortalShape.HEIGHT, 0),
                frame.defaultBlockState());
        PortalShape.fill(level, inside, portal, false);
    }

    /** Clears a doorway two blocks high whose lower block is {@code pos}. */
    private static void door(ServerLevel level, BlockPos pos) {
        level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(pos.above(), Blocks.AIR.defaultBlockState());
    }

    /** Walls, floor and roof of {@code wall}, with air inside. */
    private static void hollowBox(ServerLevel level, BlockPos from, BlockPos to, BlockState wall) {
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            boolean boundary = pos.getX() == from.getX() || pos.getX() == to.getX()
                    || pos.getY() == from.getY() || pos.getY() == to.getY()
                    || pos.getZ() == from.getZ() || pos.getZ() == to.getZ();
            level.setBlockAndUpdate(pos, boundary ? wall : Blocks.AIR.defaultBlockState());
        }
    }

    private static void fill(ServerLevel level, BlockPos from, BlockPos to, BlockState state) {
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            level.setBlockAndUpdate(pos, state);
        }
    }
}
