// Stand-in for NeoForge's RegisterGuiLayersEvent: inserts HUD layers into the ordered layer list, relative to other layers.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayerManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<GuiLayerManager.NamedLayer> layers;
    /** Per anchor, the last layer registered above it: a later registration goes above the earlier ones. */
    private final Map<ResourceLocation, ResourceLocation> lastAbove = new HashMap<>();

    public RegisterGuiLayersEvent(List<GuiLayerManager.NamedLayer> layers) {
        this.layers = layers;
    }

    private int indexOf(ResourceLocation name) {
        for (int i = 0; i < layers.size(); i++) if (layers.get(i).name().equals(name)) return i;
        throw new IllegalArgumentException("Attempted to order against an unregistered layer " + name);
    }

    private void insert(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        for (GuiLayerManager.NamedLayer l : layers)
            if (l.name().equals(id)) throw new IllegalArgumentException("Layer already registered: " + id);
        layers.add(index, new GuiLayerManager.NamedLayer(id, layer));
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        insert(indexOf(lastAbove.getOrDefault(other, other)) + 1, id, layer);
        lastAbove.put(other, id);
    }
}
