/*
 * Declares and registers the mod's potions with NeoForge. A single DeferredRegister bound to the
 * vanilla potion registry is filled while the class initializes, through one registerPotion call
 * per static holder field, and each call pairs a registry name with one effect holder and a
 * duration in ticks. The holders are placeholders until register(modBus) has attached the register
 * to the mod event bus and the registry event has run the stored suppliers; only then does get()
 * on a field return a Potion. all() exposes the same entries to code that walks every potion, and
 * vanillaEffectsOnly checks a built Potion's effects to tell whether all of them belong to the
 * minecraft namespace.
 */
package com.quaberex.createpotionalchemy.neoforge;

import java.util.Collection;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.alchemy.Potion;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** NeoForge registration for custom potions. Each potion carries a single effect at amplifier 0. */
public final class ModPotions {

    /**
     * This must stay above every holder field, because static initializers run in textual order.
     * Each field below calls registerPotion, which reads POTIONS, so if this line moved lower the
     * first field would dereference a null register while the class loads. The second argument is
     * the namespace of every ID created here, so the field NAUSEA ends up as
     * create_potioneering:nausea.
     */
    private static final DeferredRegister<Potion> POTIONS =
            DeferredRegister.create(BuiltInRegistries.POTION, "create_potioneering");

    // ---- Vanilla-effect potions ----
    public static final DeferredHolder<Potion, Potion> NAUSEA            = registerPotion("nausea", MobEffects.CONFUSION, 1200);
    /**
     * Every entry from here through HASTE wraps an effect from the vanilla MobEffects table, so
     * vanillaEffectsOnly returns true for each of these potions.
     */
    public static final DeferredHolder<Potion, Potion> BLINDNESS         = registerPotion("blindness", MobEffects.BLINDNESS, 1200);
    public static final DeferredHolder<Potion, Potion> HUNGER            = registerPotion("hunger", MobEffects.HUNGER, 1200);
    public static final DeferredHolder<Potion, Potion> MINING_FATIGUE    = registerPotion("mining_fatigue", MobEffects.DIG_SLOWDOWN, 1200);
    /**
     * 2400 ticks is 120 seconds, twice the one-minute length given to NAUSEA, BLINDNESS and HUNGER
     * above.
     */
    public static final DeferredHolder<Potion, Potion> GLOWING           = registerPotion("glowing", MobEffects.GLOWING, 2400);
    /**
     * 600 ticks gives thirty seconds.
     */
    public static final DeferredHolder<Potion, Potion> LEVITATION        = registerPotion("levitation", MobEffects.LEVITATION, 600);
    /**
     * A duration of 1 tick keeps the effect on the entity for just a single tick; it is the
     * shortest positive value the int parameter can carry.
     */
    public static final DeferredHolder<Potion, Potion> SATURATION        = registerPotion("saturation", MobEffects.SATURATION, 1);
    /**
     * 600 ticks, thirty seconds, the same as LEVITATION.
     */
    public static final DeferredHolder<Potion, Potion> WITHER            = registerPotion("wither", MobEffects.WITHER, 600);
    public static final DeferredHolder<Potion, Potion> HEALTH_BOOST      = registerPotion("health_boost", MobEffects.HEALTH_BOOST, 2400);
    public static final DeferredHolder<Potion, Potion> ABSORPTION        = registerPotion("absorption", MobEffects.ABSORPTION, 2400);
    public static final DeferredHolder<Potion, Potion> RESISTANCE        = registerPotion("resistance", MobEffects.DAMAGE_RESISTANCE, 2400);
    public static final DeferredHolder<Potion, Potion> DARKNESS          = registerPotion("darkness", MobEffects.DARKNESS, 1200);
    public static final DeferredHolder<Potion, Potion> HASTE             = registerPotion("haste", MobEffects.DIG_SPEED, 2400);

