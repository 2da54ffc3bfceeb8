// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.renderer;

/** Packed light values: block light in the low half, sky light in the high half. */
public class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;
}
