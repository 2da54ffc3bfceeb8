package com.selsania.fantasydna.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A work station block: the asgardium forge, the steel alloy furnace and the steel processing table. */
public class StationBlock extends Block {
    public StationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
