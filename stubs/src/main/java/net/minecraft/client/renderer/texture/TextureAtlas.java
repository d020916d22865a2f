// Stand-in for Minecraft's TextureAtlas: the sprites stitched into an atlas by id; an unknown id gives the missing sprite.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;
import java.util.LinkedHashMap;
import java.util.Map;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");

    /**
     * Always 1024 square here; Minecraft sizes each atlas to fit the sprites it stitches.
     */
    private static final int SIZE = 1024;
    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();
    private int nextX;
    private int nextY;
    private int rowHeight;

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
        add(MissingTextureAtlasSprite.create());
    }

    /** Stitches the sprite into the next free place, row by row. */
    public TextureAtlasSprite add(SpriteContents contents) {
        if (nextX + contents.width() > SIZE) {
            nextX = 0;
            nextY += rowHeight;
            rowHeight = 0;
        }
        TextureAtlasSprite sprite = new TextureAtlasSprite(location, contents, SIZE, SIZE, nextX, nextY) { };
        nextX += contents.width();
        rowHeight = Math.max(rowHeight, contents.height());
        sprites.put(contents.name(), sprite);
        return sprite;
    }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        TextureAtlasSprite sprite = sprites.get(name);
        return sprite != null ? sprite : sprites.get(MissingTextureAtlasSprite.getLocation());
    }
}
