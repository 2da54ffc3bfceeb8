/*
 * Draws a held jutsu effect at the current pose origin, all with one chakra texture. Kind 2 is a
 * lightning ball, and any other kind is nested spheres and rings. Kind 3 adds fusing blades, plus
 * a dark core when variant is above 0. Everything scales up from nothing over the first 10 units
 * of age, and the short overload passes variant 0.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.core.Ids;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/** Visuals for jutsu held in the hand. */
public final class HeldJutsuVisuals {
    public static void render(int kind, float age, PoseStack pose, MultiBufferSource buffers) { render(kind, age, pose, buffers, 0); }
    public static void render(int kind, float age, PoseStack pose, MultiBufferSource buffers, int variant) {
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucent(Ids.mod("textures/entity/skill/chakra_energy.png")));
        int light = LightTexture.FULL_BRIGHT;
        pose.pushPose();
        // At age 5 the effect is drawn at half size.
        float grow = Math.min(1f, age / 10f);
        pose.scale(grow, grow, grow);
        if (kind == 2) {
            // Small bright core with branching lightning blades.
            ChakraShapes.sphere(pose, vc, .075f, 10, 16, age * .04f, 225, 248, 255, 245, light);
            // Reseeded every two units of age, so the lightning holds its shape between changes.
            var r = new Random((long) (age / 2) * 41L);
            for (int i = 0; i < 11; i++) {
                // The golden-angle yaw spreads the 11 branches around the core, and the push and
                // pop keep each branch's turns from carrying into the next.
                pose.pushPose(); pose.mulPose(Axis.YP.rotationDegrees(i * 137.5f)); pose.mulPose(Axis.ZP.rotationDegrees(i * 67));
                for (int j = 0; j < 5; j++) {
                    // There is no push per step, so each of the five blades continues from the end
                    // of the last one, forming a bent chain.
                    pose.translate(.09, r.nextFloat() * .09 - .045, 0); pose.mulPose(Axis.ZP.rotationDegrees(r.nextFloat() * 80 - 40));
                    ChakraShapes.blade(pose, vc, 0, .17f, .014f, .016f, 155, 218, 255, 230, light);
                }
                pose.popPose();
            }
        } else {
            // Nested spinning spheres wrapped in rotating rings.
            for (int i = 0; i < 3; i++) {
                pose.pushPose(); pose.mulPose(Axis.YP.rotationDegrees(age * (i % 2 == 0 ? 23 : -31))); pose.mulPose(Axis.XP.rotationDegrees(i * 57 + age * 3));
                // Radii are 0.13, 0.205 and 0.28 with alpha 230, 170 and 110; variant 1 lowers the
                // red and green values.
                ChakraShapes.sphere(pose, vc, .13f + i * .075f, 14, 22, age * .025f, variant == 1 ? 100 + i * 35 : 150 + i * 35, variant == 1 ? 25 + i * 25 : 220 + i * 12, 255, 230 - i * 60, light);
                pose.popPose();
            }
            for (int i = 0; i < 7; i++) { pose.pushPose(); pose.mulPose(Axis.YP.rotationDegrees(age * 17 + i * 51)); pose.mulPose(Axis.ZP.rotationDegrees(i * 29 + age * 5)); ChakraShapes.ring(pose, vc, .265f, .278f, 40, age * .03f, 185, 240, 255, 175, light); pose.popPose(); }
            if (kind == 3) {
                // Variants add a dark solid core; variant 2 also gets orbiting spheres.
                if (variant > 0) {
                    VertexConsumer core = buffers.getBuffer(RenderType.entitySolid(Ids.mod("textures/entity/skill/chakra_energy.png")));
                    ChakraShapes.sphere(pose, core, variant == 1 ? .21f : .105f, 12, 18, 0, 12, 8, 20, 255, light);
                    if (variant == 2) for (int i = 0; i < 6; i++) {
                        double a = age * .12 + i * Math.PI / 3; pose.pushPose(); pose.translate(Math.cos(a) * .22, Math.sin(a) * .22, 0);
                        ChakraShapes.sphere(pose, core, .058f, 8, 12, 0, 6, 8, 12, 255, light); pose.popPose();
                    }
                    // The translucent consumer is fetched again after drawing into the solid one,
                    // before the blades use it.
                    vc = buffers.getBuffer(RenderType.entityTranslucent(Ids.mod("textures/entity/skill/chakra_energy.png")));
                }
                // fuse is 0 up to age 10 and 1 from age 30; at age 20 it is 0.5, giving blades of
                // length 0.775 and alpha 105, while at fuse 0 the blades have alpha 0.
                float fuse = Math.max(0, Math.min(1, (age - 10) / 20f));
                // This rotation is not pushed; the pop at the end undoes it.
                pose.mulPose(Axis.YP.rotationDegrees(age * 43));
                for (int i = 0; i < 4; i++) { pose.pushPose(); pose.mulPose(Axis.YP.rotationDegrees(i * 90)); ChakraShapes.sweptBlade(pose, vc, 12, .22f, .25f + fuse * 1.05f, .07f, .28f * fuse, .045f, 25, 200, 241, 255, (int) (210 * fuse), 40, light); pose.popPose(); }
            }
        }
        pose.popPose();
    }
}