    // ---- Mod-effect potions ----
    public static final DeferredHolder<Potion, Potion> GROW              = registerPotion("grow", ModEffects.GROW, 2400);
    /**
     * 3600 ticks is three minutes, one tier above GROW's two minutes.
     */
    public static final DeferredHolder<Potion, Potion> GIANT             = registerPotion("giant", ModEffects.GIANT, 3600);
    public static final DeferredHolder<Potion, Potion> SHRINK            = registerPotion("shrink", ModEffects.SHRINK, 2400);
    public static final DeferredHolder<Potion, Potion> TINY              = registerPotion("tiny", ModEffects.TINY, 3600);
    public static final DeferredHolder<Potion, Potion> WEIGHTLESS        = registerPotion("weightless", ModEffects.WEIGHTLESS, 2400);
    /**
     * 1200 ticks, one minute.
     */
    public static final DeferredHolder<Potion, Potion> HEAVY             = registerPotion("heavy", ModEffects.HEAVY, 1200);
    public static final DeferredHolder<Potion, Potion> WHIRLWIND         = registerPotion("whirlwind", ModEffects.WHIRLWIND, 3600);
    public static final DeferredHolder<Potion, Potion> LONGARM           = registerPotion("longarm", ModEffects.LONGARM, 3600);
    public static final DeferredHolder<Potion, Potion> BRITTLE           = registerPotion("brittle", ModEffects.BRITTLE, 1200);
    /**
     * This entry wraps the vanilla MobEffects.DOLPHINS_GRACE even though it sits among the
     * ModEffects entries, so vanillaEffectsOnly returns true for it. The section comments group
     * fields only for reading; the holder passed in decides every result, not where the field
     * sits.
     */
    public static final DeferredHolder<Potion, Potion> DOLPHINS_GRACE    = registerPotion("dolphins_grace", MobEffects.DOLPHINS_GRACE, 2400);
    public static final DeferredHolder<Potion, Potion> CLARITY           = registerPotion("clarity", ModEffects.CLARITY, 2400);
    public static final DeferredHolder<Potion, Potion> CORROSION         = registerPotion("corrosion", ModEffects.CORROSION, 1800);
    public static final DeferredHolder<Potion, Potion> BUOYANCY          = registerPotion("buoyancy", ModEffects.BUOYANCY, 2400);
    public static final DeferredHolder<Potion, Potion> COMBUSTION        = registerPotion("combustion", ModEffects.COMBUSTION, 600);
    public static final DeferredHolder<Potion, Potion> STURDY            = registerPotion("sturdy", ModEffects.STURDY, 2400);
    public static final DeferredHolder<Potion, Potion> KEEN              = registerPotion("keen", ModEffects.KEEN, 2400);
    /**
     * 200 ticks is ten seconds. Apart from SATURATION's single tick no entry in this class is
     * shorter, and only HOTPOTATO, SUNDERING, BLEEDING and HEMORRHAGE match it.
     */
    public static final DeferredHolder<Potion, Potion> VOLATILE          = registerPotion("volatile", ModEffects.VOLATILE, 200);
    public static final DeferredHolder<Potion, Potion> CHILLY            = registerPotion("chilly", ModEffects.CHILLY, 2400);
    public static final DeferredHolder<Potion, Potion> SPROUT            = registerPotion("sprout", ModEffects.SPROUT, 2400);
    public static final DeferredHolder<Potion, Potion> ERODE             = registerPotion("erode", ModEffects.ERODE, 2400);
    public static final DeferredHolder<Potion, Potion> STATIC            = registerPotion("static", ModEffects.STATIC, 2400);
    public static final DeferredHolder<Potion, Potion> WINDFALL          = registerPotion("windfall", ModEffects.WINDFALL, 2400);
    public static final DeferredHolder<Potion, Potion> BREEZE_STEP       = registerPotion("breeze_step", ModEffects.BREEZE_STEP, 2400);
    public static final DeferredHolder<Potion, Potion> GILLS             = registerPotion("gills", ModEffects.GILLS, 3600);
    public static final DeferredHolder<Potion, Potion> DREDGER           = registerPotion("dredger", ModEffects.DREDGER, 2400);
    public static final DeferredHolder<Potion, Potion> INVERSION         = registerPotion("inversion", ModEffects.INVERSION, 2400);
    public static final DeferredHolder<Potion, Potion> REORIENT          = registerPotion("reorient", ModEffects.REORIENT, 3600);
    public static final DeferredHolder<Potion, Potion> MAGNETIZED        = registerPotion("magnetized", ModEffects.MAGNETIZED, 3600);
    public static final DeferredHolder<Potion, Potion> MOON_GRAVITY      = registerPotion("moon_gravity", ModEffects.MOON_GRAVITY, 3600);
    public static final DeferredHolder<Potion, Potion> THERMITE          = registerPotion("thermite", ModEffects.THERMITE, 1200);
    public static final DeferredHolder<Potion, Potion> PHANTOM_LEGION    = registerPotion("phantom_legion", ModEffects.PHANTOM_LEGION, 4800);
    /**
     * 300 ticks gives fifteen seconds.
     */
    public static final DeferredHolder<Potion, Potion> FAEWILD           = registerPotion("faewild", ModEffects.FAEWILD, 300);
    public static final DeferredHolder<Potion, Potion> PHASING           = registerPotion("phasing", ModEffects.PHASING, 2400);
    public static final DeferredHolder<Potion, Potion> DRILL             = registerPotion("drill", ModEffects.DRILL, 2400);
    public static final DeferredHolder<Potion, Potion> BULWARK           = registerPotion("bulwark", ModEffects.BULWARK, 3600);
    public static final DeferredHolder<Potion, Potion> GLASS_CANNON      = registerPotion("glass_cannon", ModEffects.GLASS_CANNON, 3600);
    public static final DeferredHolder<Potion, Potion> PHOTOSYNTHESIS    = registerPotion("photosynthesis", ModEffects.PHOTOSYNTHESIS, 3600);
    public static final DeferredHolder<Potion, Potion> ACCLIMATED        = registerPotion("acclimated", ModEffects.ACCLIMATED, 3600);
    public static final DeferredHolder<Potion, Potion> SLIPPERY          = registerPotion("slippery", ModEffects.SLIPPERY, 2400);
    public static final DeferredHolder<Potion, Potion> HAZE              = registerPotion("haze", ModEffects.HAZE, 2400);
    public static final DeferredHolder<Potion, Potion> COLORBLIND        = registerPotion("colorblind", ModEffects.COLORBLIND, 2400);
    /**
     * 18000 ticks is fifteen minutes, the second-longest duration in this class after INSOMNIA's
     * 36000.
     */
    public static final DeferredHolder<Potion, Potion> HALLUCINATION     = registerPotion("hallucination", ModEffects.HALLUCINATION, 18000);
    public static final DeferredHolder<Potion, Potion> BURY              = registerPotion("bury", ModEffects.BURY, 3600);
    public static final DeferredHolder<Potion, Potion> DELVE             = registerPotion("delve", ModEffects.DELVE, 3600);
    public static final DeferredHolder<Potion, Potion> VEIL              = registerPotion("veil", ModEffects.VEIL, 3600);
    /**
     * SEPARATIUM, MIMICIUM and COLLAPSIUM all use 1800 ticks, which is ninety seconds each.
     */
    public static final DeferredHolder<Potion, Potion> SEPARATIUM        = registerPotion("separatium", ModEffects.SEPARATIUM, 1800);
    public static final DeferredHolder<Potion, Potion> MIMICIUM          = registerPotion("mimicium", ModEffects.MIMICIUM, 1800);
    public static final DeferredHolder<Potion, Potion> COLLAPSIUM        = registerPotion("collapsium", ModEffects.COLLAPSIUM, 1800);
    public static final DeferredHolder<Potion, Potion> HUNTED            = registerPotion("hunted", ModEffects.HUNTED, 3600);
    public static final DeferredHolder<Potion, Potion> ECHOLOCATION      = registerPotion("echolocation", ModEffects.ECHOLOCATION, 3600);
    /**
     * 5400 ticks is four and a half minutes.
     */
    public static final DeferredHolder<Potion, Potion> VEIN_SENSE        = registerPotion("vein_sense", ModEffects.VEIN_SENSE, 5400);
    public static final DeferredHolder<Potion, Potion> GREEN_THUMB       = registerPotion("green_thumb", ModEffects.GREEN_THUMB, 3600);
    /**
     * 10800 ticks is nine minutes.
     */
    public static final DeferredHolder<Potion, Potion> CAVE_SENSE        = registerPotion("cave_sense", ModEffects.CAVE_SENSE, 10800);
    public static final DeferredHolder<Potion, Potion> CLIFFGRIP         = registerPotion("cliffgrip", ModEffects.CLIFFGRIP, 3600);
    public static final DeferredHolder<Potion, Potion> LIFESTEAL         = registerPotion("lifesteal", ModEffects.LIFESTEAL, 2400);
    public static final DeferredHolder<Potion, Potion> GOAT_LAUNCH       = registerPotion("goat_launch", ModEffects.GOAT_LAUNCH, 5400);
    public static final DeferredHolder<Potion, Potion> STONESKIN         = registerPotion("stoneskin", ModEffects.STONESKIN, 5400);
    public static final DeferredHolder<Potion, Potion> QUICKSILVER       = registerPotion("quicksilver", ModEffects.QUICKSILVER, 3600);
    // Aquatic theme.
    public static final DeferredHolder<Potion, Potion> TIDEWALKER       = registerPotion("tidewalker", ModEffects.TIDEWALKER, 2400);
    /**
     * 5400 ticks, four and a half minutes, like HIBERNATE below.
     */
    public static final DeferredHolder<Potion, Potion> CONDUIT_BLESSING = registerPotion("conduit_blessing", ModEffects.CONDUIT_BLESSING, 5400);
    public static final DeferredHolder<Potion, Potion> DEEP_DELVER      = registerPotion("deep_delver", ModEffects.DEEP_DELVER, 3600);
    // Difficulty theme — drawbacks and survival discipline.
    public static final DeferredHolder<Potion, Potion> VERTIGO          = registerPotion("vertigo", ModEffects.VERTIGO, 1200);
    public static final DeferredHolder<Potion, Potion> HYDROPHOBIA      = registerPotion("hydrophobia", ModEffects.HYDROPHOBIA, 1200);
    public static final DeferredHolder<Potion, Potion> SUNBURN          = registerPotion("sunburn", ModEffects.SUNBURN, 1200);
    public static final DeferredHolder<Potion, Potion> ICY_TREAD        = registerPotion("icy_tread", ModEffects.ICY_TREAD, 3600);
    public static final DeferredHolder<Potion, Potion> HIBERNATE        = registerPotion("hibernate", ModEffects.HIBERNATE, 5400);
    public static final DeferredHolder<Potion, Potion> SHADOWMELD       = registerPotion("shadowmeld", ModEffects.SHADOWMELD, 3600);
    // Luck theme.
    public static final DeferredHolder<Potion, Potion> RESONANT         = registerPotion("resonant", ModEffects.RESONANT, 1800);
    // Item Change theme.
    public static final DeferredHolder<Potion, Potion> BRITTLE_TOUCH    = registerPotion("brittle_touch", ModEffects.BRITTLE_TOUCH, 3600);
    public static final DeferredHolder<Potion, Potion> MOLTEN_PICK      = registerPotion("molten_pick", ModEffects.MOLTEN_PICK, 3600);
    public static final DeferredHolder<Potion, Potion> FAKE_LOW_HEALTH  = registerPotion("fake_low_health", ModEffects.FAKE_LOW_HEALTH, 1800);
    public static final DeferredHolder<Potion, Potion> INVENTORY_MIRAGE = registerPotion("inventory_mirage", ModEffects.INVENTORY_MIRAGE, 1800);
    /**
     * 12000 ticks is ten minutes; CREEPER_VISION, SOUL_ANCHOR and HOARDER use the same length.
     */
    public static final DeferredHolder<Potion, Potion> BLOCK_MIRAGE     = registerPotion("block_mirage", ModEffects.BLOCK_MIRAGE, 12000);
    public static final DeferredHolder<Potion, Potion> ADRENALINE       = registerPotion("adrenaline", ModEffects.ADRENALINE, 5400);
    public static final DeferredHolder<Potion, Potion> SECOND_WIND      = registerPotion("second_wind", ModEffects.SECOND_WIND, 3600);
    public static final DeferredHolder<Potion, Potion> OVERCLOCK        = registerPotion("overclock", ModEffects.OVERCLOCK, 2400);
    public static final DeferredHolder<Potion, Potion> ANCHOR_RECALL    = registerPotion("anchor_recall", ModEffects.ANCHOR_RECALL, 3600);
    /**
     * 2700 ticks is two minutes and fifteen seconds, one of the few lengths here that is not a
     * whole number of minutes or half-minutes.
     */
    public static final DeferredHolder<Potion, Potion> HOTBAR_SHUFFLE   = registerPotion("hotbar_shuffle", ModEffects.HOTBAR_SHUFFLE, 2700);
    public static final DeferredHolder<Potion, Potion> MOMENTUM         = registerPotion("momentum", ModEffects.MOMENTUM, 3600);
    public static final DeferredHolder<Potion, Potion> RIFT_STEP        = registerPotion("rift_step", ModEffects.RIFT_STEP, 3600);
    public static final DeferredHolder<Potion, Potion> GREEDY_PICK      = registerPotion("greedy_pick", ModEffects.GREEDY_PICK, 3600);
    public static final DeferredHolder<Potion, Potion> SILENT_STEP      = registerPotion("silent_step", ModEffects.SILENT_STEP, 3600);
    public static final DeferredHolder<Potion, Potion> PETRIFY          = registerPotion("petrify", ModEffects.PETRIFY, 1200);
    public static final DeferredHolder<Potion, Potion> CREEPER_VISION   = registerPotion("creeper_vision", ModEffects.CREEPER_VISION, 12000);
    public static final DeferredHolder<Potion, Potion> MOB_MASK         = registerPotion("mob_mask", ModEffects.MOB_MASK, 1800);
    public static final DeferredHolder<Potion, Potion> PHOSPHOR         = registerPotion("phosphor", ModEffects.PHOSPHOR, 2400);
    public static final DeferredHolder<Potion, Potion> VERDANCE         = registerPotion("verdance", ModEffects.VERDANCE, 5400);
    public static final DeferredHolder<Potion, Potion> PERMAFROST       = registerPotion("permafrost", ModEffects.PERMAFROST, 5400);
    public static final DeferredHolder<Potion, Potion> ANTIGRAVITY      = registerPotion("antigravity", ModEffects.ANTIGRAVITY, 3600);
    public static final DeferredHolder<Potion, Potion> SLUMBER          = registerPotion("slumber", ModEffects.SLUMBER, 600);
    public static final DeferredHolder<Potion, Potion> HIGHLY_FLAMMABLE = registerPotion("highly_flammable", ModEffects.HIGHLY_FLAMMABLE, 3600);
    /**
     * 400 ticks is twenty seconds.
     */
    public static final DeferredHolder<Potion, Potion> VACUUM           = registerPotion("vacuum", ModEffects.VACUUM, 400);
    public static final DeferredHolder<Potion, Potion> WEAKEN_SOIL      = registerPotion("weaken_soil", ModEffects.WEAKEN_SOIL, 1800);
    public static final DeferredHolder<Potion, Potion> ACID             = registerPotion("acid", ModEffects.ACID, 2700);
    public static final DeferredHolder<Potion, Potion> BLOOMLIGHT       = registerPotion("bloomlight", ModEffects.BLOOMLIGHT, 3600);
    public static final DeferredHolder<Potion, Potion> SCULK_CREEP      = registerPotion("sculk_creep", ModEffects.SCULK_CREEP, 2700);
    public static final DeferredHolder<Potion, Potion> PHASE_MINER      = registerPotion("phase_miner", ModEffects.PHASE_MINER, 3600);
    /**
     * 7200 ticks is six minutes.
     */
    public static final DeferredHolder<Potion, Potion> STORM_CALLER     = registerPotion("storm_caller", ModEffects.STORM_CALLER, 7200);
    public static final DeferredHolder<Potion, Potion> MAGMA_WALKER     = registerPotion("magma_walker", ModEffects.MAGMA_WALKER, 5400);
    public static final DeferredHolder<Potion, Potion> SPIDER_CLIMB     = registerPotion("spider_climb", ModEffects.SPIDER_CLIMB, 5400);
    public static final DeferredHolder<Potion, Potion> SLIME_FORM       = registerPotion("slime_form", ModEffects.SLIME_FORM, 5400);
    public static final DeferredHolder<Potion, Potion> SOLAR_FLARE      = registerPotion("solar_flare", ModEffects.SOLAR_FLARE, 5400);
    public static final DeferredHolder<Potion, Potion> TIME_DILATION    = registerPotion("time_dilation", ModEffects.TIME_DILATION, 5400);
    public static final DeferredHolder<Potion, Potion> BLINK            = registerPotion("blink", ModEffects.BLINK, 5400);
    public static final DeferredHolder<Potion, Potion> ENDER_TETHER     = registerPotion("ender_tether", ModEffects.ENDER_TETHER, 5400);
    public static final DeferredHolder<Potion, Potion> HOLLOW_STEP      = registerPotion("hollow_step", ModEffects.HOLLOW_STEP, 5400);
    public static final DeferredHolder<Potion, Potion> EVIL_OMEN        = registerPotion("evil_omen", ModEffects.EVIL_OMEN, 2700);
    public static final DeferredHolder<Potion, Potion> TRADE_TONGUE     = registerPotion("trade_tongue", ModEffects.TRADE_TONGUE, 3600);
    public static final DeferredHolder<Potion, Potion> DOPPELGANGER     = registerPotion("doppelganger", ModEffects.DOPPELGANGER, 5400);
    public static final DeferredHolder<Potion, Potion> BLOCKFORM        = registerPotion("blockform", ModEffects.BLOCKFORM, 5400);
    public static final DeferredHolder<Potion, Potion> RIPTIDE_STRIKE   = registerPotion("riptide_strike", ModEffects.RIPTIDE_STRIKE, 7200);
    public static final DeferredHolder<Potion, Potion> VAMPIRIC_AURA    = registerPotion("vampiric_aura", ModEffects.VAMPIRIC_AURA, 3600);
    public static final DeferredHolder<Potion, Potion> BERSERK          = registerPotion("berserk", ModEffects.BERSERK, 7200);
    public static final DeferredHolder<Potion, Potion> RIPOSTE_CHARGE   = registerPotion("riposte_charge", ModEffects.RIPOSTE_CHARGE, 3600);
    public static final DeferredHolder<Potion, Potion> FROST_BRAND      = registerPotion("frost_brand", ModEffects.FROST_BRAND, 3600);
    public static final DeferredHolder<Potion, Potion> IGNITE_TOUCH     = registerPotion("ignite_touch", ModEffects.IGNITE_TOUCH, 5400);
    public static final DeferredHolder<Potion, Potion> CHAIN_STRIKE     = registerPotion("chain_strike", ModEffects.CHAIN_STRIKE, 7200);
    public static final DeferredHolder<Potion, Potion> VEIN_MINER       = registerPotion("vein_miner", ModEffects.VEIN_MINER, 3600);
    public static final DeferredHolder<Potion, Potion> TUNNEL_BORE      = registerPotion("tunnel_bore", ModEffects.TUNNEL_BORE, 5400);
    public static final DeferredHolder<Potion, Potion> SILK_HANDS       = registerPotion("silk_hands", ModEffects.SILK_HANDS, 3600);
    public static final DeferredHolder<Potion, Potion> TREASURE_SENSE   = registerPotion("treasure_sense", ModEffects.TREASURE_SENSE, 7200);
    public static final DeferredHolder<Potion, Potion> FORTUNE_VEIN     = registerPotion("fortune_vein", ModEffects.FORTUNE_VEIN, 7200);
    public static final DeferredHolder<Potion, Potion> BREEZE_BLESSING  = registerPotion("breeze_blessing", ModEffects.BREEZE_BLESSING, 5400);
    public static final DeferredHolder<Potion, Potion> WALL_RUN         = registerPotion("wall_run", ModEffects.WALL_RUN, 5400);
    public static final DeferredHolder<Potion, Potion> GLIDE            = registerPotion("glide", ModEffects.GLIDE, 3600);
    public static final DeferredHolder<Potion, Potion> BUNNYHOP         = registerPotion("bunnyhop", ModEffects.BUNNYHOP, 5400);
    public static final DeferredHolder<Potion, Potion> SHIELDSKIN       = registerPotion("shieldskin", ModEffects.SHIELDSKIN, 7200);
    public static final DeferredHolder<Potion, Potion> LAST_STAND       = registerPotion("last_stand", ModEffects.LAST_STAND, 5400);
    public static final DeferredHolder<Potion, Potion> KALEIDOSCOPE     = registerPotion("kaleidoscope", ModEffects.KALEIDOSCOPE, 1800);
    public static final DeferredHolder<Potion, Potion> GRAVITY_FLUX     = registerPotion("gravity_flux", ModEffects.GRAVITY_FLUX, 2700);
    /**
     * Another 200-tick entry, lasting ten seconds.
     */
    public static final DeferredHolder<Potion, Potion> HOTPOTATO        = registerPotion("hotpotato", ModEffects.HOTPOTATO, 200);
    public static final DeferredHolder<Potion, Potion> AUTO_REPLANT     = registerPotion("auto_replant", ModEffects.AUTO_REPLANT, 5400);
    public static final DeferredHolder<Potion, Potion> LUMBERJACK       = registerPotion("lumberjack", ModEffects.LUMBERJACK, 3600);
    public static final DeferredHolder<Potion, Potion> GROUND_POUND     = registerPotion("ground_pound", ModEffects.GROUND_POUND, 7200);
    public static final DeferredHolder<Potion, Potion> LONG_JUMP        = registerPotion("long_jump", ModEffects.LONG_JUMP, 5400);
    public static final DeferredHolder<Potion, Potion> MANTLE           = registerPotion("mantle", ModEffects.MANTLE, 5400);
    public static final DeferredHolder<Potion, Potion> SWIM_DASH        = registerPotion("swim_dash", ModEffects.SWIM_DASH, 5400);
    public static final DeferredHolder<Potion, Potion> SCAVENGER        = registerPotion("scavenger", ModEffects.SCAVENGER, 5400);

