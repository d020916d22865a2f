package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.BottleVariants;
import com.quaberex.createpotionalchemy.neoforge.StainedGlass;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Wraps one of the bottle item models; when the stack has a bottle variant or
 * stained glass, swaps in the matching variant / stained model, otherwise
 * falls back to the plain model's own overrides.
 */
public class VariantBottleModel implements BakedModel {
    private final BakedModel plain;
    private final ItemOverrides overrides;

    public VariantBottleModel(BakedModel plain, String suffix) {
        this.plain = plain;
        // Overrides are built once per wrapped model; the lookups happen per stack in
        // Variants.resolve.
        this.overrides = new Variants(plain, suffix);
    }

    /** Item suffixes that have stained and per-colour models. */
    private static final String[] DYED_SUFFIXES = {
            "_bottle", "_potion",
            "_splash_potion", "_lingering_potion",
            "_gas_potion", "_oil_potion",
            "_vial", "_vial_empty"
    };

    /** Variant suffixes that also ship stained + per-color siblings. */
    private static final String[] DYED_VARIANT_SUFFIXES = {
            "_bottle", "_potion", "_vial", "_vial_empty"
    };

    /**
     * Every variant + stained model this dispatcher can resolve, so the whole
     * set can be baked as standalone models. Mirrors the naming in
     * {@link Variants#resolve}.
     */
    public static Iterable<ModelResourceLocation> allModels() {
        // Every name candidates() can produce must be listed here, or getModel returns the missing
        // model and resolve falls through to the next candidate.
        List<ModelResourceLocation> all = new ArrayList<>();
        // Produces stained and stained_<dye> models for every suffix; the variant crosses are
        // limited to DYED_VARIANT_SUFFIXES.
        for (String suffix : DYED_SUFFIXES) {
            all.add(ModelResourceLocation.standalone(
                    ResourceLocation.fromNamespaceAndPath("create_potioneering", "item/stained" + suffix)));
            for (DyeColor dye : DyeColor.values()) {
                all.add(ModelResourceLocation.standalone(
                        ResourceLocation.fromNamespaceAndPath(
                                "create_potioneering", "item/stained_" + dye.getName() + suffix)));
            }
        }
        for (String suffix : DYED_VARIANT_SUFFIXES) {
            // Bare variant models are only registered for DYED_VARIANT_SUFFIXES, so on other
            // suffixes a variant lookup misses and falls back.
            for (String variant : BottleVariants.ALL) {
                all.add(ModelResourceLocation.standalone(
                        ResourceLocation.fromNamespaceAndPath("create_potioneering", "item/" + variant + suffix)));
                all.add(ModelResourceLocation.standalone(
                        ResourceLocation.fromNamespaceAndPath(
                                "create_potioneering", "item/" + variant + "_stained" + suffix)));
                for (DyeColor dye : DyeColor.values()) {
                    all.add(ModelResourceLocation.standalone(
                            ResourceLocation.fromNamespaceAndPath(
                                    "create_potioneering",
                                    "item/" + variant + "_stained_" + dye.getName() + suffix)));
                }
            }
        }
        return all;
    }

    private static final class Variants extends ItemOverrides {
        private final BakedModel plain;
        private final String suffix;

        private Variants(BakedModel plain, String suffix) {
            this.plain = plain;
            this.suffix = suffix;
        }

        @Override
        public BakedModel resolve(BakedModel model, ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
            // The dressed dispatch is driven by either axis: a variant, a stain, or both.
            String variant = BottleVariants.of(stack);
            boolean stained = StainedGlass.isStained(stack);
            if (variant != null || stained) {
                // The dye can be present without the stained flag; candidates() still tries the
                // dyed names first in that case.
                String dye = StainedGlass.dyeName(stack);
                Minecraft mc = Minecraft.getInstance();
                // Try the ideal pairing first, then fall back toward the bare set (stained /
                // variant) so a bottle whose (variant × stained) cross has no model still
                // resolves instead of showing the missing model.
                for (String name : candidates(variant, stained, dye)) {
                    BakedModel dressed = mc.getModelManager().getModel(
                            ModelResourceLocation.standalone(
                                    ResourceLocation.fromNamespaceAndPath(
                                            "create_potioneering", "item/" + name + suffix)));
                    // Unregistered models come back as the missing model, which is why its
                    // identity marks a miss.
                    if (dressed != mc.getModelManager().getMissingModel()) {
                        return dressed;
                    }
                }
            }
            // Used with no variant and no stain, or when no candidate model exists; the plain
            // model's own overrides then decide.
            return plain.getOverrides().resolve(plain, stack, level, entity, seed);
        }

        /**
         * Model names to try for a (variant, stained, dye) combination, most specific first. The tail
         * falls back to the bare stained / variant set so a missing cross still resolves.
         */
        private static List<String> candidates(String variant, boolean stained, String dye) {
            // Example: variant "v", stained, dye "red" gives v_stained_red, stained_red,
            // v_stained, stained, v; at most five names.
            List<String> order = new ArrayList<>(5);
            if (variant != null && dye != null) {
                order.add(variant + "_stained_" + dye);
            }
            if (dye != null) {
                order.add("stained_" + dye);
            }
            if (variant != null && stained) {
                order.add(variant + "_stained");
            }
            if (stained) {
                order.add("stained");
            }
            if (variant != null) {
                order.add(variant);
            }
            return order;
        }
    }

    @Override
    public ItemOverrides getOverrides() {
        return overrides;
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
        // All rendering traits are delegated to the plain model; only the overrides differ.
        return plain.getQuads(state, side, random);
    }

    @Override
    public boolean useAmbientOcclusion() {
        return plain.useAmbientOcclusion();
    }

    @Override
    public boolean isGui3d() {
        return plain.isGui3d();
    }

    @Override
    public boolean usesBlockLight() {
        return plain.usesBlockLight();
    }

    @Override
    public boolean isCustomRenderer() {
        return plain.isCustomRenderer();
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return plain.getParticleIcon();
    }

    @Override
    public ItemTransforms getTransforms() {
        return plain.getTransforms();
    }
}
