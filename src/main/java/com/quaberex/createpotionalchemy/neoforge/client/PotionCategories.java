/*
 * Maps a potion id to one of eight category strings, and turns a category string into a display
 * label and an ARGB swatch color. of() drops the id's namespace and looks its path up in a table
 * that the static block fills once. name() and color() then take that category string and fall
 * back to the raw string or to a gray for anything missing from their tables. All state is static
 * and fixed once the class is initialized, so the three lookups keep nothing between calls and can
 * be used in any order.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Category tag for each potion, keyed by the potion's id path, plus the display name and
 * swatch color of every category.
 */
public final class PotionCategories {

    /**
     * Private constructor: the class holds only static tables and lookups, so it is never
     * instantiated.
     */
    private PotionCategories() {}

    /**
     * The eight category keys in a fixed order; List.of makes the list immutable. The keys of
     * NAMES and COLORS are exactly these eight strings, so each of them resolves in both maps
     * without falling back.
     */
    public static final List<String> CATEGORIES = List.of(
            "combat", "survival", "movement", "mining", "utility", "curse", "vision", "environment");

    /**
     * Display label per category key. Map.of takes at most ten key-value pairs, so growing past
     * ten categories means switching to Map.ofEntries, and it throws at class initialization if a
     * key is repeated.
     */
    private static final Map<String, String> NAMES = Map.of(
            "combat", "Combat",
            "survival", "Survival",
            "movement", "Movement",
            "mining", "Mining",
            "utility", "Utility",
            "curse", "Curse",
            "vision", "Vision",
            "environment", "Environment");

    /** Swatch colors (ARGB). */
    private static final Map<String, Integer> COLORS = Map.of(
            "combat", 0xFFE0574E,
            "survival", 0xFF57C97A,
            "movement", 0xFF4DB6E0,
            "mining", 0xFFE0A83A,
            "utility", 0xFF6F86FF,
            "curse", 0xFFB46AD6,
            "vision", 0xFFE05AB0,
            "environment", 0xFF34C7A2);

    /**
     * Returns the label for a category key, or the key itself when it has no entry: name("combat")
     * gives "Combat", while an unknown key such as "misc" comes back as "misc".
     */
    public static String name(String category) {
        return NAMES.getOrDefault(category, category);
    }

    /**
     * Returns the category's swatch as a 32-bit ARGB int, with 0xFF in the top byte meaning fully
     * opaque. Any key outside COLORS gets 0xFFAAAAAA, an opaque light gray whose red, green and
     * blue bytes are all 0xAA.
     */
    public static int color(String category) {
        return COLORS.getOrDefault(category, 0xFFAAAAAA);
    }

    /** Category tag of a potion id, or {@code null} for anything unlisted. */
    public static String of(ResourceLocation potionId) {
        // Only the id's path is used, so the namespace is ignored: minecraft:strength and any
        // other namespace with path strength both give "combat". A null id and a path with no
        // entry both return null, so the result can be null even for a non-null id.
        return potionId == null ? null : CATEGORY_BY_PATH.get(potionId.getPath());
    }

    /**
     * Path-to-category table. It is a mutable HashMap, but it is private and written only by the
     * static block below during class initialization. The JVM finishes that before any thread can
     * call of(), so lookups see the full table. A second put for the same path would silently
     * replace the first value.
     */
    private static final Map<String, String> CATEGORY_BY_PATH = new HashMap<>();