    /**
     * Each of the four *_bound entries wraps its own ModEffects holder. Their durations are 3600,
     * 2700, 1800 and 3600 ticks, which is three minutes, two and a quarter, one and a half, and
     * three minutes.
     */
    public static final DeferredHolder<Potion, Potion> BREEZE_BOUND    = registerPotion("breeze_bound", ModEffects.BREEZE_BOUND, 3600);
    public static final DeferredHolder<Potion, Potion> BLAZE_BOUND     = registerPotion("blaze_bound", ModEffects.BLAZE_BOUND, 2700);
    public static final DeferredHolder<Potion, Potion> BONE_BOUND      = registerPotion("bone_bound", ModEffects.BONE_BOUND, 1800);
    public static final DeferredHolder<Potion, Potion> CREEPER_BOUND   = registerPotion("creeper_bound", ModEffects.CREEPER_BOUND, 3600);

    // Tactical sub-drinks.
    public static final DeferredHolder<Potion, Potion> DOOM            = registerPotion("doom", ModEffects.DOOM, 600);
    /**
     * 200 ticks, ten seconds, shared by this entry and the two after it.
     */
    public static final DeferredHolder<Potion, Potion> SUNDERING       = registerPotion("sundering", ModEffects.SUNDERING, 200);
    public static final DeferredHolder<Potion, Potion> BLEEDING        = registerPotion("bleeding", ModEffects.BLEEDING, 200);
    public static final DeferredHolder<Potion, Potion> HEMORRHAGE      = registerPotion("hemorrhage", ModEffects.HEMORRHAGE, 200);
    public static final DeferredHolder<Potion, Potion> VULNERABILITY   = registerPotion("vulnerability", ModEffects.VULNERABILITY, 600);
    public static final DeferredHolder<Potion, Potion> SAPPING         = registerPotion("sapping", ModEffects.SAPPING, 600);
    public static final DeferredHolder<Potion, Potion> FROSTBITE       = registerPotion("frostbite", ModEffects.FROSTBITE, 300);
    public static final DeferredHolder<Potion, Potion> TREACHERY       = registerPotion("treachery", ModEffects.TREACHERY, 1200);
    public static final DeferredHolder<Potion, Potion> EXECUTION       = registerPotion("execution", ModEffects.EXECUTION, 2400);
    public static final DeferredHolder<Potion, Potion> AMBUSH          = registerPotion("ambush", ModEffects.AMBUSH, 2400);
    public static final DeferredHolder<Potion, Potion> RUPTURE         = registerPotion("rupture", ModEffects.RUPTURE, 400);
    public static final DeferredHolder<Potion, Potion> PAIN_LINK       = registerPotion("pain_link", ModEffects.PAIN_LINK, 400);
    public static final DeferredHolder<Potion, Potion> BLIGHT          = registerPotion("blight", ModEffects.BLIGHT, 600);
    public static final DeferredHolder<Potion, Potion> WILDFIRE        = registerPotion("wildfire", ModEffects.WILDFIRE, 2400);
    public static final DeferredHolder<Potion, Potion> CORDYCEPS       = registerPotion("cordyceps", ModEffects.CORDYCEPS, 2400);
    public static final DeferredHolder<Potion, Potion> DETONATION      = registerPotion("detonation", ModEffects.DETONATION, 600);
    public static final DeferredHolder<Potion, Potion> INFESTATION     = registerPotion("infestation", ModEffects.INFESTATION, 3600);
    public static final DeferredHolder<Potion, Potion> NECROMANCY      = registerPotion("necromancy", ModEffects.NECROMANCY, 3600);
    public static final DeferredHolder<Potion, Potion> FROST_NOVA      = registerPotion("frost_nova", ModEffects.FROST_NOVA, 3600);
    public static final DeferredHolder<Potion, Potion> RAMPAGE         = registerPotion("rampage", ModEffects.RAMPAGE, 3600);
    public static final DeferredHolder<Potion, Potion> SHADOW_DANCE    = registerPotion("shadow_dance", ModEffects.SHADOW_DANCE, 3600);
    public static final DeferredHolder<Potion, Potion> SOUL_WISPS      = registerPotion("soul_wisps", ModEffects.SOUL_WISPS, 3600);
    public static final DeferredHolder<Potion, Potion> FORAGING        = registerPotion("foraging", ModEffects.FORAGING, 3600);
    public static final DeferredHolder<Potion, Potion> PROSPECTING     = registerPotion("prospecting", ModEffects.PROSPECTING, 3600);
    public static final DeferredHolder<Potion, Potion> AMBROSIA        = registerPotion("ambrosia", ModEffects.AMBROSIA, 2400);
    public static final DeferredHolder<Potion, Potion> WARDING         = registerPotion("warding", ModEffects.WARDING, 2400);
    public static final DeferredHolder<Potion, Potion> DEFLECTION      = registerPotion("deflection", ModEffects.DEFLECTION, 2400);
    public static final DeferredHolder<Potion, Potion> EVASION         = registerPotion("evasion", ModEffects.EVASION, 2400);
    public static final DeferredHolder<Potion, Potion> RALLY           = registerPotion("rally", ModEffects.RALLY, 2400);
    public static final DeferredHolder<Potion, Potion> BACKLASH        = registerPotion("backlash", ModEffects.BACKLASH, 2400);
    public static final DeferredHolder<Potion, Potion> LIFELINE        = registerPotion("lifeline", ModEffects.LIFELINE, 3600);
    /**
     * 12000 ticks, ten minutes.
     */
    public static final DeferredHolder<Potion, Potion> SOUL_ANCHOR     = registerPotion("soul_anchor", ModEffects.SOUL_ANCHOR, 12000);
    public static final DeferredHolder<Potion, Potion> CLOUD_WALKER    = registerPotion("cloud_walker", ModEffects.CLOUD_WALKER, 3600);
    public static final DeferredHolder<Potion, Potion> HOMEWARD        = registerPotion("homeward", ModEffects.HOMEWARD, 3600);
    public static final DeferredHolder<Potion, Potion> SOAKED          = registerPotion("soaked", ModEffects.SOAKED, 3600);
    public static final DeferredHolder<Potion, Potion> POLYMORPH       = registerPotion("polymorph", ModEffects.POLYMORPH, 600);
    public static final DeferredHolder<Potion, Potion> WILD_POLYMORPH  = registerPotion("wild_polymorph", ModEffects.WILD_POLYMORPH, 900);
    public static final DeferredHolder<Potion, Potion> CHARM           = registerPotion("charm", ModEffects.CHARM, 6000);
    /**
     * 400 ticks, twenty seconds.
     */
    public static final DeferredHolder<Potion, Potion> TRUCE           = registerPotion("truce", ModEffects.TRUCE, 400);
    public static final DeferredHolder<Potion, Potion> ALLURE          = registerPotion("allure", ModEffects.ALLURE, 600);
    /**
     * 6000 ticks is five minutes, shared with BLOODMOON, CHARM and the pet-related entries further
     * down.
     */
    public static final DeferredHolder<Potion, Potion> TRANQUILITY    = registerPotion("tranquility", ModEffects.TRANQUILITY, 6000);
    public static final DeferredHolder<Potion, Potion> BLOODMOON      = registerPotion("bloodmoon", ModEffects.BLOODMOON, 6000);
    public static final DeferredHolder<Potion, Potion> WAKEFULNESS    = registerPotion("wakefulness", ModEffects.WAKEFULNESS, 600);
    public static final DeferredHolder<Potion, Potion> GAMBIT         = registerPotion("gambit", ModEffects.GAMBIT, 3600);
    public static final DeferredHolder<Potion, Potion> TREASURE_LURE  = registerPotion("treasure_lure", ModEffects.TREASURE_LURE, 3600);
    public static final DeferredHolder<Potion, Potion> ANGLING        = registerPotion("angling", ModEffects.ANGLING, 3600);
    public static final DeferredHolder<Potion, Potion> INSPIRATION    = registerPotion("inspiration", ModEffects.INSPIRATION, 3600);
    public static final DeferredHolder<Potion, Potion> PENANCE        = registerPotion("penance", ModEffects.PENANCE, 3600);
    public static final DeferredHolder<Potion, Potion> GLUTTONY       = registerPotion("gluttony", ModEffects.GLUTTONY, 2400);
    public static final DeferredHolder<Potion, Potion> IRON_STOMACH   = registerPotion("iron_stomach", ModEffects.IRON_STOMACH, 3600);
    public static final DeferredHolder<Potion, Potion> ENIGMA         = registerPotion("enigma", ModEffects.ENIGMA, 600);
    public static final DeferredHolder<Potion, Potion> TIPSY          = registerPotion("tipsy", ModEffects.TIPSY, 1200);
    public static final DeferredHolder<Potion, Potion> BRAWLER        = registerPotion("brawler", ModEffects.BRAWLER, 3600);
    public static final DeferredHolder<Potion, Potion> GRAPPLER       = registerPotion("grappler", ModEffects.GRAPPLER, 3600);
    public static final DeferredHolder<Potion, Potion> STUNNING_FIST  = registerPotion("stunning_fist", ModEffects.STUNNING_FIST, 3600);
    public static final DeferredHolder<Potion, Potion> IRON_BODY      = registerPotion("iron_body", ModEffects.IRON_BODY, 3600);
    public static final DeferredHolder<Potion, Potion> COUNTER        = registerPotion("counter", ModEffects.COUNTER, 3600);
    public static final DeferredHolder<Potion, Potion> HAYMAKER       = registerPotion("haymaker", ModEffects.HAYMAKER, 3600);
    public static final DeferredHolder<Potion, Potion> RAVENOUS       = registerPotion("ravenous", ModEffects.RAVENOUS, 3600);
    public static final DeferredHolder<Potion, Potion> SATED          = registerPotion("sated", ModEffects.SATED, 3600);
    public static final DeferredHolder<Potion, Potion> TELEKINESIS    = registerPotion("telekinesis", ModEffects.TELEKINESIS, 3600);
    public static final DeferredHolder<Potion, Potion> MEDUSA_GAZE    = registerPotion("medusa_gaze", ModEffects.MEDUSA_GAZE, 3600);
    public static final DeferredHolder<Potion, Potion> MONUMENT       = registerPotion("monument", ModEffects.MONUMENT, 3600);
    public static final DeferredHolder<Potion, Potion> QUICKSAND      = registerPotion("quicksand", ModEffects.QUICKSAND, 1200);
    public static final DeferredHolder<Potion, Potion> HARMLESS       = registerPotion("harmless", ModEffects.HARMLESS, 900);
    public static final DeferredHolder<Potion, Potion> ENERVATE       = registerPotion("enervate", ModEffects.ENERVATE, 1800);
    public static final DeferredHolder<Potion, Potion> DEMORALIZE     = registerPotion("demoralize", ModEffects.DEMORALIZE, 1800);
    public static final DeferredHolder<Potion, Potion> CONTAGION      = registerPotion("contagion", ModEffects.CONTAGION, 2400);
    public static final DeferredHolder<Potion, Potion> WARMTH         = registerPotion("warmth", ModEffects.WARMTH, 3600);
    public static final DeferredHolder<Potion, Potion> TITANIC        = registerPotion("titanic", ModEffects.TITANIC, 2400);
    public static final DeferredHolder<Potion, Potion> ALKAHEST       = registerPotion("alkahest", ModEffects.ALKAHEST, 2400);
    public static final DeferredHolder<Potion, Potion> CALCINATION    = registerPotion("calcination", ModEffects.CALCINATION, 2400);
    public static final DeferredHolder<Potion, Potion> CARBONIZATION  = registerPotion("carbonization", ModEffects.CARBONIZATION, 2400);
    public static final DeferredHolder<Potion, Potion> TRANSMUTATION  = registerPotion("transmutation", ModEffects.TRANSMUTATION, 3600);
    public static final DeferredHolder<Potion, Potion> SCULK_SENSE    = registerPotion("sculk_sense", ModEffects.SCULK_SENSE, 6000);
    public static final DeferredHolder<Potion, Potion> ANTIMAGIC      = registerPotion("antimagic", ModEffects.ANTIMAGIC, 2400);
    public static final DeferredHolder<Potion, Potion> GALLOP         = registerPotion("gallop", ModEffects.GALLOP, 3600);
    public static final DeferredHolder<Potion, Potion> TRAMPLE        = registerPotion("trample", ModEffects.TRAMPLE, 3600);
    public static final DeferredHolder<Potion, Potion> BONDED         = registerPotion("bonded", ModEffects.BONDED, 6000);
    public static final DeferredHolder<Potion, Potion> PACK_LEADER    = registerPotion("pack_leader", ModEffects.PACK_LEADER, 6000);
    public static final DeferredHolder<Potion, Potion> KINSHIP        = registerPotion("kinship", ModEffects.KINSHIP, 6000);
    public static final DeferredHolder<Potion, Potion> FETCH          = registerPotion("fetch", ModEffects.FETCH, 6000);
    public static final DeferredHolder<Potion, Potion> SLACKSTRING    = registerPotion("slackstring", ModEffects.SLACKSTRING, 1200);
    public static final DeferredHolder<Potion, Potion> REVEAL         = registerPotion("reveal", ModEffects.REVEAL, 3600);
    public static final DeferredHolder<Potion, Potion> RISE           = registerPotion("rise", ModEffects.RISE, 3600);
    public static final DeferredHolder<Potion, Potion> SOAR           = registerPotion("soar", ModEffects.SOAR, 3600);
    /**
     * 9600 ticks is eight minutes.
     */
    public static final DeferredHolder<Potion, Potion> SPREADING      = registerPotion("spreading", ModEffects.SPREADING, 9600);
    /**
     * 36000 ticks is thirty minutes, the longest duration registered by this class.
     */
    public static final DeferredHolder<Potion, Potion> INSOMNIA       = registerPotion("insomnia", ModEffects.INSOMNIA, 36000);
    public static final DeferredHolder<Potion, Potion> TRUESIGHT      = registerPotion("truesight", ModEffects.TRUESIGHT, 3600);
    public static final DeferredHolder<Potion, Potion> CLOAK          = registerPotion("cloak", ModEffects.CLOAK, 3600);

