/*
 * Declares the mod's tunable settings through NeoForge's config system and serves them to the rest
 * of the mod. The static initializer builds two specs: a server spec with sections for world
 * effects, lift calibration, couriers, concentration, distillation, gas, triggers and genetics,
 * and a client spec for the codex, slime shader and belt rendering. register must be called once
 * with the mod container; it hands the single instance to MixedPotionTuning as its provider and
 * registers both specs under fixed TOML file names. Every getter reads the live value only when
 * its spec reports loaded, and otherwise returns a coded default, so callers can query at any
 * time. The six concentration and evaporation values are served through instance methods of the
 * provider interface; every other value is served through a static method.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionTuning;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** NeoForge implementation of common mixed-potion tuning values. */
public final class CreatePotionAlchemyConfig implements MixedPotionTuning.Provider {
    /**
     * The single instance, created during class initialization before the static block runs;
     * register passes it to MixedPotionTuning as the provider, and the private constructor keeps
     * this the only instance made here.
     */
    private static final CreatePotionAlchemyConfig INSTANCE = new CreatePotionAlchemyConfig();
    /**
     * Server spec, assigned at the end of the static block once every section has been pushed and
     * popped; its isLoaded flag gates every server-side getter.
     */
    private static final ModConfigSpec SPEC;
    /**
     * Concentration settings served through the provider interface; their spec definitions use
     * literal defaults that the matching getters repeat as unloaded fallbacks, so a default must
     * be changed in both places.
     */
    private static final ModConfigSpec.DoubleValue HEATED_CONCENTRATION_EFFICIENCY;
    private static final ModConfigSpec.DoubleValue SUPERHEATED_CONCENTRATION_EFFICIENCY;
    private static final ModConfigSpec.DoubleValue MAX_CONCENTRATION_MULTIPLIER;
    private static final ModConfigSpec.DoubleValue HEATED_EVAPORATION_FRACTION;
    private static final ModConfigSpec.DoubleValue SUPERHEATED_EVAPORATION_FRACTION;
    private static final ModConfigSpec.IntValue MIN_EVAPORATION_MB;
    /** Whether potion payloads are allowed to permanently alter the world they touch. */
    private static final ModConfigSpec.BooleanValue POTION_GRIEFING;
    /** Whether nozzle potion projectiles collide with moving Create / Create Aeronautics contraptions. */
    private static final ModConfigSpec.BooleanValue PROJECTILES_HIT_CONTRAPTIONS;
    /** Vanilla-only mode: when on, unstable recipes with modded-effect results are disabled and such
     * potions are withheld from codex / trading / witch-throwing. */
    private static final ModConfigSpec.BooleanValue VANILLA_ONLY_UNSTABLE_RECIPES;
    /** Courier: force-load a route's post chunks so the route keeps running while unattended. */
    private static final ModConfigSpec.BooleanValue COURIER_KEEP_ROUTES_LOADED;
    /** Courier: cap on the total chunks the keep-loaded feature may hold at once. */
    private static final ModConfigSpec.IntValue COURIER_MAX_LOADED_CHUNKS;
    /** Courier: virtual delivery, releasing cargo into an unloaded receive post to reach remote storage. */
    private static final ModConfigSpec.BooleanValue COURIER_VIRTUAL_DELIVERY;

    // === Chemical distillation ===
    /** Fraction of a gel's volume that boils off as vapor (the rest stays as tallow in the tank). */
    private static final ModConfigSpec.DoubleValue GEL_VAPOR_FRACTION;
    /** Sludge produced by the centrifuge as a fraction of cleaned potion volume (0 disables). */
    private static final ModConfigSpec.DoubleValue SLUDGE_FRACTION;
    /** Diminishing rate when a Potent (Luminous) precursor boils into Potent vapor. */
    private static final ModConfigSpec.IntValue POTENT_VAPOR_RATIO;
    /** Same, for an Extended (Temporal) precursor. */
    private static final ModConfigSpec.IntValue EXTENDED_VAPOR_RATIO;
    /** Cap on server-tracked gas smoke motes (the invisible twins of pipe-emitted smoke puffs). */
    private static final ModConfigSpec.IntValue MAX_GAS_MOTES;
    /** Trigger block: ticks after arming before a dormant trigger fizzles. 0 = never expires. */
    private static final ModConfigSpec.IntValue TRIGGER_EXPIRATION_TICKS;
    /** Gate for density-sorted buoyancy between placed potion source blocks. */
    private static final ModConfigSpec.BooleanValue PLACED_POTION_BUOYANCY;

