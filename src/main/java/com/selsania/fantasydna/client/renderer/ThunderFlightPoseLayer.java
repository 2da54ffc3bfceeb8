/*
 * Draws the held hammer or axe in a flight grip at the player's main hand while Thunder Flight is
 * active. It uses the same DNA and held-item gate as ThunderFlightArmLayer. The pose is moved to
 * the hand, given a per-item offset and rotation, and then the item is drawn through the in-hand
 * item renderer. SpinningHammerRenderer's flight-pass marker is opened just before that draw and
 * closed in a finally block, together with the pose pop. Because of this, the marker and the pose
 * stack are both restored even if the item draw throws.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Draws the held weapon in the player's third-person grip during Thunder Flight. */
public final class ThunderFlightPoseLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public ThunderFlightPoseLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        PlayerDna dna = ClientDnaData.get(player.getId());
        if (dna == null || !dna.isMjolnirFlightActive()) return;
        ItemStack held = player.getMainHandItem();
        if (!held.is(ModItems.MJOLNIR.get()) && !held.is(ModItems.MJOLNIR_GOW.get())
                && !held.is(ModItems.STORMBREAKER.get())) return;

        PlayerModel<AbstractClientPlayer> model = getParentModel();
        boolean rightHand = player.getMainArm() == HumanoidArm.RIGHT;
        poseStack.pushPose();
        // Moving to the hand comes before the weapon transform, so the offsets below are measured
        // in the hand's local frame.
        model.translateToHand(rightHand ? HumanoidArm.RIGHT : HumanoidArm.LEFT, poseStack);
        applyFlightWeaponTransform(poseStack, held, rightHand);
        // Marks this item draw as the flight layer pass for the hammer renderer.
        SpinningHammerRenderer.beginFlightLayerPass();
        try {
            // The final argument is true for a left main hand, which tells the renderer to draw
            // the item mirrored.
            Minecraft.getInstance().getEntityRenderDispatcher().getItemInHandRenderer().renderItem(player, held,
                rightHand ? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND : ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
                !rightHand, poseStack, buffer, packedLight);
        } finally {
            SpinningHammerRenderer.endFlightLayerPass();
            poseStack.popPose();
        }
    }

    /**
     * Picks one of three grip transforms based on the item. The side value mirrors the X offsets,
     * and the Z tilts flip sign for the left hand. For example, a left-handed Stormbreaker gets no
     * Y turn, a +15° Z tilt, and a move of (−0.05, 0.42, −0.05).
     */
    private void applyFlightWeaponTransform(PoseStack poseStack, ItemStack held, boolean rightHand) {
        float side = rightHand ? 1f : -1f;
        if (held.is(ModItems.STORMBREAKER.get())) {
            poseStack.mulPose(Axis.YP.rotationDegrees(rightHand ? 180f : 0f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(rightHand ? -15f : 15f));
            poseStack.translate(side * 0.05f, 0.42f, -0.05f);
        } else if (held.is(ModItems.MJOLNIR_GOW.get())) {
            poseStack.mulPose(Axis.YP.rotationDegrees(rightHand ? 180f : 0f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(rightHand ? -10f : 10f));
            poseStack.translate(side * 0.04f, 0.38f, -0.04f);
        } else {
            poseStack.mulPose(Axis.YP.rotationDegrees(rightHand ? 180f : 0f));
            poseStack.translate(side * 0.035f, 0.48f, -0.02f);
        }
    }
}
