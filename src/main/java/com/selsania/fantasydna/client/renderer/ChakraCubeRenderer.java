package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.entity.ChakraCubeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the Kokugan chakra cube with the baked {@code kokugan_cube} model, centred on the entity
 * and sized to its edge length. A thrown cube tumbles; a prison only turns about its upright.
 */
public class ChakraCubeRenderer extends EntityRenderer<ChakraCubeEntity> {
    public ChakraCubeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(ChakraCubeEntity cube, float yaw, float partial,
                       PoseStack poseStack, MultiBufferSource buffer, int light) {
        float size = cube.size();
        float spin = cube.spin(partial);
        poseStack.pushPose();
        // The entity's box is centred on its position, so the model is too.
        poseStack.mulPose(Axis.YP.rotationDegrees(spin));
        if (!cube.isPrison()) {
            poseStack.mulPose(Axis.XP.rotationDegrees(spin * 0.5f));
        }
        poseStack.scale(size, size, size);
        // The baked model spans 0..1 on each axis.
        poseStack.translate(-0.5f, -0.5f, -0.5f);
        // Chakra glows, so the cube ignores the light where it stands.
        BijuuMeshRenderer.drawBakedMesh("kokugan_cube", poseStack, buffer, LightTexture.FULL_BRIGHT);
        poseStack.popPose();
        super.render(cube, yaw, partial, poseStack, buffer, light);
    }

    /** The baked model's UVs are on the block atlas. */
    @Override
    public ResourceLocation getTextureLocation(ChakraCubeEntity cube) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