    static {
        // This block must stay below the field declaration: Java runs static field initializers
        // and blocks in source order, and using CATEGORY_BY_PATH here before its declaration would
        // be an illegal forward reference. Every value put here is one of the eight CATEGORIES
        // keys, so a path that is found always has a name and a color entry.
        CATEGORY_BY_PATH.put("absorption", "survival");
        CATEGORY_BY_PATH.put("acclimated", "survival");
        // Worked lookup: an id with path acid hits this line and returns "environment", which
        // name() shows as "Environment" and color() as 0xFF34C7A2.
        CATEGORY_BY_PATH.put("acid", "environment");
        CATEGORY_BY_PATH.put("adrenaline", "combat");
        CATEGORY_BY_PATH.put("anchor_recall", "movement");
        CATEGORY_BY_PATH.put("antigravity", "movement");
        CATEGORY_BY_PATH.put("auto_replant", "mining");
        CATEGORY_BY_PATH.put("berserk", "combat");
        CATEGORY_BY_PATH.put("blaze_bound", "curse");
        CATEGORY_BY_PATH.put("blindness", "curse");
        CATEGORY_BY_PATH.put("blink", "movement");
        CATEGORY_BY_PATH.put("block_mirage", "vision");
        CATEGORY_BY_PATH.put("blockform", "vision");
        CATEGORY_BY_PATH.put("bloomlight", "environment");
        CATEGORY_BY_PATH.put("bone_bound", "curse");
        CATEGORY_BY_PATH.put("breeze_blessing", "movement");
        CATEGORY_BY_PATH.put("breeze_bound", "utility");
        CATEGORY_BY_PATH.put("breeze_step", "movement");
        CATEGORY_BY_PATH.put("brittle", "curse");
        CATEGORY_BY_PATH.put("brittle_touch", "mining");
        CATEGORY_BY_PATH.put("bulwark", "survival");
        CATEGORY_BY_PATH.put("bunnyhop", "movement");
        CATEGORY_BY_PATH.put("buoyancy", "movement");
        CATEGORY_BY_PATH.put("cave_sense", "vision");
        CATEGORY_BY_PATH.put("chain_strike", "combat");
        CATEGORY_BY_PATH.put("chilly", "environment");
        CATEGORY_BY_PATH.put("clarity", "utility");
        CATEGORY_BY_PATH.put("cliffgrip", "movement");
        CATEGORY_BY_PATH.put("colorblind", "vision");
        CATEGORY_BY_PATH.put("combustion", "curse");
        CATEGORY_BY_PATH.put("conduit_blessing", "survival");
        CATEGORY_BY_PATH.put("corrosion", "curse");
        CATEGORY_BY_PATH.put("creeper_bound", "curse");
        CATEGORY_BY_PATH.put("creeper_vision", "vision");
        CATEGORY_BY_PATH.put("darkness", "curse");
        CATEGORY_BY_PATH.put("deep_delver", "mining");
        // Keys are exact strings, and their position in the block has no effect on lookup. The run
        // from here breaks alphabetical order, so search the whole block before adding a path, or
        // a duplicate put will override an earlier entry.
        CATEGORY_BY_PATH.put("bury", "movement");
        CATEGORY_BY_PATH.put("delve", "movement");
        CATEGORY_BY_PATH.put("veil", "utility");
        CATEGORY_BY_PATH.put("separatium", "utility");
        CATEGORY_BY_PATH.put("mimicium", "utility");
        CATEGORY_BY_PATH.put("collapsium", "utility");
        CATEGORY_BY_PATH.put("dolphins_grace", "movement");
        CATEGORY_BY_PATH.put("doppelganger", "vision");
        CATEGORY_BY_PATH.put("dredger", "mining");
        CATEGORY_BY_PATH.put("drill", "mining");
        CATEGORY_BY_PATH.put("echolocation", "utility");
        CATEGORY_BY_PATH.put("ender_tether", "movement");
        CATEGORY_BY_PATH.put("erode", "environment");
        CATEGORY_BY_PATH.put("evil_omen", "curse");
        CATEGORY_BY_PATH.put("fake_low_health", "vision");
        CATEGORY_BY_PATH.put("haze", "vision");
        CATEGORY_BY_PATH.put("fortune_vein", "mining");
        CATEGORY_BY_PATH.put("frost_brand", "combat");
        CATEGORY_BY_PATH.put("giant", "movement");
        CATEGORY_BY_PATH.put("gills", "survival");
        CATEGORY_BY_PATH.put("glass_cannon", "combat");
        CATEGORY_BY_PATH.put("glide", "movement");
        CATEGORY_BY_PATH.put("glowing", "utility");
        CATEGORY_BY_PATH.put("goat_launch", "combat");
        CATEGORY_BY_PATH.put("gravity_flux", "curse");
        CATEGORY_BY_PATH.put("greedy_pick", "mining");
        CATEGORY_BY_PATH.put("green_thumb", "environment");
        CATEGORY_BY_PATH.put("ground_pound", "combat");
        CATEGORY_BY_PATH.put("grow", "movement");
        CATEGORY_BY_PATH.put("verdance", "environment");
        CATEGORY_BY_PATH.put("hallucination", "vision");
        CATEGORY_BY_PATH.put("haste", "mining");
        CATEGORY_BY_PATH.put("health_boost", "survival");
        CATEGORY_BY_PATH.put("heavy", "curse");
        CATEGORY_BY_PATH.put("hibernate", "survival");
        CATEGORY_BY_PATH.put("highly_flammable", "curse");
        CATEGORY_BY_PATH.put("hollow_step", "utility");
        CATEGORY_BY_PATH.put("hotbar_shuffle", "curse");
        CATEGORY_BY_PATH.put("hotpotato", "curse");
        CATEGORY_BY_PATH.put("hunger", "curse");
        CATEGORY_BY_PATH.put("hunted", "curse");
        CATEGORY_BY_PATH.put("hydrophobia", "curse");
        CATEGORY_BY_PATH.put("icy_tread", "movement");
        CATEGORY_BY_PATH.put("ignite_touch", "combat");
        CATEGORY_BY_PATH.put("inventory_mirage", "vision");
        CATEGORY_BY_PATH.put("reorient", "movement");
        CATEGORY_BY_PATH.put("inversion", "movement");
        CATEGORY_BY_PATH.put("kaleidoscope", "vision");
        CATEGORY_BY_PATH.put("keen", "combat");
        // slumber sits among the k and l entries rather than under s; position does not matter,
        // and this is its only put, so of() gives "curse".
        CATEGORY_BY_PATH.put("slumber", "curse");
        CATEGORY_BY_PATH.put("last_stand", "survival");
        CATEGORY_BY_PATH.put("levitation", "movement");
        CATEGORY_BY_PATH.put("lifesteal", "combat");
        CATEGORY_BY_PATH.put("long_jump", "movement");
        CATEGORY_BY_PATH.put("longarm", "utility");
        CATEGORY_BY_PATH.put("magnetized", "utility");
        CATEGORY_BY_PATH.put("lumberjack", "mining");
        CATEGORY_BY_PATH.put("forester", "mining");
        CATEGORY_BY_PATH.put("whetstone", "mining");
        CATEGORY_BY_PATH.put("truesight", "vision");
        CATEGORY_BY_PATH.put("cloak", "utility");
        CATEGORY_BY_PATH.put("hoarder", "survival");
        CATEGORY_BY_PATH.put("magma_walker", "movement");
        CATEGORY_BY_PATH.put("mantle", "movement");
        CATEGORY_BY_PATH.put("mining_fatigue", "curse");
        CATEGORY_BY_PATH.put("mob_mask", "vision");
        CATEGORY_BY_PATH.put("molten_pick", "mining");
        CATEGORY_BY_PATH.put("momentum", "movement");
        CATEGORY_BY_PATH.put("nausea", "curse");
        CATEGORY_BY_PATH.put("overclock", "mining");
        CATEGORY_BY_PATH.put("permafrost", "environment");
        CATEGORY_BY_PATH.put("petrify", "curse");
        CATEGORY_BY_PATH.put("phase_miner", "mining");
        CATEGORY_BY_PATH.put("phasing", "movement");
        CATEGORY_BY_PATH.put("phosphor", "environment");
        CATEGORY_BY_PATH.put("photosynthesis", "survival");
        CATEGORY_BY_PATH.put("quicksilver", "movement");
        CATEGORY_BY_PATH.put("resistance", "survival");
        CATEGORY_BY_PATH.put("resonant", "curse");
        CATEGORY_BY_PATH.put("rift_step", "movement");
        CATEGORY_BY_PATH.put("riposte_charge", "combat");
        CATEGORY_BY_PATH.put("riptide_strike", "combat");
        CATEGORY_BY_PATH.put("saturation", "survival");
        CATEGORY_BY_PATH.put("scavenger", "combat");
        CATEGORY_BY_PATH.put("sculk_creep", "curse");
        CATEGORY_BY_PATH.put("second_wind", "survival");
        CATEGORY_BY_PATH.put("shadowmeld", "utility");
        CATEGORY_BY_PATH.put("shieldskin", "survival");
        CATEGORY_BY_PATH.put("shrink", "movement");
        CATEGORY_BY_PATH.put("silent_step", "utility");
        CATEGORY_BY_PATH.put("silk_hands", "mining");
        CATEGORY_BY_PATH.put("slime_form", "movement");
        CATEGORY_BY_PATH.put("slippery", "movement");
        CATEGORY_BY_PATH.put("solar_flare", "combat");
        CATEGORY_BY_PATH.put("spider_climb", "movement");
        CATEGORY_BY_PATH.put("sprout", "environment");
        // A Java keyword works as a key here because it is only a string literal.
        CATEGORY_BY_PATH.put("static", "utility");
        CATEGORY_BY_PATH.put("stoneskin", "survival");
        CATEGORY_BY_PATH.put("storm_caller", "combat");
        CATEGORY_BY_PATH.put("sturdy", "combat");
        CATEGORY_BY_PATH.put("sunburn", "curse");
        CATEGORY_BY_PATH.put("swim_dash", "movement");
        CATEGORY_BY_PATH.put("tidewalker", "movement");
        CATEGORY_BY_PATH.put("time_dilation", "utility");
        CATEGORY_BY_PATH.put("tiny", "movement");
        CATEGORY_BY_PATH.put("trade_tongue", "utility");
        CATEGORY_BY_PATH.put("treasure_sense", "mining");
        CATEGORY_BY_PATH.put("tunnel_bore", "mining");
        // A second alphabetical run starts here at alkahest, so a given path may sit in either
        // run; of() finds it wherever it is.
        CATEGORY_BY_PATH.put("alkahest", "environment");
        CATEGORY_BY_PATH.put("allure", "utility");
        CATEGORY_BY_PATH.put("ambrosia", "survival");
        CATEGORY_BY_PATH.put("ambush", "combat");
        CATEGORY_BY_PATH.put("angling", "utility");
        CATEGORY_BY_PATH.put("antimagic", "utility");
        CATEGORY_BY_PATH.put("backlash", "combat");
        CATEGORY_BY_PATH.put("bleeding", "combat");
        CATEGORY_BY_PATH.put("blight", "curse");
        CATEGORY_BY_PATH.put("bloodmoon", "environment");
        CATEGORY_BY_PATH.put("brawler", "combat");
        CATEGORY_BY_PATH.put("ravenous", "combat");
        CATEGORY_BY_PATH.put("sated", "survival");
        CATEGORY_BY_PATH.put("telekinesis", "utility");
        CATEGORY_BY_PATH.put("thermite", "combat");
        CATEGORY_BY_PATH.put("phantom_legion", "vision");
        CATEGORY_BY_PATH.put("moon_gravity", "movement");
        CATEGORY_BY_PATH.put("medusa_gaze", "combat");
        CATEGORY_BY_PATH.put("monument", "survival");
        CATEGORY_BY_PATH.put("quicksand", "curse");
        CATEGORY_BY_PATH.put("harmless", "curse");
        CATEGORY_BY_PATH.put("slackstring", "curse");
        CATEGORY_BY_PATH.put("spreading", "curse");
        CATEGORY_BY_PATH.put("insomnia", "curse");
        CATEGORY_BY_PATH.put("reveal", "vision");
        CATEGORY_BY_PATH.put("rise", "movement");
        CATEGORY_BY_PATH.put("soar", "movement");
        CATEGORY_BY_PATH.put("enervate", "curse");
        CATEGORY_BY_PATH.put("demoralize", "curse");
        CATEGORY_BY_PATH.put("contagion", "curse");
        CATEGORY_BY_PATH.put("faewild", "environment");
        CATEGORY_BY_PATH.put("grappler", "combat");
        CATEGORY_BY_PATH.put("stunning_fist", "combat");
        CATEGORY_BY_PATH.put("iron_body", "combat");
        CATEGORY_BY_PATH.put("counter", "combat");
        CATEGORY_BY_PATH.put("haymaker", "combat");
        CATEGORY_BY_PATH.put("bonded", "utility");
        CATEGORY_BY_PATH.put("calcination", "environment");
        CATEGORY_BY_PATH.put("carbonization", "environment");
        CATEGORY_BY_PATH.put("hemorrhage", "combat");
        CATEGORY_BY_PATH.put("charm", "utility");
        CATEGORY_BY_PATH.put("cloud_walker", "movement");
        CATEGORY_BY_PATH.put("cordyceps", "environment");
        CATEGORY_BY_PATH.put("deflection", "survival");
        CATEGORY_BY_PATH.put("detonation", "combat");
        CATEGORY_BY_PATH.put("doom", "combat");
        CATEGORY_BY_PATH.put("enigma", "utility");
        CATEGORY_BY_PATH.put("evasion", "survival");
        CATEGORY_BY_PATH.put("execution", "combat");
        CATEGORY_BY_PATH.put("fetch", "utility");
        CATEGORY_BY_PATH.put("foraging", "utility");
        CATEGORY_BY_PATH.put("frost_nova", "combat");
        CATEGORY_BY_PATH.put("frostbite", "combat");
        CATEGORY_BY_PATH.put("gallop", "movement");
        CATEGORY_BY_PATH.put("gambit", "utility");
        CATEGORY_BY_PATH.put("gluttony", "survival");
        CATEGORY_BY_PATH.put("homeward", "movement");
        CATEGORY_BY_PATH.put("infestation", "combat");
        CATEGORY_BY_PATH.put("inspiration", "utility");
        CATEGORY_BY_PATH.put("iron_stomach", "survival");
        CATEGORY_BY_PATH.put("kinship", "utility");
        CATEGORY_BY_PATH.put("lifeline", "survival");
        CATEGORY_BY_PATH.put("necromancy", "combat");
        CATEGORY_BY_PATH.put("pack_leader", "combat");
        CATEGORY_BY_PATH.put("pain_link", "curse");
        CATEGORY_BY_PATH.put("penance", "utility");
        CATEGORY_BY_PATH.put("polymorph", "curse");
        CATEGORY_BY_PATH.put("prospecting", "utility");
        CATEGORY_BY_PATH.put("rally", "survival");
        CATEGORY_BY_PATH.put("rampage", "combat");
        CATEGORY_BY_PATH.put("rupture", "curse");
        CATEGORY_BY_PATH.put("sapping", "curse");
        CATEGORY_BY_PATH.put("sculk_sense", "environment");
        CATEGORY_BY_PATH.put("shadow_dance", "combat");
        CATEGORY_BY_PATH.put("soaked", "environment");
        CATEGORY_BY_PATH.put("soul_anchor", "survival");
        CATEGORY_BY_PATH.put("soul_wisps", "combat");
        CATEGORY_BY_PATH.put("sundering", "combat");
        CATEGORY_BY_PATH.put("tipsy", "combat");
        CATEGORY_BY_PATH.put("titanic", "combat");
        CATEGORY_BY_PATH.put("trample", "combat");
        CATEGORY_BY_PATH.put("tranquility", "utility");
        CATEGORY_BY_PATH.put("transmutation", "mining");
        CATEGORY_BY_PATH.put("treachery", "curse");
        CATEGORY_BY_PATH.put("treasure_lure", "utility");
        CATEGORY_BY_PATH.put("truce", "utility");
        CATEGORY_BY_PATH.put("vulnerability", "curse");
        CATEGORY_BY_PATH.put("wakefulness", "utility");
        CATEGORY_BY_PATH.put("warding", "survival");
        CATEGORY_BY_PATH.put("warmth", "environment");
        CATEGORY_BY_PATH.put("wild_polymorph", "curse");
        CATEGORY_BY_PATH.put("wildfire", "combat");
        // These paths match vanilla potion ids. Because the namespace is dropped,
        // minecraft:swiftness lands on "movement" here. Vanilla's longer or stronger variants use
        // other paths, such as long_swiftness or strong_swiftness, which are not keys in this
        // table, so of() returns null for them.
        CATEGORY_BY_PATH.put("water", "utility");
        CATEGORY_BY_PATH.put("awkward", "utility");
        CATEGORY_BY_PATH.put("swiftness", "movement");
        CATEGORY_BY_PATH.put("slowness", "curse");
        CATEGORY_BY_PATH.put("leaping", "movement");
        CATEGORY_BY_PATH.put("strength", "combat");
        CATEGORY_BY_PATH.put("weakness", "curse");
        CATEGORY_BY_PATH.put("healing", "survival");
        CATEGORY_BY_PATH.put("harming", "combat");
        CATEGORY_BY_PATH.put("poison", "curse");
        CATEGORY_BY_PATH.put("regeneration", "survival");
        CATEGORY_BY_PATH.put("fire_resistance", "survival");
        CATEGORY_BY_PATH.put("water_breathing", "survival");
        CATEGORY_BY_PATH.put("night_vision", "utility");
        CATEGORY_BY_PATH.put("invisibility", "utility");
        CATEGORY_BY_PATH.put("slow_falling", "movement");
        CATEGORY_BY_PATH.put("luck", "utility");
        CATEGORY_BY_PATH.put("turtle_master", "survival");
        CATEGORY_BY_PATH.put("wind_charged", "movement");
        CATEGORY_BY_PATH.put("oozing", "curse");
        CATEGORY_BY_PATH.put("weaving", "curse");
        CATEGORY_BY_PATH.put("infested", "curse");
        // Paths with the v_ prefix are keys separate from their unprefixed counterparts, so each
        // one's category is set on its own line; of() on path v_strength reads only its own line
        // and returns "combat".
        CATEGORY_BY_PATH.put("v_awkward", "utility");
        CATEGORY_BY_PATH.put("v_fire_resistance", "survival");
        CATEGORY_BY_PATH.put("v_harming", "combat");
        CATEGORY_BY_PATH.put("v_healing", "survival");
        CATEGORY_BY_PATH.put("v_infested", "curse");
        CATEGORY_BY_PATH.put("v_invisibility", "utility");
        CATEGORY_BY_PATH.put("v_leaping", "movement");
        CATEGORY_BY_PATH.put("v_luck", "utility");
        CATEGORY_BY_PATH.put("v_night_vision", "utility");
        CATEGORY_BY_PATH.put("v_oozing", "curse");
        CATEGORY_BY_PATH.put("v_poison", "curse");
        CATEGORY_BY_PATH.put("v_regeneration", "survival");
        CATEGORY_BY_PATH.put("v_slow_falling", "movement");
        CATEGORY_BY_PATH.put("v_slowness", "curse");
        CATEGORY_BY_PATH.put("v_strength", "combat");
        CATEGORY_BY_PATH.put("v_swiftness", "movement");
        CATEGORY_BY_PATH.put("v_turtle_master", "survival");
        CATEGORY_BY_PATH.put("v_water", "utility");
        CATEGORY_BY_PATH.put("v_water_breathing", "survival");
        CATEGORY_BY_PATH.put("v_weakness", "curse");
        CATEGORY_BY_PATH.put("v_weaving", "curse");
        CATEGORY_BY_PATH.put("v_wind_charged", "curse");
        // The alphabetical run that broke off after tunnel_bore resumes here, from vacuum through
        // wither.
        CATEGORY_BY_PATH.put("vacuum", "curse");
        CATEGORY_BY_PATH.put("vampiric_aura", "survival");
        CATEGORY_BY_PATH.put("vein_miner", "mining");
        CATEGORY_BY_PATH.put("vein_sense", "mining");
        CATEGORY_BY_PATH.put("vertigo", "curse");
        CATEGORY_BY_PATH.put("volatile", "combat");
        CATEGORY_BY_PATH.put("wall_run", "movement");
        CATEGORY_BY_PATH.put("weaken_soil", "environment");
        CATEGORY_BY_PATH.put("weightless", "movement");
        CATEGORY_BY_PATH.put("whirlwind", "combat");
        CATEGORY_BY_PATH.put("windfall", "movement");
        // A path with no put anywhere above, such as a misspelled id, makes of() return null
        // rather than a default category.
        CATEGORY_BY_PATH.put("wither", "curse");
    }
}
