// Stand-in for Sable's VanillaSubLevelRenderDispatcher: draws sub-level chunk sections; nothing is drawn here.
package dev.ryanhcode.sable.sublevel.render.dispatcher;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public class VanillaSubLevelRenderDispatcher {
    public void renderSectionLayer(Iterable<Object> subLevels, RenderType renderType, ShaderInstance shaderInstance,
                                   double camX, double camY, double camZ, Matrix4f modelView, Matrix4f projection,
                                   float partialTick) {}

    /** The passes after the sections (translucent leftovers) for the given sub-levels; nothing is drawn here. */
    public void renderAfterSections(Iterable<Object> subLevels, double camX, double camY, double camZ, float partialTick) {}

    /** The block entities of the given sub-levels; nothing is drawn here. */
    public void renderBlockEntities(Iterable<Object> subLevels, double camX, double camY, double camZ, float partialTick) {}
}
