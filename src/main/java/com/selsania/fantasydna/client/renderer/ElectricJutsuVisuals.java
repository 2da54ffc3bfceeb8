/*
 * Builds lightning effects from flat quads written straight into a caller-supplied vertex
 * consumer. segment draws one crossed ribbon between two points, and bolt chains twelve jittered
 * segments with glow, core and side branches. aura, impact and kirin lay many bolts out in fixed
 * patterns. Seeds come from the caller or from the age value, so a given age always redraws the
 * same shape. kirin pushes and pops its own poses, so the caller's stack is left as it found it.
 */
package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.dna.JutsuBalance;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

public final class ElectricJutsuVisuals {
    /**
     * Draws two ribbons at right angles around a→b, each emitted in both winding orders so it
     * shows from either side. The helper axis switches to X when the segment is nearly vertical,
     * which keeps the cross product away from zero.
     */
    private static void segment(PoseStack ps, VertexConsumer v, Vec3 a, Vec3 b, float width, int alpha) {
        Vec3 ab = b.subtract(a).normalize();
        Vec3 side = ab.cross(Math.abs(ab.y) > .9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize().scale(width);
        for (int cross = 0; cross < 2; cross++) {
            if (cross == 1) side = ab.cross(side).normalize().scale(width);
            Vec3[] c = new Vec3[]{a.add(side), b.add(side), b.subtract(side), a.subtract(side)};
            for (int face = 0; face < 2; face++) for (int i = 0; i < 4; i++) {
                Vec3 p = c[face == 0 ? i : 3 - i];
                VertexCompat.put(v, ps.last().pose(), ps.last().normal(), (float) p.x, (float) p.y, (float) p.z,
                        180, 236, 255, alpha, i == 1 || i == 2 ? 1 : 0, i < 2 ? 0 : 1, OverlayTexture.NO_OVERLAY,
                        LightTexture.FULL_BRIGHT, 0, 1, 0);
            }
        }
    }

    public static void bolt(PoseStack ps, VertexConsumer v, Vec3 a, Vec3 b, float width, long seed, float alpha) {
        Random r = new Random(seed);
        Vec3 last = a;
        int n = 12;
        for (int i = 1; i <= n; i++) {
            Vec3 p = a.lerp(b, i / (double) n);
            // Only interior points are jittered, by up to ±0.14 per axis, so the bolt still ends
            // exactly at b.
            if (i < n) p = p.add((r.nextDouble() - .5) * .28, (r.nextDouble() - .5) * .28, (r.nextDouble() - .5) * .28);
            // A wide dim glow goes under a narrow bright core; with alpha 0.9 these get 58 and
            // 220, and the branch gets 153.
            segment(ps, v, last, p, width * 2.5f, (int) (65 * alpha));
            segment(ps, v, last, p, width, (int) (245 * alpha));
            // Branches grow at i = 4, 8 and 12 and draw from the same Random, so changing them
            // shifts every later point.
            if (i % 4 == 0) segment(ps, v, p, p.add((r.nextDouble() - .5) * .8, .25, (r.nextDouble() - .5) * .8), width * .5f, (int) (170 * alpha));
            last = p;
        }
    }

    public static void aura(PoseStack ps, VertexConsumer v, float t) {
        for (int i = 0; i < 8; i++) {
            // Eight bolts sit 45° apart and circle at 0.04 rad per unit of t; the seed changes
            // only every two units of t, so the shapes hold in between.
            double a = i * Math.PI / 4 + t * .04;
            bolt(ps, v, new Vec3(Math.cos(a) * .35, .25, Math.sin(a) * .25),
                    new Vec3(Math.cos(a + .8) * .5, 1.65, Math.sin(a + .8) * .35), .012f, (long) (t / 2) * 37 + i, .9f);
        }
    }

    public static void impact(PoseStack ps, VertexConsumer v, float age, float radius, float fade) {
        for (int i = 0; i < 12; i++) {
            double a = i * Math.PI / 6;
            bolt(ps, v, new Vec3(0, .3, 0), new Vec3(Math.cos(a) * radius, Math.sin(age * .3 + i) * 1.5, Math.sin(a) * radius),
                    .03f, (long) age * 17 + i, fade);
        }
    }

    public static void kirin(PoseStack ps, VertexConsumer v, float age, int power) {
        float size = com.selsania.fantasydna.dna.JutsuBalance.size(power);
        // fall eases from 32 at age 0 to 0 at age 40; at age 20, s = 0.5 and fall = 24.
        double s = Math.min(1, age / 40), fall = Math.max(0, 32 * (1 - Math.pow(s, 2)));
        ps.pushPose(); ps.translate(0, fall, 0); ps.scale(size, size, size);
        Vec3 last = Vec3.ZERO;
        for (int i = 1; i <= 18; i++) {
            double t = i / 18.0;
            Vec3 p = new Vec3(Math.sin(t * 7 + age * .07) * t * 3, t * 12, Math.cos(t * 6) * t * 1.5);
            // Body points spiral up to 12 units, each joined by a bolt and ringed by a hoop that
            // narrows toward the top.
            bolt(ps, v, last, p, .09f, (long) (age / 2) * 13 + i, 1f);
            ps.pushPose(); ps.translate(p.x, p.y, p.z);
            ChakraShapes.ring(ps, v, (float) (.6 - t * .45), (float) (.66 - t * .45), 16, age * .02f, 120, 230, 255, 180, LightTexture.FULL_BRIGHT);
            ps.popPose(); last = p;
        }
        for (int side : new int[]{-1, 1}) {
            Vec3 eye = new Vec3(side * .5, .3, -.65);
            // Fixed seeds keep these head bolts steady, while the last one reseeds with age and
            // flickers.
            bolt(ps, v, new Vec3(side * .65, .6, .1), new Vec3(side * 1.2, 2.4, .5), .06f, side + 88, 1f);
            bolt(ps, v, new Vec3(side * .65, .45, .1), new Vec3(side * .28, -.75, -1.3), .065f, side + 91, 1f);
            bolt(ps, v, new Vec3(side * .45, -.2, -.8), new Vec3(side * .23, -1.2, -1.1), .045f, side + 99, 1f);
            bolt(ps, v, new Vec3(side * .3, -.3, -1.3), new Vec3(side * 2.2, .2, -1.7), .025f, (long) age + side, 1f);
            ps.pushPose(); ps.translate(eye.x, eye.y, eye.z); ChakraShapes.sphere(ps, v, .14f, 8, 12, 0, 245, 255, 255, 255, LightTexture.FULL_BRIGHT); ps.popPose();
        }
        // The second pop closes the push made before the fall translation.
        ps.pushPose(); ps.scale(.7f, .55f, 1f); ChakraShapes.sphere(ps, v, .75f, 10, 16, age * .02f, 95, 205, 255, 100, LightTexture.FULL_BRIGHT); ps.popPose(); ps.popPose();
    }
}