    /**
     * Breeding shiny odds, each limited to 0 through 1; at the defaults the three rarity tiers add
     * up to 0.025, a 2.5% total, with inheritance set separately.
     */
    private static final ModConfigSpec.DoubleValue SHINY_INHERIT_CHANCE;
    private static final ModConfigSpec.DoubleValue SHINY_UNCOMMON_CHANCE;
    private static final ModConfigSpec.DoubleValue SHINY_RARE_CHANCE;
    private static final ModConfigSpec.DoubleValue SHINY_ULTRA_CHANCE;
    /** Chance a naturally-spawning slime/magma cube is a random magic slime instead. */
    private static final ModConfigSpec.DoubleValue MAGIC_SLIME_SPAWN_CHANCE;
    /** Max distance in blocks between two consecutive courier route points. */
    private static final ModConfigSpec.DoubleValue COURIER_MAX_HOP_DISTANCE;
    /** Safety cap on total magic slimes per dimension. 0 disables the cap. */
    private static final ModConfigSpec.IntValue MAGIC_SLIME_PER_LEVEL_CAP;

    /** Client-side config spec. */
    private static final ModConfigSpec CLIENT_SPEC;
    /**
     * Client-only toggle for the codex Clues tab, read through showCluesFilter with a fallback of
     * true.
     */
    private static final ModConfigSpec.BooleanValue SHOW_CLUES_FILTER;
    /**
     * Cosmic slime core rendering choice; AUTO is both the spec default and the value returned
     * before the client file loads.
     */
    public enum ShaderMode { AUTO, ON, OFF }

    private static final ModConfigSpec.EnumValue<ShaderMode> COSMIC_PORTAL_SHADER;
    /**
     * Client-only; defaults to the placeable models through DEFAULT_BELT_VESSEL_MODELS.
     */
    private static final ModConfigSpec.BooleanValue BELT_VESSEL_MODELS;
    /**
     * Public so the spec definition and the unloaded fallback share one constant; editing it
     * changes both.
     */
    public static final boolean DEFAULT_BELT_VESSEL_MODELS = true;

    // === Levitite lift calibration ===
    private static final ModConfigSpec.DoubleValue LEVITITE_LIFT_KG;
    /**
     * Subtracted from the derived densities per the spec text; at the default scale 1.0 kg equals
     * the weight of 10 buckets of water (1.0 / 0.1).
     */
    private static final ModConfigSpec.DoubleValue TANK_CASING_KG;
    /**
     * Conversion scale from buckets of water to kg; at 0.1 a full 8000 mB water tank weighs 8
     * buckets × 0.1 = 0.8 kg.
     */
    private static final ModConfigSpec.DoubleValue PNP_KG_PER_BUCKET;

    /**
     * At the default scale, 10 kg of lift equals the weight of 100 buckets of water (10 / 0.1).
     */
    public static final double DEFAULT_LEVITITE_LIFT_KG = 10.0;
    public static final double DEFAULT_TANK_CASING_KG = 1.0;
    public static final double DEFAULT_PNP_KG_PER_BUCKET = 0.1;

