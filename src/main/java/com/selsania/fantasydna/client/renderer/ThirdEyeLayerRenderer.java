package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.client.ClientEyeSettings;
import com.selsania.fantasydna.client.EyeTextures;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renderiza o 3º olho na testa. Sem estágio de 3º olho não renderiza
 * nada. Senão um patch PEQUENO centrado na testa: a íris atrás e a
 * pílula (frame) à frente, ambas abrindo com a animação da pálpebra.
 */
public class ThirdEyeLayerRenderer
		extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
	// Âncora: testa do player, no espaço da cabeça.
	private static final float FOREHEAD_Y = -0.3155F;
	/**
	 * These anchor values are in head-model space, applied after the head's own transform.
	 */
	private static final float FACE_Z = -0.2512F;
	/** Meia-largura do frame (molde). */
	private static final float FRAME_HW = 0.230F;
	/** Meia-altura do frame (molde). */
	private static final float FRAME_HH = 0.115F;
	/** Meia-dimensão da íris. */
	private static final float IRIS_HALF = 0.097F;
	/** Íris ATRÁS do molde. */
	private static final float IRIS_Z = 0f;
	/** Lift mínimo pro molde ficar em frente à íris. */
	private static final float FRAME_Z = 0.0018f;

	/** Breakpoints da animação de abertura: fechado → máxima. */
	private static final float[] LID_STEPS = {0.00f, 0.25f, 0.50f, 0.80f, 1.00f};
	/** Estado animado da pálpebra por player. */
	private static final Map<UUID, Float> LID = new ConcurrentHashMap<>();

	public ThirdEyeLayerRenderer(
			RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
		super(parent);
	}

	@Override
	public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
			AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
			float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
		if (player.isInvisible() || ClientEyeSettings.hideEyes) return;
		PlayerDna dna = ClientDnaData.get(player.getId());
		if (dna == null) return;

		// Sem estágio de 3º olho → nada.
		SharinganStage stage = dna.getThirdEye();
		if (stage == SharinganStage.NONE) return;

		// Anima até o alvo (aberto com o Eye Power ativo) num passo fixo por frame.
		float target = dna.isEyePowerActive() ? 1f : 0f;
		// A player with no entry starts at 0, fully shut.
		float lid = LID.getOrDefault(player.getUUID(), 0f);
		// The lid moves at most 0.08 toward the target per rendered frame, not per tick. A full
		// open takes 13 frames, since 1 / 0.08 = 12.5.
		lid += Math.signum(target - lid) * Math.min(0.080f, Math.abs(target - lid));
		LID.put(player.getUUID(), lid);

		// Quantiza a abertura nos breakpoints.
		int step = Math.round(lid * (LID_STEPS.length - 1));
		float open = LID_STEPS[step];
		// Step 0 both hides the iris and selects the closed frame texture.
		boolean shut = step == 0;

		ResourceLocation frameTex = frameTexture(stage, shut);

		// Íris do dojutsu conforme estágio, cor e tipos de olho.
		ResourceLocation eye = EyeTextures.dojutsu(stage,
				dna.isThirdEyeRed(), dna.getMangekyoType(), dna.getDefaultEyeType());

		poseStack.pushPose();
		// Segue a cabeça do modelo.
		this.getParentModel().head.translateAndRotate(poseStack);
		// Each unit of frame offset moves the patch 0.006 vertically.
		poseStack.translate(0, FOREHEAD_Y + dna.getEyeFrameOffset() * 0.006f, FACE_Z);
		poseStack.mulPose(Axis.YP.rotationDegrees(180));
		if (!shut) {
			// Meia-largura da íris escala com `open`.
			float irisHW = IRIS_HALF * open;
			VertexConsumer irisCons = buffer.getBuffer(RenderType.entityTranslucent(eye));
			// The iris samples only u 0..0.5, the left half of its texture. The frame uses the
			// full 0..1.
			quad(poseStack, irisCons, -irisHW, irisHW, -IRIS_HALF, IRIS_HALF, 0f, 0.5f, IRIS_Z, packedLight);
		}

		// Molde: abre junto com a íris; fechado usa a largura cheia.
		float frameHW = shut ? FRAME_HW : FRAME_HW * open;
		VertexConsumer frameCons = buffer.getBuffer(RenderType.entityTranslucent(frameTex));
		quad(poseStack, frameCons, -frameHW, frameHW, -FRAME_HH, FRAME_HH, 0f, 1.0f, FRAME_Z, packedLight);

		poseStack.popPose();
	}

	/** Delega a {@link ThirdEyeArt}. */
	private static ResourceLocation frameTexture(SharinganStage stage, boolean shut) {
		return ThirdEyeArt.frameTexture(stage, shut);
	}

	private static void quad(PoseStack poseStack, VertexConsumer buffer,
			float x0, float x1, float y0, float y1, float u0, float u1, float z, int packedLight) {
		// Corners are emitted in order (x0,y0), (x1,y0), (x1,y1), (x0,y1), all with normal (0, 0,
		// −1).
		Matrix4f pose = poseStack.last().pose();
		Matrix3f normal = poseStack.last().normal();
		// v cobre a textura inteira (0..1); u vai de u0 a u1.
		VertexCompat.put(buffer, pose, normal, x0, y0, z, 255, 255, 255, 255, u0, 0f, OverlayTexture.NO_OVERLAY, packedLight, 0, 0, -1);
		VertexCompat.put(buffer, pose, normal, x1, y0, z, 255, 255, 255, 255, u1, 0f, OverlayTexture.NO_OVERLAY, packedLight, 0, 0, -1);
		VertexCompat.put(buffer, pose, normal, x1, y1, z, 255, 255, 255, 255, u1, 1f, OverlayTexture.NO_OVERLAY, packedLight, 0, 0, -1);
		VertexCompat.put(buffer, pose, normal, x0, y1, z, 255, 255, 255, 255, u0, 1f, OverlayTexture.NO_OVERLAY, packedLight, 0, 0, -1);
	}
}
