// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.HumanoidArm;

/** A model with hands that items can be held in. */
public interface ArmedModel {
    void translateToHand(HumanoidArm arm, PoseStack poseStack);
}
