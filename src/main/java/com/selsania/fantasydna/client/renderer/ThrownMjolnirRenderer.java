/*
 * Draws a thrown Mjolnir as its item stack, aligned with its flight through the shared
 * ProjectilePose helpers, given no extra long-axis turn, and scaled down uniformly. It uses the
 * same push, transform, draw and pop order as the other thrown-weapon renderers, then hands over
 * to the base renderer.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.entity.ThrownMjolnirEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;

/** Renders the thrown Mjolnir entity using its item model. */
public class ThrownMjolnirRenderer extends EntityRenderer<ThrownMjolnirEntity> {
    /**
     * A uniform shrink of the item model, applied after the flight pose so it does not change the
     * direction of travel.
     */
    private static final float SCALE = 0.85f;
    private final ItemRenderer itemRenderer;

    public ThrownMjolnirRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        itemRenderer = ctx.getItemRenderer();
    }

    @Override
    public void render(ThrownMjolnirEntity entity, float yaw, float partial,
                       PoseStack poseStack, MultiBufferSource buffer, int light) {
        poseStack.pushPose();
        ProjectilePose.alongFlight(poseStack, entity, partial);
        ProjectilePose.alongLongAxis(poseStack, 0f);
        poseStack.scale(SCALE, SCALE, SCALE);
        itemRenderer.renderStatic(entity.getItem(), ItemDisplayContext.NONE, light, OverlayTexture.NO_OVERLAY, poseStack, buffer, entity.level(), entity.getId());
        poseStack.popPose();
        super.render(entity, yaw, partial, poseStack, buffer, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ThrownMjolnirEntity entity) {
        // This is the block atlas, although the item renderer picks the textures for the model it
        // draws.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
