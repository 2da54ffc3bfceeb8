/*
 * Renders a boss mob with the vanilla player model plus a held-item layer, scaled per variant and
 * textured from the entity's skin name. Each render is bracketed by
 * SpinningHammerRenderer.setHolder and clearHolder for this entity. The scale lives inside a
 * push/pop pair, so it never leaks into other entities.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.entity.AnimeBossEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Anime-style boss: player-model humanoid with a per-variant scale.
 */
public class AnimeBossRenderer extends MobRenderer<AnimeBossEntity, PlayerModel<AnimeBossEntity>> {

    public AnimeBossRenderer(EntityRendererProvider.Context context) {
        // The false argument picks the non-slim player model; 0.64 is the shadow radius.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.64F);
        addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override
    public void render(
            AnimeBossEntity entity,
            float entityYaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight) {
        // setHolder runs before and clearHolder after the whole render, including the item layer.
        // Keep the two calls paired around super.render, with nothing that can return early
        // between them.
        com.selsania.fantasydna.client.renderer.SpinningHammerRenderer.setHolder(entity);
        poseStack.pushPose();
        float scale =
                switch (entity.getVariant()) {
                    // MADARA, THOR and KRATOS draw 12% larger, ISSHIKI 18% larger, and any variant
                    // not listed keeps scale 1.
                    case MADARA, THOR, KRATOS -> 1.12F;
                    case ISSHIKI -> 1.18F;
                    case PAIN, KISAME -> 1.06F;
                    case MINATO, TOBIRAMA -> 1.02F;
                    default -> 1.0F;
                };
        // Uniform scaling keeps proportions; because it is pushed, the popPose below restores the
        // stack for later entities.
        poseStack.scale(scale, scale, scale);
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.popPose();
        com.selsania.fantasydna.client.renderer.SpinningHammerRenderer.clearHolder(entity);
    }

    @Override
    public ResourceLocation getTextureLocation(AnimeBossEntity entity) {
        return Ids.mod("textures/entity/boss/" + entity.skinName() + ".png");
    }
}
