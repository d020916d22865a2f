// Stand-in for Minecraft's ShaderInstance: a named shader and the uniform values set on it; nothing is compiled.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ShaderInstance {
    private final String name;
    private final Map<String, AbstractUniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation id, VertexFormat vertexFormat) throws IOException {
        this.name = id.toString();
    }

    public String getName() {
        return name;
    }

    public AbstractUniform safeGetUniform(String name) {
        // Unknown names get new uniforms; Minecraft returns a shared dummy.
        return uniforms.computeIfAbsent(name, n -> new AbstractUniform());
    }
}
