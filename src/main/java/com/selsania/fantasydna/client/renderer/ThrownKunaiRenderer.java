/*
 * Draws a thrown kunai entity by rendering its item stack as a static item model, turned so the
 * point leads along the flight. ProjectilePose supplies the turns: first the heading from the
 * interpolated yaw and pitch, then the item's diagonal laid onto that heading, and last a shrink
 * to 0.6 size.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.entity.ThrownKunaiEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;

/** Renders the thrown Flying Raijin kunai point first; once stuck it keeps its landing angle. */
public class ThrownKunaiRenderer extends EntityRenderer<ThrownKunaiEntity> {
    /**
     * The item is drawn at 0.6 of full item size, so a model one block across spans 0.6 blocks.
     */
    private static final float SCALE = 0.6f;
    private final ItemRenderer itemRenderer;

    public ThrownKunaiRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        itemRenderer = ctx.getItemRenderer();
    }

    @Override
    public void render(ThrownKunaiEntity entity, float yaw, float partial,
                       PoseStack poseStack, MultiBufferSource buffer, int light) {
        poseStack.pushPose();
        ProjectilePose.alongFlight(poseStack, entity, partial);
        // Zero extra degrees keeps the head first, so the point leads; 180 would put the handle
        // first.
        ProjectilePose.alongLongAxis(poseStack, 0f);
        poseStack.scale(SCALE, SCALE, SCALE);
        // The entity id is passed as the seed, so any random parts of the model stay the same from
        // frame to frame.
        itemRenderer.renderStatic(entity.getItem(), ItemDisplayContext.NONE, light, OverlayTexture.NO_OVERLAY,
                poseStack, buffer, entity.level(), entity.getId());
        poseStack.popPose();
        // The base call draws the name tag when one should show.
        super.render(entity, yaw, partial, poseStack, buffer, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ThrownKunaiEntity entity) {
        // Item model textures live on the block atlas.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
