/*
 * Holds a fixed lookup table that maps bare potion-effect paths such as "thermite" to a tier
 * number, a category string and a display name, plus a label array that turns a tier into display
 * text. A static initializer fills a private map once, through the private put helper, when the
 * class is first initialized. After that, the only access is the read-only get lookup, so the
 * table cannot change at run time. Callers pass the path part of an effect id and, for a non-null
 * result, can index TIER_LABELS with the entry's tier.
 */
package com.quaberex.createpotionalchemy.neoforge;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The tier + category + display name for potion effects. Keyed by the
 * effect's bare path (no namespace).
 */
public final class CodexOrder {

    /**
     * One row of the table. tier is an index into TIER_LABELS, category is one of the free-form
     * strings used below (combat, movement, survival, curse, vision, environment, utility,
     * mining), and displayName is the text shown to players. Every entry registered here uses a
     * tier from 1 to 5, so TIER_LABELS[tier] stays in bounds for all of them. No entry in this
     * table uses index 0, "Brewed (Awkward + Item)". Nothing checks the tier against the array
     * length, so a new entry with tier 6 or a negative tier would throw when a caller indexes the
     * labels.
     */
    public record Entry(int tier, String category, String displayName) {}

    /** Display label for each tier, indexed by tier number. */
    public static final String[] TIER_LABELS = {
            "Brewed (Awkward + Item)",
            "Generation I",
            "Generation II",
            "Generation III",
            "Generation IV",
            "Generation V"
    };

    /**
     * Backing store from bare effect path to its Entry. Only put writes to it, and only during
     * static initialization, which the JVM completes before any thread can call get, so readers
     * see the fully built table without extra locking. LinkedHashMap keeps registration order, but
     * get is the only access and does not expose that order.
     */
    private static final Map<String, Entry> BY_KEY = new LinkedHashMap<>();

    /**
     * Private constructor, because the class only serves as a static holder and is never
     * instantiated.
     */
    private CodexOrder() {}

    /**
     * Looks up the row for an effect path and returns null when the key is not registered. No key
     * here contains a namespace, so a namespaced id such as "ns:thermite" returns null and callers
     * must strip the prefix first; passing "thermite" yields Entry(5, "combat", "Thermite"). A
     * null key also returns null, since HashMap-based maps accept null lookups. Callers must
     * handle the null result before reading tier, category or displayName.
     */
    public static Entry get(String key) {
        return BY_KEY.get(key);
    }

