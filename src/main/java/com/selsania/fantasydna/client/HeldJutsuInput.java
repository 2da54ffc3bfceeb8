/*
 * Handles the client side of a held jutsu, which it detects whenever RasenganEffectEntity.held
 * finds one for the local player. While a jutsu is held, the vanilla first-person hand is replaced
 * by the jutsu visual plus a raised arm. Attack key presses become a ReleaseJutsuPacket sent to
 * the server. The two handlers are independent and share only that held lookup.
 */
package com.selsania.fantasydna.client;

import com.selsania.fantasydna.client.renderer.HeldJutsuVisuals;
import com.selsania.fantasydna.dna.JutsuBalance;
import com.selsania.fantasydna.entity.RasenganEffectEntity;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.network.ReleaseJutsuPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Renders the held jutsu in the local first-person hand and maps attack to release. */
@Mod.EventBusSubscriber(modid = "fantasydna", value = Dist.CLIENT)
public final class HeldJutsuInput {
    /**
     * Builds the hand pose on the event's stack, drawing the cast visual first and then the arm
     * beneath it.
     */
    @SubscribeEvent
    public static void hand(RenderHandEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        RasenganEffectEntity held = RasenganEffectEntity.held(mc.player);
        if (held == null) return;
        // Cancelling happens before the hand check, so both the main-hand and off-hand vanilla
        // passes are suppressed.
        event.setCanceled(true);
        // One hand — render on the main-hand pass only (the off-hand pass
        // would draw a second hand).
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        PoseStack pose = event.getPoseStack();
        // Outer push, matched by the final pop and by the early pop in the Kamui branch.
        pose.pushPose();
        // Side is +1 for a right main arm and -1 for a left one. It mirrors every sideways offset
        // below.
        float side = mc.player.getMainArm() == HumanoidArm.RIGHT ? 1F : -1F;
        if (mc.player.isInvisible() && ClientDnaData.get().isKamuiActive()) {
            // Pop before returning so the pose stack stays balanced.
            pose.popPose();
            return; // Kamui — the held jutsu is not drawn
        }
        // The cast sits out in front; kind 3 is held higher.
        pose.translate(side * 0.48, held.kind() == 3 ? -0.12 : -0.3, -0.9);
        // The strike: thrusts forward and slightly in over its first ticks.
        float punch = Math.min(1F, held.strikeTicks() / 6F);
        pose.translate(-side * punch * 0.18, punch * 0.15, -punch * 0.35);
        // Inner push, so the jutsu's offset and scale don't carry over to the arm.
        pose.pushPose();
        if (held.kind() == 2) pose.translate(0, -0.03, 0.04);
        // Size is capped at 1.35, and kind 3 shrinks it further to at most about 0.88.
        float scale = Math.min(1.35F, JutsuBalance.size(held.power()));
        if (held.kind() == 3) scale *= 0.65F;
        pose.scale(scale, scale, scale);
        // The visual shows only until the punch is at full reach. From strike tick 6 onward, only
        // the arm is drawn.
        if (held.strikeTicks() < 6) {
            // Adding the partial tick to tickCount gives the visual smooth motion between ticks.
            HeldJutsuVisuals.render(held.kind(), held.tickCount + event.getPartialTick(), pose, event.getMultiBufferSource(), held.variant());
        }
        pose.popPose();
        // The arm holding the jutsu, raised below it.
        pose.translate(side * 0.2, -0.58, 0.35);
        pose.mulPose(Axis.XP.rotationDegrees(-65.0F));
        pose.mulPose(Axis.ZP.rotationDegrees(side * 12.0F));
        pose.scale(0.8F, 0.8F, 0.8F);
        // The cast assumes the local player's renderer is a PlayerRenderer.
        PlayerRenderer renderer = (PlayerRenderer) mc.getEntityRenderDispatcher().getRenderer(mc.player);
        if (side > 0.0F) {
            renderer.renderRightHand(pose, event.getMultiBufferSource(), event.getPackedLight(), mc.player);
        } else {
            renderer.renderLeftHand(pose, event.getMultiBufferSource(), event.getPackedLight(), mc.player);
        }
        // Closes the outer push.
        pose.popPose();
    }

    /**
     * The attack press is consumed entirely while a jutsu is held. There is no vanilla attack and
     * no swing animation, and the server is told to release the jutsu.
     */
    @SubscribeEvent
    public static void input(InputEvent.InteractionKeyMappingTriggered event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (event.isAttack() && player != null && RasenganEffectEntity.held(player) != null) {
            event.setCanceled(true);
            event.setSwingHand(false);
            ModNetwork.sendToServer(new ReleaseJutsuPacket());
        }
    }
}
