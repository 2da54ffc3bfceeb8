// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

/** A buffer source that draws nothing and counts the vertices it receives, per render type. */
public class CountingBufferSource implements MultiBufferSource {
    private final Map<RenderType, Counter> buffers = new LinkedHashMap<>();

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        return buffers.computeIfAbsent(renderType, type -> new Counter());
    }

    /** Vertices received for one render type. */
    public int vertexCount(RenderType renderType) {
        Counter counter = buffers.get(renderType);
        return counter == null ? 0 : counter.vertices;
    }

    /** Vertices received in total. */
    public int vertexCount() {
        return buffers.values().stream().mapToInt(counter -> counter.vertices).sum();
    }

    /** A vertex consumer that counts the vertices started on it. */
    public static class Counter implements VertexConsumer {
        private int vertices;

        public int vertices() {
            return vertices;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int packedOverlay) {
            return this;
        }

        @Override
        public VertexConsumer setLight(int packedLight) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
