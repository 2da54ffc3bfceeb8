/*
 * Generates procedural geometry (sphere, double-sided ring, tapered blade, swept blade and helix
 * ribbon) as textured quads written straight into a vertex consumer. Each public method reads the
 * current pose and normal matrices from the PoseStack once, computes corner positions and UVs from
 * its parameters, and sends every quad through quad(). Every vertex gets the same colour, light,
 * no overlay and a fixed (0, 1, 0) normal, so the shapes are not shaded by face direction.
 */
package com.selsania.fantasydna.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.DoubleUnaryOperator;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class ChakraShapes {
    private ChakraShapes() {}

    /** A 3D textured sphere. U follows longitude and V follows latitude. */
    public static void sphere(PoseStack poseStack, VertexConsumer vertex, float radius,
             int rings, int segments, float spin, int red, int green, int blue, int alpha, int light) {
        // Rings step latitude from the top pole (phi 0) to the bottom (phi pi), and segments step
        // longitude; with the caller's 10 rings and 14 segments, that is 140 quads at 18 degrees
        // of latitude each.
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();
        for (int ring = 0; ring < rings; ring++) {
            float phi0 = Mth.PI * ring / rings;
            float phi1 = Mth.PI * (ring + 1) / rings;
            // y is the height on the sphere and r the radius of the horizontal circle at that
            // latitude; at the poles r is 0, so the first and last rings collapse to triangles.
            float y0 = Mth.cos(phi0) * radius, r0 = Mth.sin(phi0) * radius;
            float y1 = Mth.cos(phi1) * radius, r1 = Mth.sin(phi1) * radius;
            float v0 = (float) ring / rings, v1 = (float) (ring + 1) / rings;
            for (int seg = 0; seg < segments; seg++) {
                float th0 = (float) (Math.PI * 2.0 * seg / segments);
                float th1 = (float) (Math.PI * 2.0 * (seg + 1) / segments);
                // spin shifts U so the texture can scroll around the sphere without moving any
                // geometry.
                float u0 = (float) seg / segments + spin, u1 = (float) (seg + 1) / segments + spin;
                float x00 = Mth.cos(th0) * r0, z00 = Mth.sin(th0) * r0;
                float x10 = Mth.cos(th1) * r0, z10 = Mth.sin(th1) * r0;
                float x01 = Mth.cos(th0) * r1, z01 = Mth.sin(th0) * r1;
                float x11 = Mth.cos(th1) * r1, z11 = Mth.sin(th1) * r1;
                // Corners run top-left, top-right, bottom-right, bottom-left in longitude and
                // latitude, matching the UV corners.
                quad(vertex, pose, normal, light, red, green, blue, alpha, x00, y0, z00, u0, v0, x10, y0, z10, u1, v0, x11, y1, z11, u1, v1, x01, y1, z01, u0, v1);
            }
        }
    }

    /** A flat double-sided ring in the XZ plane. */
    public static void ring(PoseStack poseStack, VertexConsumer vertex, float inner, float outer,
             int segments, float spin, int red, int green, int blue, int alpha, int light) {
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();
        for (int seg = 0; seg < segments; seg++) {
            float th0 = (float) (Math.PI * 2.0 * seg / segments);
            float th1 = (float) (Math.PI * 2.0 * (seg + 1) / segments);
            float u0 = (float) seg / segments + spin, u1 = (float) (seg + 1) / segments + spin;
            // Inner and outer rim points for this segment; V is 0 on the inner edge and 1 on the
            // outer edge.
            float xi0 = Mth.cos(th0) * inner, zi0 = Mth.sin(th0) * inner;
            float xi1 = Mth.cos(th1) * inner, zi1 = Mth.sin(th1) * inner;
            float xo0 = Mth.cos(th0) * outer, zo0 = Mth.sin(th0) * outer;
            float xo1 = Mth.cos(th1) * outer, zo1 = Mth.sin(th1) * outer;
            quad(vertex, pose, normal, light, red, green, blue, alpha, xi0, 0, zi0, u0, 0, xi1, 0, zi1, u1, 0, xo1, 0, zo1, u1, 1, xo0, 0, zo0, u0, 1);
            // The same annulus cell is emitted again with reversed vertex order, so one of the two
            // copies faces each side of the ring.
            quad(vertex, pose, normal, light, red, green, blue, alpha, xo0, 0, zo0, u0, 1, xo1, 0, zo1, u1, 1, xi1, 0, zi1, u1, 0, xi0, 0, zi0, u0, 0);
        }
    }

    /** A tapered 3D blade along +X from hub to reach. Width is along Z and thickness
     * along Y, so it remains three-dimensional from every angle. */
    public static void blade(PoseStack poseStack, VertexConsumer vertex, float hub, float reach,
             float halfWidth, float thickness, int red, int green, int blue, int alpha, int light) {
        Matrix4f pose = poseStack.last().pose(); Matrix3f normal = poseStack.last().normal();
        // Top and bottom faces sit at ±thickness/2, and the thickness stays constant from hub to
        // tip.
        float t = thickness * 0.5F;
        // The top (y = t) and bottom (y = -t) faces are triangles: the two reach vertices coincide
        // at z 0, and flipping the sign of w reverses the winding on the bottom face.
        for (int side = 0; side < 2; side++) { float y = side == 0 ? t : -t, w = side == 0 ? -halfWidth : halfWidth; quad(vertex,
                  pose, normal, light, red, green, blue, alpha, hub, y, -w,0,0,
                  reach,y,0,1,0.5F,reach,y,0,1,0.5F,hub,y,w,0,1); }
        // Edge wall along the -Z side, joining top and bottom from the hub corner to the tip; the
        // next call builds the +Z wall. The hub end has no cap.
        quad(vertex, pose, normal, light, red, green, blue, alpha, hub, t, -halfWidth,0,0,
                reach,t,0,1,0,reach,-t,0,1,1,hub,-t,-halfWidth,0,1);
        quad(vertex, pose, normal, light, red, green, blue, alpha, hub, -t, halfWidth,0,1,
                reach,-t,0,1,1,reach,t,0,1,0,hub,t,halfWidth,0,0);
    }

    /** A swept 3D blade: width grows from rootWidth to bellyWidth, then tapers to the tip;
     * rake sweeps it along Z. */
    public static void sweptBlade(PoseStack poseStack, VertexConsumer vertex, int segments,
             float hub, float reach, float rootWidth, float bellyWidth, float thickness, float rake,
             int red, int green, int blue, int alpha, int edge, int light) {
        Matrix4f pose = poseStack.last().pose(); Matrix3f normal = poseStack.last().normal();
        // Half-width over the length fraction t: it rises linearly from rootWidth to bellyWidth by
        // t 0.33, then falls on a 1.45 power curve to 0 at t 1; at t 0.665 it is 0.5^1.45 ≈ 0.366
        // of bellyWidth.
        DoubleUnaryOperator width = t -> t < 0.33
                ? rootWidth + (bellyWidth - rootWidth) * (t / 0.33)
                : bellyWidth * (float) Math.pow(1.0 - (t - 0.33) / 0.67, 1.45);
        for (int i = 0; i < segments; i++) {
            float t0 = (float) i / segments, t1 = (float) (i + 1) / segments;
            float x0 = hub + (reach - hub) * t0, x1 = hub + (reach - hub) * t1;
            float w0 = (float) width.applyAsDouble(t0), w1 = (float) width.applyAsDouble(t1);
            // Rake is in degrees; the Z offset grows with both x and t, so the sweep bends the
            // blade more towards the tip.
            float z0 = (float) Math.tan(Math.toRadians(rake)) * x0 * t0;
            float z1 = (float) Math.tan(Math.toRadians(rake)) * x1 * t1;
            // Half-thickness tapers linearly to 0 at the tip, so the last segment closes to a
            // point.
            float th0 = thickness * (1.0F - t0) * 0.5F, th1 = thickness * (1.0F - t1) * 0.5F;
            // Alpha rises along the blade by edge·t and is capped at 255; for example, alpha 100
            // with edge 200 reaches 255 at the tip.
            int a0 = Math.min(255, alpha + (int) (edge * t0)), a1 = Math.min(255, alpha + (int) (edge * t1));
            // face 0 is the top at +th and face 1 the bottom at -th, and s flips the Z order to
            // reverse the winding. The faces use the near-end alpha a0, while the side walls use
            // the far-end alpha a1.
            for (int face = 0; face < 2; face++) { float y0 = face == 0 ? th0 : -th0, y1 = face == 0 ? th1 : -th1, s = face == 0 ? -1 : 1;
                quad(vertex, pose, normal, light, red, green, blue, a0,
                        x0,y0,z0-w0*s,t0,0,x1,y1,z1-w1*s,t1,0,x1,y1,z1+w1*s,t1,1,x0,y0,z0+w0*s,t0,1); }
            for (int side = -1; side <= 1; side += 2) quad(vertex, pose, normal, light, red, green, blue, a1,
                    x0,-th0*side,z0+w0*side,t0,0,x1,-th1*side,z1+w1*side,t1,0,x1,th1*side,z1+w1*side,t1,1,x0,th0*side,z0+w0*side,t0,1); }
    }

    /**
     * Draws a ribbon spiral of the given number of turns, centred on the origin from -height/2 to
     * +height/2, whose radius bulges from 0.35·radius at both ends to the full radius at
     * mid-height; band is the half-height of the ribbon.
     */
    public static void helix(PoseStack poseStack, VertexConsumer vertex, float radius,
            float height, float turns, int segments, float band, float phase, int red, int green, int blue, int alpha, int light) {
        Matrix4f pose = poseStack.last().pose(); Matrix3f normal = poseStack.last().normal();
        for (int i = 0; i < segments; i++) {
            float t0 = (float) i / segments, t1 = (float) (i + 1) / segments;
            // Angle grows by 2π·turns over the full length, and phase rotates the whole spiral;
            // with 2 turns and 32 segments, each quad spans 22.5 degrees.
            float a0 = (float) (Math.PI * 2.0 * turns * t0) + phase;
            float a1 = (float) (Math.PI * 2.0 * turns * t1) + phase;
            float y0 = -height * 0.5F + height * t0, y1 = -height * 0.5F + height * t1;
            float r0 = radius * (0.35F + 0.65F * Mth.sin(t0 * Mth.PI)), r1 = radius * (0.35F + 0.65F * Mth.sin(t1 * Mth.PI));
            float x0 = Mth.cos(a0) * r0, z0 = Mth.sin(a0) * r0, x1 = Mth.cos(a1) * r1, z1 = Mth.sin(a1) * r1;
            // Each segment quad spans the centreline ±band vertically, with U following the length
            // and V across the band.
            quad(vertex, pose, normal, light, red, green, blue, alpha, x0,y0-band,z0,t0,0,x1,y1-band,z1,t1,0,x1,y1+band,z1,t1,1,x0,y0+band,z0,t0,1);
        }
    }

    private static void quad(VertexConsumer vertex, Matrix4f pose, Matrix3f normal, int light,
            int r, int g, int b, int a, float x0, float y0, float z0, float u0, float v0,
            float x1, float y1, float z1, float u1, float v1, float x2, float y2, float z2,
            float u2, float v2, float x3, float y3, float z3, float u3, float v3) {
        // Vertices are written in argument order, so the caller's corner order sets the winding
        // and therefore which side faces outward.
        VertexCompat.put(vertex, pose, normal, x0, y0, z0, r, g, b, a, u0, v0, OverlayTexture.NO_OVERLAY, light, 0, 1, 0);
        VertexCompat.put(vertex, pose, normal, x1, y1, z1, r, g, b, a, u1, v1, OverlayTexture.NO_OVERLAY, light, 0, 1, 0);
        VertexCompat.put(vertex, pose, normal, x2, y2, z2, r, g, b, a, u2, v2, OverlayTexture.NO_OVERLAY, light, 0, 1, 0);
        VertexCompat.put(vertex, pose, normal, x3, y3, z3, r, g, b, a, u3, v3, OverlayTexture.NO_OVERLAY, light, 0, 1, 0);
    }
}
