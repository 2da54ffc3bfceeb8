package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.entity.ThrownPoseidonTridentEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;

/** Renders the thrown Poseidon trident with its item model, prongs first along the flight. */
public class ThrownPoseidonTridentRenderer extends EntityRenderer<ThrownPoseidonTridentEntity> {
    /** The trident is the longest thrown weapon, drawn a fifth above item size. */
    private static final float SCALE = 1.2f;
    private final ItemRenderer itemRenderer;

    public ThrownPoseidonTridentRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        itemRenderer = ctx.getItemRenderer();
    }

    @Override
    public void render(ThrownPoseidonTridentEntity entity, float yaw, float partial,
                       PoseStack poseStack, MultiBufferSource buffer, int light) {
        poseStack.pushPose();
        // A stuck trident keeps the heading it landed with, so it stays planted at that angle.
        ProjectilePose.alongFlight(poseStack, entity, partial);
        ProjectilePose.alongLongAxis(poseStack, 0f);
        poseStack.scale(SCALE, SCALE, SCALE);
        itemRenderer.renderStatic(entity.getItem(), ItemDisplayContext.NONE, light, OverlayTexture.NO_OVERLAY,
                poseStack, buffer, entity.level(), entity.getId());
        poseStack.popPose();
        super.render(entity, yaw, partial, poseStack, buffer, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ThrownPoseidonTridentEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
