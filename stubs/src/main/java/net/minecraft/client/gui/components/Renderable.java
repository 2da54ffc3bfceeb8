// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

/** Something drawn each frame. */
@FunctionalInterface
public interface Renderable {
    void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);
}
