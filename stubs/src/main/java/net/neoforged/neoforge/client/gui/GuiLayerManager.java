// Stand-in for NeoForge's GuiLayerManager: only its named-layer entry (the HUD layer list is a list of these).
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;

public class GuiLayerManager {
    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {
    }
}