    /**
     * Permissive default: griefing stays on unless a server turns it off, and potionGriefing
     * returns this before the config loads.
     */
    public static final boolean DEFAULT_POTION_GRIEFING = true;
    public static final boolean DEFAULT_HIT_CONTRAPTIONS = true;
    public static final boolean DEFAULT_SHOW_CLUES_FILTER = true;
    public static final boolean DEFAULT_VANILLA_ONLY_UNSTABLE = false;
    public static final boolean DEFAULT_COURIER_KEEP_ROUTES_LOADED = false;
    /**
     * Default cap of 64 chunks; the spec accepts 0 through 4096, and the value is ignored while
     * keepRoutesLoaded is off.
     */
    public static final int DEFAULT_COURIER_MAX_LOADED_CHUNKS = 64;
    public static final boolean DEFAULT_COURIER_VIRTUAL_DELIVERY = false;
    /**
     * At 0.8, a 1500 mB gel boils off 1200 mB of vapor.
     */
    public static final double DEFAULT_GEL_VAPOR_FRACTION = 0.8;
    public static final double DEFAULT_SLUDGE_FRACTION = 0.25;
    /**
     * At 16, 62 mB of vapor consumes 992 mB of a 1000 mB batch, leaving 8 mB that is under one
     * ratio.
     */
    public static final int DEFAULT_POTENT_VAPOR_RATIO = 16;
    /**
     * At 8, a 1000 mB batch divides exactly into 125 mB of vapor with no remainder.
     */
    public static final int DEFAULT_EXTENDED_VAPOR_RATIO = 8;
    /**
     * Default cap on tracked motes; the spec accepts 0 through 4096, and 0 turns motes off.
     */
    public static final int DEFAULT_MAX_GAS_MOTES = 512;
    public static final double DEFAULT_SHINY_INHERIT_CHANCE = 0.05;
    public static final double DEFAULT_SHINY_UNCOMMON_CHANCE = 0.015;
    public static final double DEFAULT_SHINY_RARE_CHANCE = 0.007;
    public static final double DEFAULT_SHINY_ULTRA_CHANCE = 0.003;
    public static final double DEFAULT_MAGIC_SLIME_SPAWN_CHANCE = 0.01;  // 1% of natural spawns
    public static final double DEFAULT_COURIER_MAX_HOP_DISTANCE = 100.0;
    /**
     * Per-dimension cap of 500; 0 disables the cap entirely rather than allowing none.
     */
    public static final int DEFAULT_MAGIC_SLIME_PER_LEVEL_CAP = 500;
    /**
     * Default of 0 means armed triggers never fizzle unless a server sets an expiry.
     */
    public static final int DEFAULT_TRIGGER_EXPIRATION_TICKS = 0;

    /**
     * Private so INSTANCE stays the only object; the static getters never need an instance.
     */
    private CreatePotionAlchemyConfig() {
    }

