// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseFireBlock extends Block {
    protected BaseFireBlock(Properties properties) {
        super(properties);
    }

    /** The fire state to place at pos. */
    public static BlockState getState(BlockGetter level, BlockPos pos) { return Blocks.FIRE.defaultBlockState(); }
}
