/*
 * A GeckoLib object renderer for the overlay model. After the base pre-render, preRender shifts
 * the pose by half a block on X and Z and by 0.51 on Y. For each bone, renderRecursively reads a
 * tail number from names shaped like "tail_N_...". It hides tails above the animatable's tail
 * count and adds a small sway to the mid and tip segments of the visible tails. Only then does it
 * hand the bone to the base class.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.client.model.JinchurikiOverlayAnimatable;
import com.selsania.fantasydna.client.model.JinchurikiOverlayModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

/** Client-only GeckoLib renderer that reveals grown tails and drifts their tips. */
public final class JinchurikiOverlayGeoRenderer
		extends GeoObjectRenderer<JinchurikiOverlayAnimatable> {
	private PlayerModel<?> playerModel;

	public JinchurikiOverlayGeoRenderer() {
		super(new JinchurikiOverlayModel());
	}

	/** Supplies the current player model without mutating it. */
	public void setPlayerModel(PlayerModel<?> playerModel) {
		this.playerModel = playerModel;
	}

	@Override
	public void preRender(PoseStack stack, JinchurikiOverlayAnimatable animatable,
			BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
			float partialTick, int packedLight, int packedOverlay, int color) {
		super.preRender(stack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight,
				packedOverlay, color);
		// Centre the unit-sized model on the origin, slightly lowered.
		stack.translate(-0.5D, -0.51D, -0.5D);
	}

	@Override
	public void renderRecursively(PoseStack stack, JinchurikiOverlayAnimatable animatable,
			GeoBone bone, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
			boolean isReRender, float partialTick, int packedLight, int packedOverlay, int color) {
		String name = bone.getName();
		int tail = tailIndex(name);
		// Bones whose names do not parse to a positive tail number are left untouched.
		if (tail > 0) {
			// A count of 0 or less still shows tail 1. For example, tails()=0 gives max(1,0)=1, so
			// tail_1 is visible and tail_2 is hidden.
			boolean visible = tail <= Math.max(1, animatable.tails());
			// Hidden state is set on every pass, in both directions, so tails reappear as soon as
			// the count rises.
			bone.setHidden(!visible);
			bone.setChildrenHidden(!visible);
			if (visible) {
				drift(bone, name, animatable);
			}
		}
		super.renderRecursively(stack, animatable, bone, renderType, bufferSource, buffer, isReRender,
				partialTick, packedLight, packedOverlay, color);
	}

	/**
	 * For example, "tail_3_tip" yields substring(5,6)="3", which gives 3. "tail_3" has no second
	 * underscore and gives 0, and "tail_x_tip" fails parsing and gives 0.
	 */
	private static int tailIndex(String name) {
		if (!name.startsWith("tail_")) {
			return 0;
		}
		int end = name.indexOf('_', 5);
		if (end < 0) {
			return 0;
		}
		try {
			return Integer.parseInt(name.substring(5, end));
		} catch (NumberFormatException ignored) {
			return 0;
		}
	}

	private static void drift(GeoBone bone, String name, JinchurikiOverlayAnimatable animatable) {
		// Suffix weights: a tip gets 1.0, mid_b gets 0.55 and mid_a gets 0.25. Any other segment,
		// such as a root, gets 0 and returns without drift.
		float role = name.endsWith("_tip") ? 1.0F
				: name.endsWith("_mid_b") ? 0.55F : name.endsWith("_mid_a") ? 0.25F : 0.0F;
		if (role == 0.0F) {
			return;
		}
		// Each tail index offsets the phase by 0.8 radians so tails do not sway in unison. For
		// example, tick 100 on tail 2 gives 4.5+1.6=6.1.
		float phase = (float) animatable.tick() * 0.045F + tailIndex(name) * 0.8F;
		// For example, a moving tip gets 0.022*1.0*1.2=0.0264 radians of peak yaw sway, and its
		// pitch sway is 35% of that.
		float amount = 0.022F * role * (animatable.moving() ? 1.2F : 1.0F);
		// The offset is added to the bone's current rotation rather than replacing it.
		bone.setRotY(bone.getRotY() + (float) Math.sin(phase) * amount);
		bone.setRotX(bone.getRotX() + (float) Math.cos(phase * 0.6F) * amount * 0.35F);
	}
}