    // Forge-tuning sub-drinks:
    public static final DeferredHolder<Potion, Potion> WHETSTONE      = registerPotion("whetstone", ModEffects.WHETSTONE, 4800);
    /**
     * 12000 ticks, ten minutes, matching BLOCK_MIRAGE.
     */
    public static final DeferredHolder<Potion, Potion> HOARDER        = registerPotion("hoarder", ModEffects.HOARDER, 12000);
    public static final DeferredHolder<Potion, Potion> FORESTER       = registerPotion("forester", ModEffects.FORESTER, 4800);

    /**
     * The class holds only static state, and this private constructor keeps it from being
     * instantiated.
     */
    private ModPotions() {}

    /** Registers a potion whose only effect is the given mob effect at amplifier 0. Accepts both
     *  vanilla and modded effect holders. */
    private static DeferredHolder<Potion, Potion> registerPotion(String name, Holder<MobEffect> holder, int durationTicks) {
        // The lambda is stored, not run. DeferredRegister keeps the supplier and returns the
        // holder at once, and calls the lambda only when the potion registry is populated, so each
        // Potion and its MobEffectInstance are built at that time. The same string serves as both
        // the registry path and the Potion's own name. Registering a name twice makes
        // DeferredRegister reject the second call with an exception, which would abort this
        // class's initialization. durationTicks is passed through unchanged.
        return POTIONS.register(name, () -> new Potion(name,
                new MobEffectInstance(holder, durationTicks, 0)));
    }

