// Stand-in for Minecraft's GameRenderer: the main camera and the post effect currently loaded.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.resources.ResourceLocation;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private PostChain postEffect;

    public Camera getMainCamera() {
        return mainCamera;
    }

    public PostChain currentEffect() {
        return postEffect;
    }

    public void loadEffect(ResourceLocation id) {
        postEffect = new PostChain(id);
    }

    public void shutdownEffect() {
        postEffect = null;
    }
}
