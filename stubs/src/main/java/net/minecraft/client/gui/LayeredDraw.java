// Stand-in for Minecraft's LayeredDraw: an ordered list of HUD layers.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Minecraft, no depth offset is added between layers.
 */
public class LayeredDraw {
    private final List<Layer> layers = new ArrayList<>();

    public LayeredDraw add(Layer layer) {
        layers.add(layer);
        return this;
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        for (Layer layer : layers) layer.render(graphics, deltaTracker);
    }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
