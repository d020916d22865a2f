/*
 * Defines 49 potion triggers as enum constants. Each one records a string id, a display label, the
 * item id that acts as its catalyst, whether it supports On mode and While mode, and whether its
 * quantity is a parameter. A static block indexes every constant by id and by catalyst item, so
 * byId and byCatalystItem resolve strings with one map lookup. displayName builds the label shown
 * in the UI, with the mode prefix added.
 */
package com.quaberex.createpotionalchemy.potion;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The trigger vocabulary for potions. Each trigger has a catalyst item, says
 * whether it supports the "On" and "While" modes, and how it uses its quantity.
 */
public enum PotionTrigger {

    /**
     * DELAY supports only On mode and takes its quantity as a parameter; displayName leaves it as
     * plain "Delay" in either mode.
     */
    DELAY("delay", "Delay", "minecraft:redstone", true, false, QuantityRole.PARAM),
    EXPIRE("expire", "On Expire", "minecraft:glow_ink_sac", true, false, QuantityRole.NONE),
    STRIKE("strike", "Strike", "minecraft:flint", true, false, QuantityRole.NONE),
    WOUND("wound", "Wound", "minecraft:beetroot", true, false, QuantityRole.NONE),
    /**
     * The eight triggers with a PARAM quantity are DELAY, LOW_HP, SURROUNDED, LANDING, STILL,
     * MOON_PHASE, STARVING and NEAR_PLAYER.
     */
    LOW_HP("low_hp", "Low HP", "minecraft:glistering_melon_slice", true, false, QuantityRole.PARAM),
    KILL("kill", "Kill", "minecraft:bone", true, false, QuantityRole.NONE),
    /**
     * BLOCKING is one of thirteen triggers that allow both modes; the other On-capable triggers
     * support On mode only.
     */
    BLOCKING("blocking", "Blocking", "minecraft:turtle_scute", true, true, QuantityRole.NONE),
    PROJECTILE_DAMAGE("projectile_damage", "Projectile Damage", "minecraft:cactus", true, false, QuantityRole.NONE),
    PROJECTILE_HIT("projectile_hit", "Projectile Hit", "minecraft:snowball", true, false, QuantityRole.NONE),
    KNOCKBACK("knockback", "Knockback", "minecraft:breeze_rod", true, false, QuantityRole.NONE),
    SURROUNDED("surrounded", "Surrounded", "minecraft:cobweb", true, false, QuantityRole.PARAM),
    EXPLOSION("explosion", "Explosion", "minecraft:gunpowder", true, false, QuantityRole.NONE),
    JUMP("jump", "Jump", "minecraft:rabbit_foot", true, false, QuantityRole.NONE),
    LANDING("landing", "Landing", "minecraft:feather", true, false, QuantityRole.PARAM),
    SPRINTING("sprinting", "Sprinting", "minecraft:sugar", true, true, QuantityRole.NONE),
    SUBMERGED("submerged", "Submerged", "minecraft:kelp", true, true, QuantityRole.NONE),
    /**
     * GLIDING is the first of eleven triggers with onSupported false, which support only While
     * mode.
     */
    GLIDING("gliding", "Gliding", "minecraft:phantom_membrane", false, true, QuantityRole.NONE),
    RIDING("riding", "Riding", "minecraft:leather", false, true, QuantityRole.NONE),
    STILL("still", "Still", "minecraft:clay_ball", true, true, QuantityRole.PARAM),
    SNEAKING("sneaking", "Sneaking", "minecraft:white_wool", true, true, QuantityRole.NONE),
    IMPACT("impact", "Impact", "minecraft:slime_ball", true, false, QuantityRole.NONE),
    LEVITATING("levitating", "Levitating", "minecraft:shulker_shell", true, true, QuantityRole.NONE),
    SUNLIGHT("sunlight", "Sunlight", "minecraft:sunflower", true, true, QuantityRole.NONE),
    DARKNESS("darkness", "Darkness", "minecraft:ink_sac", true, true, QuantityRole.NONE),
    IGNITE("ignite", "Ignite", "minecraft:blaze_powder", true, true, QuantityRole.NONE),
    FROSTBITE("frostbite", "Frostbite", "minecraft:ice", true, true, QuantityRole.NONE),
    RAIN("rain", "Rain", "minecraft:lily_pad", false, true, QuantityRole.NONE),
    THUNDERSTORM("thunderstorm", "Thunderstorm", "minecraft:raw_copper", false, true, QuantityRole.NONE),
    SUFFOCATING("suffocating", "Suffocating", "minecraft:gravel", true, true, QuantityRole.NONE),
    BLOCK_BREAK("block_break", "Block Break", "minecraft:cobblestone", true, false, QuantityRole.NONE),
    MOON_PHASE("moon_phase", "Moon Phase", "minecraft:ender_pearl", true, true, QuantityRole.PARAM),
    IN_NETHER("in_nether", "In the Nether", "minecraft:netherrack", false, true, QuantityRole.NONE),
    IN_END("in_end", "In the End", "minecraft:end_stone", false, true, QuantityRole.NONE),
    HEAL("heal", "Heal", "minecraft:ghast_tear", true, false, QuantityRole.NONE),
    /**
     * STARVING is the only While-only trigger whose quantity is a parameter.
     */
    STARVING("starving", "Starving", "minecraft:rotten_flesh", false, true, QuantityRole.PARAM),
    FEAST("feast", "Feast", "minecraft:apple", true, false, QuantityRole.NONE),
    AFFLICTION("affliction", "Affliction", "minecraft:spider_eye", true, false, QuantityRole.NONE),
    PICKUP("pickup", "Pickup", "minecraft:sweet_berries", true, false, QuantityRole.NONE),
    WAKE("wake", "Wake", "minecraft:poppy", true, false, QuantityRole.NONE),
    CURSED("cursed", "Cursed", "minecraft:fermented_spider_eye", false, true, QuantityRole.NONE),
    BLESSED("blessed", "Blessed", "minecraft:nether_wart", false, true, QuantityRole.NONE),
    CATCH("catch", "Catch", "minecraft:cod", true, false, QuantityRole.NONE),
    CAST("cast", "Cast", "minecraft:string", true, false, QuantityRole.NONE),
    TOTEM("totem", "Totem", "minecraft:totem_of_undying", true, false, QuantityRole.NONE),
    TARGETED("targeted", "Targeted", "minecraft:pumpkin", true, false, QuantityRole.NONE),
    NEAR_PLAYER("near_player", "Near Player", "minecraft:emerald", true, true, QuantityRole.PARAM),
    UNSEEN("unseen", "Unseen", "minecraft:glow_berries", true, false, QuantityRole.NONE),
    OMINOUS("ominous", "Ominous", "minecraft:ominous_bottle", false, true, QuantityRole.NONE),
    /**
     * ABOARD's catalyst is the only one outside the minecraft namespace.
     */
    ABOARD("aboard", "Aboard", "create:raw_zinc", false, true, QuantityRole.NONE);

