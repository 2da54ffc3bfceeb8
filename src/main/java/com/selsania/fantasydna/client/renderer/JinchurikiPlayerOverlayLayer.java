/*
 * A player render layer that draws the overlay only when the player's client DNA data shows an
 * active jinchuriki cloak form, Tenseigan mode is off and the player is visible. Each player UUID
 * keeps one animatable in a static map, so animation state lasts across frames and layer
 * instances. Every frame, that state is refreshed from the DNA tail count, limb movement, a
 * level-based wild flag and a cloak key. The shared GeckoLib renderer then draws it with a
 * translucent render type, inside its own pushed pose.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.bijuu.JinchurikiForm;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.client.model.JinchurikiOverlayAnimatable;
import com.mojang.blaze3d.vertex.PoseStack;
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

/** Renders a separate GeckoLib cloak over the player while the cloak form is active. */
public final class JinchurikiPlayerOverlayLayer
		extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
	/**
	 * The map is static and concurrent, so one state per player UUID is shared by every layer
	 * instance. Entries are created lazily on first render.
	 */
	private static final Map<UUID, JinchurikiOverlayAnimatable> STATES =
			new ConcurrentHashMap<>();

	private final JinchurikiOverlayGeoRenderer renderer = new JinchurikiOverlayGeoRenderer();

	public JinchurikiPlayerOverlayLayer(
			RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
		super(parent);
	}

	@Override
	public void render(PoseStack stack, MultiBufferSource bufferSource, int light,
			AbstractClientPlayer player, float limbSwing, float limbAmount, float partialTick, float ageInTicks,
			float yaw, float pitch) {
		PlayerDna dna = ClientDnaData.get(player.getId());
		if (dna == null || !dna.isJinchurikiActive()
				|| dna.getJinchurikiForm() != JinchurikiForm.CLOAK
				|| dna.isTenseiganModeActive() || player.isInvisible()) {
			return;
		}

		JinchurikiOverlayAnimatable state = STATES.computeIfAbsent(player.getUUID(),
				ignored -> new JinchurikiOverlayAnimatable());
		int level = dna.getJinchurikiLevel();
		int beast = dna.getSelectedBijuu();
		int tails = dna.getJinchurikiTailCount();
		// Any limb swing amount above 0.05 counts as moving, which raises the tail drift strength
		// in the renderer.
		boolean moving = limbAmount > 0.05F;
		boolean wild = level <= 2;
		// Levels 2 and below always use the "wild" cloak, whatever beast is selected. Higher
		// levels pick the beast's cloak.
		String cloak = level <= 2 ? "wild" : cloakKey(beast);
		state.setCloakKey(cloak);
		// Age already includes the partial tick, so the animation clock advances smoothly between
		// game ticks.
		state.update(tails, moving, wild, ageInTicks);
		renderer.setPlayerModel(getParentModel());

		// This must come after setCloakKey, because the texture is resolved from the state that
		// was just updated.
		RenderType renderType = RenderType.entityTranslucent(renderer.getTextureLocation(state));
		// The push and pop keep these flips off the player's pose stack, so later layers are
		// unaffected.
		stack.pushPose();
		// Move to the model origin and flip into the orientation the GeckoLib model expects.
		stack.translate(0.0D, 1.5D, 0.0D);
		stack.scale(1.0F, -1.0F, -1.0F);
		stack.mulPose(Axis.YP.rotationDegrees(180.0F));
		renderer.render(stack, state, bufferSource, renderType, bufferSource.getBuffer(renderType), light,
				partialTick);
		stack.popPose();
	}

	private static String cloakKey(int beast) {
		// The beast number is clamped to 1..10 first. So 0 or a negative number gives "one_tail",
		// and 12 gives "ten_tail".
		return switch (Math.max(1, Math.min(10, beast))) {
			case 1 -> "one_tail";
			case 2 -> "two_tail";
			case 3 -> "three_tail";
			case 4 -> "four_tail";
			case 5 -> "five_tail";
			case 6 -> "six_tail";
			case 7 -> "seven_tail";
			case 8 -> "eight_tail";
			case 9 -> "nine_tail";
			default -> "ten_tail";
		};
	}
}