    static {
        // Registration list, one key per call. Order within the block has no effect on lookups. If
        // the same key were passed twice, the later call would replace the earlier Entry while
        // LinkedHashMap keeps the key at its first position. Display names are written out rather
        // than derived from the key, so they may differ from it, as several rows below show.
        put("thermite",        5, "combat",      "Thermite");
        put("phantom_legion",  4, "combat",      "Phantom Legion");
        put("moon_gravity",    3, "movement",    "Moon Gravity");
        put("medusa_gaze",     3, "combat",      "Medusa's Gaze");
        put("monument",        4, "survival",    "Monument");
        put("quicksand",       3, "curse",       "Quicksand");
        put("slackstring",     3, "curse",       "Slackstring");
        put("harmless",        4, "curse",       "Harmless");
        put("spreading",       5, "curse",       "Spreading");
        put("insomnia",        3, "curse",       "Insomnia");
        // reveal and the other vision rows share the category string "vision". Categories are
        // plain strings with no checking, so a typo such as "visoin" would silently form a
        // separate category instead of raising an error.
        put("reveal",          2, "vision",      "Reveal");
        put("rise",            2, "movement",    "Rise");
        put("soar",            4, "movement",    "Soar");
        put("enervate",        3, "curse",       "Enervate");
        put("demoralize",      3, "curse",       "Demoralize");
        put("contagion",       3, "curse",       "Contagion");
        put("faewild",         3, "environment", "Faewild");
        put("ravenous",        3, "combat",      "Ravenous");
        put("sated",           3, "survival",    "Sated");
        put("telekinesis",     3, "utility",     "Telekinesis");
        put("grappler",        3, "combat",      "Grappler");

        put("stunning_fist",   4, "combat",      "Stunning Fist");
        put("iron_body",       4, "combat",      "Iron Body");
        put("counter",         3, "combat",      "Counter");
        put("haymaker",        4, "combat",      "Haymaker");
        put("brawler",         2, "combat",      "Brawler");
        put("magnetized",      2, "utility",     "Magnetized");
        put("gallop",          3, "movement",    "Gallop");
        put("trample",         5, "combat",      "Trample");
        put("bonded",          4, "utility",     "Bonded");
        put("pack_leader",     3, "combat",      "Pack Leader");

        // Tier-1 rows such as kinship, foraging and angling resolve to TIER_LABELS[1], "Generation
        // I", when a caller turns the tier into a label.
        put("kinship",         1, "utility",     "Kinship");
        put("fetch",           2, "utility",     "Fetch");
        put("doom",            4, "combat",      "Doom");
        put("sundering",       3, "combat",      "Sundering");
        put("bleeding",        2, "combat",      "Bleeding");
        put("hemorrhage",      3, "combat",      "Hemorrhage");
        put("vulnerability",   2, "curse",       "Vulnerability");
        put("sapping",         2, "curse",       "Sapping");
        put("frostbite",       4, "combat",      "Frostbite");
        put("treachery",       3, "curse",       "Treachery");
        put("execution",       5, "combat",      "Execution");
        put("ambush",          3, "combat",      "Ambush");
        put("rupture",         4, "curse",       "Rupture");
        put("pain_link",       3, "curse",       "Pain Link");
        put("blight",          2, "curse",       "Blight");
        put("wildfire",        4, "combat",      "Wildfire");
        put("cordyceps",       2, "environment", "Cordyceps");
        put("detonation",      5, "combat",      "Detonation");
        // The key infestation displays as "Hivemind". Lookups go by key, so changing the shown
        // text means editing only the last argument. Renaming the key instead would make get
        // return null for callers still passing "infestation".
        put("infestation",     3, "combat",      "Hivemind");
        put("necromancy",      3, "combat",      "Necromancy");
        put("frost_nova",      3, "combat",      "Frost Nova");
        put("rampage",         5, "combat",      "Rampage");
        put("shadow_dance",    4, "combat",      "Shadow Dance");
        put("soul_wisps",      3, "combat",      "Soul Wisps");
        put("foraging",        1, "utility",     "Foraging");
        put("prospecting",     4, "utility",     "Prospecting");
        put("ambrosia",        4, "survival",    "Ambrosia");
        put("warding",         4, "survival",    "Warding");
        put("deflection",      4, "survival",    "Deflection");
        put("evasion",         3, "survival",    "Evasion");
        put("rally",           3, "survival",    "Rally");
        put("backlash",        3, "combat",      "Backlash");
        put("lifeline",        2, "survival",    "Lifeline");
        put("soul_anchor",     4, "survival",    "Soul Anchor");
        put("cloud_walker",    3, "movement",    "Cloud Walker");
        put("homeward",        3, "movement",    "Homeward");
        put("soaked",          2, "environment", "Soaked");
        put("polymorph",       4, "curse",       "Polymorph");
        put("wild_polymorph",  5, "curse",       "Wild Polymorph");
        put("charm",           4, "utility",     "Charm");
        put("truce",           4, "utility",     "Truce");
        put("allure",          2, "utility",     "Allure");
        put("tranquility",     4, "utility",     "Tranquility");
        put("bloodmoon",       4, "environment", "Bloodmoon");
        put("wakefulness",     2, "utility",     "Wakefulness");
        put("gambit",          3, "utility",     "Gambit");
        put("treasure_lure",   2, "utility",     "Treasure Lure");
        put("angling",         1, "utility",     "Angling");
        put("inspiration",     2, "utility",     "Inspiration");
        put("penance",         3, "utility",     "Penance");
        put("gluttony",        2, "survival",    "Gluttony");
        put("iron_stomach",    2, "survival",    "Iron Stomach");
        put("enigma",          4, "utility",     "Enigma");
        put("tipsy",           1, "combat",      "Tipsy");
        put("warmth",          1, "environment", "Warmth");
        put("titanic",         3, "combat",      "Titanic");

        // alkahest is shown as "Philosopher's Bane". As with every row, the key must keep matching
        // the effect path callers pass, whatever the display name says.
        put("alkahest",        4, "environment", "Philosopher's Bane");
        put("calcination",     3, "environment", "Calcination");
        put("carbonization",   4, "environment", "Carbonization");
        put("transmutation",   4, "mining",      "Transmutation");
        put("separatium",      5, "utility",     "Separatium");
        put("mimicium",        5, "utility",     "Mimicium");
        put("collapsium",      5, "utility",     "Collapsium");

        put("sculk_sense",     4, "environment", "Sculk Sense");
        put("antimagic",       4, "utility",     "Antimagic");

        // Simple tier-1 rows: each of these returns tier 1 from get, so for example keen is
        // labelled "Generation I".
        put("sturdy",          1, "combat",      "Sturdy");
        put("keen",            1, "combat",      "Keen");
        put("static",          1, "utility",     "Static");
        put("windfall",        1, "movement",    "Windfall");
        put("breeze_step",     1, "movement",    "Breeze Step");
        put("chilly",          1, "environment", "Chilly");
        put("sprout",          1, "environment", "Sprout");
        put("erode",           1, "environment", "Erode");
        put("dredger",         1, "mining",      "Dredger");
        put("tidewalker",      1, "movement",    "Tidewalker");
        put("nausea",          1, "curse",       "Nausea");

        put("absorption",      1, "survival",    "Absorption");
        put("brittle",         1, "curse",       "Brittle");
        put("buoyancy",        1, "movement",    "Buoyancy");
        put("clarity",         1, "utility",     "Clarity");
        put("darkness",        1, "curse",       "Darkness");
        put("dolphins_grace",  1, "movement",    "Dolphin's Grace");
        put("glowing",         1, "utility",     "Glowing");
        put("grow",            1, "movement",    "Grow");
        // giant and tiny sit at tier 2 while the related grow and shrink are tier 1. Each row is
        // independent, and no tier is inferred from similar keys, so related effects must be given
        // their tiers one by one.
        put("giant",           2, "movement",    "Giant");
        put("haste",           1, "mining",      "Haste");
        put("health_boost",    1, "survival",    "Health Boost");
        put("heavy",           1, "curse",       "Heavy");
        put("hunger",          1, "curse",       "Hunger");
        put("levitation",      1, "movement",    "Levitation");
        put("luck",            1, "utility",     "Luck");
        put("mining_fatigue",  1, "curse",       "Mining Fatigue");
        put("resistance",      1, "survival",    "Resistance");
        put("saturation",      1, "survival",    "Saturation");
        put("shrink",          1, "movement",    "Shrink");
        put("tiny",            2, "movement",    "Tiny");
        put("weightless",      1, "movement",    "Weightless");
        put("wither",          1, "curse",       "Wither");

        put("phasing",         1, "movement",    "Phasing");
        put("slippery",        1, "movement",    "Slippery");
        put("cliffgrip",       1, "movement",    "Cliffgrip");
        put("icy_tread",       2, "movement",    "Icy Tread");

        put("combustion",      2, "curse",       "Combustion");
        put("whirlwind",       2, "combat",      "Whirlwind");
        put("glass_cannon",    2, "combat",      "Glass Cannon");
        put("photosynthesis",  2, "survival",    "Photosynthesis");
        put("bloomlight",      2, "environment", "Bloomlight");
        put("acclimated",      2, "survival",    "Acclimated");
        put("permafrost",      3, "environment", "Permafrost");
        put("weaken_soil",     2, "environment", "Weaken Soil");
        put("cave_sense",      2, "vision",      "Cave Vision");
        put("lifesteal",       2, "combat",      "Lifesteal");
        put("shadowmeld",      2, "utility",     "Shadowmeld");
        put("hibernate",       3, "survival",    "Hibernate");

        put("resonant",        2, "curse",       "Resonant");
        put("goat_launch",     3, "combat",      "Goat Launch");
        put("quicksilver",     2, "movement",    "Quicksilver");
        put("vertigo",         2, "curse",       "Vertigo");
        put("hydrophobia",     3, "curse",       "Hydrophobia");
        put("sunburn",         2, "curse",       "Sunburn");
        put("blindness",       2, "curse",       "Blindness");
        put("gills",           2, "survival",    "Gills");
        put("longarm",         2, "utility",     "Long Arm");
        put("corrosion",       2, "curse",       "Corrosion");
        put("drill",           2, "mining",      "Drill");
        put("bulwark",         2, "survival",    "Bulwark");
        put("haze",            2, "vision",      "Haze");
        put("hallucination",   2, "vision",      "Hallucination");
        put("inversion",       2, "movement",    "Inversion");
        put("volatile",        3, "combat",      "Volatile");
        put("bury",            2, "movement",    "Bury");
        put("delve",           3, "movement",    "Delve");

        put("hunted",          2, "curse",       "Hunted");
        put("green_thumb",     2, "environment", "Green Thumb");
        put("adrenaline",      3, "combat",      "Adrenaline");
        put("second_wind",     2, "survival",    "Second Wind");
        put("anchor_recall",   2, "movement",    "Anchor Recall");
        put("momentum",        3, "movement",    "Momentum");
        put("rift_step",       2, "movement",    "Rift Step");
        put("silent_step",     2, "utility",     "Silent Step");
        put("petrify",         2, "curse",       "Petrify");
        put("phosphor",        2, "environment", "Phosphor");
        put("antigravity",     2, "movement",    "Antigravity");
        put("reorient",        3, "movement",    "Reorient");
        put("slumber",         3, "curse",       "Slumber");
        put("highly_flammable",4, "curse",       "Highly Flammable");
        put("vacuum",          2, "curse",       "Vacuum");
        put("acid",            3, "environment", "Acid");

        // These three vision effects use display names unlike their keys: fake_low_health shows
        // "Fake Wound", inventory_mirage shows "Sleight" and block_mirage shows "Mirage". Searches
        // by shown name will not find the key.
        put("fake_low_health", 3, "vision",      "Fake Wound");
        put("inventory_mirage",3, "vision",      "Sleight");
        put("block_mirage",    3, "vision",      "Mirage");
        put("brittle_touch",   3, "mining",      "Brittle Touch");
        put("molten_pick",     3, "mining",      "Molten Pick");
        put("echolocation",    3, "utility",     "Echolocation");

        put("stoneskin",       3, "survival",    "Stoneskin");
        put("conduit_blessing",3, "survival",    "Conduit Blessing");
        put("deep_delver",     3, "mining",      "Deep Delver");
        put("colorblind",      3, "vision",      "Colorblind");
        put("overclock",       2, "mining",      "Overclock");
        put("greedy_pick",     3, "mining",      "Greedy Pick");
        put("creeper_vision",  3, "vision",      "Creeper Vision");
        put("mob_mask",        3, "vision",      "Mob Mask");
        put("veil",            3, "utility",     "Veil");
        put("verdance",        3, "environment", "Verdance");
        put("sculk_creep",     3, "curse",       "Sculk Creep");

        put("vein_sense",      4, "mining",      "Vein Sense");
        put("hotbar_shuffle",  4, "curse",       "Hotbar Shuffle");
        put("phase_miner",     3, "mining",      "Phase Miner");
        put("storm_caller",    4, "combat",      "Storm Caller");
        put("magma_walker",    3, "movement",    "Magma Walker");
        put("spider_climb",    3, "movement",    "Spider Climb");
        put("slime_form",      2, "movement",    "Slime Form");
        put("solar_flare",     3, "combat",      "Solar Flare");
        put("time_dilation",   3, "utility",     "Time Dilation");
        put("blink",           3, "movement",    "Blink");
        // ender_tether is displayed as "Anchor Snatch", another case where the key and the
        // player-facing name differ.
        put("ender_tether",    3, "movement",    "Anchor Snatch");
        put("hollow_step",     3, "utility",     "Hollow Step");
        put("evil_omen",       3, "curse",       "Evil Omen");

        put("trade_tongue",    2, "utility",     "Trade Tongue");
        // "Doppelgänger" contains a non-ASCII character, so the source must be compiled with an
        // encoding that preserves it, such as UTF-8; otherwise the stored display name will be
        // garbled.
        put("doppelganger",    4, "vision",      "Doppelgänger");
        put("blockform",       4, "vision",      "Blockform");

        put("riptide_strike",  4, "combat",      "Riptide Strike");
        put("vampiric_aura",   3, "survival",    "Vampiric Aura");
        put("berserk",         4, "combat",      "Berserk");
        put("riposte_charge",  2, "combat",      "Riposte Charge");
        put("frost_brand",     2, "combat",      "Frost Brand");
        put("ignite_touch",    3, "combat",      "Ignite Touch");
        put("chain_strike",    4, "combat",      "Chain Strike");

        put("vein_miner",      3, "mining",      "Vein Miner");
        put("tunnel_bore",     3, "mining",      "Tunnel Bore");
        put("silk_hands",      3, "mining",      "Silk Hands");
        put("treasure_sense",  3, "mining",      "Treasure Sense");
        // fortune_vein is the only mining row at tier 5, so it is the only mining effect labelled
        // "Generation V".
        put("fortune_vein",    5, "mining",      "Fortune Vein");
        put("breeze_blessing", 3, "movement",    "Breeze Blessing");
        put("wall_run",        2, "movement",    "Wall Run");
        put("glide",           2, "movement",    "Glide");
        put("bunnyhop",        4, "movement",    "Bunnyhop");

        put("shieldskin",      4, "survival",    "Shieldskin");
        put("last_stand",      3, "survival",    "Last Stand");
        put("kaleidoscope",    4, "vision",      "Kaleidoscope");
        put("gravity_flux",    3, "curse",       "Gravity Flux");
        put("hotpotato",       4, "curse",       "Hot Potato");

        put("auto_replant",    3, "mining",      "Replant");
        put("lumberjack",      3, "mining",      "Lumberjack");
        put("forester",        4, "mining",      "Forester");
        put("whetstone",       3, "mining",      "Whetstone");

        put("truesight",       4, "vision",      "Truesight");
        put("cloak",           4, "utility",     "Cloak");
        put("hoarder",         5, "survival",    "Hoarder");

        put("ground_pound",    4, "combat",      "Ground Pound");
        put("long_jump",       2, "movement",    "Long Jump");
        put("mantle",          2, "movement",    "Mantle");
        put("swim_dash",       3, "movement",    "Swim Dash");
        put("scavenger",       2, "combat",      "Scavenger");

        // The bound rows mix categories and tiers: breeze_bound is utility at tier 2, while
        // blaze_bound, bone_bound and creeper_bound are curses at tiers 3, 2 and 4.
        put("breeze_bound",    2, "utility",     "Breeze Bound");
        put("blaze_bound",     3, "curse",       "Blaze Bound");
        put("bone_bound",      2, "curse",       "Bone Bound");
        put("creeper_bound",   4, "curse",       "Creeper Bound");

    }

    /**
     * Builds an Entry and stores it under key, replacing any earlier Entry with the same key. It
     * is private and called only from the static block above, which keeps the table fixed after
     * class initialization. It does not validate the tier or the category.
     */
    private static void put(String key, int tier, String category, String name) {
        BY_KEY.put(key, new Entry(tier, category, name));
    }
}
