/*
 * Renders the vortex entity as camera-facing geometry in the XY plane, all written into one
 * translucent buffer. The layers are a rotating mist ring, two counter-rotating sets of spiral
 * arms (six arms and four arms), a dark core quad and a shaded ring. Growth progress from the
 * entity scales the radius and fades every alpha out near the end of its life. The private draw
 * helpers only emit quads using the current pose matrices, so each caller sets rotation before
 * calling them.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.entity.KamuiVortexEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draws a layered Kamui vortex: a mist ring, two counter-rotating sets of spiral arms
 * and a dark core with a purple ring.
 */
public class KamuiVortexRenderer extends EntityRenderer<KamuiVortexEntity> {
	/**
	 * The same texture is used for the buffer's render type and returned by getTextureLocation.
	 */
	private static final ResourceLocation TEXTURE = Ids.mod("textures/entity/skill/chakra_energy.png");

	public KamuiVortexRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public void render(KamuiVortexEntity vortex, float yaw, float partialTick, PoseStack pose,
			MultiBufferSource buffers, int packedLight) {
		float growth = vortex.progress(partialTick);
		// Alpha stays full until growth reaches 0.72, then falls linearly. For example, growth
		// 0.86 gives 1-0.14/0.28=0.5, and growth 1.0 gives 0.
		float fade = 1.0F - Math.max(0.0F, growth - 0.72F) / 0.28F;
		// The radius grows from 0.9 times the entity radius at growth 0 to 1.15 times at growth 1.
		float radius = vortex.radius() * (0.9F + growth * 0.25F);
		VertexConsumer buffer = buffers.getBuffer(RenderType.entityTranslucent(TEXTURE));

		pose.pushPose();
		// Applying the camera orientation turns the local XY plane toward the viewer, which is why
		// every helper draws in XY.
		pose.mulPose(entityRenderDispatcher.cameraOrientation());

		// Faint violet mist ring behind the vortex.
		pose.pushPose();
		// Adding partialTick to the tick count keeps rotation smooth between ticks. The mist turns
		// at -18 degrees per tick.
		pose.mulPose(Axis.ZP.rotationDegrees((vortex.tickCount + partialTick) * -18.0F));
		drawMistRing(pose, buffer, packedLight, radius * 1.18F, radius * 0.78F, (int) (70.0F * fade));
		pose.popPose();

		// Two sets of dark spiral arms rotating in opposite directions.
		pose.pushPose();
		pose.mulPose(Axis.ZP.rotationDegrees((vortex.tickCount + partialTick) * 38.0F));
		// Six arms are spaced 60 degrees apart, each curling through 1.55 turns (558 degrees).
		for (int i = 0; i < 6; i++) {
			drawSpiralArm(pose, buffer, packedLight, radius * 1.32F, i * 60.0F, 1.55F, (int) (230.0F * fade));
		}
		pose.popPose();
		pose.pushPose();
		// The inner set spins at -54 degrees per tick, against the outer set's 38, with a 24
		// degree start offset. Its four arms are spaced 90 degrees apart, plus 22 degrees.
		pose.mulPose(Axis.ZP.rotationDegrees((vortex.tickCount + partialTick) * -54.0F + 24.0F));
		for (int i = 0; i < 4; i++) {
			drawSpiralArm(pose, buffer, packedLight, radius * 0.98F, i * 90.0F + 22.0F, 1.1F, (int) (185.0F * fade));
		}
		pose.popPose();

		// Dark core disk with a purple ring around it.
		drawDisk(pose, buffer, packedLight, radius * 0.27F, 0, 0, 2, (int) (245.0F * fade));
		drawRing(pose, buffer, packedLight, radius * 0.42F, radius * 0.28F, 20, 0, 42, (int) (190.0F * fade));

		pose.popPose();
		// The base render is called after the outer pop, so the billboard rotation does not carry
		// into it.
		super.render(vortex, yaw, partialTick, pose, buffers, packedLight);
	}

	/**
	 * A single square quad of side 2*radius mapped with the full texture. Its normal is fixed at
	 * (0,1,0) whatever the pose.
	 */
	private static void drawDisk(PoseStack pose, VertexConsumer buffer, int packedLight,
			float radius, int red, int green, int blue, int alpha) {
		Matrix4f matrix = pose.last().pose();
		Matrix3f normal = pose.last().normal();
		VertexCompat.put(buffer, matrix, normal, -radius, -radius, 0.0F, red, green, blue, alpha, 0.0F, 1.0F,
				OverlayTexture.NO_OVERLAY, packedLight, 0.0F, 1.0F, 0.0F);
		VertexCompat.put(buffer, matrix, normal, radius, -radius, 0.0F, red, green, blue, alpha, 1.0F, 1.0F,
				OverlayTexture.NO_OVERLAY, packedLight, 0.0F, 1.0F, 0.0F);
		VertexCompat.put(buffer, matrix, normal, radius, radius, 0.0F, red, green, blue, alpha, 1.0F, 0.0F,
				OverlayTexture.NO_OVERLAY, packedLight, 0.0F, 1.0F, 0.0F);
		VertexCompat.put(buffer, matrix, normal, -radius, radius, 0.0F, red, green, blue, alpha, 0.0F, 0.0F,
				OverlayTexture.NO_OVERLAY, packedLight, 0.0F, 1.0F, 0.0F);
	}