    static {
        // Server builder; each push opens a named TOML table and must be matched by a pop, or
        // later values would nest inside the open section.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // World-effect toggles: griefing, contraption hits and vanilla-only mode.
        builder.push("world");
        POTION_GRIEFING = builder
            .comment("If true, potion effects permanently alter the world they touch (Acid eats holes, Erode",
                "grinds stone away, etc.). If false, only DESTRUCTIVE block changes revert after a while;",
                "additive/natural changes (plants, moss, mushrooms, snow, fire) stay permanent regardless.")
            .define("potionGriefing", DEFAULT_POTION_GRIEFING);
        PROJECTILES_HIT_CONTRAPTIONS = builder
            .comment("If true, nozzle potion projectiles collide with moving Create contraptions (trains, rigs)",
                "and Create Aeronautics vehicles, applying their impact on the contraption's blocks. Safe to",
                "leave on: if no such contraptions are present it does nothing.")
            .define("projectilesHitContraptions", DEFAULT_HIT_CONTRAPTIONS);
        VANILLA_ONLY_UNSTABLE_RECIPES = builder
            .comment("Vanilla-only mode. If true, the mod keeps its fluid and mixing machinery but hides all of",
                "its custom-effect content: unstable (reaction) recipes whose result carries a modded effect",
                "stop matching in the basin, those potions leave the in-game codex, villagers and wandering",
                "traders stop selling them, and witches stop throwing them. Potions whose effects are all",
                "vanilla minecraft effects are unaffected. Off by default.")
            .define("vanillaOnlyUnstableRecipes", DEFAULT_VANILLA_ONLY_UNSTABLE);
        // Closes world before the next section; without it liftCalibration would nest as
        // world.liftCalibration.
        builder.pop();

        builder.push("liftCalibration");
        // Lower bound of 0.01 keeps the lift strictly positive.
        LEVITITE_LIFT_KG = builder.comment("Net carry of one Aeronautics Levitite block, in the kg Pipes'n Physics weighs tank",
                "fluid with. The gravity potions' fluid densities are derived from this so a full single",
                "fluid tank of each lands on its Levitite multiplier, Reorient 10x down to Buoyancy 0.25x.")
            .defineInRange("levititeLiftKg", DEFAULT_LEVITITE_LIFT_KG, 0.01, 100000.0);
        TANK_CASING_KG = builder.comment("The empty fluid tank block's own weight in the same kg, cancelled out of the derived",
                "densities so the multipliers describe the whole tank rather than the fluid alone.")
            .defineInRange("tankCasingKg", DEFAULT_TANK_CASING_KG, 0.0, 100000.0);
        // Lower bound of 0.0001 keeps the scale nonzero.
        PNP_KG_PER_BUCKET = builder.comment("Pipes'n Physics' scale: kg one bucket of density-1000 fluid (water) weighs in a tank.",
                "Read it off any water tank with goggles, 8000 mB of water at 0.8 kg means 0.1 here.")
            .defineInRange("pnpKgPerBucket", DEFAULT_PNP_KG_PER_BUCKET, 0.0001, 1000.0);
        builder.pop();

        // First of two pushes of courier; the second, after genetics, adds courierMaxHopDistance
        // to the same courier table.
        builder.push("courier");
        COURIER_KEEP_ROUTES_LOADED = builder
            .comment("If true, a valid courier route force-loads the chunks of its own posts so it keeps flying",
                "and delivering while you are away. Off by default, couriers only run in chunks that are already",
                "loaded and pause safely otherwise. Only the route's post chunks are loaded, nothing wider.")
            .define("keepRoutesLoaded", DEFAULT_COURIER_KEEP_ROUTES_LOADED);
        // Accepts 0 through 4096 chunks.
        COURIER_MAX_LOADED_CHUNKS = builder
            .comment("Safety cap on how many chunks keepRoutesLoaded may hold at once across all routes. Once",
                "the cap is reached no further route chunks are force-loaded. Ignored when keepRoutesLoaded is off.")
            .defineInRange("maxLoadedChunks", DEFAULT_COURIER_MAX_LOADED_CHUNKS, 0, 4096);
        COURIER_VIRTUAL_DELIVERY = builder
            .comment("If true, a courier may fly to and deliver into a post whose chunk is unloaded without",
                "loading it. The cargo waits in a per-post buffer and drops into that post's receive slot the",
                "moment its chunk next loads, so items still move to remote storage while you are away and no",
                "chunk stays loaded. Couriers only pick up from loaded posts, an unloaded post can receive but",
                "not send. Off by default.")
            .define("virtualDelivery", DEFAULT_COURIER_VIRTUAL_DELIVERY);
        builder.pop();

        builder.push("concentration");
        // The 0.6 default here is repeated as the fallback in heatedConcentrationEfficiency.
        HEATED_CONCENTRATION_EFFICIENCY = builder
            .comment("Fraction of active potion volume lost to heating that is converted into potency gain.")
            .defineInRange("heatedConcentrationEfficiency", 0.6D, 0.0D, 1.0D);
        SUPERHEATED_CONCENTRATION_EFFICIENCY = builder
            .comment("Fraction of active potion volume lost to superheating that is converted into potency gain.")
            .defineInRange("superheatedConcentrationEfficiency", 0.8D, 0.0D, 1.0D);
        // Range 1 through 64; 1 allows no gain above the base duration or power, and the default
        // of 2 allows doubling.
        MAX_CONCENTRATION_MULTIPLIER = builder
            .comment("Maximum multiplier over an effect component's base vanilla duration or instant power.")
            .defineInRange("maxConcentrationMultiplier", 2.0D, 1.0D, 64.0D);
        // For scale, 10% of 1000 mB is 100 mB per operation, and the superheated default of 20% is
        // 200 mB.
        HEATED_EVAPORATION_FRACTION = builder
            .comment("Fraction of current mixed potion volume evaporated per heated basin operation.")
            .defineInRange("heatedEvaporationFraction", 0.1D, 0.0D, 1.0D);
        SUPERHEATED_EVAPORATION_FRACTION = builder
            .comment("Fraction of current mixed potion volume evaporated per superheated basin operation.")
            .defineInRange("superheatedEvaporationFraction", 0.2D, 0.0D, 1.0D);
        // Integer mB from 1 through 1000; for scale, 10% of 200 mB is 20 mB, which is below the 25
        // mB default.
        MIN_EVAPORATION_MB = builder
            .comment("Minimum mB evaporated per heated basin operation when enough fluid is present.")
            .defineInRange("minEvaporationMb", 25, 1, 1000);
        builder.pop();

        builder.push("distillation");
        // Range 0 through 1; at 1 nothing is left behind as tallow, and at 0 none of the volume
        // boils off.
        GEL_VAPOR_FRACTION = builder
            .comment("Fraction of a heated liquid gel's volume that boils off as vapor. The rest stays behind in",
                "the tank as spent gel tallow, which goes inert (its effects left in the vapor) and has to be",
                "drained before the tank takes another batch. At the default 0.8 a 1500 mB gel leaves 300 mB of",
                "tallow.")
            .defineInRange("gelVaporFraction", DEFAULT_GEL_VAPOR_FRACTION, 0.0D, 1.0D);
        SLUDGE_FRACTION = builder
            .comment("When the centrifuge cleans impure potion, the waste sludge it spins out as a byproduct,",
                "as a fraction of the cleaned volume. The clean potion still comes out in full, so this sludge",
                "is generated on top of it. At the default 0.25 a 1500 mB batch yields an extra 375 mB of sludge.",
                "Set to 0 to disable sludge entirely (impure potion still cleans, just leaves no waste).")
            .defineInRange("sludgeFraction", DEFAULT_SLUDGE_FRACTION, 0.0D, 1.0D);
        // Lower bound of 1 keeps the ratio a nonzero divisor; at 1, each mB of precursor maps to 1
        // mB of vapor.
        POTENT_VAPOR_RATIO = builder
            .comment("Diminishing rate when a Potent (Luminous) precursor boils up into Potent vapor in the tank",
                "above: mB of precursor spent per 1 mB of vapor produced. At 16, a 1000 mB batch yields ~62 mB",
                "of vapor; the last under-one-ratio remainder is burned off rather than rounding up to 1 mB.")
            .defineInRange("potentVaporRatio", DEFAULT_POTENT_VAPOR_RATIO, 1, 1000);
        EXTENDED_VAPOR_RATIO = builder
            .comment("As potentVaporRatio, for an Extended (Temporal) precursor. Defaults to 8 (1000 mB -> ~125 mB).")
            .defineInRange("extendedVaporRatio", DEFAULT_EXTENDED_VAPOR_RATIO, 1, 1000);
        builder.pop();

        builder.push("gas");
        MAX_GAS_MOTES = builder
            .comment("Cap on server-tracked gas smoke motes, the invisible twins that let pipe-emitted smoke",
                "particles carry their potion effects wherever wind and fans blow them. Past the cap new puffs",
                "are visual-only (the client particles always play), and the gas cloud bodies still dose, so",
                "nothing breaks, the smoke just stops dosing per-puff. Set 0 to disable motes entirely.")
            .defineInRange("maxGasMotes", DEFAULT_MAX_GAS_MOTES, 0, 4096);
        builder.pop();

        builder.push("triggers");
        // Upper bound of 1728000 ticks is 72 Minecraft days of 24000 ticks, or 24 real hours at 20
        // ticks per second.
        TRIGGER_EXPIRATION_TICKS = builder
            .comment("Ticks after arming before an unfired trigger block fizzles (its payload lost). 0 disables",
                "expiry, so a dormant trigger waits forever. 24000 = one Minecraft day. A nested block's timer",
                "only starts once its parent trigger fires and it arms.")
            .defineInRange("triggerExpirationTicks", DEFAULT_TRIGGER_EXPIRATION_TICKS, 0, 1728000);

        // Defined before the pop, so this key sits in the triggers table; its literal default of
        // true is repeated in placedPotionBuoyancy.
        PLACED_POTION_BUOYANCY = builder
            .comment("If true, placed potion source blocks sort vertically against other liquid sources by",
                "their mixture density (light brews float up through water, heavy ones sink). Event-driven:",
                "a settled lake schedules nothing. Disable to freeze placed potions in place.")
            .define("placedPotionBuoyancy", true);
        builder.pop();

        // The genetics table holds the shiny odds and both magic slime settings.
        builder.push("genetics");
        SHINY_INHERIT_CHANCE = builder
            .comment("Separate chance, checked before the rarity roll, that a shiny parent passes its shiny",
                "variant straight down to the baby.")
            .defineInRange("shinyInheritChance", DEFAULT_SHINY_INHERIT_CHANCE, 0.0D, 1.0D);
        SHINY_UNCOMMON_CHANCE = builder
            .comment("Chance a bred baby rolls an uncommon shiny (Albino / Glyphic / Glowing).")
            .defineInRange("shinyUncommonChance", DEFAULT_SHINY_UNCOMMON_CHANCE, 0.0D, 1.0D);
        SHINY_RARE_CHANCE = builder
            .comment("Chance a bred baby rolls a rare shiny (Inverted).")
            .defineInRange("shinyRareChance", DEFAULT_SHINY_RARE_CHANCE, 0.0D, 1.0D);
        SHINY_ULTRA_CHANCE = builder
            .comment("Chance a bred baby rolls an ultra-rare shiny (Cosmic / Prismatic / Charged).")
            .defineInRange("shinyUltraRareChance", DEFAULT_SHINY_ULTRA_CHANCE, 0.0D, 1.0D);

        MAGIC_SLIME_SPAWN_CHANCE = builder
            .comment("Chance a naturally-spawning slime (overworld) or magma cube (Nether) is instead a magic",
                "slime imbued with a random effect. Very rare by default.")
            .defineInRange("magicSlimeSpawnChance", DEFAULT_MAGIC_SLIME_SPAWN_CHANCE, 0.0D, 1.0D);
        // Accepts 0 through 100000.
        MAGIC_SLIME_PER_LEVEL_CAP = builder
            .comment("Safety cap: the maximum number of magic slimes allowed to exist in any one dimension. When",
                "exceeded, the smallest excess are quietly removed. Removal is a discard, not a kill, so the",
                "removed slimes never split. Set to 0 to disable the cap. Vanilla slimes are never affected.")
            .defineInRange("magicSlimePerLevelCap", DEFAULT_MAGIC_SLIME_PER_LEVEL_CAP, 0, 100000);
        builder.pop();

        builder.push("courier");
        // Hop range runs from 10 to 512 blocks, with a default of 100.
        COURIER_MAX_HOP_DISTANCE = builder
            .comment("Maximum distance in blocks between two consecutive courier route points. Longer hops",
                "cost nothing extra per tick, the flight simply takes longer.")
            .defineInRange("courierMaxHopDistance", DEFAULT_COURIER_MAX_HOP_DISTANCE, 10.0D, 512.0D);
        builder.pop();

        // Built only after every push has been popped, so the spec's paths match the section
        // layout above.
        SPEC = builder.build();

        // Separate builder for the client spec, which is registered under its own client file in
        // register.
        ModConfigSpec.Builder client = new ModConfigSpec.Builder();
        client.push("codex");
        SHOW_CLUES_FILTER = client
            .comment("If true, the Potioneer's Codex shows the \"Clues\" filter tab that lists undiscovered",
                "potions you already have a lead on. Set false to remove that filter from the codex.")
            .define("showCluesFilter", DEFAULT_SHOW_CLUES_FILTER);
        client.pop();
        client.push("shinySlimes");
        // defineEnum restricts the value to the three ShaderMode constants, with AUTO as the
        // default.
        COSMIC_PORTAL_SHADER = client
            .comment("Cosmic magic slimes skin their core with the vanilla end-portal core shader, the",
                "screen-anchored starfield that looks deeper than the body. AUTO turns it off while an Iris",
                "shader pack is active and shows a flat starfield texture instead. ON always uses the shader,",
                "OFF always uses the texture.")
            .defineEnum("cosmicPortalShader", ShaderMode.AUTO);
        client.pop();
        client.push("belts");
        BELT_VESSEL_MODELS = client
            .comment("If true, bottles, vials and their variants travelling Create belts and depots render",
                "as their standing placeable models instead of flat sprites. Set false for the sprites,",
                "which stand upright the way vanilla potions do on belts either way.")
            .define("beltVesselModels", DEFAULT_BELT_VESSEL_MODELS);
        client.pop();
        CLIENT_SPEC = client.build();
    }

