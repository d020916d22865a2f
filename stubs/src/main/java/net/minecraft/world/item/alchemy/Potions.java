// Stand-in for Minecraft's Potions: the vanilla potions the mod names, registered under minecraft:.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public final class Potions {
    public static final Holder<Potion> WATER = register("water", new Potion("water"));
    public static final Holder<Potion> MUNDANE = register("mundane", new Potion("mundane"));
    public static final Holder<Potion> THICK = register("thick", new Potion("thick"));
    public static final Holder<Potion> AWKWARD = register("awkward", new Potion("awkward"));
    /**
     * Luck is registered fifth here, while Minecraft registers it after weakness, so entries in
     * the potion registry come in a different order than in the game.
     */
    public static final Holder<Potion> LUCK = register("luck", new Potion("luck", new MobEffectInstance(MobEffects.LUCK, 6000)));
    /**
     * Only these four of the later potions get fields here, while Minecraft has a public field for
     * every potion, so in this stub the others can be reached only through the registry.
     */
    public static final Holder<Potion> SLOWNESS;
    public static final Holder<Potion> HARMING;
    public static final Holder<Potion> POISON;
    public static final Holder<Potion> WEAKNESS;

    /** The other vanilla potions, registered so that code going over the potion registry finds them as in the game. */
    static {
        register("night_vision", new Potion("night_vision", new MobEffectInstance(MobEffects.NIGHT_VISION, 3600)));
        register("long_night_vision", new Potion("night_vision", new MobEffectInstance(MobEffects.NIGHT_VISION, 9600)));
        register("invisibility", new Potion("invisibility", new MobEffectInstance(MobEffects.INVISIBILITY, 3600)));
        register("long_invisibility", new Potion("invisibility", new MobEffectInstance(MobEffects.INVISIBILITY, 9600)));
        register("leaping", new Potion("leaping", new MobEffectInstance(MobEffects.JUMP, 3600)));
        register("long_leaping", new Potion("leaping", new MobEffectInstance(MobEffects.JUMP, 9600)));
        register("strong_leaping", new Potion("leaping", new MobEffectInstance(MobEffects.JUMP, 1800, 1)));
        register("fire_resistance", new Potion("fire_resistance", new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 3600)));
        register("long_fire_resistance", new Potion("fire_resistance", new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 9600)));
        register("swiftness", new Potion("swiftness", new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 3600)));
        register("long_swiftness", new Potion("swiftness", new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 9600)));
        register("strong_swiftness", new Potion("swiftness", new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 1800, 1)));
        SLOWNESS = register("slowness", new Potion("slowness", new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 1800)));
        register("long_slowness", new Potion("slowness", new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 4800)));
        register("strong_slowness", new Potion("slowness", new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 400, 3)));
        register("turtle_master", new Potion("turtle_master", new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 400, 3),
                new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 2)));
        register("long_turtle_master", new Potion("turtle_master", new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 800, 3),
                new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 800, 2)));
        register("strong_turtle_master", new Potion("turtle_master", new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 400, 5),
                new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 3)));
        register("water_breathing", new Potion("water_breathing", effect("water_breathing", 3600, 0)));
        register("long_water_breathing", new Potion("water_breathing", effect("water_breathing", 9600, 0)));
        register("healing", new Potion("healing", new MobEffectInstance(MobEffects.HEAL, 1)));
        register("strong_healing", new Potion("healing", new MobEffectInstance(MobEffects.HEAL, 1, 1)));
        HARMING = register("harming", new Potion("harming", new MobEffectInstance(MobEffects.HARM, 1)));
        register("strong_harming", new Potion("harming", new MobEffectInstance(MobEffects.HARM, 1, 1)));
        POISON = register("poison", new Potion("poison", new MobEffectInstance(MobEffects.POISON, 900)));
        register("long_poison", new Potion("poison", new MobEffectInstance(MobEffects.POISON, 1800)));
        register("strong_poison", new Potion("poison", new MobEffectInstance(MobEffects.POISON, 432, 1)));
        register("regeneration", new Potion("regeneration", new MobEffectInstance(MobEffects.REGENERATION, 900)));
        register("long_regeneration", new Potion("regeneration", new MobEffectInstance(MobEffects.REGENERATION, 1800)));
        register("strong_regeneration", new Potion("regeneration", new MobEffectInstance(MobEffects.REGENERATION, 450, 1)));
        register("strength", new Potion("strength", new MobEffectInstance(MobEffects.DAMAGE_BOOST, 3600)));
        register("long_strength", new Potion("strength", new MobEffectInstance(MobEffects.DAMAGE_BOOST, 9600)));
        register("strong_strength", new Potion("strength", new MobEffectInstance(MobEffects.DAMAGE_BOOST, 1800, 1)));
        WEAKNESS = register("weakness", new Potion("weakness", new MobEffectInstance(MobEffects.WEAKNESS, 1800)));
        register("long_weakness", new Potion("weakness", new MobEffectInstance(MobEffects.WEAKNESS, 4800)));
        register("slow_falling", new Potion("slow_falling", new MobEffectInstance(MobEffects.SLOW_FALLING, 1800)));
        register("long_slow_falling", new Potion("slow_falling", new MobEffectInstance(MobEffects.SLOW_FALLING, 4800)));
        register("wind_charged", new Potion("wind_charged", effect("wind_charged", 3600, 0)));
        register("weaving", new Potion("weaving", effect("weaving", 3600, 0)));
        register("oozing", new Potion("oozing", effect("oozing", 3600, 0)));
        register("infested", new Potion("infested", effect("infested", 3600, 0)));
    }

    private Potions() {}

    private static MobEffectInstance effect(String name, int duration, int amplifier) {
        return new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.withDefaultNamespace(name)).orElseThrow(), duration, amplifier);
    }

    private static Holder<Potion> register(String name, Potion potion) {
        return Registry.registerForHolder(BuiltInRegistries.POTION, ResourceLocation.withDefaultNamespace(name), potion);
    }
}