	/**
	 * Emits 36 quads of 10 degrees each between the inner and outer radii. Inner vertices use a
	 * fixed near-black colour at UV (0.5,0.5), and outer vertices use the given colour. This
	 * shades each quad from dark at the centre to the colour at the rim.
	 */
	private static void drawRing(PoseStack pose, VertexConsumer buffer, int packedLight,
			float outer, float inner, int red, int green, int blue, int alpha) {
		Matrix4f matrix = pose.last().pose();
		Matrix3f normal = pose.last().normal();
		int segments = 36;
		for (int i = 0; i < segments; i++) {
			double a0 = Math.PI * 2.0D * i / segments;
			double a1 = Math.PI * 2.0D * (i + 1) / segments;
			float x0Outer = (float) Math.cos(a0) * outer, y0Outer = (float) Math.sin(a0) * outer;
			float x1Outer = (float) Math.cos(a1) * outer, y1Outer = (float) Math.sin(a1) * outer;
			float x0Inner = (float) Math.cos(a0) * inner, y0Inner = (float) Math.sin(a0) * inner;
			float x1Inner = (float) Math.cos(a1) * inner, y1Inner = (float) Math.sin(a1) * inner;
			VertexCompat.put(buffer, matrix, normal, x0Inner, y0Inner, 0.010F, 4, 0, 10, alpha, 0.5F, 0.5F,
					OverlayTexture.NO_OVERLAY, packedLight, 0.0F, 1.0F, 0.0F);
			VertexCompat.put(buffer, matrix, normal, x1Inner, y1Inner, 0.010F, 4, 0, 10, alpha, 0.5F, 0.5F,
					OverlayTexture.NO_OVERLAY, packedLight, 0.0F, 1.0F, 0.0F);
			VertexCompat.put(buffer, matrix, normal, x1Outer, y1Outer, 0.010F, red, green, blue, alpha, 1.0F, 0.5F,
					OverlayTexture.NO_OVERLAY, packedLight, 0.0F, 1.0F, 0.0F);
			VertexCompat.put(buffer, matrix, normal, x0Outer, y0Outer, 0.010F, red, green, blue, alpha, 1.0F, 0.5F,
					OverlayTexture.NO_OVERLAY, packedLight, 0.0F, 1.0F, 0.0F);
		}
	}

	/**
	 * Emits 48 quads of 7.5 degrees each. The outer edge uses half the alpha, floored at 20. For
	 * example, alpha 70 gives 35 at the rim, and alpha 0 after a full fade still leaves 20 there.
	 */
	private static void drawMistRing(PoseStack pose, VertexConsumer buffer, int packedLight,
			float outer, float inner, int alpha) {
		Matrix4f matrix = pose.last().pose();
		Matrix3f normal = pose.last().normal();
		int segments = 48;
		for (int i = 0; i < segments; i++) {
			double a0 = Math.PI * 2.0D * i / segments;
			double a1 = Math.PI * 2.0D * (i + 1) / segments;
			float x0o = (float) Math.cos(a0) * outer, y0o = (float) Math.sin(a0) * outer;
			float x1o = (float) Math.cos(a1) * outer, y1o = (float) Math.sin(a1) * outer;
			float x0i = (float) Math.cos(a0) * inner, y0i = (float) Math.sin(a0) * inner;
			float x1i = (float) Math.cos(a1) * inner, y1i = (float) Math.sin(a1) * inner;
			VertexCompat.put(buffer, matrix, normal, x0i, y0i, -0.020F, 40, 34, 48, alpha, 0.5F, 0.5F,
					OverlayTexture.NO_OVERLAY, packedLight, 0.0F, 1.0F, 0.0F);
			VertexCompat.put(buffer, matrix, normal, x1i, y1i, -0.020F, 40, 34, 48, alpha, 0.5F, 0.5F,
					OverlayTexture.NO_OVERLAY, packedLight, 0.0F, 1.0F, 0.0F);
			VertexCompat.put(buffer, matrix, normal, x1o, y1o, -0.020F, 92, 86, 98, Math.max(20, alpha / 2), 1.0F,
					0.5F, OverlayTexture.NO_OVERLAY, packedLight, 0.0F, 1.0F, 0.0F);
			VertexCompat.put(buffer, matrix, normal, x0o, y0o, -0.020F, 92, 86, 98, Math.max(20, alpha / 2), 1.0F,
					0.5F, OverlayTexture.NO_OVERLAY, packedLight, 0.0F, 1.0F, 0.0F);
		}
	}

