/*
 * Draws a thrown gunbai from its item model, oriented along its flight and spinning about the
 * flight-aligned X axis. The spin angle grows with tickCount plus the partial tick, so it keeps
 * turning smoothly between ticks. When the entity reports that it is returning, the spin reverses
 * and speeds up. All transforms are pushed and popped around the item draw.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.entity.ThrownGunbaiEntity;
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

/** Renders the thrown gunbai spinning along its flight path. */
public class ThrownGunbaiRenderer extends EntityRenderer<ThrownGunbaiEntity> {
    private final ItemRenderer itemRenderer;

    public ThrownGunbaiRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        itemRenderer = ctx.getItemRenderer();
    }

    @Override
    public void render(ThrownGunbaiEntity entity, float yaw, float partial, PoseStack poseStack, MultiBufferSource buffer, int light) {
        poseStack.pushPose();
        ProjectilePose.alongFlight(poseStack, entity, partial);
        // Spins the other way while returning.
        float spin = (entity.tickCount + partial) * (entity.isReturning() ? -30f : 26f);
        poseStack.mulPose(Axis.XP.rotationDegrees(spin));
        // The 90° long-axis turn comes after the spin, so the spin axis is set by the flight frame
        // and not by the item's own axis.
        ProjectilePose.alongLongAxis(poseStack, 90f);
        poseStack.scale(1.1f, 1.1f, 1.1f);
        itemRenderer.renderStatic(entity.getItem(), ItemDisplayContext.NONE, light, OverlayTexture.NO_OVERLAY,
            poseStack, buffer, entity.level(), entity.getId());
        poseStack.popPose();
        super.render(entity, yaw, partial, poseStack, buffer, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ThrownGunbaiEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
