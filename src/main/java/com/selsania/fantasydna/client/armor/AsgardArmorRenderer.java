package com.selsania.fantasydna.client.armor;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.item.AsgardArmorItem;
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

import java.util.Map;
import java.util.WeakHashMap;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

/** Renderer GeoArmor com postura de voo para os martelos e balanco procedural da capa. */
public class AsgardArmorRenderer extends GeoArmorRenderer<AsgardArmorItem> {
    /**
     * Cape state per wearer: last yaw, lag and the frame of the last update, so each frame turns
     * the lag once for each wearer.
     */
    private final Map<Entity, float[]> capeStates = new WeakHashMap<>();

    public AsgardArmorRenderer() {
        super(new AsgardArmorModel());
    }

    @Override
    public void prepForRender(Entity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
        super.prepForRender(entity, stack, slot, original);
        // The arm is posed only while the wearer's client-side DNA reports Mjolnir flight and a
        // listed hammer is in the main hand.
        if (!(entity instanceof LivingEntity living) || !isFlyingThunder(living)) return;
        boolean right = living.getMainArm() == HumanoidArm.RIGHT;
        // The main arm picks which bone is raised; if the model lacks that bone, nothing changes.
        GeoBone arm = right ? getRightArmBone(this.getGeoModel()) : getLeftArmBone(this.getGeoModel());
        if (arm == null) return;
        // 2.72 rad is about 156 degrees, and the Z tilt is mirrored for each side.
        arm.setRotX(2.72f);
        arm.setRotY(0f);
        arm.setRotZ(right ? 0.1f : -0.1f);
    }

    private static boolean isFlyingThunder(LivingEntity living) {
        PlayerDna dna = ClientDnaData.get(living.getId());
        // If there is no synced data for this entity id, the arm is not posed.
        if (dna == null || !dna.isMjolnirFlightActive()) return false;
        ItemStack hand = living.getMainHandItem();
        return hand.is(ModItems.MJOLNIR.get()) || hand.is(ModItems.MJOLNIR_GOW.get()) || hand.is(ModItems.STORMBREAKER.get());
    }

    @Override
    public void renderRecursively(PoseStack poseStack, AsgardArmorItem animatable, GeoBone bone, RenderType renderType, MultiBufferSource buffer, VertexConsumer vertexConsumer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // Cape bones are found by their "cape_" prefix, and their sway is added before the bone is
        // drawn and taken off after it, so it does not build up from frame to frame.
        boolean cape = bone.getName().startsWith("cape_");
        float rotX = bone.getRotX(), rotY = bone.getRotY();
        if (cape) swayCape(bone, partialTick);
        super.renderRecursively(poseStack, animatable, bone, renderType, buffer, vertexConsumer, isReRender, partialTick, packedLight, packedOverlay, colour);
        if (cape) {
            bone.setRotX(rotX);
            bone.setRotY(rotY);
        }
    }

    /** Segmentos mais baixos da capa (indice maior) oscilam mais, com atraso nas curvas do corpo. */
    private void swayCape(GeoBone bone, float partialTick) {
        Entity wearer = getCurrentEntity();
        int index = segmentIndex(bone.getName());
        // Lower segments bend more: index 0 gives 0.4 and index 2 gives 1.1.
        float depth = 0.4f + index * 0.35f;
        float speed = 0f;
        float turn = 0f;
        if (wearer instanceof LivingEntity living) {
            // Speed reaches its cap of 1 at about 0.22 blocks per tick, since 1 / 4.5 is about
            // 0.22.
            speed = Math.min(1f, (float) living.getDeltaMovement().horizontalDistance() * 4.5f);
            float yaw = living.yBodyRot;
            float frame = living.tickCount + partialTick;
            float[] state = capeStates.computeIfAbsent(living, e -> new float[] {yaw, 0f, frame});
            if (state[2] != frame) {
                // wrapDegrees turns a change from 350 to 10 into +20 rather than -340.
                float delta = Mth.wrapDegrees(yaw - state[0]);
                state[0] = yaw;
                // Each update keeps 82% of the old lag and adds 18% of the new turn, limited to
                // plus or minus 22 degrees.
                state[1] = Mth.clamp(state[1] * 0.82f + delta * 0.18f, -22f, 22f);
                state[2] = frame;
            }
            turn = state[1];
        }
        // With no wearer, time is 0, so the breathing term becomes a fixed sin(index) offset.
        float time = wearer == null ? 0f : wearer.tickCount + partialTick;
        // At full speed segment 0 lifts by -26 * 0.4 = -10.4 degrees.
        float lift = -speed * 26f * depth;
        float breathe = Mth.sin(time * 0.06f + index) * (1.6f + speed * 2f) * depth;
        // Angles are worked out in degrees and converted to radians for the bone.
        bone.setRotX(bone.getRotX() + (float) Math.toRadians(lift + breathe));
        bone.setRotY(bone.getRotY() + (float) Math.toRadians(turn * depth * 0.5f));
    }

    private static int segmentIndex(String name) {
        try {
            // This takes the text after the last underscore, so "cape_2" gives 2; a suffix that is
            // not a number gives 0.
            return Integer.parseInt(name.substring(name.lastIndexOf('_') + 1));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }
}
