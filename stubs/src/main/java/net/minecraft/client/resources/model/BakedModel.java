// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** A model baked into quads. */
public interface BakedModel {
    /** The quads facing the given side, or those tied to no side when side is null. */
    List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random);
}
