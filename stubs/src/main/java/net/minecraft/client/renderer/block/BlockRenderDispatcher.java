// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Draws blocks from their baked models (a unit cube from 0 to 1). */
public class BlockRenderDispatcher {
    private final ModelManager modelManager;

    public BlockRenderDispatcher(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                  int packedOverlay) {
        if (state.isAir()) {
            return;
        }
        VertexConsumer consumer = buffer.getBuffer(Sheets.cutoutBlockSheet());
        for (BakedQuad quad : modelManager.getMissingModel().getQuads(state, null, RandomSource.create(42L))) {
            consumer.putBulkData(poseStack.last(), quad, 1.0F, 1.0F, 1.0F, 1.0F, packedLight, packedOverlay);
        }
    }
}
