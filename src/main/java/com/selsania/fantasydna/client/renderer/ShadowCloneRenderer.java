/*
 * Draws a Shadow Clone as a wide-arm player model wearing its owner's skin, with eye, armor,
 * held-item, Jinchuriki and chakra mode layers on top. Each frame, render first checks whether the
 * clone is in Limbo and whether the local viewer can see it there, using viewerSeesLimbo, which
 * reads the viewer's DNA data. If the clone is drawn, the arm poses come from the held items and
 * the work passes to MobRenderer. isBodyVisible drops only the skin body in Limbo, and
 * getTextureLocation picks the owner's skin, or a default skin keyed to the clone's own UUID.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.client.armor.ChakraArmorVisibility;
import com.selsania.fantasydna.entity.ShadowCloneEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders a Shadow Clone on a player model with eye, armor, held-item,
 * Jinchuriki and chakra mode layers. While the clone is in Limbo it is only
 * drawn for viewers in Sennin Mode or with one of the {@link #LIMBO_SIGHT} eyes.
 * Skin uses the owner's player skin.
 */
public class ShadowCloneRenderer extends MobRenderer<ShadowCloneEntity, PlayerModel<ShadowCloneEntity>> {

    /**
     * Layers draw in the order they are added: eyes, armor, held items, Jinchuriki overlay, then
     * chakra mode. The 0.5f is the shadow radius.
     */
    public ShadowCloneRenderer(EntityRendererProvider.Context ctx) {
        // Use the wide-arm player model (slim = false).
        super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
        this.addLayer(new CloneEyeLayerRenderer(this));
        // The vanilla armor layer is not added directly; it is passed into ChakraArmorVisibility
        // along with this renderer.
        this.addLayer(new ChakraArmorVisibility<>(this, new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                ctx.getModelManager())));
        this.addLayer(new ItemInHandLayer<>(this, ctx.getItemInHandRenderer()));
        this.addLayer(new CloneJinchurikiOverlayLayer(this));
        this.addLayer(new ChakraModeLayer<>(this, false));
    }

    /**
     * A viewer with any one of these stages in any of the three eye slots sees clones in Limbo; an
     * EnumSet keeps the contains checks cheap.
     */
    private static final java.util.Set<com.selsania.fantasydna.capability.SharinganStage> LIMBO_SIGHT =
            java.util.EnumSet.of(
                    com.selsania.fantasydna.capability.SharinganStage.RINNEGAN,
                    com.selsania.fantasydna.capability.SharinganStage.SIX_TOMOE_RINNEGAN,
                    com.selsania.fantasydna.capability.SharinganStage.RINNE_SHARINGAN,
                    com.selsania.fantasydna.capability.SharinganStage.KETSURGIYAN_RINNE,
                    com.selsania.fantasydna.capability.SharinganStage.BYAKUGAN,
                    com.selsania.fantasydna.capability.SharinganStage.JOGAN,
                    com.selsania.fantasydna.capability.SharinganStage.TENSEIGAN,
                    com.selsania.fantasydna.capability.SharinganStage.MANGEKYO,
                    com.selsania.fantasydna.capability.SharinganStage.EMS);

    /**
     * Checks the local client player, not the clone's owner; with no player or no DNA data on the
     * client, Limbo clones stay hidden.
     */
    private static boolean viewerSeesLimbo() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player == null) return false;
        PlayerDna d = ClientDnaData.get(mc.player.getId());
        if (d == null) return false;
        if (d.isSenninModeActive()) return true;
        return LIMBO_SIGHT.contains(d.getLeftEye())
            || LIMBO_SIGHT.contains(d.getRightEye())
            || LIMBO_SIGHT.contains(d.getThirdEye());
    }

    @Override
    public void render(ShadowCloneEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Returning here skips super.render, so no part of the clone is drawn, layers included.
        if (entity.isLimbo() && !viewerSeesLimbo()) return; // hidden in Limbo
        // Pose each arm according to whether its hand holds an item, respecting the main arm.
        boolean leftMain = entity.getMainArm() == net.minecraft.world.entity.HumanoidArm.LEFT;
        // Only EMPTY or ITEM is chosen, so held items never produce bow, crossbow or other special
        // arm poses.
        net.minecraft.client.model.HumanoidModel.ArmPose main = entity.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND).isEmpty()
                ? net.minecraft.client.model.HumanoidModel.ArmPose.EMPTY : net.minecraft.client.model.HumanoidModel.ArmPose.ITEM;
        net.minecraft.client.model.HumanoidModel.ArmPose off = entity.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.OFFHAND).isEmpty()
                ? net.minecraft.client.model.HumanoidModel.ArmPose.EMPTY : net.minecraft.client.model.HumanoidModel.ArmPose.ITEM;
        // Main and off hand are mapped onto model sides, e.g. a left-handed clone holding a sword
        // with an empty off hand gets leftArmPose ITEM and rightArmPose EMPTY; both are reset
        // every frame because the one model is shared by every clone.
        this.model.rightArmPose = leftMain ? off : main;
        this.model.leftArmPose = leftMain ? main : off;
        poseStack.pushPose();
        poseStack.scale(1.0f, 1.0f, 1.0f);
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.popPose();
    }

    /** The skin body is not drawn while the clone is in Limbo. */
    @Override
    protected boolean isBodyVisible(ShadowCloneEntity entity) {
        // Only the skin body is dropped; the layers are still left to the superclass render.
        return !entity.isLimbo() && super.isBodyVisible(entity);
    }

    @Override
    public ResourceLocation getTextureLocation(ShadowCloneEntity entity) {
        // The owner's real skin is used only if the owner is a player present in the current
        // client level.
        if (Minecraft.getInstance().level != null && entity.getOwnerUuid() != null) {
            net.minecraft.world.entity.player.Player owner =
                    Minecraft.getInstance().level.getPlayerByUUID(entity.getOwnerUuid());
            if (owner instanceof net.minecraft.client.player.AbstractClientPlayer acp) {
                return acp.getSkin().texture();
            }
        }
        // Fallback keyed on the clone's UUID, so a clone whose owner is absent still keeps the
        // same default skin from frame to frame.
        return net.minecraft.client.resources.DefaultPlayerSkin
                .get(entity.getUUID()).texture();
    }
}
