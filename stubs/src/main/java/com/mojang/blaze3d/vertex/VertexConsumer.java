// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Receives vertices, one chain of calls per vertex (position first). */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int packedOverlay);

    VertexConsumer setLight(int packedLight);

    VertexConsumer setNormal(float x, float y, float z);

    /** Colour packed as ARGB. */
    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
    }

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector4f v = pose.transform(new Vector4f(x, y, z, 1.0F));
        return addVertex(v.x, v.y, v.z);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose(), x, y, z);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.normal().transform(new Vector3f(x, y, z));
        return setNormal(n.x, n.y, n.z);
    }

    /** One whole vertex in a single call. */
    default void addVertex(float x, float y, float z, int argb, float u, float v, int packedOverlay, int packedLight,
                           float normalX, float normalY, float normalZ) {
        addVertex(x, y, z).setColor(argb).setUv(u, v).setOverlay(packedOverlay).setLight(packedLight)
                .setNormal(normalX, normalY, normalZ);
    }

    /** Emits a baked quad's four vertices in the given pose, tinted and lit. */
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue, float alpha,
                             int packedLight, int packedOverlay) {
        int[] data = quad.getVertices();
        Vector3f normal = pose.normal().transform(new Vector3f(quad.getDirection().getStepX(),
                quad.getDirection().getStepY(), quad.getDirection().getStepZ()));
        int color = (int) (alpha * 255.0F) << 24 | (int) (red * 255.0F) << 16 | (int) (green * 255.0F) << 8
                | (int) (blue * 255.0F);
        for (int o = 0; o + 7 < data.length; o += 8) {
            Vector4f p = pose.pose().transform(new Vector4f(Float.intBitsToFloat(data[o]),
                    Float.intBitsToFloat(data[o + 1]), Float.intBitsToFloat(data[o + 2]), 1.0F));
            addVertex(p.x, p.y, p.z, color, Float.intBitsToFloat(data[o + 4]), Float.intBitsToFloat(data[o + 5]),
                    packedOverlay, packedLight, normal.x, normal.y, normal.z);
        }
    }
}
