package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.entity.WorthyMjolnirItemEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Draws a hammer left for the worthy standing on its head with the handle up, without the bob
 * and spin of an ordinary dropped item.
 */
public class WorthyMjolnirItemRenderer extends EntityRenderer<WorthyMjolnirItemEntity> {
    private static final float SCALE = 0.85f;
    private final ItemRenderer itemRenderer;

    public WorthyMjolnirItemRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        itemRenderer = ctx.getItemRenderer();
        this.shadowRadius = 0.3f;
    }

    @Override
    public void render(WorthyMjolnirItemEntity entity, float yaw, float partial,
                       PoseStack poseStack, MultiBufferSource buffer, int light) {
        poseStack.pushPose();
        // Half the item's diagonal, so the lowest corner of the head rests on the ground.
        poseStack.translate(0f, SCALE * 0.7071f, 0f);
        // The yaw the item entity was given when dropped; it never changes, so the hammer stays put.
        poseStack.mulPose(Axis.YP.rotationDegrees(entity.getYRot()));
        // Handle first along +Y: the head goes down.
        ProjectilePose.alongLongAxis(poseStack, 180f);
        poseStack.scale(SCALE, SCALE, SCALE);
        itemRenderer.renderStatic(entity.getItem(), ItemDisplayContext.NONE, light, OverlayTexture.NO_OVERLAY,
                poseStack, buffer, entity.level(), entity.getId());
        poseStack.popPose();
        super.render(entity, yaw, partial, poseStack, buffer, light);
    }

    @Override
    public ResourceLocation getTextureLocation(WorthyMjolnirItemEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
