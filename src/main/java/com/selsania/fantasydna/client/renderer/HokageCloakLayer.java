/*
 * Draws the cloak's baked inventory model onto a player when the chest slot holds HOKAGE_CLOAK,
 * writing each quad's vertices straight into a buffer with fixed white colour, the caller's light
 * and the quad's face normal. The pose first follows a body part of the parent model, is then
 * offset and scaled, and is restored at the end.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.platform.PlatformServices;
import com.selsania.fantasydna.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class HokageCloakLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
	/**
	 * One random source is kept per layer and reused for every quad lookup.
	 */
	private final RandomSource random = RandomSource.m_216327_();

	public HokageCloakLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
		super(parent);
	}

	@Override
	public void m_6494_(PoseStack pose, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
		// Both early returns come before the first pose call, so nothing needs undoing.
		if (player.m_20145_()) {
			return;
		}
		if (player.m_6844_(EquipmentSlot.CHEST).m_41720_() != ModItems.HOKAGE_CLOAK.get()) {
			return;
		}

		pose.m_85836_();
		// Attaching to f_102810_ makes the cloak follow that part's movement; the later offsets
		// are relative to it.
		this.m_117386_().f_102810_.m_104299_(pose);
		pose.m_85837_(0.0D, 0.3D, 0.06D);
		// The negative Y factor flips the vertical axis, so the -0.85 translate that follows is
		// applied in the flipped, halved space.
		pose.m_85841_(0.5F, -0.5F, 0.5F);
		pose.m_85837_(0.0D, -0.85D, 0.0D);

		ModelResourceLocation location = PlatformServices.render().inventoryModel("fantasydna", "hokage_cloak");
		BakedModel model = Minecraft.m_91087_().m_91304_().m_119422_(location);
		VertexConsumer consumer = buffer.m_6299_(Sheets.m_110790_());
		Matrix4f matrix = pose.m_85850_().m_252922_();
		Matrix3f normal = pose.m_85850_().m_252943_();
		for (BakedQuad quad : model.m_213637_(null, null, random)) {
			int[] data = quad.m_111303_();
			Vec3i dir = quad.m_111306_().m_122436_();
			// Each vertex takes 8 ints, with position at 0 to 2 and texture coordinates at 4 and
			// 5; a 32-int quad gives 4 vertices at offsets 0, 8, 16 and 24.
			int count = data.length / 8;
			for (int i = 0; i < count; i++) {
				int o = i * 8;
				consumer.m_252986_(matrix, Float.intBitsToFloat(data[o]), Float.intBitsToFloat(data[o + 1]),
						Float.intBitsToFloat(data[o + 2])).m_6122_(255, 255, 255, 255)
						.m_7421_(Float.intBitsToFloat(data[o + 4]), Float.intBitsToFloat(data[o + 5]))
						.m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight)
						.m_252939_(normal, dir.m_123341_(), dir.m_123342_(), dir.m_123343_()).m_5752_();
			}
		}
		pose.m_85849_();
	}

}
