// Stand-in for Minecraft's PostChain: a named post-processing chain with its passes (none are read from files here).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;
import java.util.ArrayList;
import java.util.List;

public class PostChain {
    private final String name;
    private final List<PostPass> passes = new ArrayList<>();

    public PostChain(ResourceLocation id) {
        this.name = id.toString();
    }

    public String getName() {
        return name;
    }
}
