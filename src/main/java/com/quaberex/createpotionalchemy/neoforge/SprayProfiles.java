package com.quaberex.createpotionalchemy.neoforge;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.ImpactEffect;
import com.quaberex.createpotionalchemy.potion.SprayStage;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

/**
 * Data-driven spray shapes: {@code data/<ns>/spray_profiles/*.json} maps spray type and bottle
 * type to an ordered list of {@link SprayStage}s. A file is either a profile
 * ({@code "spray_type"}), a held-item profile ({@code "handheld"}) or the bottle → spray type
 * {@code "defaults"}.
 */
public final class SprayProfiles extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();
    private static final String DIRECTORY = "spray_profiles";

    /**
     * The stage returned for any missing or out-of-range index: a single APPLY_TO_HIT shot with
     * radius 1.5 and drain 2.
     */
    private static final SprayStage FALLBACK = new SprayStage(1, ImpactEffect.APPLY_TO_HIT, 1.5, 0, 2, 0, 0);

    /**
     * These maps are replaced whole on reload and never mutated afterwards, so readers see either
     * the old set or the new one.
     */
    private static volatile Map<SprayType, Map<BottleType, List<SprayStage>>> profiles = Map.of();
    /** Held-item profiles keyed by the file's {@code "handheld"} name. */
    private static volatile Map<String, Map<BottleType, List<SprayStage>>> handhelds = Map.of();
    /** Bottle → spray type defaults, the built-in mapping with any {@code "defaults"} overrides. */
    private static volatile Map<BottleType, SprayType> defaultTypes = defaultMapping();

    public SprayProfiles() {
        super(GSON, DIRECTORY);
    }

    /** The ordered stage list for a spray type + bottle type. Empty when unloaded. */
    public static List<SprayStage> stages(SprayType type, BottleType bottle) {
        return profiles.getOrDefault(type, Map.of()).getOrDefault(bottle, List.of());
    }

    /** Stage {@code index}; the fallback when the index is out of range. */
    public static SprayStage stage(SprayType type, BottleType bottle, int index) {
        List<SprayStage> list = stages(type, bottle);
        // A negative or too-large index returns FALLBACK, not an exception. The same happens
        // before any reload has run.
        if (index < 0 || index >= list.size()) return FALLBACK;
        return list.get(index);
    }

    /** Number of stages for this spray type + bottle type. */
    public static int stageCount(SprayType type, BottleType bottle) {
        return stages(type, bottle).size();
    }

    /** The spray type this bottle type uses by default; {@code STREAM} when unmapped. */
    public static SprayType defaultTypeFor(BottleType bottle) {
        return defaultTypes.getOrDefault(bottle, SprayType.STREAM);
    }

    /** Stage {@code index} of a held-item profile; the fallback when missing or out of range. */
    public static SprayStage handheldStage(String item, BottleType bottle, int face) {
        Map<BottleType, List<SprayStage>> byBottle = handhelds.getOrDefault(item, Map.of());
        List<SprayStage> byFace = byBottle.getOrDefault(bottle, List.of());
        return face < 0 || face >= byFace.size() ? FALLBACK : byFace.get(face);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> jsons,
            ResourceManager manager, ProfilerFiller profiler) {
        Map<SprayType, Map<BottleType, List<SprayStage>>> result = new EnumMap<>(SprayType.class);
        Map<String, Map<BottleType, List<SprayStage>>> heldResult = new HashMap<>();
        // "defaults" overrides layer over the built-in mapping.
        Map<BottleType, SprayType> defaults = defaultMapping();
        // Files are processed in map order. A later file for the same spray type and bottle, or
        // the same handheld name, overwrites the earlier one.
        for (Map.Entry<ResourceLocation, JsonElement> e : jsons.entrySet()) {
            try {
                JsonObject root = e.getValue().getAsJsonObject();
                // A file containing "defaults" is only read for that key; any profile keys in the
                // same file are ignored.
                if (root.has("defaults")) {
                    parseDefaults(root.getAsJsonObject("defaults"), defaults);
                    continue;
                }
                if (root.has("handheld")) {
                    String held = root.get("handheld").getAsString();
                    heldResult.put(held, parseStages(root.getAsJsonObject("potions")));
                    continue;
                }
                parseProfile(root, result);
            } catch (RuntimeException ex) {
                LOGGER.error("Skipping malformed spray profile {}", e.getKey(), ex);
            }
        }
        // The three maps are published one by one, so a reader can briefly see a mix of old and
        // new.
        profiles = result;
        handhelds = heldResult;
        defaultTypes = defaults;
    }

    private static void parseProfile(JsonObject root,
            Map<SprayType, Map<BottleType, List<SprayStage>>> out) {
        // The name is upper-cased with the root locale before the enum lookup. An unknown name
        // throws and skips the file.
        SprayType type = SprayType.valueOf(root.get("spray_type").getAsString().toUpperCase(Locale.ROOT));
        Map<BottleType, List<SprayStage>> byBottle =
                out.computeIfAbsent(type, ignored -> new EnumMap<>(BottleType.class));
        // Merges into any bottles already loaded for this type, replacing bottle lists that appear
        // in both.
        byBottle.putAll(parseStages(root.getAsJsonObject("potions")));
    }

    private static Map<BottleType, List<SprayStage>> parseStages(JsonObject potions) {
        Map<BottleType, List<SprayStage>> byBottle = new EnumMap<>(BottleType.class);
        for (Map.Entry<String, JsonElement> pe : potions.entrySet()) {
            BottleType bottle = BottleType.valueOf(pe.getKey().toUpperCase(Locale.ROOT));
            List<SprayStage> stages = new ArrayList<>();
            for (JsonElement se : pe.getValue().getAsJsonObject().getAsJsonArray("stages")) {
                JsonObject so = se.getAsJsonObject();
                // A missing count defaults to 1, a missing effect to "none", and every other
                // missing field to 0.
                int count = so.has("count") ? so.get("count").getAsInt() : 1;
                ImpactEffect effect = ImpactEffect.fromString(so.has("effect") ? so.get("effect").getAsString() : "none");
                double radius = so.has("radius") ? so.get("radius").getAsDouble() : 0;
                int duration = so.has("duration") ? so.get("duration").getAsInt() : 0;
                int drain = so.has("drain") ? so.get("drain").getAsInt() : 0;
                int pierce = so.has("pierce") ? so.get("pierce").getAsInt() : 0;
                double knockback = so.has("knockback") ? so.get("knockback").getAsDouble() : 0;
                stages.add(new SprayStage(count, effect, radius, duration, drain, pierce, knockback));
            }
            byBottle.put(bottle, stages);
        }
        return byBottle;
    }

    private static void parseDefaults(JsonObject defaults, Map<BottleType, SprayType> out) {
        for (Map.Entry<String, JsonElement> de : defaults.entrySet()) {
            out.put(BottleType.valueOf(de.getKey().toUpperCase(Locale.ROOT)),
                    SprayType.valueOf(de.getValue().getAsString().toUpperCase(Locale.ROOT)));
        }
    }

    /** The built-in bottle → spray type mapping. */
    private static Map<BottleType, SprayType> defaultMapping() {
        Map<BottleType, SprayType> map = new EnumMap<>(BottleType.class);
        map.put(BottleType.REGULAR, SprayType.STREAM);
        map.put(BottleType.SPLASH, SprayType.SCATTER);
        map.put(BottleType.LINGERING, SprayType.CANNON);
        map.put(BottleType.GAS, SprayType.ATOMIZER);
        map.put(BottleType.OIL, SprayType.DRIP);
        return map;
    }
}
