// Stand-in for Minecraft's SpriteContents: a sprite's name, size and original image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.resources.ResourceLocation;

public class SpriteContents {
    private final ResourceLocation name;
    private final NativeImage originalImage;

    public SpriteContents(ResourceLocation name, NativeImage originalImage) {
        this.name = name;
        this.originalImage = originalImage;
    }

    public ResourceLocation name() {
        return name;
    }

    public int width() {
        return originalImage.getWidth();
    }

    /**
     * Here the whole image's height; Minecraft's gives one animation frame's height, smaller for
     * animated textures.
     */
    public int height() {
        return originalImage.getHeight();
    }

    public NativeImage getOriginalImage() {
        return originalImage;
    }
}
