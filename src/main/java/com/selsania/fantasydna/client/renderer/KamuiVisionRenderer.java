package com.selsania.fantasydna.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws a player phased into Kamui as a faint violet ghost of their own skin, for a viewer whose
 * eye can see into Kamui. The vanilla draw is cancelled by the caller, so this is the only draw.
 */
public final class KamuiVisionRenderer {
    private KamuiVisionRenderer() {}

    public static void render(AbstractClientPlayer player, PlayerModel<AbstractClientPlayer> model,
                              PoseStack pose, MultiBufferSource buffer, int light, float partialTick) {
        ResourceLocation skin = player.getSkin().texture();
        float bodyYaw = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot);
        float headYaw = Mth.rotLerp(partialTick, player.yHeadRotO, player.yHeadRot);
        float netHeadYaw = Mth.wrapDegrees(headYaw - bodyYaw);
        float headPitch = Mth.lerp(partialTick, player.xRotO, player.getXRot());
        float ageInTicks = player.tickCount + partialTick;

        pose.pushPose();
        // The usual living-entity setup: face bodyYaw, flip into model space, scale to 15/16 and
        // lift so the feet rest at the origin.
        pose.mulPose(Axis.YP.rotationDegrees(180.0f - bodyYaw));
        pose.scale(-1.0f, -1.0f, 1.0f);
        pose.scale(0.9375f, 0.9375f, 0.9375f);
        pose.translate(0.0f, -1.501f, 0.0f);

        // The renderer's own model: part visibility set by the render event is kept.
        model.young = false;
        model.crouching = player.isCrouching();
        model.riding = false;
        model.attackTime = player.attackAnim;
        model.setupAnim(player, player.walkAnimation.position(partialTick),
                player.walkAnimation.speed(partialTick), ageInTicks, netHeadYaw, headPitch);
        // Alpha shimmers between about 0.35 and 0.55 so the phased body reads as not quite there.
        int alpha = (int) (115.0f + 25.0f * Mth.sin(ageInTicks * 0.15f));
        int color = alpha << 24 | 0xB8A0FF;
        model.renderToBuffer(pose, buffer.getBuffer(RenderType.entityTranslucent(skin)),
                light, OverlayTexture.NO_OVERLAY, color);
        pose.popPose();
    }
}
