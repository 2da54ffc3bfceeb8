package com.selsania.fantasydna.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Writes one whole vertex through the 1.21 VertexConsumer chain. The position goes through the
 * pose matrix; the normal is turned by the normal matrix here and normalised, so callers keep
 * passing the two matrices they took from {@code poseStack.last()}.
 */
public final class VertexCompat {
    private VertexCompat() {
    }

    public static void put(VertexConsumer consumer, Matrix4f pose, Matrix3f normal,
                           float x, float y, float z, int red, int green, int blue, int alpha,
                           float u, float v, int overlay, int light, float nx, float ny, float nz) {
        Vector3f n = normal.transform(new Vector3f(nx, ny, nz));
        // A zero normal stays zero rather than turning into NaN.
        if (n.lengthSquared() > 0.0F) {
            n.normalize();
        }
        consumer.addVertex(pose, x, y, z)
                .setColor(red, green, blue, alpha)
                .setUv(u, v)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(n.x, n.y, n.z);
    }
}
