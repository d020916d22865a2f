// Stand-in for Sable's VanillaSubLevelRenderDispatcher: draws sub-level chunk sections; nothing is drawn here.
package dev.ryanhcode.sable.sublevel.render.dispatcher;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public class VanillaSubLevelRenderDispatcher {
    public void renderSectionLayer(Iterable<Object> subLevels, RenderType renderType, ShaderInstance shaderInstance,
                                   double camX, double camY, double camZ, Matrix4f modelView, Matrix4f projection,
                                   float partialTick) {}
}
