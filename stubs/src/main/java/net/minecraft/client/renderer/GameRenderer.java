// Stand-in for Minecraft's GameRenderer: the main camera, the post effect currently loaded, the FOV modifier of the frame and the block layers' shaders (none loaded).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private PostChain postEffect;
    private float fovModifier = 1.0F;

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

    /** The player's FOV modifier for the frame, as the listeners of ComputeFovModifierEvent leave it. */
    public void tickFov() {
        Minecraft mc = Minecraft.getInstance();
        // Set at once from base 1 here; Minecraft eases halfway each tick and clamps to 0.1–1.5.
        fovModifier = mc.player == null ? 1.0F : NeoForge.EVENT_BUS.post(new ComputeFovModifierEvent(mc.player, 1.0F)).getNewFovModifier();
    }

    public float getFovModifier() {
        return fovModifier;
    }
}
