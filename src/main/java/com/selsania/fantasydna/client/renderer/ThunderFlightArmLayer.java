/*
 * Redraws the player's main-hand arm and sleeve fixed in a raised pose while Thunder Flight is
 * active. The layer draws only when the client holds synced DNA for the player with Mjolnir flight
 * on and the main hand holds one of three hammer or axe items. It uses the same gate as
 * ThunderFlightPoseLayer, so the raised arm and the flight weapon grip show up together.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.registry.ModItems;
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
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

/** Keeps the player's main arm raised under the held weapon during active Thunder Flight. */
public final class ThunderFlightArmLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public ThunderFlightArmLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) { super(parent); }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        PlayerDna dna = ClientDnaData.get(player.getId());
        // Having no synced DNA for this entity id counts the same as flight being off, so nothing
        // is drawn.
        if (dna == null || !dna.isMjolnirFlightActive()) return;
        ItemStack held = player.getMainHandItem();
        if (!held.is(ModItems.MJOLNIR.get()) && !held.is(ModItems.MJOLNIR_GOW.get()) && !held.is(ModItems.STORMBREAKER.get())) return;
        PlayerModel<AbstractClientPlayer> model = getParentModel();
        boolean rightHand = player.getMainArm() == HumanoidArm.RIGHT;
        // The main arm decides which side is raised, so a left-handed player gets the left arm and
        // the mirrored values below.
        ModelPart arm = rightHand ? model.rightArm : model.leftArm;
        ModelPart sleeve = rightHand ? model.rightSleeve : model.leftSleeve;
        // Forced visible so the arm is drawn even when it is hidden on the model.
        arm.visible = true;
        sleeve.visible = true;
        // −2.72 rad is about −156°, which swings the arm up to nearly overhead. These rotations
        // are written into the parent model's shared parts, not into a copy.
        arm.xRot = -2.72f;
        arm.yRot = 0f;
        arm.zRot = rightHand ? 0.1f : -0.1f;
        // The sleeve takes the arm's final rotation, so the two stay aligned.
        sleeve.copyFrom(arm);
        VertexConsumer skin = buffer.getBuffer(RenderType.entityTranslucent(player.getSkin().texture()));
        // A colour of −1 has every ARGB bit set, which means opaque white with no tint.
        arm.render(poseStack, skin, packedLight, OverlayTexture.NO_OVERLAY, -1);
        sleeve.render(poseStack, skin, packedLight, OverlayTexture.NO_OVERLAY, -1);
    }
}
