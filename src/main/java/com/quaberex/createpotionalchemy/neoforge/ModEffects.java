/*
 * Declares the mod's custom mob effects in a NeoForge DeferredRegister under the
 * create_potioneering namespace, and exposes each one as a public DeferredHolder. Each entry pairs
 * a registry path with a supplier that builds a SimpleMobEffect from a category and a tint color.
 * Some suppliers also chain attribute modifiers, with modifier IDs built by id(). Nothing is
 * constructed when the class loads: the suppliers run only after register(eventBus) has attached
 * EFFECTS to the mod bus and the MOB_EFFECT registry event fires, so holders can be resolved only
 * after that. EFFECTS must stay declared above every holder, because static initializers run top
 * to bottom.
 */
package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Static-only container; the private constructor blocks instances. Each public field is a handle,
 * not the effect itself. Call get() after registration, or pass the holder wherever a
 * Holder<MobEffect> is expected, such as when building a MobEffectInstance.
 */
public final class ModEffects {
    /**
     * Bound to the vanilla MOB_EFFECT registry with namespace create_potioneering, so every path
     * below becomes an id such as create_potioneering:grow. DeferredRegister rejects a second
     * entry with the same path while the class initializes, so every path must stay unique.
     */
    private static final DeferredRegister<MobEffect> EFFECTS =
        DeferredRegister.create(BuiltInRegistries.MOB_EFFECT, "create_potioneering");

