/*
 * Re-poses and redraws the player's arms when the player holds a jutsu effect or the DNA data
 * marks the Shinra animation as active. It overwrites arm rotations on the parent's shared model
 * after the parent has posed it, copies them onto the sleeves and draws both arms and sleeves
 * again with the player's skin. While a held jutsu is in its first six strike ticks, its visual is
 * also drawn in the casting hand's local space, scaled by the jutsu's power.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.dna.JutsuBalance;
import com.selsania.fantasydna.entity.RasenganEffectEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

/**
 * Poses and redraws the player's arms while a jutsu is held or the Shinra
 * animation is active: both arms raised by default, and while a jutsu is held
 * the casting arm thrusts forward with the jutsu visual at the palm.
 */
public final class ShinraPoseLayer extends
        RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public ShinraPoseLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        var dna = ClientDnaData.get(player.getId());
        RasenganEffectEntity held = RasenganEffectEntity.held(player);
        boolean animPose = dna != null && dna.isShinraAnimationActive();
        // With neither a held jutsu nor the animation flag, the model is left untouched and
        // nothing extra is drawn.
        if (held == null && !animPose) return;

        PlayerModel<AbstractClientPlayer> model = getParentModel();
        // Arms and sleeves are forced visible whatever the parent set, since all four are drawn
        // again below.
        model.rightArm.visible = true;
        model.leftArm.visible = true;
        model.rightSleeve.visible = model.rightArm.visible;
        model.leftSleeve.visible = model.leftArm.visible;

        // Base shinra stance: both arms raised
        model.rightArm.xRot = -PI;
        // A pitch of -PI points the arms straight up, and the ±0.13 roll splays them slightly
        // outward.
        model.leftArm.xRot = -PI;
        model.rightArm.yRot = 0.0f;
        model.leftArm.yRot = 0.0f;
        model.rightArm.zRot = 0.13f;
        model.leftArm.zRot = -0.13f;

        if (held != null) {
            boolean rightArmHand = player.getMainArm()
                    == net.minecraft.world.entity.HumanoidArm.RIGHT;
            ModelPart hand = rightArmHand ? model.rightArm : model.leftArm;
            ModelPart walking = rightArmHand ? model.leftArm : model.rightArm;

            // Thrust progress over the first six strike ticks
            float ext = Math.min(1.0f, held.strikeTicks() / 6.0f);
            // The casting hand's pitch follows ext = min(1, strikeTicks/6); at strikeTicks 3, ext
            // is 0.5, giving -3.0+0.85 = -2.15 for kind 3 and -0.35-0.65 = -1.0 otherwise,
            // settling at -1.3 or -1.65 from tick 6 on.
            hand.xRot = held.kind() == 3
                    ? -3.0f + ext * 1.7f
                    : -0.35f - ext * 1.3f;
            hand.zRot = rightArmHand ? -0.12f : 0.12f;
            hand.yRot = 0.0f;

            // The off-hand swings with walking like in a normal body.
            walking.xRot = Mth.cos(limbSwing * 0.6662F + (rightArmHand ? 0.0F : Mth.PI))
                    * limbSwingAmount;
            // The PI phase offset for the left arm matches the usual alternating walk swing.
            walking.yRot = 0.0f;
            walking.zRot = rightArmHand ? -0.06f : 0.06f;

            // The Raijin combo applies after the thrust and swing math and replaces both pitches
            // with fixed values.
            if (held.isRaijinCombo()) {
                hand.xRot = -0.95f;
                walking.xRot = -2.5f;
            }
        }

        // Sleeves must copy the arms only after every rotation above, or they would lag the arm
        // pose.
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm);

        // A color of -1 is opaque white, so the skin is drawn untinted over the arms the body
        // already drew.
        VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucent(
                player.getSkin().texture()));
        model.rightArm.render(poseStack, vc, packedLight, OverlayTexture.NO_OVERLAY, -1);
        model.leftArm.render(poseStack, vc, packedLight, OverlayTexture.NO_OVERLAY, -1);
        model.rightSleeve.render(poseStack, vc, packedLight, OverlayTexture.NO_OVERLAY, -1);
        model.leftSleeve.render(poseStack, vc, packedLight, OverlayTexture.NO_OVERLAY, -1);

        // Technique visual, just ahead of the palm
        if (held != null && held.strikeTicks() < 6) {
            // The visual shows only before the thrust completes; the casting hand is picked again
            // the same way as above.
            poseStack.pushPose();
            boolean rightArmHand = player.getMainArm() == net.minecraft.world.entity.HumanoidArm.RIGHT;
            ModelPart hand = rightArmHand ? model.rightArm : model.leftArm;
            // Moving into the arm's local space makes the visual follow the arm's rotation; it is
            // then offset one pixel sideways and 0.62 (kind 2) or 0.73 along the arm's Y axis.
            hand.translateAndRotate(poseStack);
            poseStack.translate((rightArmHand ? -1 : 1) / 16.0,
                    held.kind() == 2 ? 0.62 : 0.73, 0.0);
            // Power-scaled size
            float s = JutsuBalance.size(held.power());
            // Uniform scale from JutsuBalance.size applied to the held jutsu's power.
            poseStack.scale(s, s, s);
            // The effect's own tick count plus partialTick keeps the visual's animation smooth
            // between ticks.
            HeldJutsuVisuals.render(held.kind(),
                    held.tickCount + partialTick, poseStack, buffer, held.variant());
            poseStack.popPose();
        }
    }

    /**
     * A float copy of PI avoids a cast at every use above.
     */
    private static final float PI = (float) Math.PI;
}