    /** Whether bottles, vials and their variants on Create belts and depots render as their
     *  placeable model. Client-only. */
    public static boolean beltVesselModels() {
        // Falls back to the shared constant while the client spec is not loaded, for example on a
        // side that never reads the client file.
        return CLIENT_SPEC.isLoaded() ? BELT_VESSEL_MODELS.get() : DEFAULT_BELT_VESSEL_MODELS;
    }

    /** Whether the codex's Clues filter tab is shown. Client-side, purely a UI toggle. */
    public static boolean showCluesFilter() {
        return CLIENT_SPEC.isLoaded() ? SHOW_CLUES_FILTER.get() : DEFAULT_SHOW_CLUES_FILTER;
    }

    /** How the cosmic magic slime's core shader is chosen; see {@link ShaderMode}. */
    public static ShaderMode cosmicPortalShader() {
        // AUTO fallback matches the spec default, so behaviour is the same before and after the
        // client file loads with no edits.
        return CLIENT_SPEC.isLoaded() ? COSMIC_PORTAL_SHADER.get() : ShaderMode.AUTO;
    }

    /**
     * The provider is set before the specs are registered, so any call made before the files load
     * gets the coded fallbacks.
     */
    public static void register(ModContainer modContainer) {
        MixedPotionTuning.setProvider(INSTANCE);
        // Registered as SERVER type under a fixed file name; every getter gated on SPEC returns
        // its fallback until this file is loaded.
        modContainer.registerConfig(ModConfig.Type.SERVER, SPEC, "create_potioneering-server.toml");
        // The client spec goes into its own CLIENT file, which is independent of the server file.
        modContainer.registerConfig(ModConfig.Type.CLIENT, CLIENT_SPEC, "create_potioneering-client.toml");
    }

