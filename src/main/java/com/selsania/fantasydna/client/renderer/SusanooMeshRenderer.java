package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.entity.SusanooAvatarEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Susanoo renderizado em MESH ANIMADA. Duas malhas por forma —
 * `anim_f` (parado/andando, 6 frames) e `fly_f` (voo/queda, 6
 * frames, em loop) —, desenhadas por
 * {@link BijuuMeshRenderer#drawInterpolatedFrame}: andando, a fase segue a
 * distância percorrida; no ar, avança numa frequência fixa.
 */
public class SusanooMeshRenderer extends EntityRenderer<SusanooAvatarEntity> {
	public static final int FRAMES = 6;
	/** A partir desta forma o Susanoo voa. */
	public static final int FIRST_FLYING_FORM = 4;

	public SusanooMeshRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.shadowRadius = 3.5F;
	}

	/** Altura-alvo de cada forma. */
	private static float formHeight(int form) {
		// Form 0 and any form above 3 get the largest height.
		return switch (form) {
			case 1 -> 6.6F;
			case 2 -> 7.6F;
			case 3 -> 8.6F;
			default -> 11.6F;
		};
	}

	@Override
	public void render(SusanooAvatarEntity susanoo, float entityYaw, float partialTicks, PoseStack poseStack,
			MultiBufferSource buffer, int packedLight) {
		// Jogador montado no Susanoo em 1ª pessoa: a malha não é desenhada.
		Minecraft mc = Minecraft.getInstance();
		if (mc.player != null && mc.player.getVehicle() == susanoo && mc.options.getCameraType().isFirstPerson()) {
			return;
		}
		int form = susanoo.getFormLevel();
		// Size level 1 scales by 0.72 and level 3 by 1.28; any other level keeps 1.0. For example,
		// form 2 at size 3 gives 7.6 × 1.28 ≈ 9.73.
		float height = formHeight(form) * switch (susanoo.getSizeLevel()) {
			case 1 -> 0.72F;
			case 3 -> 1.28F;
			default -> 1.00F;
		};
		// The shadow radius is 40% of the height, capped at 6. A height of 11.6 gives 4.64, and
		// any height of 15 or more hits the cap.
		this.shadowRadius = Math.min(6.0F, height * 0.4F);

		float time = susanoo.tickCount + partialTicks;
		// Velocidade e fase da marcha; parado = anim_f frame 0.
		float limbSpeed = Math.min(1.0F, susanoo.walkAnimation.speed(partialTicks) * 3.2F);
		float limb = susanoo.walkAnimation.position(partialTicks);
		boolean flyingMesh = form >= FIRST_FLYING_FORM && !susanoo.onGround();

		poseStack.pushPose();
		// Yaw do CORPO, não o do olhar.
		float yaw = Mth.rotLerp(partialTicks, susanoo.yBodyRotO, susanoo.yBodyRot);
		float yawRadians = yaw * Mth.DEG_TO_RAD;
		// Deslocamento de corpo por forma (frente + lateral).
		if (form == 4) {
			float front = height * 0.14F;
			float right = height * 0.04F;
			// The offset is taken along the body yaw, so it turns with the body's facing.
			poseStack.translate(Mth.sin(yawRadians) * front + Mth.cos(yawRadians) * right, 0.0D,
					-Mth.cos(yawRadians) * front + Mth.sin(yawRadians) * right);
		}
		if (form == 5) {
			float left = height * -0.07F;
			poseStack.translate(Mth.cos(yawRadians) * left, 0.0D, Mth.sin(yawRadians) * left);
		}
		// Together with the next rotation, this amounts to a rotation of −yaw degrees.
		poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
		poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
		if (susanoo.deathTime > 0) {
			// The death tilt reaches its full 82° once deathTime hits 18 and stays there.
			float deathProgress = Math.min(1.0F, susanoo.deathTime / 18.0F);
			poseStack.mulPose(Axis.ZP.rotationDegrees(deathProgress * 82.0F));
		}
		if (susanoo.hurtTime > 0) {
			poseStack.translate(Mth.sin(susanoo.hurtTime * 1.4F) * (susanoo.hurtTime / 10.0F) * 0.08F, 0.0D, 0.0D);
		}
		// Eleva MEIA altura, assim os pés ficam sobre o chão.
		poseStack.translate(0.0F, height * 0.5F, 0.0F);

		// POSE DE ATAQUE: inclina, gira e abaixa o corpo conforme a forma.
		// Puramente visual.
		float swing = susanoo.getAttackProgress(partialTicks);
		if (swing > 0.0F) {
			float sweep = Mth.sin(swing * Mth.PI);
			// The telegraph peaks at swing 0.3125 and returns to 0 at 0.625, so it leads the
			// sweep, which peaks at 0.5.
			float telegraph = Mth.sin(Math.min(1.0F, swing * 1.6F) * Mth.PI);
			poseStack.mulPose(Axis.XP.rotationDegrees(telegraph * (12.0F + 3.0F * form)));
			poseStack.mulPose(Axis.YP.rotationDegrees(sweep * (form >= 3 ? 18.0F : 8.0F)));
			poseStack.mulPose(Axis.ZP.rotationDegrees(sweep * (3.0F + form)));
			poseStack.translate(0.0F, -sweep * height * 0.02F, 0.0F);
		}

		// Balanço lateral lento, sempre ativo.
		poseStack.mulPose(Axis.ZP.rotationDegrees(Mth.sin(time * 0.045F) * 1.4F));
		// Flutuação vertical no ar.
		if (flyingMesh) {
			poseStack.translate(0.0F, Mth.sin(time * 0.08F) * height * 0.02F, 0.0F);
		}
		// Respiração: a escala pulsa levemente em torno da altura.
		float breathe = height * (1.0F + Mth.sin(time * 0.08F) * 0.015F);
		poseStack.scale(breathe, breathe, breathe);

		int frame;
		String suffix;
		if (flyingMesh) {
			suffix = "fly";
			// Form 5 cycles flight frames more slowly: 0.28 frames per tick against 0.36.
			float flySpeed = form == 5 ? 0.28F : 0.36F;
			frame = Math.floorMod(Mth.floor(time * flySpeed), FRAMES);
		} else {
			suffix = "anim";
			frame = Mth.floor(limb * 1.6F) % FRAMES;
			if (frame < 0) {
				frame += FRAMES;
			}
			if (limbSpeed < 0.05F) {
				frame = 0; // pose de repouso
			}
		}

		// Malhas nomeadas `susanoo_form<N>_<anim|fly>_f<i>`.
		float framePosition;
		if (flyingMesh) {
			float flySpeed = form == 5 ? 0.28F : 0.36F;
			framePosition = time * flySpeed;
		} else {
			// At rest the position is 0, giving anim frame 0. Walking with limb = 2.5 gives 4.0.
			framePosition = limbSpeed < 0.05F ? 0.0F : limb * 1.6F;
		}
		String base = "susanoo_form" + form + "_" + suffix + "_f";
		BijuuMeshRenderer.drawInterpolatedFrame(base, framePosition, FRAMES, poseStack, buffer, packedLight);
		poseStack.popPose();
		// This runs after popPose, so the base rendering never sees the body transforms.
		super.render(susanoo, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation getTextureLocation(SusanooAvatarEntity entity) {
		return TextureAtlas.LOCATION_BLOCKS;
	}
}
