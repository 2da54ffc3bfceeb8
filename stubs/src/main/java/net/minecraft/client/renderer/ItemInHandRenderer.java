// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.common.MinecraftForge;

/** Draws held items, and the local player's hands in first person. */
public class ItemInHandRenderer {
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final ItemRenderer itemRenderer;

    public ItemInHandRenderer(EntityRenderDispatcher entityRenderDispatcher, ItemRenderer itemRenderer) {
        this.entityRenderDispatcher = entityRenderDispatcher;
        this.itemRenderer = itemRenderer;
    }

    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                           PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (stack.isEmpty()) {
            return;
        }
        itemRenderer.render(stack, context, leftHand, poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY,
                itemRenderer.getModel(stack, entity.level(), entity, entity.getId()));
    }

    /**
     * One first-person frame of the hands: RenderHandEvent for each hand (canceled, that hand is
     * skipped); a held item is drawn, an empty main hand draws the arm after RenderArmEvent.
     */
    public void renderHandsWithItems(float partialTick, PoseStack poseStack, MultiBufferSource buffer,
                                     LocalPlayer player, int packedLight) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            boolean mainHand = hand == InteractionHand.MAIN_HAND;
            if (MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, poseStack, buffer, packedLight, partialTick,
                    player.getXRot(), mainHand ? player.attackAnim : 0.0F, 0.0F, stack))) {
                continue;
            }
            HumanoidArm mainArm = player.getMainArm();
            HumanoidArm arm = mainHand ? mainArm : mainArm == HumanoidArm.RIGHT ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
            if (!stack.isEmpty()) {
                renderItem(player, stack, arm == HumanoidArm.RIGHT ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                        : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, arm == HumanoidArm.LEFT, poseStack, buffer,
                        packedLight);
            } else if (mainHand && !player.isInvisible()) {
                renderPlayerArm(poseStack, buffer, packedLight, arm, player);
            }
        }
    }

    private void renderPlayerArm(PoseStack poseStack, MultiBufferSource buffer, int packedLight, HumanoidArm arm,
                                 LocalPlayer player) {
        if (MinecraftForge.EVENT_BUS.post(new RenderArmEvent(poseStack, buffer, packedLight, player, arm))) {
            return;
        }
        EntityRenderer<? super LocalPlayer> renderer = entityRenderDispatcher.getRenderer(player);
        if (renderer instanceof PlayerRenderer playerRenderer) {
            if (arm == HumanoidArm.RIGHT) {
                playerRenderer.renderRightHand(poseStack, buffer, packedLight, player);
            } else {
                playerRenderer.renderLeftHand(poseStack, buffer, packedLight, player);
            }
        }
    }
}