    @Override
    public double heatedConcentrationEfficiency() {
        // Fallback of 0.6 mirrors the spec default; keep the two equal.
        return SPEC.isLoaded() ? HEATED_CONCENTRATION_EFFICIENCY.get() : 0.6D;
    }

    @Override
    public double superheatedConcentrationEfficiency() {
        // Fallback of 0.8 mirrors the spec default for superheating.
        return SPEC.isLoaded() ? SUPERHEATED_CONCENTRATION_EFFICIENCY.get() : 0.8D;
    }

    @Override
    public double maxConcentrationMultiplier() {
        // Fallback of 2.0 mirrors the spec default.
        return SPEC.isLoaded() ? MAX_CONCENTRATION_MULTIPLIER.get() : 2.0D;
    }

    @Override
    public double heatedEvaporationFraction() {
        // Fallback of 0.1 mirrors the spec default of 10% per heated operation.
        return SPEC.isLoaded() ? HEATED_EVAPORATION_FRACTION.get() : 0.1D;
    }

    @Override
    public double superheatedEvaporationFraction() {
        // Fallback of 0.2 mirrors the spec default of 20% per superheated operation.
        return SPEC.isLoaded() ? SUPERHEATED_EVAPORATION_FRACTION.get() : 0.2D;
    }

    @Override
    public int minEvaporationMb() {
        // Fallback of 25 mB mirrors the spec default.
        return SPEC.isLoaded() ? MIN_EVAPORATION_MB.get() : 25;
    }