    /** Item that selects the "While" mode. */
    public static final String WHILE_BINDER_ITEM = "minecraft:dragon_breath";

    /** Item that removes a seal. */
    public static final String SEAL_REMOVER_ITEM = "minecraft:milk_bucket";

    /**
     * Reserved catalyst id for the dissolve trigger. It is not a
     * {@link PotionTrigger} and is never matched by catalyst item.
     */
    public static final String DISSOLVE_CATALYST_ID = "dissolve";

    /** How a trigger uses its quantity. */
    public enum QuantityRole {
        /** The trigger takes no parameter. */
        NONE,
        /** The quantity is the trigger's parameter. */
        PARAM
    }

    /**
     * Filled once in the static block; keys are the exact id strings, so lookups are case- and
     * namespace-sensitive.
     */
    private static final Map<String, PotionTrigger> BY_ID = new HashMap<>();
    /**
     * Keys are full item ids such as minecraft:redstone. The dissolve id, the While binder item
     * and the seal remover are absent, so byCatalystItem returns empty for them.
     */
    private static final Map<String, PotionTrigger> BY_CATALYST = new HashMap<>();

    static {
        // Enum constants are built before this block runs, so values() is complete here. A
        // duplicate id or catalyst would keep the later constant, but all 49 ids and all 49
        // catalysts are distinct.
        for (PotionTrigger trigger : values()) {
            BY_ID.put(trigger.id, trigger);
            // Gunpowder, redstone, breeze rod and slime ball also appear in SplashLingeringRules
            // as bottle-changing items; this map and those rules are separate lookups.
            BY_CATALYST.put(trigger.catalystItem, trigger);
        }
    }

    private final String id;
    private final String label;
    private final String catalystItem;
    private final boolean onSupported;
    private final boolean whileSupported;
    private final QuantityRole quantityRole;

    PotionTrigger(String id, String label, String catalystItem,
                  boolean onSupported, boolean whileSupported, QuantityRole quantityRole) {
        this.id = id;
        this.label = label;
        this.catalystItem = catalystItem;
        this.onSupported = onSupported;
        this.whileSupported = whileSupported;
        this.quantityRole = quantityRole;
    }

    public String id() {
        return id;
    }

    public String label() {
        return label;
    }

    public String catalystItem() {
        return catalystItem;
    }

    public boolean onSupported() {
        return onSupported;
    }

    public boolean whileSupported() {
        return whileSupported;
    }

    public QuantityRole quantityRole() {
        return quantityRole;
    }

    /**
     * Full UI name for a mode. DELAY drops the mode prefix; every other trigger
     * reads "On X" / "While X".
     */
    public String displayName(boolean whileMode) {
        // The support flags are not checked here: SPRINTING gives "On Sprinting" or "While
        // Sprinting", and GLIDING still gives "On Gliding" when whileMode is false.
        return this == DELAY ? label : (whileMode ? "While " : "On ") + label;
    }

    public static Optional<PotionTrigger> byId(String id) {
        // A null or unknown id yields empty, since HashMap.get returns null for both.
        return Optional.ofNullable(BY_ID.get(id));
    }

    public static Optional<PotionTrigger> byCatalystItem(String itemId) {
        // Matches only exact item ids, so DISSOLVE_CATALYST_ID never resolves here.
        return Optional.ofNullable(BY_CATALYST.get(itemId));
    }
}
