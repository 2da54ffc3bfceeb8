package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.entity.ThrownNinjaToolEntity;
import com.selsania.fantasydna.registry.ModItems;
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
import net.minecraft.world.item.ItemStack;

/**
 * Renders a thrown kunai or shuriken with the entity's own item: a kunai flies point first, a
 * shuriken lies flat and spins.
 */
public class ThrownNinjaToolRenderer extends EntityRenderer<ThrownNinjaToolEntity> {
    private static final float SCALE = 0.6f;
    /** Shuriken spin in degrees per tick. */
    private static final float SPIN = 40f;
    private final ItemRenderer itemRenderer;

    public ThrownNinjaToolRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        itemRenderer = ctx.getItemRenderer();
    }

    @Override
    public void render(ThrownNinjaToolEntity entity, float yaw, float partial,
                       PoseStack poseStack, MultiBufferSource buffer, int light) {
        ItemStack stack = entity.getItem();
        poseStack.pushPose();
        ProjectilePose.alongFlight(poseStack, entity, partial);
        if (stack.is(ModItems.SHURIKEN.get())) {
            // A quarter turn about the heading lays the star flat; it then spins in its own plane.
            poseStack.mulPose(Axis.YP.rotationDegrees(90f));
            poseStack.mulPose(Axis.ZP.rotationDegrees((entity.tickCount + partial) * SPIN));
        } else {
            ProjectilePose.alongLongAxis(poseStack, 0f);
        }
        poseStack.scale(SCALE, SCALE, SCALE);
        itemRenderer.renderStatic(stack, ItemDisplayContext.NONE, light, OverlayTexture.NO_OVERLAY,
                poseStack, buffer, entity.level(), entity.getId());
        poseStack.popPose();
        super.render(entity, yaw, partial, poseStack, buffer, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ThrownNinjaToolEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