    /** Net carry of one Aeronautics Levitite block, in the kg Pipes'n Physics' tanks weigh fluid in. */
    public static double levititeLiftKg() {
        // Returns 10.0 until the server spec loads.
        return SPEC.isLoaded() ? LEVITITE_LIFT_KG.get() : DEFAULT_LEVITITE_LIFT_KG;
    }

    /** The empty fluid tank block's own weight, in the same kg. */
    public static double tankCasingKg() {
        return SPEC.isLoaded() ? TANK_CASING_KG.get() : DEFAULT_TANK_CASING_KG;
    }

    /** One bucket of density-1000 fluid, in Pipes'n Physics' kg scale. */
    public static double pnpKgPerBucket() {
        // Returns 0.1 until the server spec loads; the loaded value is never below 0.0001.
        return SPEC.isLoaded() ? PNP_KG_PER_BUCKET.get() : DEFAULT_PNP_KG_PER_BUCKET;
    }

    /** Live read of the potion-griefing toggle; defaults permissive if the config isn't loaded yet. */
    public static boolean potionGriefing() {
        // Before loading, griefing reads as on.
        return SPEC.isLoaded() ? POTION_GRIEFING.get() : DEFAULT_POTION_GRIEFING;
    }

    /** Whether nozzle potion projectiles collide with moving contraptions / Aeronautics vehicles. */
    public static boolean projectilesHitContraptions() {
        return SPEC.isLoaded() ? PROJECTILES_HIT_CONTRAPTIONS.get() : DEFAULT_HIT_CONTRAPTIONS;
    }

    /** Whether vanilla-only mode is on: unstable modded-effect recipes/potions are disabled. */
    public static boolean vanillaOnlyUnstableRecipes() {
        // Before loading, vanilla-only mode reads as off, so modded-effect content stays
        // available.
        return SPEC.isLoaded() ? VANILLA_ONLY_UNSTABLE_RECIPES.get() : DEFAULT_VANILLA_ONLY_UNSTABLE;
    }

    /** Whether an active courier route keeps its post chunks loaded. Off by default. */
    public static boolean courierKeepRoutesLoaded() {
        return SPEC.isLoaded() ? COURIER_KEEP_ROUTES_LOADED.get() : DEFAULT_COURIER_KEEP_ROUTES_LOADED;
    }

    /** Cap on total chunks the route keep-loaded feature may force to load at once. */
    public static int courierMaxLoadedChunks() {
        // Returns 64 until the server spec loads.
        return SPEC.isLoaded() ? COURIER_MAX_LOADED_CHUNKS.get() : DEFAULT_COURIER_MAX_LOADED_CHUNKS;
    }

    /** Whether a courier may virtually deliver into an unloaded receive post. Off by default. */
    public static boolean courierVirtualDelivery() {
        return SPEC.isLoaded() ? COURIER_VIRTUAL_DELIVERY.get() : DEFAULT_COURIER_VIRTUAL_DELIVERY;
    }

