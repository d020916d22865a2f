package com.quaberex.createpotionalchemy.neoforge;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The addon's particle types. Every one is tinted, carrying its colour in a
 * {@link ColorParticleOption}; the client providers are bound in {@code ModClientSetup}.
 */
public final class ModParticles {
    /**
     * Every type is registered in the create_potioneering namespace. The ids, and anything that
     * looks the particles up by id, use that namespace.
     */
    private static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, "create_potioneering");

    /** One billow of a spray jet. */
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> POTION_JET =
            register("potion_jet", false);

    /** Splash droplets shed by jets, streams and bursting bottles. */
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> POTION_SPLASH =
            register("potion_splash", false);

    /** A drifting puff of potion gas that follows wind and fan currents. */
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> GAS_SMOKE =
            register("gas_smoke", false);

    /** A smaller, shorter-lived tinted cloud (same particle class as the gas smoke). */
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> TINTED_CLOUD =
            register("tinted_cloud", false);

    /**
     * A tinted explosion burst. Like vanilla's explosion it ignores the particle limiter, so a
     * blast shows even far away.
     */
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> TINTED_EXPLOSION =
            register("tinted_explosion", true);

    private ModParticles() {
    }

    public static void register(IEventBus eventBus) {
        // This must be given the mod event bus before registration runs, or none of these holders
        // will resolve.
        PARTICLE_TYPES.register(eventBus);
    }

    /**
     * All types share the ColorParticleOption codecs. Each codec is bound to its own type, so a
     * decoded option knows which particle it belongs to.
     */
    private static DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> register(
            String name, boolean overrideLimiter) {
        // The class is anonymous because ParticleType leaves both codec methods abstract. The flag
        // lets a type bypass the particle limiter.
        return PARTICLE_TYPES.register(name, () -> new ParticleType<ColorParticleOption>(overrideLimiter) {
            @Override
            public MapCodec<ColorParticleOption> codec() {
                return ColorParticleOption.codec(this);
            }

            @Override
            public StreamCodec<? super RegistryFriendlyByteBuf, ColorParticleOption> streamCodec() {
                return ColorParticleOption.streamCodec(this);
            }
        });
    }
}
