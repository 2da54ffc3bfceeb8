/*
 * Hides the player's regular armor while chakra mode is active. It does this by wrapping each
 * HumanoidArmorLayer of a PlayerRenderer in a layer that forwards or skips the draw call. install
 * finds the layer lists by reflection and swaps entries in place. It only sees layers already in
 * those lists, so it must run after the renderer's layers are added. A second call wraps nothing
 * again, because the wrapper is not a HumanoidArmorLayer.
 */
package com.selsania.fantasydna.client.armor;

import com.selsania.fantasydna.client.renderer.ChakraModeLayer;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.LivingEntity;

/** Esconde o armor comum durante o modo chakra sem substituir o PlayerRenderer. */
public final class ChakraArmorVisibility<T extends LivingEntity> extends RenderLayer<T, PlayerModel<T>> {
    /**
     * The original armor layer, which does all the actual drawing.
     */
    private final RenderLayer<T, PlayerModel<T>> delegate;
    public ChakraArmorVisibility(RenderLayerParent<T, PlayerModel<T>> parent,
                                 RenderLayer<T, PlayerModel<T>> delegate) {
        super(parent);
        this.delegate = delegate;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int light, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        // While ChakraModeLayer.active reports true, nothing is drawn; otherwise every argument is
        // passed on unchanged.
        if (!ChakraModeLayer.active(entity)) {
            delegate.render(poseStack, buffer, light, entity, limbSwing, limbSwingAmount,
                    partialTick, ageInTicks, netHeadYaw, headPitch);
        }
    }

    public static void install(PlayerRenderer renderer) {
        // Walks from the concrete renderer class up through every superclass, so lists declared in
        // a parent class are found too.
        for (Class<?> type = renderer.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Only fields whose declared type is a List are read; a null value fails the
                // instanceof check below and is skipped.
                if (!List.class.isAssignableFrom(field.getType())) continue;
                try {
                    field.setAccessible(true);
                    if (!(field.get(renderer) instanceof List<?> raw)) continue;
                    for (int i = 0; i < raw.size(); i++) {
                        if (raw.get(i) instanceof HumanoidArmorLayer<?, ?, ?> layer) {
                            @SuppressWarnings("unchecked")
                            List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> layers =
                                    (List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>>) raw;
                            // Replacing by index keeps the layer order. The raw cast bridges the
                            // wildcard layer type. A failure on any field leaves that field's
                            // layers as they were, and the loop moves on.
                            layers.set(i, new ChakraArmorVisibility<>(renderer, (RenderLayer) layer));
                        }
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                    // Mantem a camada original se a reflexao falhar.
                }
            }
        }
    }
}
