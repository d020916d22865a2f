// Stand-in for Minecraft's ModelLayers: the vanilla layer ids the project bakes.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation PLAYER = register("player", "main");
    public static final ModelLayerLocation PLAYER_SLIM = register("player_slim", "main");
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = register("player", "inner_armor");
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = register("player", "outer_armor");
    public static final ModelLayerLocation SLIME = register("slime", "main");
    public static final ModelLayerLocation SLIME_OUTER = register("slime", "outer");
    public static final ModelLayerLocation MAGMA_CUBE = register("magma_cube", "main");

    private static ModelLayerLocation register(String path, String layer) {
        // Unlike Minecraft, keeps no set of all layers and never throws on a duplicate layer.
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(path), layer);
    }
}
