/*
 * Draws a flame entity as three camera-facing translucent emissive quads stacked at one spot,
 * sized and faded from the entity's flicker value. render turns the pose toward the camera and
 * emits each layer through quad. It then pops the pose before handing off to the base renderer.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.entity.AmaterasuFlameEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Black flame: stacked flickering translucent emissive cards. */
public class AmaterasuFlameRenderer extends EntityRenderer<AmaterasuFlameEntity> {

    private static final ResourceLocation TEXTURE =
            Ids.mod("textures/entity/skill/black_flame.png");

    public AmaterasuFlameRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(AmaterasuFlameEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // t only feeds the sine phases below, so a growing value just advances the wobble of
        // height and width.
        float t = entity.flicker(partialTick);
        poseStack.pushPose();
        // Multiplying by the camera orientation billboards the quads, so the flame looks the same
        // from every viewing angle.
        poseStack.mulPose(entityRenderDispatcher.cameraOrientation());
        VertexConsumer vc = buffer.getBuffer(
                RenderType.entityTranslucentEmissive(TEXTURE));
        // Three tiers, each a little taller and narrower, slow independent flicker.
        for (int layer = 0; layer < 3; layer++) {
            // Layer 1 works out to a height centred on 1.85 swinging by 0.18, a half-width centred
            // on 0.82 swinging by 0.06, and alpha 215. Layer 2 gets alpha 175.
            float h = 1.5f + layer * 0.35f + Mth.sin(t * 0.4f + layer * 1.3f) * 0.18f;
            float w = 1.0f - layer * 0.18f + Mth.sin(t * 0.6f + layer) * 0.06f;
            int alpha = 255 - layer * 40;
            // Each layer sits 0.001 further along z, so the stacked quads are never exactly
            // coplanar.
            quad(poseStack, vc, w, h, 0.001f * layer, alpha, packedLight);
        }
        poseStack.popPose();
        // The base render runs after the pop, so whatever it draws uses the pose without the
        // camera rotation.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    private static void quad(PoseStack poseStack, VertexConsumer vc,
                             float w, float h, float z, int alpha, int light) {
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();
        // Corners run bottom-left, bottom-right, top-right, top-left. v is 1 at the base, so the
        // texture's top row lands at height h. The normal is fixed along +z.
        VertexCompat.put(vc, pose, normal, -w, 0, z, 255, 255, 255, alpha, 0, 1, OverlayTexture.NO_OVERLAY, light, 0, 0, 1);
        VertexCompat.put(vc, pose, normal, w, 0, z, 255, 255, 255, alpha, 1, 1, OverlayTexture.NO_OVERLAY, light, 0, 0, 1);
        VertexCompat.put(vc, pose, normal, w, h, z, 255, 255, 255, alpha, 1, 0, OverlayTexture.NO_OVERLAY, light, 0, 0, 1);
        VertexCompat.put(vc, pose, normal, -w, h, z, 255, 255, 255, alpha, 0, 0, OverlayTexture.NO_OVERLAY, light, 0, 0, 1);
    }

    @Override
    public ResourceLocation getTextureLocation(AmaterasuFlameEntity entity) {
        return TEXTURE;
    }
}
