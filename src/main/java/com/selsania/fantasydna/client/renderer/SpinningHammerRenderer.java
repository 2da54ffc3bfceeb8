package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.item.DivineWeaponItem;
import com.selsania.fantasydna.platform.PlatformServices;
import com.selsania.fantasydna.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Empunhadura do mjölnir no 3º pessoa.
 *
 * <p>Renderiza o MODELO de mão, não o de chão: enquanto o jogador usa o
 * item, ele gira no punho (26°/tick). Parado na mão, não gira.
 */
public class SpinningHammerRenderer extends BlockEntityWithoutLevelRenderer {
	/** Graus de giro por tick de uso. */
	private static final float SPEED = 26.0F;
	/** Entidade cuja mão segura o item — o modelo de mão não carrega essa informação. */
	private static Entity holder;
	/** Passe do efeito do voo: desenha a arma sem o giro. */
	private static boolean flightLayerPass;

	/**
	 * The holder is static, so only one entity is tracked at a time. Callers must set it before
	 * the item renders, or the twirl and flight checks read whichever entity was set last.
	 */
	public static void setHolder(Entity entity) {
		holder = entity;
	}

	/**
	 * This clears only when the same entity is still the holder, so it cannot wipe a holder that a
	 * different entity has set since.
	 */
	public static void clearHolder(Entity entity) {
		if (holder == entity) {
			holder = null;
		}
	}

	/** Liga o passe do efeito do voo. */
	public static void beginFlightLayerPass() {
		flightLayerPass = true;
	}

	public static void endFlightLayerPass() {
		flightLayerPass = false;
	}

	private final Minecraft mc = Minecraft.getInstance();

	public SpinningHammerRenderer() {
		super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
	}

	private static ModelResourceLocation inhandFor(ItemStack stack) {
		ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.getItem());
		// An item with no registry key falls back to "mjolnir". For example, the path
		// "mjolnir_gow" resolves to the model "mjolnir_gow_inhand".
		String path = id != null ? id.getPath() : "mjolnir";
		return PlatformServices.render().inventoryModel("fantasydna", path + "_inhand");
	}

	@Override
	public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffer,
			int light, int overlay) {
		BakedModel model = mc.getModelManager().getModel(inhandFor(stack));
		boolean thirdPerson = isThirdPerson(context);
		// In third person during thunder flight, the normal pass draws nothing. Only the flight
		// layer pass draws the weapon then.
		if (thirdPerson && isThunderFlying() && !flightLayerPass) {
			return;
		}
		// O pós-efeito sai do mesmo ponto na mão, mas imóvel: o giro é
		// do item, não da trilha.
		float angle = thirdPerson && !flightLayerPass ? twirlAngle(stack) : 0.0F;
		// An angle of exactly 0 skips the grip transform entirely. This happens when the item is
		// not in use, or when use time plus partial tick is a multiple of 360/26.
		if (angle != 0.0F) {
			applyAtGrip(pose, stack, angle);
		}
		RenderType type = ItemBlockRenderTypes.getRenderType(stack, true);
		VertexConsumer consumer = ItemRenderer.getFoilBufferDirect(buffer, type, true, stack.hasFoil());
		mc.getItemRenderer().renderModelLists(model, stack, light, overlay, pose, consumer);
	}

	/** Eixo do giro = onde a mão segura, no espaço do modelo, por variante. */
	private static final float[] GRIP_MJOLNIR = {0.531F, -0.644F, 0.456F};
	private static final float[] GRIP_GOW = {0.063F, 0.071F, 0.500F};

	/**
	 * Translate to the grip, rotate about Z, then translate back, so the model pivots on the grip
	 * point instead of the model origin. Reordering these steps makes the head orbit away from the
	 * hand.
	 */
	private static void applyAtGrip(PoseStack pose, ItemStack stack, float degrees) {
		float[] grip = stack.is(ModItems.MJOLNIR_GOW.get()) ? GRIP_GOW : GRIP_MJOLNIR;
		pose.translate(grip[0], grip[1], grip[2]);
		pose.mulPose(Axis.ZP.rotationDegrees(degrees));
		pose.translate(-grip[0], -grip[1], -grip[2]);
	}

	private static boolean isThirdPerson(ItemDisplayContext context) {
		return context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
				|| context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
	}

	/** Jogador com o voo do mjölnir ativo. */
	private static boolean isThunderFlying() {
		if (holder instanceof Player player) {
			PlayerDna data = ClientDnaData.get(player.getId());
			return data != null && data.isMjolnirFlightActive();
		}
		return false;
	}

	/** 0 fora do uso — a arma parada não gira. */
	private static float twirlAngle(ItemStack stack) {
		if (holder instanceof LivingEntity living && living.isUsingItem()) {
			// The holder is using some other item, so this stack does not spin.
			if (!living.getUseItem().is(stack.getItem())) {
				return 0.0F;
			}
			if (stack.getItem() instanceof DivineWeaponItem weapon && weapon.spinsInHand()) {
				float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
				// Example: 10 ticks of use plus 0.5 partial gives 10.5 × 26 = 273°. The modulo
				// keeps the angle in [0, 360).
				return ((living.getTicksUsingItem() + partial) * SPEED) % 360.0F;
			}
		}
		return 0.0F;
	}
}