	/**
	 * The arm is built from 22 segments. Radius shrinks from outerRadius to 18% of it (1-0.82),
	 * while the angle sweeps curlTurns full turns from startDegrees. Half-width tapers from
	 * 0.14*outerRadius at the outer end to 0.075*outerRadius at the inner end.
	 */
	private static void drawSpiralArm(PoseStack pose, VertexConsumer buffer, int packedLight,
			float outerRadius, float startDegrees, float curlTurns, int alpha) {
		Matrix4f matrix = pose.last().pose();
		Matrix3f normal = pose.last().normal();
		int segments = 22;
		for (int i = 0; i < segments; i++) {
			float t0 = i / (float) segments;
			float t1 = (i + 1) / (float) segments;
			float r0 = outerRadius * (1.0F - t0 * 0.82F);
			float r1 = outerRadius * (1.0F - t1 * 0.82F);
			float a0 = (float) Math.toRadians(startDegrees + t0 * 360.0F * curlTurns);
			float a1 = (float) Math.toRadians(startDegrees + t1 * 360.0F * curlTurns);
			float width0 = outerRadius * (0.075F + (1.0F - t0) * 0.065F);
			float width1 = outerRadius * (0.075F + (1.0F - t1) * 0.065F);
			emitSpiralSegment(buffer, matrix, normal, packedLight, r0, a0, width0, r1, a1, width1, t0, alpha);
		}
	}

	/**
	 * (nx,ny) is the circle tangent at each angle, perpendicular to the radius. Each end is
	 * widened by ±w along it, forming a quad between the two end points.
	 */
	private static void emitSpiralSegment(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal,
			int packedLight, float r0, float a0, float w0, float r1, float a1, float w1, float t, int alpha) {
		float x0 = (float) Math.cos(a0) * r0, y0 = (float) Math.sin(a0) * r0;
		float x1 = (float) Math.cos(a1) * r1, y1 = (float) Math.sin(a1) * r1;
		float nx0 = -(float) Math.sin(a0), ny0 = (float) Math.cos(a0);
		float nx1 = -(float) Math.sin(a1), ny1 = (float) Math.cos(a1);
		// Both alphas use the segment's start t. For example, alpha 230 gives 230 and 230 at t=0.
		// At t≈0.955 it gives edge 109 and core 153, and the floors of 20 and 40 keep the inner
		// end faintly visible.
		int edgeAlpha = Math.max(20, (int) (alpha * (1.0F - t * 0.55F)));
		int coreAlpha = Math.max(40, (int) (alpha * (1.0F - t * 0.35F)));
		// Near-black quad whose alpha fades toward the centre of the spiral.
		VertexCompat.put(buffer, matrix, normal, x0 - nx0 * w0, y0 - ny0 * w0, 0.020F, 6, 6, 8, edgeAlpha, 0.0F,
				1.0F, OverlayTexture.NO_OVERLAY, packedLight, 0.0F, 1.0F, 0.0F);
		// Start-end vertices use edgeAlpha and far-end vertices use coreAlpha. U runs 0, 0.25,
		// 0.75, 1 across the quad.
		VertexCompat.put(buffer, matrix, normal, x1 - nx1 * w1, y1 - ny1 * w1, 0.020F, 12, 10, 15, coreAlpha, 0.25F,
				0.0F, OverlayTexture.NO_OVERLAY, packedLight, 0.0F, 1.0F, 0.0F);
		VertexCompat.put(buffer, matrix, normal, x1 + nx1 * w1, y1 + ny1 * w1, 0.020F, 0, 0, 2, coreAlpha, 0.75F,
				0.0F, OverlayTexture.NO_OVERLAY, packedLight, 0.0F, 1.0F, 0.0F);
		VertexCompat.put(buffer, matrix, normal, x0 + nx0 * w0, y0 + ny0 * w0, 0.020F, 26, 22, 32, edgeAlpha, 1.0F,
				1.0F, OverlayTexture.NO_OVERLAY, packedLight, 0.0F, 1.0F, 0.0F);
	}

	@Override
	public ResourceLocation getTextureLocation(KamuiVortexEntity vortex) {
		return TEXTURE;
	}
}
