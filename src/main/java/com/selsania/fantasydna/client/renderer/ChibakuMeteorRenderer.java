/*
 * Draws a meteor entity as a ball of small block models, unless the entity reports physical
 * blocks, in which case only the base entity rendering runs. The ball turns by the entity's spin
 * value: it tumbles on three axes in phase 2 and otherwise turns slowly about Y with a slight size
 * pulse. Each cell takes one of six block states from the entity, picked by a hash of the cell's
 * coordinates.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.entity.ChibakuMeteorEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class ChibakuMeteorRenderer extends EntityRenderer<ChibakuMeteorEntity> {
    private final BlockRenderDispatcher blocks;

    public ChibakuMeteorRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        blocks = ctx.getBlockRenderDispatcher();
    }

    @Override
    public void render(ChibakuMeteorEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float radius = entity.radius();
        // A meteor with a radius of 0.05 or less draws nothing, not even the base entity
        // rendering.
        if (radius <= 0.05F) {
            return;
        }
        if (entity.hasPhysicalBlocks()) {
            super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }
        poseStack.pushPose();
        float spin = entity.spin(partialTick);
        if (entity.phase() == 2) {
            poseStack.mulPose(Axis.YP.rotationDegrees(spin * 0.72F));
            poseStack.mulPose(Axis.XP.rotationDegrees(spin * 0.43F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(spin * 0.21F));
        } else {
            poseStack.mulPose(Axis.YP.rotationDegrees(spin * 0.2F));
            // The pulse factor moves between 0.988 and 1.012 and uses tick count plus partial
            // tick, so it changes smoothly between ticks.
            float pulse = 1.0F + (float) Math.sin((entity.tickCount + partialTick) * 0.18F) * 0.012F;
            poseStack.scale(pulse, pulse, pulse);
        }
        int shape = entity.power() >= 5 ? 4 : 3;
        // The grid spans the diameter: with radius 3 and shape 3 the grid is 7 cells wide, so each
        // cell is 6 / 7 ≈ 0.857 blocks.
        float cell = radius * 2.0F / (shape * 2 + 1);
        float scale = cell * 1.02F;
        for (int x = -shape; x <= shape; x++) {
            for (int y = -shape; y <= shape; y++) {
                for (int z = -shape; z <= shape; z++) {
                    // This keeps only cells inside a rough sphere: for shape 3 the limit is 10, so
                    // (3,1,0) with a sum of 10 stays and (3,1,1) with 11 is skipped.
                    if (x * x + y * y + z * z > shape * shape + 1) {
                        continue;
                    }
                    // floorMod keeps the index in 0..5 even when the hash is negative, and the
                    // same cell gets the same material on every frame.
                    int hash = x * 73856093 ^ y * 19349663 ^ z * 83492791;
                    BlockState state = entity.material(Math.floorMod(hash, 6));
                    poseStack.pushPose();
                    poseStack.translate(x * cell, y * cell, z * cell);
                    poseStack.scale(scale, scale, scale);
                    // renderSingleBlock draws a block from 0 to 1, so this shift centres the
                    // scaled block on its cell position.
                    poseStack.translate(-0.5F, -0.5F, -0.5F);
                    blocks.renderSingleBlock(state, poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY);
                    poseStack.popPose();
                }
            }
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(ChibakuMeteorEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
