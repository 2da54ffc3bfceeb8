/*
 * Draws Hokage armor through GeckoLib. It raises the main-hand arm during hammer flight and adds a
 * procedural sway to the cloak bones. prepForRender runs first and fixes the arm pose for the
 * frame. renderRecursively then offsets each cloak bone just for its own draw and restores it
 * afterwards.
 */
package com.selsania.fantasydna.client.armor;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.item.HokageArmorItem;
import com.selsania.fantasydna.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class HokageArmorRenderer extends GeoArmorRenderer<HokageArmorItem> {
    public HokageArmorRenderer() { super(new HokageArmorModel()); }

    @Override
    public void prepForRender(Entity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
        super.prepForRender(entity, stack, slot, original);
        // The arm pose changes only for a living wearer that isFlyingThunder accepts; otherwise
        // the pose from the super call is left as it is.
        if (!(entity instanceof LivingEntity living) || !isFlyingThunder(living)) return;
        boolean right = living.getMainArm() == HumanoidArm.RIGHT;
        GeoBone arm = right ? getRightArmBone(this.getGeoModel()) : getLeftArmBone(this.getGeoModel());
        if (arm == null) return;
        arm.setRotX(2.72f);
        arm.setRotY(0f);
        // The Z tilt is mirrored, 0.1 for a right main arm and -0.1 for a left one. A missing arm
        // bone skips the change.
        arm.setRotZ(right ? 0.1f : -0.1f);
    }

    private static boolean isFlyingThunder(LivingEntity living) {
        // No synced data for this entity id counts as not flying. Flight also needs one of the
        // three hammer items in the main hand.
        PlayerDna dna = ClientDnaData.get(living.getId());
        if (dna == null || !dna.isMjolnirFlightActive()) return false;
        ItemStack hand = living.getMainHandItem();
        return hand.is(ModItems.MJOLNIR.get()) || hand.is(ModItems.MJOLNIR_GOW.get()) || hand.is(ModItems.STORMBREAKER.get());
    }

    @Override
    public void renderRecursively(PoseStack poseStack, HokageArmorItem animatable, GeoBone bone, RenderType renderType, MultiBufferSource buffer, VertexConsumer vertexConsumer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // Read before any change so the bone can be reset after drawing; otherwise the offset
        // would build up frame after frame.
        float originalX = bone.getRotX();
        if (bone.getName().matches("cloak_[0-2]")) {
            // The pattern allows exactly cloak_0 to cloak_2, so subtracting '0' from the last
            // character gives a part number from 0 to 2.
            int part = bone.getName().charAt(bone.getName().length() - 1) - '0';
            LivingEntity wearer = getCurrentEntity() instanceof LivingEntity living ? living : null;
            // Horizontal speed is scaled by 5 and capped at 1. For example, 0.1 gives 0.5, and 0.2
            // or more gives 1.
            float speed = wearer == null ? 0f : Math.min(1f, (float) wearer.getDeltaMovement().horizontalDistance() * 5f);
            float time = wearer == null ? 0f : wearer.tickCount + partialTick;
            // Lower parts move more. At full speed, part 0 sways by 0.025 and leans back by 0.10
            // radians, while part 2 sways by 0.075 and leans back by 0.24.
            bone.setRotX(bone.getRotX()
                    + Mth.sin(time * 0.09f + part * 0.7f) * 0.025f * (part + 1)
                    - speed * (0.10f + part * 0.07f));
        }
        super.renderRecursively(poseStack, animatable, bone, renderType, buffer, vertexConsumer, isReRender, partialTick, packedLight, packedOverlay, colour);
        // The reset runs for every bone, which leaves non-cloak bones unchanged.
        bone.setRotX(originalX);
    }
}
