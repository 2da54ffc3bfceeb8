/*
 * Draws a thrown blade by rendering its carried item stack rather than a dedicated model, posed
 * along the flight path, spun about its X axis and scaled to 85%; the spin reverses and speeds up
 * once the entity reports it is returning.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.entity.ThrownChaosBladeEntity;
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
 * Lâmina arremessada: o item alinhado ao eixo do voo e girando, em sentido
 * inverso quando volta — sem modelo próprio.
 */
public class ThrownChaosBladeRenderer extends EntityRenderer<ThrownChaosBladeEntity> {
	private final ItemRenderer itemRenderer;

	public ThrownChaosBladeRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.itemRenderer = context.getItemRenderer();
	}

	@Override
	public void render(ThrownChaosBladeEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
			MultiBufferSource buffer, int packedLight) {
		poseStack.pushPose();
		ProjectilePose.alongFlight(poseStack, entity, partialTicks);
		// Angle grows with age; at tick 10 with partial 0.5 it is 357 degrees outbound, or -441
		// when returning.
		float spin = (entity.tickCount + partialTicks) * (entity.isReturning() ? -42.0F : 34.0F);
		// The spin comes after the flight alignment, so it turns inside the already aligned frame.
		poseStack.mulPose(Axis.XP.rotationDegrees(spin));
		ProjectilePose.alongLongAxis(poseStack, 0.0F);
		poseStack.scale(0.85F, 0.85F, 0.85F);
		// Entity id serves as the render seed, so each blade keeps a stable look between frames.
		this.itemRenderer.renderStatic(entity.getItem(), ItemDisplayContext.NONE, packedLight, OverlayTexture.NO_OVERLAY,
			poseStack, buffer, entity.level(), entity.getId());
		// Popped before super.render so the parent's drawing is not spun or scaled.
		poseStack.popPose();
		super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation getTextureLocation(ThrownChaosBladeEntity entity) {
		return TextureAtlas.LOCATION_BLOCKS;
	}
}
