/*
 * Draws items as OBJ models by looking up a RenderSpec for the stack and, when one exists, placing
 * the model with the offset, rotations and scale the spec gives for the current display context
 * before handing it to ObjModelRenderer. The single INSTANCE is shared, and render brackets its
 * transforms between the matching pose calls at its start and end so the caller's pose stack comes
 * back unchanged.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.core.Ids;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class FantasyObjItemRenderer extends BlockEntityWithoutLevelRenderer {
	/**
	 * Built once at class load, so Minecraft.m_91087_() must already return the client instance
	 * when this class is first touched.
	 */
	public static final FantasyObjItemRenderer INSTANCE = new FantasyObjItemRenderer();

	private FantasyObjItemRenderer() {
		super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
	}

	@Override
	public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
		// A null spec means the stack has no OBJ setup, and returning before the first pose call
		// keeps the stack balanced.
		RenderSpec spec = spec(stack);
		if (spec == null) {
			return;
		}

		poseStack.m_85836_();
		poseStack.m_85837_(0.5D, 0.5D, 0.5D);
		// Exactly one branch sets scale: GUI uses the gui* values, contexts for which m_269069_
		// holds use the first* values, and every other context falls back to the third* values.
		float scale;
		if (context == ItemDisplayContext.GUI) {
			poseStack.m_252880_(spec.guiX, spec.guiY, spec.guiZ);
			poseStack.m_252781_(Axis.f_252529_.m_252977_(spec.guiXRot));
			poseStack.m_252781_(Axis.f_252436_.m_252977_(spec.guiYRot));
			poseStack.m_252781_(Axis.f_252403_.m_252977_(spec.guiZRot));
			scale = spec.guiScale;
		} else if (context.m_269069_()) {
			poseStack.m_252880_(spec.firstX, spec.firstY, spec.firstZ);
			poseStack.m_252781_(Axis.f_252529_.m_252977_(spec.firstXRot));
			poseStack.m_252781_(Axis.f_252436_.m_252977_(spec.firstYRot));
			poseStack.m_252781_(Axis.f_252403_.m_252977_(spec.firstZRot));
			scale = spec.firstScale;
		} else {
			poseStack.m_252880_(spec.thirdX, spec.thirdY, spec.thirdZ);
			poseStack.m_252781_(Axis.f_252529_.m_252977_(spec.thirdXRot));
			poseStack.m_252781_(Axis.f_252436_.m_252977_(spec.thirdYRot));
			poseStack.m_252781_(Axis.f_252403_.m_252977_(spec.thirdZRot));
			scale = spec.thirdScale;
		}
		// The same factor on all three axes keeps the model's proportions.
		poseStack.m_85841_(scale, scale, scale);

		ObjModelRenderer.render(spec.model, spec.texture, poseStack, buffer, light, 1.0F);
		poseStack.m_85849_();
	}

	/**
	 * Maps a stack to its OBJ setup, and a null result makes the renderer skip the stack.
	 */
	private static RenderSpec spec(ItemStack stack) {
		// No item has an OBJ render spec at the moment
		return null;
	}

	private record RenderSpec(ResourceLocation model, ResourceLocation texture, float guiScale, float firstScale, float thirdScale,
			float guiX, float guiY, float guiZ, float firstX, float firstY, float firstZ, float thirdX, float thirdY, float thirdZ,
			float guiXRot, float guiYRot, float guiZRot, float firstXRot, float firstYRot, float firstZRot,
			float thirdXRot, float thirdYRot, float thirdZRot) {
		/**
		 * Resolves the names: the model through ObjModelRenderer.model and the texture under the
		 * mod namespace, so texture "cloak" becomes textures/item/cloak.png.
		 */
		RenderSpec(String model, String texture, float guiScale, float firstScale, float thirdScale, float guiX, float guiY, float guiZ,
				float firstX, float firstY, float firstZ, float thirdX, float thirdY, float thirdZ, float guiXRot, float guiYRot, float guiZRot,
				float firstXRot, float firstYRot, float firstZRot, float thirdXRot, float thirdYRot, float thirdZRot) {
			this(ObjModelRenderer.model(model), Ids.mod("textures/item/" + texture + ".png"), guiScale, firstScale, thirdScale,
					guiX, guiY, guiZ, firstX, firstY, firstZ, thirdX, thirdY, thirdZ, guiXRot, guiYRot, guiZRot,
					firstXRot, firstYRot, firstZRot, thirdXRot, thirdYRot, thirdZRot);
		}

		/**
		 * Uses guiScale for the GUI and worldScale for both hand contexts, with zero offsets and
		 * fixed angles; for example standard(m, t, 1.0F, 0.5F) yields GUI rotation 25, -35, 0 at
		 * scale 1.0, first-person 0, 90, -35 and third-person 0, 90, -25, both at scale 0.5.
		 */
		static RenderSpec standard(String model, String texture, float guiScale, float worldScale) {
			return new RenderSpec(model, texture, guiScale, worldScale, worldScale, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
					25.0F, -35.0F, 0.0F, 0.0F, 90.0F, -35.0F, 0.0F, 90.0F, -25.0F);
		}

	}
}
