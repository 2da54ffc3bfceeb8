// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Takes 2D draw calls for screens and the HUD; draws nothing, but counts the calls and keeps the text drawn. */
public class GuiGraphics {
    private final MultiBufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final List<String> strings = new ArrayList<>();
    private int drawCalls;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource bufferSource) {
        this.bufferSource = bufferSource;
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource bufferSource() {
        return bufferSource;
    }

    /** Draw calls taken so far. */
    public int drawCalls() {
        return drawCalls;
    }

    /** The strings drawn so far, in order. */
    public List<String> drawnStrings() {
        return strings;
    }

    /** Returns the x just past the text. */
    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        drawCalls++;
        strings.add(text);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        drawCalls++;
    }

    public void blit(ResourceLocation texture, int x, int y, float uOffset, float vOffset, int width, int height,
                     int textureWidth, int textureHeight) {
        drawCalls++;
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float uOffset, float vOffset,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        drawCalls++;
    }
}
