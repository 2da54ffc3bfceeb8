// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.client.gui.overlay;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** The HUD's layers by id, drawn in the order they were added. */
public class ForgeLayeredDraw {
    private final Map<ResourceLocation, Layer> layers = new LinkedHashMap<>();

    public ForgeLayeredDraw add(ResourceLocation name, Layer layer) {
        if (layers.putIfAbsent(name, layer) != null) throw new IllegalArgumentException("Duplicate HUD layer " + name);
        return this;
    }

    public Map<ResourceLocation, Layer> getLayers() {
        return Collections.unmodifiableMap(layers);
    }

    /** Draws every layer, in order. */
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        for (Layer layer : layers.values()) layer.render(guiGraphics, deltaTracker);
    }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker);
    }
}
