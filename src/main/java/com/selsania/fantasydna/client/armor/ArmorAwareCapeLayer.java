package com.selsania.fantasydna.client.armor;

import com.selsania.fantasydna.item.ArmorSetBonuses;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;

/**
 * The player's cape, aware of armour: no cape while the worn set hides it
 * ({@link ArmorSetBonuses#hidesCape}), and pushed out behind a chest piece so it does not sink
 * into it, further for the bulky GeckoLib chest pieces.
 */
public final class ArmorAwareCapeLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /** One pixel, the swell of a vanilla chestplate. */
    private static final float ARMOR_OFFSET = 1.0F / 16.0F;
    /** The GeckoLib chest pieces stand out about twice as far. */
    private static final float BULKY_OFFSET = 2.0F / 16.0F;

    /** The vanilla cape layer still does the drawing and the sway. */
    private final RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> delegate;

    public ArmorAwareCapeLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                               RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> delegate) {
        super(parent);
        this.delegate = delegate;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        if (ArmorSetBonuses.hidesCape(player)) {
            return;
        }
        Item chest = player.getItemBySlot(EquipmentSlot.CHEST).getItem();
        // Model space: +Z is behind the body.
        float offset = chest instanceof GeoItem ? BULKY_OFFSET : chest instanceof ArmorItem ? ARMOR_OFFSET : 0.0F;
        poseStack.pushPose();
        poseStack.translate(0.0F, 0.0F, offset);
        delegate.render(poseStack, buffer, light, player, limbSwing, limbSwingAmount, partialTick,
                ageInTicks, netHeadYaw, headPitch);
        poseStack.popPose();
    }

    /**
     * Swaps the renderer's cape layer for this one at the same index, scanning every List field
     * up the class chain as {@link ChakraArmorVisibility#install} does. The wrapper is not a
     * CapeLayer, so a second install leaves it alone.
     */
    public static void install(PlayerRenderer renderer) {
        for (Class<?> type = renderer.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!List.class.isAssignableFrom(field.getType())) continue;
                try {
                    field.setAccessible(true);
                    if (!(field.get(renderer) instanceof List<?> raw)) continue;
                    for (int i = 0; i < raw.size(); i++) {
                        if (raw.get(i) instanceof CapeLayer cape) {
                            @SuppressWarnings("unchecked")
                            List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> layers =
                                    (List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>>) raw;
                            layers.set(i, new ArmorAwareCapeLayer(renderer, cape));
                        }
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                    // The vanilla cape stays if reflection fails.
                }
            }
        }
    }
}