    /**
     * Returns the register's own entry collection, which holds every holder created through
     * registerPotion. It can be read as soon as this class has initialized. Calling get() on an
     * entry before the registry event has run throws, because the holder is not yet bound.
     */
    public static Collection<DeferredHolder<Potion, ? extends Potion>> all() {
        // The returned collection cannot be modified, so new potions have to go through
        // registerPotion.
        return POTIONS.getEntries();
    }

    /** True iff every effect on {@code potion} maps to a vanilla {@code minecraft:} mob-effect ID.
     *  A potion without effects counts as vanilla-only. */
    public static boolean vanillaEffectsOnly(Potion potion) {
        // Walks getEffects() and returns false at the first effect outside the minecraft
        // namespace. For a potion with several effects, the later ones are then never looked up.
        for (MobEffectInstance inst : potion.getEffects()) {
            // value() unwraps the effect holder to the MobEffect object, and getKey then looks
            // that object up in the built-in mob-effect registry. An object that was never
            // registered there yields null.
            ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(inst.getEffect().value());
            // An unregistered effect is treated like a modded one and makes the whole potion count
            // as non-vanilla. For example, the potion built for GROW returns false here whenever
            // ModEffects.GROW is registered under a namespace other than minecraft.
            if (id == null || !"minecraft".equals(id.getNamespace())) return false;
        }
        // Reached only when every effect passed the namespace test. For NAUSEA, whose one effect
        // is MobEffects.CONFUSION with a minecraft key, the method ends here with true.
        return true;
    }

    /**
     * Must run during mod construction with the mod's own event bus, before registries are
     * populated, because this is what makes the register listen for the potion registry event.
     * Without it no supplier stored by registerPotion runs, every field stays unbound and get() on
     * any of them throws. Calling this static method first triggers class initialization, so every
     * field has been registered before the register is attached.
     */
    public static void register(IEventBus modBus) {
        // DeferredRegister refuses to attach to a second event bus, so this call must happen
        // exactly once.
        POTIONS.register(modBus);
    }

}
