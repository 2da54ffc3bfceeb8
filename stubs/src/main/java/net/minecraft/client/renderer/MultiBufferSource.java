// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out a vertex buffer per render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);
}
