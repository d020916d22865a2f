// Stand-in for NeoForge's GuiLayerManager: the ordered HUD layers, by id.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import java.util.ArrayList;
import java.util.List;

public class GuiLayerManager {
    private final List<NamedLayer> layers = new ArrayList<>();

    public GuiLayerManager add(ResourceLocation name, LayeredDraw.Layer layer) {
        layers.add(new NamedLayer(name, layer));
        return this;
    }

    public List<NamedLayer> layers() {
        return layers;
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        for (NamedLayer layer : layers) layer.layer().render(graphics, deltaTracker);
    }

    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {
    }
}
