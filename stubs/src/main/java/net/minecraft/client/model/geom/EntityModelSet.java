// Stand-in for Minecraft's EntityModelSet: bakes a layer into a fresh part tree with the vanilla layer's part names.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityModelSet {
    private static final List<String> HUMANOID = List.of("head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg");
    private static final List<String> PLAYER = List.of("head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg",
            "ear", "cloak", "left_sleeve", "right_sleeve", "left_pants", "right_pants", "jacket");
    /**
     * Only these seven layers bake; Minecraft knows every vanilla layer.
     */
    private static final Map<ModelLayerLocation, List<String>> ROOTS = Map.of(
            ModelLayers.PLAYER, PLAYER,
            ModelLayers.PLAYER_SLIM, PLAYER,
            ModelLayers.PLAYER_INNER_ARMOR, HUMANOID,
            ModelLayers.PLAYER_OUTER_ARMOR, HUMANOID,
            ModelLayers.SLIME, List.of("cube", "right_eye", "left_eye", "mouth"),
            ModelLayers.SLIME_OUTER, List.of("cube"),
            ModelLayers.MAGMA_CUBE, List.of("cube0", "cube1", "cube2", "cube3", "cube4", "cube5", "cube6", "cube7", "inside_cube"));

    public ModelPart bakeLayer(ModelLayerLocation layer) {
        List<String> names = ROOTS.get(layer);
        if (names == null) throw new IllegalArgumentException("No model for layer " + layer);
        Map<String, ModelPart> children = new LinkedHashMap<>();
        // Each part is empty, with no cubes, pose or grandchildren, unlike Minecraft's layer
        // definitions.
        for (String name : names) children.put(name, new ModelPart(Map.of()));
        return new ModelPart(children);
    }
}
