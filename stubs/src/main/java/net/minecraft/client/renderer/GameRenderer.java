// Stand-in for Minecraft's GameRenderer: the main camera, the post effect currently loaded and the block layers' shaders (none loaded).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.resources.ResourceLocation;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private PostChain postEffect;

    /** The block layers' shaders: none is loaded here (nothing is drawn). */
    public static ShaderInstance getRendertypeSolidShader() {
        return null;
    }

    public static ShaderInstance getRendertypeCutoutMippedShader() {
        return null;
    }

    public static ShaderInstance getRendertypeCutoutShader() {
        return null;
    }

    public static ShaderInstance getRendertypeTranslucentShader() {
        return null;
    }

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
