// Stand-in for Minecraft's ModelManager: the baked models by id (unknown ids give the missing model) and the texture atlases.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ModelEvent;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModelManager {
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();
    private final BakedModel missingModel;
    private Map<ModelResourceLocation, BakedModel> bakedRegistry = new HashMap<>();

    public ModelManager() {
        atlases.put(TextureAtlas.LOCATION_BLOCKS, new TextureAtlas(TextureAtlas.LOCATION_BLOCKS));
        atlases.put(TextureAtlas.LOCATION_PARTICLES, new TextureAtlas(TextureAtlas.LOCATION_PARTICLES));
        missingModel = new SimpleBakedModel(List.of(), getAtlas(TextureAtlas.LOCATION_BLOCKS).getSprite(
                net.minecraft.client.renderer.texture.MissingTextureAtlasSprite.getLocation()));
    }

    /**
     * Bakes the models as the host's reload does: the mod registers its extra models, each gets a plain
     * (quad-less) baked model, the mod may replace entries of the result, and the result is kept.
     */
    public void reload(IEventBus modBus) {
        Set<ModelResourceLocation> extra = new LinkedHashSet<>();
        modBus.post(new ModelEvent.RegisterAdditional(extra));
        // Earlier entries carry over and extra models get no quads; Minecraft bakes every model
        // afresh from its files.
        Map<ModelResourceLocation, BakedModel> baked = new HashMap<>(bakedRegistry);
        for (ModelResourceLocation id : extra) baked.putIfAbsent(id, new SimpleBakedModel(List.of(), missingModel.getParticleIcon()));
        modBus.post(new ModelEvent.ModifyBakingResult(baked));
        bakedRegistry = baked;
        modBus.post(new ModelEvent.BakingCompleted(this, baked));
    }

    public BakedModel getModel(ModelResourceLocation id) {
        return bakedRegistry.getOrDefault(id, missingModel);
    }

    public BakedModel getMissingModel() {
        return missingModel;
    }

    public TextureAtlas getAtlas(ResourceLocation location) {
        return atlases.get(location);
    }
}