    /**
     * Modifier amounts are per level: when the effect is applied, the game multiplies each amount
     * by amplifier + 1. ADD_MULTIPLIED_TOTAL scales the final value by 1 + amount, so at amplifier
     * 0 a scale of 1.0 becomes 1.35 and an attack damage of 4.0 becomes 4.2. The ADD_VALUE entries
     * add a flat 0.5 step height and 0.15 knockback before any multiplier. The modifier IDs differ
     * from GIANT's, so the two stack rather than replace each other: 1.0 × 1.35 × 2.0 = 2.7.
     */
    public static final DeferredHolder<MobEffect, MobEffect> GROW = EFFECTS.register("grow", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x92E043)
            .addAttributeModifier(Attributes.SCALE, id("grow_scale"), 0.35D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.STEP_HEIGHT, id("grow_step"), 0.5D,
                AttributeModifier.Operation.ADD_VALUE)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("grow_atk"), 0.05D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.ATTACK_KNOCKBACK, id("grow_kb"), 0.15D,
                AttributeModifier.Operation.ADD_VALUE));

    /**
     * At amplifier 0 the scale amount of 1.0 doubles size (1.0 becomes 2.0) and raises attack
     * damage by 20 percent. At amplifier 1 the scale amount becomes 2.0, which triples size. Step
     * height gains a flat 0.75 per level and knockback a flat 0.6 per level; both are added before
     * any multiplier on those attributes.
     */
    public static final DeferredHolder<MobEffect, MobEffect> GIANT = EFFECTS.register("giant", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x7BE016)
            .addAttributeModifier(Attributes.SCALE, id("giant_scale"), 1.0D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.STEP_HEIGHT, id("giant_step"), 0.75D,
                AttributeModifier.Operation.ADD_VALUE)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("giant_atk"), 0.20D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.ATTACK_KNOCKBACK, id("giant_kb"), 0.6D,
                AttributeModifier.Operation.ADD_VALUE));

    /**
     * Negative multipliers shrink rather than grow. At amplifier 0, scale is multiplied by 1 − 0.5
     * = 0.5 and attack damage by 0.7, so 5.0 damage becomes 3.5. The category is NEUTRAL, not
     * BENEFICIAL as on the growth entries.
     */
    public static final DeferredHolder<MobEffect, MobEffect> SHRINK = EFFECTS.register("shrink", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x73CCFF)
            .addAttributeModifier(Attributes.SCALE, id("shrink_scale"), -0.5D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("shrink_atk"), -0.30D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * At amplifier 0, scale and attack damage are each multiplied by 1 − 0.75 = 0.25, so a scale
     * of 1.0 becomes 0.25. If SHRINK is also active the factors multiply, 1.0 × 0.5 × 0.25 =
     * 0.125, and the product is then clamped to the attribute's allowed range.
     */
    public static final DeferredHolder<MobEffect, MobEffect> TINY = EFFECTS.register("tiny", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x179FE8)
            .addAttributeModifier(Attributes.SCALE, id("tiny_scale"), -0.75D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("tiny_atk"), -0.75D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * Halves gravity at amplifier 0, so a gravity of 0.08 becomes 0.04 and falls accelerate half
     * as fast. At amplifier 1 the amount doubles to −1.0, giving a factor of 0 and no gravity at
     * all.
     */
    public static final DeferredHolder<MobEffect, MobEffect> WEIGHTLESS = EFFECTS.register("weightless", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x4DCDFF)
            .addAttributeModifier(Attributes.GRAVITY, id("weightless_gravity"), -0.50D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * Three multipliers act together at amplifier 0: gravity × 1.6, fall damage multiplier × 1.5
     * and jump strength × 0.7. The gravity modifier has its own ID, so it combines with WEIGHTLESS
     * instead of replacing it: 0.08 × 0.5 × 1.6 = 0.064.
     */
    public static final DeferredHolder<MobEffect, MobEffect> HEAVY = EFFECTS.register("heavy", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x2B2B6B)
            .addAttributeModifier(Attributes.GRAVITY, id("heavy_gravity"), 0.60D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.FALL_DAMAGE_MULTIPLIER, id("heavy_fall"), 0.50D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.JUMP_STRENGTH, id("heavy_jump"), -0.30D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * Both modifiers add flat values per level: sweeping damage ratio +0.5 and attack knockback
     * +1.0. At amplifier 1 the sweeping bonus becomes 1.0, and the total is clamped to that
     * attribute's range.
     */
    public static final DeferredHolder<MobEffect, MobEffect> WHIRLWIND = EFFECTS.register("whirlwind", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x46E8BF)
            .addAttributeModifier(Attributes.SWEEPING_DAMAGE_RATIO, id("whirlwind_sweep"), 0.5D,
                AttributeModifier.Operation.ADD_VALUE)
            .addAttributeModifier(Attributes.ATTACK_KNOCKBACK, id("whirlwind_kb"), 1.0D,
                AttributeModifier.Operation.ADD_VALUE));

    /**
     * Adds a flat 5.0 to block and to entity interaction range per level, so a 4.5 reach becomes
     * 9.5 at amplifier 0 and 14.5 at amplifier 1. Each attribute carries its own modifier ID.
     */
    public static final DeferredHolder<MobEffect, MobEffect> LONGARM = EFFECTS.register("longarm", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xE0A716)
            .addAttributeModifier(Attributes.BLOCK_INTERACTION_RANGE, id("longarm_block"), 5.0D,
                AttributeModifier.Operation.ADD_VALUE)
            .addAttributeModifier(Attributes.ENTITY_INTERACTION_RANGE, id("longarm_entity"), 5.0D,
                AttributeModifier.Operation.ADD_VALUE));

    /**
     * Doubles the fall damage multiplier at amplifier 0, so 1.0 becomes 2.0. Combined with HEAVY's
     * factor of 1.5, the factors multiply to 3.0.
     */
    public static final DeferredHolder<MobEffect, MobEffect> BRITTLE = EFFECTS.register("brittle", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xE07B16)
            .addAttributeModifier(Attributes.FALL_DAMAGE_MULTIPLIER, id("brittle_fall"), 1.0D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * Built from only a category and a color, so it carries no attribute modifiers.
     * SimpleMobEffect overrides no MobEffect method, so the effect keeps MobEffect's default tick
     * behavior. Every later entry built this way is the same.
     */
    public static final DeferredHolder<MobEffect, MobEffect> CLARITY = EFFECTS.register("clarity", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x19CAFF));

    /**
     * HARMFUL entries report false from MobEffect.isBeneficial, while BENEFICIAL entries report
     * true.
     */
    public static final DeferredHolder<MobEffect, MobEffect> CORROSION = EFFECTS.register("corrosion", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xE09E65));

    /**
     * The supplier is a lambda, so the effect object is built only when the registry event runs.
     * The holder already knows its id, create_potioneering:buoyancy, before that point.
     */
    public static final DeferredHolder<MobEffect, MobEffect> BUOYANCY = EFFECTS.register("buoyancy", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x378DB8));

    /**
     * getId() on this holder works as soon as the class initializes; get() works only after the
     * MOB_EFFECT registry has been populated.
     */
    public static final DeferredHolder<MobEffect, MobEffect> COMBUSTION = EFFECTS.register("combustion", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xE04900));

    /**
     * Flat additions per level: +2 armor and +0.1 knockback resistance. Knockback resistance is
     * clamped to its range, whose top is full resistance; at amplifier 9 this modifier alone adds
     * 1.0.
     */
    public static final DeferredHolder<MobEffect, MobEffect> STURDY = EFFECTS.register("sturdy", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x4392E0)
            .addAttributeModifier(Attributes.ARMOR, id("sturdy_armor"), 2.0D,
                AttributeModifier.Operation.ADD_VALUE)
            .addAttributeModifier(Attributes.KNOCKBACK_RESISTANCE, id("sturdy_kb"), 0.10D,
                AttributeModifier.Operation.ADD_VALUE));

    /**
     * Multiplies attack speed by 1.15 at amplifier 0, so an attack speed of 4.0 becomes 4.6.
     */
    public static final DeferredHolder<MobEffect, MobEffect> KEEN = EFFECTS.register("keen", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xB88723)
            .addAttributeModifier(Attributes.ATTACK_SPEED, id("keen_speed"), 0.15D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * HARMFUL with no modifiers. Its category is the only value here that getCategory reports.
     */
    public static final DeferredHolder<MobEffect, MobEffect> VOLATILE = EFFECTS.register("volatile", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x7CFF00));

    /**
     * NEUTRAL: isBeneficial returns false, as it does for HARMFUL, but getCategory tells the two
     * apart.
     */
    public static final DeferredHolder<MobEffect, MobEffect> CHILLY = EFFECTS.register("chilly", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x1277B8));

    public static final DeferredHolder<MobEffect, MobEffect> SPROUT = EFFECTS.register("sprout", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x67B837));

    public static final DeferredHolder<MobEffect, MobEffect> ERODE = EFFECTS.register("erode", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0xB88853));

    /**
     * The field can be named STATIC because Java keywords are case-sensitive. The lowercase word
     * appears only as a string path, which ResourceLocation accepts.
     */
    public static final DeferredHolder<MobEffect, MobEffect> STATIC = EFFECTS.register("static", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x2A7799));

    /**
     * At amplifier 0 this halves the fall damage multiplier and adds 3 blocks of safe fall
     * distance. With a safe distance of 3.0, damage starts only after 6 blocks, and the damage
     * past that point is scaled by 0.5.
     */
    public static final DeferredHolder<MobEffect, MobEffect> WINDFALL = EFFECTS.register("windfall", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x0085FF)
            .addAttributeModifier(Attributes.FALL_DAMAGE_MULTIPLIER, id("windfall_fall"), -0.5D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.SAFE_FALL_DISTANCE, id("windfall_safe"), 3.0D,
                AttributeModifier.Operation.ADD_VALUE));

    /**
     * At amplifier 0 the fall damage multiplier is scaled by 1 − 1.0 = 0, which zeroes fall damage
     * through the multiplier. The safe fall distance also gains a flat 8 per level.
     */
    public static final DeferredHolder<MobEffect, MobEffect> BREEZE_STEP = EFFECTS.register("breeze_step", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x18F0BC)
            .addAttributeModifier(Attributes.FALL_DAMAGE_MULTIPLIER, id("breeze_step_fall"), -1.0D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.SAFE_FALL_DISTANCE, id("breeze_step_safe"), 8.0D,
                AttributeModifier.Operation.ADD_VALUE));

    /**
     * Adds 1.0 to water movement efficiency and 0.8 to submerged mining speed per level. Water
     * movement efficiency is clamped to its range, so stacking this with TIDEWALKER's same 1.0 can
     * add nothing once the ceiling is reached.
     */
    public static final DeferredHolder<MobEffect, MobEffect> GILLS = EFFECTS.register("gills", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x16E0E0)
            .addAttributeModifier(Attributes.WATER_MOVEMENT_EFFICIENCY, id("gills_swim"), 1.0D,
                AttributeModifier.Operation.ADD_VALUE)
            .addAttributeModifier(Attributes.SUBMERGED_MINING_SPEED, id("gills_mine"), 0.8D,
                AttributeModifier.Operation.ADD_VALUE));

    /**
     * Submerged mining speed rises by 1.6 per level, twice the GILLS bonus, with no swimming
     * change. The IDs differ, so both effects together add 2.4 at amplifier 0.
     */
    public static final DeferredHolder<MobEffect, MobEffect> DREDGER = EFFECTS.register("dredger", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x65E0E0)
            .addAttributeModifier(Attributes.SUBMERGED_MINING_SPEED, id("dredger_mine"), 1.6D,
                AttributeModifier.Operation.ADD_VALUE));

    /**
     * BENEFICIAL with no modifiers, so holding it changes no attribute on the entity.
     */
    public static final DeferredHolder<MobEffect, MobEffect> MAGNETIZED = EFFECTS.register("magnetized", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x7C8FA6));

    /**
     * Four modifiers act at amplifier 0: gravity × 0.3, jump strength × 1.5, safe fall distance
     * +12 and fall damage multiplier × 0.4. A gravity of 0.08 falls to 0.024. A fall of 20 blocks
     * with a safe distance of 3 would take damage only from the 5 blocks past 15, scaled by 0.4.
     */
    public static final DeferredHolder<MobEffect, MobEffect> MOON_GRAVITY = EFFECTS.register("moon_gravity", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xF0EAD0)
            .addAttributeModifier(Attributes.GRAVITY, id("moon_gravity_pull"), -0.70D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.JUMP_STRENGTH, id("moon_gravity_jump"), 0.50D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.SAFE_FALL_DISTANCE, id("moon_gravity_fall"), 12.0D,
                AttributeModifier.Operation.ADD_VALUE)
            .addAttributeModifier(Attributes.FALL_DAMAGE_MULTIPLIER, id("moon_gravity_soft"), -0.60D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * HARMFUL, modifier-free; only the color and category distinguish it from other plain entries.
     */
    public static final DeferredHolder<MobEffect, MobEffect> THERMITE = EFFECTS.register("thermite", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xDF270E));

    /**
     * NEUTRAL, modifier-free. The registry path phantom_legion uses an underscore, which
     * ResourceLocation paths allow.
     */
    public static final DeferredHolder<MobEffect, MobEffect> PHANTOM_LEGION = EFFECTS.register("phantom_legion", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x774B8C));

    public static final DeferredHolder<MobEffect, MobEffect> FAEWILD = EFFECTS.register("faewild", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x8FE89A));

    public static final DeferredHolder<MobEffect, MobEffect> INVERSION = EFFECTS.register("inversion", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x8616E0));

    public static final DeferredHolder<MobEffect, MobEffect> PHASING = EFFECTS.register("phasing", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0xCB43E0));

    /**
     * At amplifier 0, block break speed is multiplied by 1.4 (1.0 becomes 1.4) and mining
     * efficiency gains a flat 4.0. Each further level adds another 0.4 to the multiplier and
     * another 4.0 to the flat bonus.
     */
    public static final DeferredHolder<MobEffect, MobEffect> DRILL = EFFECTS.register("drill", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xFFC94D)
            .addAttributeModifier(Attributes.BLOCK_BREAK_SPEED, id("drill_speed"), 0.4D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.MINING_EFFICIENCY, id("drill_eff"), 4.0D,
                AttributeModifier.Operation.ADD_VALUE));

    /**
     * Adds 1.0 explosion knockback resistance at amplifier 0 and 0.5 regular knockback resistance.
     * With STONESKIN's +0.6, the regular total of 1.1 is clamped to the attribute's maximum.
     */
    public static final DeferredHolder<MobEffect, MobEffect> BULWARK = EFFECTS.register("bulwark", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x166EE0)
            .addAttributeModifier(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE, id("bulwark_explosion"), 1.0D,
                AttributeModifier.Operation.ADD_VALUE)
            .addAttributeModifier(Attributes.KNOCKBACK_RESISTANCE, id("bulwark_kb"), 0.5D,
                AttributeModifier.Operation.ADD_VALUE));

    /**
     * Doubles attack damage at amplifier 0 (factor 1 + 1.0) and triples it at amplifier 1. It
     * carries no armor or health change of its own.
     */
    public static final DeferredHolder<MobEffect, MobEffect> GLASS_CANNON = EFFECTS.register("glass_cannon", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0xE04343)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("glass_cannon_atk"), 1.0D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    public static final DeferredHolder<MobEffect, MobEffect> PHOTOSYNTHESIS = EFFECTS.register("photosynthesis", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x48E000));

    /**
     * Adds a flat 1.0 movement efficiency per level. The attribute is clamped to its range, so
     * higher amplifiers may add nothing further.
     */
    public static final DeferredHolder<MobEffect, MobEffect> ACCLIMATED = EFFECTS.register("acclimated", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x65AFE0)
            .addAttributeModifier(Attributes.MOVEMENT_EFFICIENCY, id("acclimated_move"), 1.0D,
                AttributeModifier.Operation.ADD_VALUE));

    public static final DeferredHolder<MobEffect, MobEffect> SLIPPERY = EFFECTS.register("slippery", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x006799));

    public static final DeferredHolder<MobEffect, MobEffect> HAZE = EFFECTS.register("haze", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x43E092));

    public static final DeferredHolder<MobEffect, MobEffect> COLORBLIND = EFFECTS.register("colorblind", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0xB8B4B4));

    public static final DeferredHolder<MobEffect, MobEffect> HALLUCINATION = EFFECTS.register("hallucination", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0xB365E0));

    /**
     * The color literal uses lowercase hex digits; Java hex literals are case-insensitive, so it
     * is an int like every other color here.
     */
    public static final DeferredHolder<MobEffect, MobEffect> BURY = EFFECTS.register("bury", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x5a4433));

    public static final DeferredHolder<MobEffect, MobEffect> DELVE = EFFECTS.register("delve", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x111157));

    public static final DeferredHolder<MobEffect, MobEffect> VEIL = EFFECTS.register("veil", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x3B3550));

    public static final DeferredHolder<MobEffect, MobEffect> SEPARATIUM = EFFECTS.register("separatium", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x8FE3D8));

    public static final DeferredHolder<MobEffect, MobEffect> MIMICIUM = EFFECTS.register("mimicium", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0xC060D0));

    public static final DeferredHolder<MobEffect, MobEffect> COLLAPSIUM = EFFECTS.register("collapsium", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x241F30));

    /**
     * HARMFUL with no modifiers; isBeneficial returns false.
     */
    public static final DeferredHolder<MobEffect, MobEffect> HUNTED = EFFECTS.register("hunted", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x6B1D1D));

    public static final DeferredHolder<MobEffect, MobEffect> ECHOLOCATION = EFFECTS.register("echolocation", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x00C1E0));

    public static final DeferredHolder<MobEffect, MobEffect> VEIN_SENSE = EFFECTS.register("vein_sense", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xE0C765));

    public static final DeferredHolder<MobEffect, MobEffect> GREEN_THUMB = EFFECTS.register("green_thumb", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x5FFF19));

    public static final DeferredHolder<MobEffect, MobEffect> CAVE_SENSE = EFFECTS.register("cave_sense", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x0049B8));

    public static final DeferredHolder<MobEffect, MobEffect> CLIFFGRIP = EFFECTS.register("cliffgrip", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xFFE173));

    public static final DeferredHolder<MobEffect, MobEffect> LIFESTEAL = EFFECTS.register("lifesteal", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xE04369));

    public static final DeferredHolder<MobEffect, MobEffect> GOAT_LAUNCH = EFFECTS.register("goat_launch", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x997D0F));

    /**
     * Adds +8 armor, +4 armor toughness and +0.6 knockback resistance per level. At amplifier 1
     * armor gains 16 and knockback resistance 1.2, which is clamped to that attribute's maximum.
     * Together with STURDY, armor gains 10 at amplifier 0.
     */
    public static final DeferredHolder<MobEffect, MobEffect> STONESKIN = EFFECTS.register("stoneskin", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xAD9595)
            .addAttributeModifier(Attributes.ARMOR, id("stoneskin_armor"), 8.0D,
                AttributeModifier.Operation.ADD_VALUE)
            .addAttributeModifier(Attributes.ARMOR_TOUGHNESS, id("stoneskin_toughness"), 4.0D,
                AttributeModifier.Operation.ADD_VALUE)
            .addAttributeModifier(Attributes.KNOCKBACK_RESISTANCE, id("stoneskin_kb"), 0.6D,
                AttributeModifier.Operation.ADD_VALUE));

    /**
     * Multiplies movement speed by 1.5 at amplifier 0, so a speed of 0.1 becomes 0.15. Total
     * multipliers apply after all flat additions to the attribute.
     */
    public static final DeferredHolder<MobEffect, MobEffect> QUICKSILVER = EFFECTS.register("quicksilver", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x3764B8)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("quicksilver_speed"), 0.50D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * Gives the same water movement bonus as GILLS, but under its own ID, without the mining
     * modifier, and as BENEFICIAL rather than NEUTRAL.
     */
    public static final DeferredHolder<MobEffect, MobEffect> TIDEWALKER = EFFECTS.register("tidewalker", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x12A5B8)
            .addAttributeModifier(Attributes.WATER_MOVEMENT_EFFICIENCY, id("tidewalker_swim"), 1.0D,
                AttributeModifier.Operation.ADD_VALUE));

    public static final DeferredHolder<MobEffect, MobEffect> CONDUIT_BLESSING = EFFECTS.register("conduit_blessing", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x37B8A6));

    public static final DeferredHolder<MobEffect, MobEffect> DEEP_DELVER = EFFECTS.register("deep_delver", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x99622E));

    public static final DeferredHolder<MobEffect, MobEffect> VERTIGO = EFFECTS.register("vertigo", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xC5E043));

    public static final DeferredHolder<MobEffect, MobEffect> HYDROPHOBIA = EFFECTS.register("hydrophobia", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x436CE0));

    public static final DeferredHolder<MobEffect, MobEffect> SUNBURN = EFFECTS.register("sunburn", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xFFB073));

    public static final DeferredHolder<MobEffect, MobEffect> ICY_TREAD = EFFECTS.register("icy_tread", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x73FFFB));

    public static final DeferredHolder<MobEffect, MobEffect> HIBERNATE = EFFECTS.register("hibernate", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x003DE0));

    public static final DeferredHolder<MobEffect, MobEffect> SHADOWMELD = EFFECTS.register("shadowmeld", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x503380));

    public static final DeferredHolder<MobEffect, MobEffect> RESONANT = EFFECTS.register("resonant", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x00F2FF));

    public static final DeferredHolder<MobEffect, MobEffect> BRITTLE_TOUCH = EFFECTS.register("brittle_touch", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x994F00));

    public static final DeferredHolder<MobEffect, MobEffect> MOLTEN_PICK = EFFECTS.register("molten_pick", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xFF6900));

    /**
     * HARMFUL, modifier-free; it is registered as create_potioneering:fake_low_health.
     */
    public static final DeferredHolder<MobEffect, MobEffect> FAKE_LOW_HEALTH = EFFECTS.register("fake_low_health", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xE00000));

    public static final DeferredHolder<MobEffect, MobEffect> INVENTORY_MIRAGE = EFFECTS.register("inventory_mirage", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xE0CD16));

    public static final DeferredHolder<MobEffect, MobEffect> BLOCK_MIRAGE = EFFECTS.register("block_mirage", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x8D37B8));

    public static final DeferredHolder<MobEffect, MobEffect> ADRENALINE = EFFECTS.register("adrenaline", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xE07065));

    public static final DeferredHolder<MobEffect, MobEffect> SECOND_WIND = EFFECTS.register("second_wind", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xB8AB37));

    public static final DeferredHolder<MobEffect, MobEffect> OVERCLOCK = EFFECTS.register("overclock", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xB83300));

    public static final DeferredHolder<MobEffect, MobEffect> ANCHOR_RECALL = EFFECTS.register("anchor_recall", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x739EFF));

    public static final DeferredHolder<MobEffect, MobEffect> HOTBAR_SHUFFLE = EFFECTS.register("hotbar_shuffle", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xC116E0));

    public static final DeferredHolder<MobEffect, MobEffect> MOMENTUM = EFFECTS.register("momentum", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x009997));

    public static final DeferredHolder<MobEffect, MobEffect> RIFT_STEP = EFFECTS.register("rift_step", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x7043E0));

    public static final DeferredHolder<MobEffect, MobEffect> GREEDY_PICK = EFFECTS.register("greedy_pick", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xB8A600));

    public static final DeferredHolder<MobEffect, MobEffect> SILENT_STEP = EFFECTS.register("silent_step", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x2B536B));

    /**
     * At amplifier 0, movement speed and jump strength are both multiplied by 1 − 1.0 = 0. Because
     * total multipliers multiply together, the product stays 0 whatever other effects add, so
     * walking and jumping stop while the effect lasts.
     */
    public static final DeferredHolder<MobEffect, MobEffect> PETRIFY = EFFECTS.register("petrify", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x6A7372)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("petrify_speed"), -1.0D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.JUMP_STRENGTH, id("petrify_jump"), -1.0D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    public static final DeferredHolder<MobEffect, MobEffect> CREEPER_VISION = EFFECTS.register("creeper_vision", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x43E045));

    public static final DeferredHolder<MobEffect, MobEffect> MOB_MASK = EFFECTS.register("mob_mask", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x9AFF73));

    public static final DeferredHolder<MobEffect, MobEffect> PHOSPHOR = EFFECTS.register("phosphor", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xFFE919));

    public static final DeferredHolder<MobEffect, MobEffect> VERDANCE = EFFECTS.register("verdance", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x7EFF4D));

    public static final DeferredHolder<MobEffect, MobEffect> PERMAFROST = EFFECTS.register("permafrost", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x4DFFEF));

    /**
     * Multiplies gravity by 0 at amplifier 0, removing downward acceleration. HEAVY can't restore
     * it, because the factors multiply: 0.08 × 0 × 1.6 = 0.
     */
    public static final DeferredHolder<MobEffect, MobEffect> ANTIGRAVITY = EFFECTS.register("antigravity", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x0057FF)
            .addAttributeModifier(Attributes.GRAVITY, id("antigravity_zero_g"), -1.0D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    public static final DeferredHolder<MobEffect, MobEffect> SLUMBER = EFFECTS.register("slumber", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x5A16E0));

    public static final DeferredHolder<MobEffect, MobEffect> SLEEPLESS = EFFECTS.register("sleepless", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x6212B8));

    public static final DeferredHolder<MobEffect, MobEffect> HIGHLY_FLAMMABLE = EFFECTS.register("highly_flammable", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xFF6E30));

    public static final DeferredHolder<MobEffect, MobEffect> VACUUM = EFFECTS.register("vacuum", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x4343E0));

    public static final DeferredHolder<MobEffect, MobEffect> WEAKEN_SOIL = EFFECTS.register("weaken_soil", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xFFF04D));

    public static final DeferredHolder<MobEffect, MobEffect> ACID = EFFECTS.register("acid", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xA3E016));

    public static final DeferredHolder<MobEffect, MobEffect> BLOOMLIGHT = EFFECTS.register("bloomlight", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x17E876));

    public static final DeferredHolder<MobEffect, MobEffect> SCULK_CREEP = EFFECTS.register("sculk_creep", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x459991));

    public static final DeferredHolder<MobEffect, MobEffect> PHASE_MINER = EFFECTS.register("phase_miner", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x8765E0));

    public static final DeferredHolder<MobEffect, MobEffect> STORM_CALLER = EFFECTS.register("storm_caller", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x003099));

    public static final DeferredHolder<MobEffect, MobEffect> MAGMA_WALKER = EFFECTS.register("magma_walker", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xFF4619));

    public static final DeferredHolder<MobEffect, MobEffect> SPIDER_CLIMB = EFFECTS.register("spider_climb", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xFF8F4D));

    public static final DeferredHolder<MobEffect, MobEffect> SLIME_FORM = EFFECTS.register("slime_form", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x80E065));

    public static final DeferredHolder<MobEffect, MobEffect> SOLAR_FLARE = EFFECTS.register("solar_flare", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x96992E));

    /**
     * BENEFICIAL, modifier-free; it inherits MobEffect's default handling only.
     */
    public static final DeferredHolder<MobEffect, MobEffect> TIME_DILATION = EFFECTS.register("time_dilation", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x3400FF));

    public static final DeferredHolder<MobEffect, MobEffect> BLINK = EFFECTS.register("blink", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x7100FF));

    public static final DeferredHolder<MobEffect, MobEffect> ENDER_TETHER = EFFECTS.register("ender_tether", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x6E53B8));

    public static final DeferredHolder<MobEffect, MobEffect> HOLLOW_STEP = EFFECTS.register("hollow_step", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x60156B));

    public static final DeferredHolder<MobEffect, MobEffect> REORIENT = EFFECTS.register("reorient", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x7FD4C4));

    public static final DeferredHolder<MobEffect, MobEffect> EVIL_OMEN = EFFECTS.register("evil_omen", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xE0165B));

    public static final DeferredHolder<MobEffect, MobEffect> TRADE_TONGUE = EFFECTS.register("trade_tongue", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x00E04B));

    public static final DeferredHolder<MobEffect, MobEffect> DOPPELGANGER = EFFECTS.register("doppelganger", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x3D00B8));

    public static final DeferredHolder<MobEffect, MobEffect> BLOCKFORM = EFFECTS.register("blockform", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x9AB812));

    public static final DeferredHolder<MobEffect, MobEffect> RIPTIDE_STRIKE = EFFECTS.register("riptide_strike", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x000EE0));

    public static final DeferredHolder<MobEffect, MobEffect> VAMPIRIC_AURA = EFFECTS.register("vampiric_aura", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xE00035));

    public static final DeferredHolder<MobEffect, MobEffect> BERSERK = EFFECTS.register("berserk", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x991C00));

    public static final DeferredHolder<MobEffect, MobEffect> RIPOSTE_CHARGE = EFFECTS.register("riposte_charge", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x0017B8));

    public static final DeferredHolder<MobEffect, MobEffect> FROST_BRAND = EFFECTS.register("frost_brand", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x12B886));

    public static final DeferredHolder<MobEffect, MobEffect> IGNITE_TOUCH = EFFECTS.register("ignite_touch", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xFF8A73));

    public static final DeferredHolder<MobEffect, MobEffect> CHAIN_STRIKE = EFFECTS.register("chain_strike", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x0F996F));

    public static final DeferredHolder<MobEffect, MobEffect> VEIN_MINER = EFFECTS.register("vein_miner", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xE5FF00));

    public static final DeferredHolder<MobEffect, MobEffect> TUNNEL_BORE = EFFECTS.register("tunnel_bore", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x809900));

    public static final DeferredHolder<MobEffect, MobEffect> SILK_HANDS = EFFECTS.register("silk_hands", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xA173FF));

    public static final DeferredHolder<MobEffect, MobEffect> TREASURE_SENSE = EFFECTS.register("treasure_sense", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xDAFF4D));

    public static final DeferredHolder<MobEffect, MobEffect> FORTUNE_VEIN = EFFECTS.register("fortune_vein", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xB4E065));

    public static final DeferredHolder<MobEffect, MobEffect> BREEZE_BLESSING = EFFECTS.register("breeze_blessing", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x4D58FF));

    public static final DeferredHolder<MobEffect, MobEffect> WALL_RUN = EFFECTS.register("wall_run", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xB84C37));

    public static final DeferredHolder<MobEffect, MobEffect> GLIDE = EFFECTS.register("glide", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x192FFF));

    public static final DeferredHolder<MobEffect, MobEffect> BUNNYHOP = EFFECTS.register("bunnyhop", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x73FFC8));

    /**
     * Builds its modifier ID inline, in the same create_potioneering namespace that id() uses,
     * under the path effect.shieldskin. It adds 6 to maximum absorption per level, which raises
     * the absorption cap; the modifier itself grants no absorption.
     */
    public static final DeferredHolder<MobEffect, MobEffect> SHIELDSKIN = EFFECTS.register("shieldskin", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x657FE0)
            .addAttributeModifier(Attributes.MAX_ABSORPTION,
                ResourceLocation.fromNamespaceAndPath("create_potioneering", "effect.shieldskin"),
                6.0D, AttributeModifier.Operation.ADD_VALUE));

    public static final DeferredHolder<MobEffect, MobEffect> LAST_STAND = EFFECTS.register("last_stand", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xC6F018));

    public static final DeferredHolder<MobEffect, MobEffect> KALEIDOSCOPE = EFFECTS.register("kaleidoscope", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xE01698));

    public static final DeferredHolder<MobEffect, MobEffect> GRAVITY_FLUX = EFFECTS.register("gravity_flux", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x3016E0));

    /**
     * The path hotpotato has no underscore, unlike most multi-word paths here. Data or code that
     * looks it up must use create_potioneering:hotpotato exactly.
     */
    public static final DeferredHolder<MobEffect, MobEffect> HOTPOTATO = EFFECTS.register("hotpotato", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xB8272E));

    public static final DeferredHolder<MobEffect, MobEffect> AUTO_REPLANT = EFFECTS.register("auto_replant", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x5B990F));

    public static final DeferredHolder<MobEffect, MobEffect> LUMBERJACK = EFFECTS.register("lumberjack", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xFF1A00));

    public static final DeferredHolder<MobEffect, MobEffect> GROUND_POUND = EFFECTS.register("ground_pound", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xB8535E));

    public static final DeferredHolder<MobEffect, MobEffect> LONG_JUMP = EFFECTS.register("long_jump", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xE5FF73));

    public static final DeferredHolder<MobEffect, MobEffect> MANTLE = EFFECTS.register("mantle", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x99454C));

    public static final DeferredHolder<MobEffect, MobEffect> SWIM_DASH = EFFECTS.register("swim_dash", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x343EB8));

    public static final DeferredHolder<MobEffect, MobEffect> SCAVENGER = EFFECTS.register("scavenger", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xA6FF4D));

    public static final DeferredHolder<MobEffect, MobEffect> BREEZE_BOUND = EFFECTS.register("breeze_bound", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x00F094));

    public static final DeferredHolder<MobEffect, MobEffect> BLAZE_BOUND = EFFECTS.register("blaze_bound", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xFFB92A));

    public static final DeferredHolder<MobEffect, MobEffect> BONE_BOUND = EFFECTS.register("bone_bound", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xD4C8A1));

    public static final DeferredHolder<MobEffect, MobEffect> CREEPER_BOUND = EFFECTS.register("creeper_bound", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x16E02B));

    public static final DeferredHolder<MobEffect, MobEffect> DOOM = EFFECTS.register("doom", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x53103C));

    /**
     * Subtracts 6 armor per level. Flat additions are summed before multipliers, and armor is
     * clamped at its minimum, so an entity with 4 armor ends at 0 rather than −2.
     */
    public static final DeferredHolder<MobEffect, MobEffect> SUNDERING = EFFECTS.register("sundering", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xB8B09B)
            .addAttributeModifier(Attributes.ARMOR, id("sundering_armor"), -6.0D,
                AttributeModifier.Operation.ADD_VALUE));

    /**
     * HARMFUL, modifier-free; registered as create_potioneering:bleeding.
     */
    public static final DeferredHolder<MobEffect, MobEffect> BLEEDING = EFFECTS.register("bleeding", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x7A0C0C));

    public static final DeferredHolder<MobEffect, MobEffect> HEMORRHAGE = EFFECTS.register("hemorrhage", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xD44BE0));

    public static final DeferredHolder<MobEffect, MobEffect> VULNERABILITY = EFFECTS.register("vulnerability", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xC46A1F));

    public static final DeferredHolder<MobEffect, MobEffect> SAPPING = EFFECTS.register("sapping", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x5E6B2F));

    public static final DeferredHolder<MobEffect, MobEffect> FROSTBITE = EFFECTS.register("frostbite", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x9BE8FF));

    public static final DeferredHolder<MobEffect, MobEffect> TREACHERY = EFFECTS.register("treachery", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xA6323C));

    public static final DeferredHolder<MobEffect, MobEffect> EXECUTION = EFFECTS.register("execution", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x8C0303));

    public static final DeferredHolder<MobEffect, MobEffect> AMBUSH = EFFECTS.register("ambush", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x3F2A56));

    public static final DeferredHolder<MobEffect, MobEffect> RUPTURE = EFFECTS.register("rupture", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xB03060));

    public static final DeferredHolder<MobEffect, MobEffect> PAIN_LINK = EFFECTS.register("pain_link", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xE05656));

    public static final DeferredHolder<MobEffect, MobEffect> BLIGHT = EFFECTS.register("blight", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x6B8000));

    public static final DeferredHolder<MobEffect, MobEffect> WILDFIRE = EFFECTS.register("wildfire", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xFF7A00));

    public static final DeferredHolder<MobEffect, MobEffect> CORDYCEPS = EFFECTS.register("cordyceps", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x9C7BAB));

    public static final DeferredHolder<MobEffect, MobEffect> DETONATION = EFFECTS.register("detonation", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xE0B316));

    public static final DeferredHolder<MobEffect, MobEffect> INFESTATION = EFFECTS.register("infestation", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xB5A88F));

    public static final DeferredHolder<MobEffect, MobEffect> NECROMANCY = EFFECTS.register("necromancy", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x4E9464));

    public static final DeferredHolder<MobEffect, MobEffect> FROST_NOVA = EFFECTS.register("frost_nova", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x9BF0E1));

    public static final DeferredHolder<MobEffect, MobEffect> RAMPAGE = EFFECTS.register("rampage", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xC22E2E));

    public static final DeferredHolder<MobEffect, MobEffect> SHADOW_DANCE = EFFECTS.register("shadow_dance", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x2E2440));

    public static final DeferredHolder<MobEffect, MobEffect> SOUL_WISPS = EFFECTS.register("soul_wisps", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x86E6D9));

    public static final DeferredHolder<MobEffect, MobEffect> FORAGING = EFFECTS.register("foraging", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x8FA84C));

    public static final DeferredHolder<MobEffect, MobEffect> PROSPECTING = EFFECTS.register("prospecting", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xD9C36B));

    public static final DeferredHolder<MobEffect, MobEffect> AMBROSIA = EFFECTS.register("ambrosia", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xF5E6B8));

    public static final DeferredHolder<MobEffect, MobEffect> WARDING = EFFECTS.register("warding", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xC8D9F0));

    public static final DeferredHolder<MobEffect, MobEffect> DEFLECTION = EFFECTS.register("deflection", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xE8D25A));

    public static final DeferredHolder<MobEffect, MobEffect> EVASION = EFFECTS.register("evasion", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xA98BE8));

    public static final DeferredHolder<MobEffect, MobEffect> RALLY = EFFECTS.register("rally", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xE87E5A));

    public static final DeferredHolder<MobEffect, MobEffect> BACKLASH = EFFECTS.register("backlash", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x59C4E8));

    public static final DeferredHolder<MobEffect, MobEffect> LIFELINE = EFFECTS.register("lifeline", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xF03A5A));

    public static final DeferredHolder<MobEffect, MobEffect> SOUL_ANCHOR = EFFECTS.register("soul_anchor", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x7ACFE8));

    public static final DeferredHolder<MobEffect, MobEffect> CLOUD_WALKER = EFFECTS.register("cloud_walker", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xEDF4FF));

    public static final DeferredHolder<MobEffect, MobEffect> HOMEWARD = EFFECTS.register("homeward", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x8FD0FF));

    public static final DeferredHolder<MobEffect, MobEffect> SOAKED = EFFECTS.register("soaked", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x2F6FE0));

    /**
     * HARMFUL with no modifiers; getCategory is the only distinguishing value it reports.
     */
    public static final DeferredHolder<MobEffect, MobEffect> POLYMORPH = EFFECTS.register("polymorph", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xF2F2F2));

    public static final DeferredHolder<MobEffect, MobEffect> WILD_POLYMORPH = EFFECTS.register("wild_polymorph", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xE066D9));

    public static final DeferredHolder<MobEffect, MobEffect> CHARM = EFFECTS.register("charm", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xF078A8));

    public static final DeferredHolder<MobEffect, MobEffect> TRUCE = EFFECTS.register("truce", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0xA8D8B0));

    public static final DeferredHolder<MobEffect, MobEffect> ALLURE = EFFECTS.register("allure", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0xF0A8C8));

    public static final DeferredHolder<MobEffect, MobEffect> TRANQUILITY = EFFECTS.register("tranquility", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x88C9A0));

    public static final DeferredHolder<MobEffect, MobEffect> BLOODMOON = EFFECTS.register("bloodmoon", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0xB81111));

    public static final DeferredHolder<MobEffect, MobEffect> WAKEFULNESS = EFFECTS.register("wakefulness", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xF0E080));

    public static final DeferredHolder<MobEffect, MobEffect> GAMBIT = EFFECTS.register("gambit", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0xE0B816));

    public static final DeferredHolder<MobEffect, MobEffect> TREASURE_LURE = EFFECTS.register("treasure_lure", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x3AA8C4));

    public static final DeferredHolder<MobEffect, MobEffect> ANGLING = EFFECTS.register("angling", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x64B4E0));

    public static final DeferredHolder<MobEffect, MobEffect> INSPIRATION = EFFECTS.register("inspiration", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xF0D648));

    public static final DeferredHolder<MobEffect, MobEffect> PENANCE = EFFECTS.register("penance", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x9A8FB0));

    /**
     * Multiplies movement speed by 0.55 at amplifier 0, so 0.1 becomes 0.055. At amplifier 1 the
     * factor is 1 − 0.9 = 0.1.
     */
    public static final DeferredHolder<MobEffect, MobEffect> GLUTTONY = EFFECTS.register("gluttony", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0xC49A3C)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("gluttony_slow"), -0.45D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    public static final DeferredHolder<MobEffect, MobEffect> IRON_STOMACH = EFFECTS.register("iron_stomach", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x9BA0A8));

    public static final DeferredHolder<MobEffect, MobEffect> ENIGMA = EFFECTS.register("enigma", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x8A5FBF));

    /**
     * Trades defense for damage at amplifier 0: attack damage × 1.7 and a flat −4 armor. An attack
     * damage of 3.0 becomes 5.1, and armor cannot drop below the attribute's minimum.
     */
    public static final DeferredHolder<MobEffect, MobEffect> TIPSY = EFFECTS.register("tipsy", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0xC28A3C)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("tipsy_atk"), 0.7D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.ARMOR, id("tipsy_armor"), -4.0D,
                AttributeModifier.Operation.ADD_VALUE));

    /**
     * Multiplies attack speed by 1.3 at amplifier 0. With KEEN also active the factors multiply:
     * 4.0 × 1.15 × 1.3 = 5.98.
     */
    public static final DeferredHolder<MobEffect, MobEffect> BRAWLER = EFFECTS.register("brawler", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xA0472E)
            .addAttributeModifier(Attributes.ATTACK_SPEED, id("brawler_speed"), 0.3D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    public static final DeferredHolder<MobEffect, MobEffect> GRAPPLER = EFFECTS.register("grappler", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x6E7FA0));

    public static final DeferredHolder<MobEffect, MobEffect> STUNNING_FIST = EFFECTS.register("stunning_fist", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xE8C84A));

    public static final DeferredHolder<MobEffect, MobEffect> IRON_BODY = EFFECTS.register("iron_body", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x8C8F96));

    public static final DeferredHolder<MobEffect, MobEffect> COUNTER = EFFECTS.register("counter", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xB83A2E));

    public static final DeferredHolder<MobEffect, MobEffect> HAYMAKER = EFFECTS.register("haymaker", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xD9662E));

    public static final DeferredHolder<MobEffect, MobEffect> RAVENOUS = EFFECTS.register("ravenous", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x8B6D2A));

    public static final DeferredHolder<MobEffect, MobEffect> SATED = EFFECTS.register("sated", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xC9A24B));

    /**
     * Adds 20 to both interaction ranges per level, four times LONGARM's 5.0. With both active, a
     * 4.5 block reach becomes 29.5; results are still clamped to each attribute's maximum.
     */
    public static final DeferredHolder<MobEffect, MobEffect> TELEKINESIS = EFFECTS.register("telekinesis", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xB05AE0)
            .addAttributeModifier(Attributes.BLOCK_INTERACTION_RANGE, id("telekinesis_blocks"), 20.0D,
                AttributeModifier.Operation.ADD_VALUE)
            .addAttributeModifier(Attributes.ENTITY_INTERACTION_RANGE, id("telekinesis_entities"), 20.0D,
                AttributeModifier.Operation.ADD_VALUE));

    public static final DeferredHolder<MobEffect, MobEffect> MEDUSA_GAZE = EFFECTS.register("medusa_gaze", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x8FA07A));

    public static final DeferredHolder<MobEffect, MobEffect> MONUMENT = EFFECTS.register("monument", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x8A8D92));

    public static final DeferredHolder<MobEffect, MobEffect> QUICKSAND = EFFECTS.register("quicksand", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xD9C89A));

    /**
     * Categorized HARMFUL, so code that needs the category should call getCategory rather than
     * infer it from the path.
     */
    public static final DeferredHolder<MobEffect, MobEffect> HARMLESS = EFFECTS.register("harmless", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xC8C0B0));

    public static final DeferredHolder<MobEffect, MobEffect> ENERVATE = EFFECTS.register("enervate", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x7A8A5A));

    public static final DeferredHolder<MobEffect, MobEffect> DEMORALIZE = EFFECTS.register("demoralize", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x5A4A6A));

    public static final DeferredHolder<MobEffect, MobEffect> CONTAGION = EFFECTS.register("contagion", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x6B8A3A));

    public static final DeferredHolder<MobEffect, MobEffect> WARMTH = EFFECTS.register("warmth", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xE87438));

    /**
     * Adds a flat 2.5 attack knockback per level, the largest knockback amount in this class. With
     * GIANT (+0.6) and WHIRLWIND (+1.0), the flat additions sum to 4.1 at amplifier 0.
     */
    public static final DeferredHolder<MobEffect, MobEffect> TITANIC = EFFECTS.register("titanic", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xD97014)
            .addAttributeModifier(Attributes.ATTACK_KNOCKBACK, id("titanic_kb"), 2.5D,
                AttributeModifier.Operation.ADD_VALUE));

    public static final DeferredHolder<MobEffect, MobEffect> ALKAHEST = EFFECTS.register("alkahest", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0xCFE816));

    public static final DeferredHolder<MobEffect, MobEffect> CALCINATION = EFFECTS.register("calcination", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0xD9DDE0));

    public static final DeferredHolder<MobEffect, MobEffect> CARBONIZATION = EFFECTS.register("carbonization", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x3A3A3A));

    public static final DeferredHolder<MobEffect, MobEffect> TRANSMUTATION = EFFECTS.register("transmutation", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xE8C81F));

    public static final DeferredHolder<MobEffect, MobEffect> SCULK_SENSE = EFFECTS.register("sculk_sense", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0x0FBFB3));

    public static final DeferredHolder<MobEffect, MobEffect> ANTIMAGIC = EFFECTS.register("antimagic", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0xD8D8E8));

    public static final DeferredHolder<MobEffect, MobEffect> GALLOP = EFFECTS.register("gallop", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xC48A2F));

    public static final DeferredHolder<MobEffect, MobEffect> TRAMPLE = EFFECTS.register("trample", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x8A5A2B));

    public static final DeferredHolder<MobEffect, MobEffect> BONDED = EFFECTS.register("bonded", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xB07ACF));

    public static final DeferredHolder<MobEffect, MobEffect> PACK_LEADER = EFFECTS.register("pack_leader", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xC24A1F));

    public static final DeferredHolder<MobEffect, MobEffect> KINSHIP = EFFECTS.register("kinship", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xE8A8B8));

    public static final DeferredHolder<MobEffect, MobEffect> FETCH = EFFECTS.register("fetch", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xC4A26B));

    public static final DeferredHolder<MobEffect, MobEffect> SLACKSTRING = EFFECTS.register("slackstring", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x8A7B6B));

    public static final DeferredHolder<MobEffect, MobEffect> REVEAL = EFFECTS.register("reveal", () ->
        new SimpleMobEffect(MobEffectCategory.NEUTRAL, 0xFFF3C4));

    public static final DeferredHolder<MobEffect, MobEffect> RISE = EFFECTS.register("rise", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x9FD8FF));

    public static final DeferredHolder<MobEffect, MobEffect> SOAR = EFFECTS.register("soar", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x4FA8E8));

    public static final DeferredHolder<MobEffect, MobEffect> SPREADING = EFFECTS.register("spreading", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x86A340));

    public static final DeferredHolder<MobEffect, MobEffect> INSOMNIA = EFFECTS.register("insomnia", () ->
        new SimpleMobEffect(MobEffectCategory.HARMFUL, 0x3B3560));

    public static final DeferredHolder<MobEffect, MobEffect> TRUESIGHT = EFFECTS.register("truesight", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xCFE8FF));

    public static final DeferredHolder<MobEffect, MobEffect> CLOAK = EFFECTS.register("cloak", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x8E9EC4));

    public static final DeferredHolder<MobEffect, MobEffect> WHETSTONE = EFFECTS.register("whetstone", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xA8ADB5));

    public static final DeferredHolder<MobEffect, MobEffect> HOARDER = EFFECTS.register("hoarder", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xD8A63A));

    /**
     * This is the last holder. A new effect needs another EFFECTS.register field with a unique
     * path, placed below EFFECTS so the register is already initialized.
     */
    public static final DeferredHolder<MobEffect, MobEffect> FORESTER = EFFECTS.register("forester", () ->
        new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x4E8A3C));

    /**
     * All members are static, so instances serve no purpose.
     */
    private ModEffects() {}

    /**
     * Prefixes a path with the create_potioneering namespace to form a modifier ID. The path must
     * follow ResourceLocation's lowercase character rules, or fromNamespaceAndPath throws when the
     * supplier that calls it runs.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_potioneering", path);
    }

    /**
     * Exists because MobEffect's (category, color) constructor is protected. The subclass
     * overrides nothing, so each effect keeps MobEffect's default ticking, tooltip and attribute
     * handling.
     */
    private static final class SimpleMobEffect extends MobEffect {
        /**
         * Private, yet reachable from the suppliers above, because an enclosing class and its
         * nested classes share private access.
         */
        private SimpleMobEffect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }

    /**
     * Call this once during mod construction with the mod event bus, before registry events fire.
     * If it is skipped, no supplier runs and every holder's get() fails; DeferredRegister rejects
     * a second call.
     */
    public static void register(IEventBus eventBus) {
        // Attaches EFFECTS to the bus. When the MOB_EFFECT registry is populated, each stored
        // supplier is invoked and its result is bound to the matching holder.
        EFFECTS.register(eventBus);
    }
}
