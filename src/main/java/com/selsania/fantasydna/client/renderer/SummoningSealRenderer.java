package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.entity.SummoningSealEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the summoning seal flat on the ground: an outer and an inner ring of ink, a small core
 * and eight script strokes between them. Its width is {@link SummoningSealEntity#sealScale()};
 * it fades in and out with {@link SummoningSealEntity#alpha(float)}.
 */
public class SummoningSealRenderer extends EntityRenderer<SummoningSealEntity> {
    private static final ResourceLocation TEXTURE = Ids.mod("textures/entity/skill/chakra_energy.png");
    private static final int INK_R = 18, INK_G = 12, INK_B = 22;

    public SummoningSealRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(SummoningSealEntity seal, float yaw, float partial,
                       PoseStack poseStack, MultiBufferSource buffer, int light) {
        int alpha = (int) (230.0F * seal.alpha(partial));
        if (alpha > 0) {
            // sealScale is the seal's full width.
            float r = seal.sealScale() * 0.5F;
            VertexConsumer vertex = buffer.getBuffer(RenderType.entityTranslucent(TEXTURE));
            poseStack.pushPose();
            // Just above the ground so the ink does not flicker into the block below.
            poseStack.translate(0.0F, 0.02F, 0.0F);
            ChakraShapes.ring(poseStack, vertex, r * 0.92F, r, 48, 0.0F, INK_R, INK_G, INK_B, alpha, light);
            ChakraShapes.ring(poseStack, vertex, r * 0.58F, r * 0.64F, 40, 0.0F, INK_R, INK_G, INK_B, alpha, light);
            ChakraShapes.ring(poseStack, vertex, r * 0.10F, r * 0.18F, 20, 0.0F, INK_R, INK_G, INK_B, alpha, light);
            for (int i = 0; i < 8; i++) {
                poseStack.pushPose();
                poseStack.mulPose(Axis.YP.rotationDegrees(i * 45.0F));
                ChakraShapes.blade(poseStack, vertex, r * 0.2F, r * 0.9F, r * 0.035F, 0.004F,
                        INK_R, INK_G, INK_B, alpha, light);
                poseStack.popPose();
            }
            poseStack.popPose();
        }
        super.render(seal, yaw, partial, poseStack, buffer, light);
    }

    @Override
    public ResourceLocation getTextureLocation(SummoningSealEntity seal) {
        return TEXTURE;
    }
}
