// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.renderer.texture;

/** Packed overlay values (hurt flash and white flash). */
public class OverlayTexture {
    /** u 0, v 10: no tint. */
    public static final int NO_OVERLAY = 10 << 16;
}
