// Stand-in for Minecraft's EffectInstance: a post-effect program and the uniform values set on it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.AbstractUniform;
import java.util.HashMap;
import java.util.Map;

public class EffectInstance {
    private final String name;
    private final Map<String, AbstractUniform> uniforms = new HashMap<>();

    public EffectInstance(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public AbstractUniform safeGetUniform(String name) {
        // Unknown names get new uniforms; Minecraft returns a shared dummy.
        return uniforms.computeIfAbsent(name, n -> new AbstractUniform());
    }
}
