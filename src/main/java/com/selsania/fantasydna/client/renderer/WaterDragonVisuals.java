/*
 * Builds a glowing water dragon from ChakraShapes primitives, all drawn at full brightness into
 * one vertex consumer the caller supplies. A body made of ellipsoids and rings is laid along −Z
 * and animated by ticks, then a head and two mirrored sets of features are placed near the origin.
 * The whole figure is scaled uniformly, and every alpha channel is a base value multiplied by the
 * alpha argument.
 */
package com.selsania.fantasydna.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;

/** Procedural water dragon built from ellipsoids, rings and blades. */
public final class WaterDragonVisuals {
    /**
     * Stretches a unit sphere by sx, sy and sz at the given position. The push and pop keep the
     * stretch from affecting later shapes.
     */
    private static void ellipsoid(PoseStack pose, VertexConsumer builder, float x, float y, float z,
                                  float sx, float sy, float sz, int r, int g, int b, int a) {
        pose.pushPose();
        pose.translate(x, y, z);
        pose.scale(sx, sy, sz);
        ChakraShapes.sphere(pose, builder, 1f, 10, 16, 0f, r, g, b, a, LightTexture.FULL_BRIGHT);
        pose.popPose();
    }

    /** Draws a 24-segment undulating body and a head with fins, scaled by {@code scale} and faded by {@code alpha}. */
    public static void render(PoseStack pose, VertexConsumer builder, float ticks, float scale, float alpha) {
        pose.pushPose();
        pose.scale(scale, scale, scale);
        // Drawing goes from the tail (i = 23, t = 1) to the head (i = 0, t = 0).
        for (int i = 23; i >= 0; i--) {
            float t = i / 23f;
            // Width tapers from 0.66 at the head to 0.08 at the tail.
            float width = 0.58f * (1f - t) + 0.08f;
            // Both waves are multiplied by t, so the head segment stays still and the tail swings
            // the most, up to 0.8 and 0.55. Segments are spaced 5.5/23 apart, and the tail sits at
            // z = −5.5.
            float ribbon = (float) Math.sin(t * 9f - ticks * 0.12) * t * 0.8f;
            float sway = (float) Math.sin(t * 6f - ticks * 0.09) * t * 0.55f;
            ellipsoid(pose, builder, ribbon, sway, -t * 5.5f, width, width, 0.3f,
                90, 198, 237, (int) (125 * alpha));
            // Each segment also carries a ring around it.
            pose.pushPose();
            pose.translate(ribbon, sway, -t * 5.5f);
            pose.mulPose(Axis.XP.rotationDegrees(90f));
            // The ring spans from 0.9 of the segment's width out to its full width, and its
            // animation argument moves with ticks.
            ChakraShapes.ring(pose, builder, width * 0.9f, width, 16, ticks * 0.04f, 188, 238, 255, (int) (120 * alpha), LightTexture.FULL_BRIGHT);
            pose.popPose();
        }
        // Head, snout and jaw.
        ellipsoid(pose, builder, 0f, 0.12f, 0.15f, 0.69f, 0.64f, 0.87f, 123, 222, 245, (int) (180 * alpha));
        ellipsoid(pose, builder, 0f, -0.08f, 0.82f, 0.4f, 0.26f, 0.48f, 157, 234, 250, (int) (185 * alpha));
        ellipsoid(pose, builder, 0f, -0.43f, 0.68f, 0.38f, 0.12f, 0.53f, 90, 193, 225, (int) (195 * alpha));
        // Per side: an eye, a horn and three fin blades.
        for (int side : new int[]{-1, 1}) {
            ellipsoid(pose, builder, side * 0.39f, 0.24f, 0.77f, 0.14f, 0.085f, 0.1f, 255, 246, 148, (int) (255 * alpha));
            pose.pushPose();
            pose.translate(side * 0.5f, 0.5f, 0.1f);
            pose.mulPose(Axis.ZP.rotationDegrees(side * -25));
            pose.mulPose(Axis.XP.rotationDegrees(-20f));
            // A thin, tall stretch of a sphere makes the horn.
            pose.scale(0.16f, 1.1f, 0.18f);
            ChakraShapes.sphere(pose, builder, 1f, 8, 12, 0f, 185, 244, 255, (int) (210 * alpha), LightTexture.FULL_BRIGHT);
            pose.popPose();
            for (int gill = 0; gill < 3; gill++) {
                pose.pushPose();
                // Each fin blade sits 0.2 lower and 0.25 further back than the one before it.
                pose.translate(side * 0.6f, 0.25f - gill * 0.2f, -gill * 0.25f);
                pose.mulPose(Axis.ZP.rotationDegrees(side * 35));
                ChakraShapes.blade(pose, builder, 0f, 0.7f, 0.12f, 0.09f, 145, 223, 242, (int) (165 * alpha), LightTexture.FULL_BRIGHT);
                pose.popPose();
            }
        }
        pose.popPose();
    }
}
