// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.renderer.blockentity;

/** Draws block entities; the mod only passes it on to item renderers. */
public class BlockEntityRenderDispatcher {
}
