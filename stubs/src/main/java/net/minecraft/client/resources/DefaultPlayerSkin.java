// Stand-in for Minecraft's DefaultPlayerSkin: the built-in skins, one picked by the player's UUID hash.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;
import java.util.UUID;

public class DefaultPlayerSkin {
    private static final ResourceLocation DEFAULT_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final PlayerSkin[] SKINS = new PlayerSkin[NAMES.length * 2];

    static {
        for (int i = 0; i < NAMES.length; i++) {
            SKINS[i * 2] = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/slim/" + NAMES[i] + ".png"),
                    PlayerSkin.Model.SLIM);
            SKINS[i * 2 + 1] = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/" + NAMES[i] + ".png"),
                    PlayerSkin.Model.WIDE);
        }
    }

    public static ResourceLocation getDefaultTexture() {
        return DEFAULT_TEXTURE;
    }

    public static PlayerSkin get(UUID id) {
        return SKINS[Math.floorMod(id.hashCode(), SKINS.length)];
    }
}