    /** Ticks an unfired trigger waits once armed before fizzling. 0 = never expires. */
    public static int triggerExpirationTicks() {
        // Returns 0 until the server spec loads, meaning no expiry.
        return SPEC.isLoaded() ? TRIGGER_EXPIRATION_TICKS.get() : DEFAULT_TRIGGER_EXPIRATION_TICKS;
    }

    /** Whether placed potion source blocks sort vertically by mixture density. */
    public static boolean placedPotionBuoyancy() {
        // Literal true mirrors the spec default, so buoyancy reads as on before loading.
        return SPEC.isLoaded() ? PLACED_POTION_BUOYANCY.get() : true;
    }

    /** Fraction of a heated liquid gel's volume that boils off as vapor (rest is inert tallow). */
    public static double gelVaporFraction() {
        return SPEC.isLoaded() ? GEL_VAPOR_FRACTION.get() : DEFAULT_GEL_VAPOR_FRACTION;
    }

    /** Centrifuge sludge byproduct as a fraction of the cleaned potion volume (0 disables). */
    public static double sludgeFraction() {
        return SPEC.isLoaded() ? SLUDGE_FRACTION.get() : DEFAULT_SLUDGE_FRACTION;
    }

    /** Potent-precursor (Luminous) diminishing rate when boiled up into vapor. */
    public static int potentVaporRatio() {
        // Returns 16 until the server spec loads; the loaded value is between 1 and 1000.
        return SPEC.isLoaded() ? POTENT_VAPOR_RATIO.get() : DEFAULT_POTENT_VAPOR_RATIO;
    }

    /** Extended-precursor (Temporal) diminishing rate when boiled up into vapor. */
    public static int extendedVaporRatio() {
        return SPEC.isLoaded() ? EXTENDED_VAPOR_RATIO.get() : DEFAULT_EXTENDED_VAPOR_RATIO;
    }

    /** Cap on tracked gas motes; 0 disables motes (pipe smoke stops dosing per-puff). */
    public static int maxGasMotes() {
        // Returns 512 until the server spec loads.
        return SPEC.isLoaded() ? MAX_GAS_MOTES.get() : DEFAULT_MAX_GAS_MOTES;
    }

    /**
     * Inheritance chance, between 0 and 1, with a fallback of 0.05 until the server spec loads.
     */
    public static double shinyInheritChance() {
        return SPEC.isLoaded() ? SHINY_INHERIT_CHANCE.get() : DEFAULT_SHINY_INHERIT_CHANCE;
    }

    /**
     * Uncommon-tier chance with a fallback of 0.015.
     */
    public static double shinyUncommonChance() {
        return SPEC.isLoaded() ? SHINY_UNCOMMON_CHANCE.get() : DEFAULT_SHINY_UNCOMMON_CHANCE;
    }

    /**
     * Rare-tier chance with a fallback of 0.007.
     */
    public static double shinyRareChance() {
        return SPEC.isLoaded() ? SHINY_RARE_CHANCE.get() : DEFAULT_SHINY_RARE_CHANCE;
    }

    /**
     * Ultra-rare tier chance, read from the key shinyUltraRareChance, with a fallback of 0.003.
     */
    public static double shinyUltraRareChance() {
        return SPEC.isLoaded() ? SHINY_ULTRA_CHANCE.get() : DEFAULT_SHINY_ULTRA_CHANCE;
    }

    /**
     * Natural spawn replacement chance with a fallback of 0.01, or one spawn in a hundred.
     */
    public static double magicSlimeSpawnChance() {
        return SPEC.isLoaded() ? MAGIC_SLIME_SPAWN_CHANCE.get() : DEFAULT_MAGIC_SLIME_SPAWN_CHANCE;
    }

    /**
     * Hop distance in blocks, between 10 and 512 once loaded, with a fallback of 100.
     */
    public static double courierMaxHopDistance() {
        return SPEC.isLoaded() ? COURIER_MAX_HOP_DISTANCE.get() : DEFAULT_COURIER_MAX_HOP_DISTANCE;
    }

    /**
     * Per-dimension magic slime cap with a fallback of 500; a loaded value of 0 disables the cap.
     */
    public static int magicSlimePerLevelCap() {
        return SPEC.isLoaded() ? MAGIC_SLIME_PER_LEVEL_CAP.get() : DEFAULT_MAGIC_SLIME_PER_LEVEL_CAP;
    }
}
