// Stand-in for Minecraft's ParticleTypes: the vanilla particle kinds the mod names.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ParticleTypes {
    /**
     * None of these kinds is put in a registry here, while Minecraft registers every particle
     * type.
     */
    public static final SimpleParticleType ANGRY_VILLAGER = new SimpleParticleType(false);
    public static final SimpleParticleType BUBBLE_COLUMN_UP = new SimpleParticleType(false);
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = new SimpleParticleType(false);
    public static final SimpleParticleType CLOUD = new SimpleParticleType(false);
    public static final SimpleParticleType CRIT = new SimpleParticleType(false);
    public static final SimpleParticleType DAMAGE_INDICATOR = new SimpleParticleType(false);
    /**
     * The limiter flag is false here, while Minecraft's elder guardian kind overrides the limiter.
     */
    public static final SimpleParticleType ELDER_GUARDIAN = new SimpleParticleType(false);
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType(false);
    public static final SimpleParticleType ENCHANT = new SimpleParticleType(false);
    public static final SimpleParticleType END_ROD = new SimpleParticleType(false);
    /**
     * Also false here, while Minecraft's explosion emitter overrides the limiter.
     */
    public static final SimpleParticleType EXPLOSION_EMITTER = new SimpleParticleType(false);
    public static final SimpleParticleType FLAME = new SimpleParticleType(false);
    public static final SimpleParticleType GUST = new SimpleParticleType(false);
    public static final SimpleParticleType GUST_EMITTER_LARGE = new SimpleParticleType(false);
    public static final SimpleParticleType GUST_EMITTER_SMALL = new SimpleParticleType(false);
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType(false);
    public static final SimpleParticleType HEART = new SimpleParticleType(false);
    public static final SimpleParticleType ITEM_SLIME = new SimpleParticleType(false);
    public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType(false);
    public static final SimpleParticleType LAVA = new SimpleParticleType(false);
    public static final SimpleParticleType NOTE = new SimpleParticleType(false);
    public static final SimpleParticleType POOF = new SimpleParticleType(false);
    public static final SimpleParticleType PORTAL = new SimpleParticleType(false);
    public static final SimpleParticleType REVERSE_PORTAL = new SimpleParticleType(false);
    public static final SimpleParticleType SCULK_SOUL = new SimpleParticleType(false);
    public static final SimpleParticleType SMALL_FLAME = new SimpleParticleType(false);
    public static final SimpleParticleType SMOKE = new SimpleParticleType(false);
    public static final SimpleParticleType SOUL = new SimpleParticleType(false);
    public static final SimpleParticleType SOUL_FIRE_FLAME = new SimpleParticleType(false);
    public static final SimpleParticleType SPLASH = new SimpleParticleType(false);
    public static final SimpleParticleType WITCH = new SimpleParticleType(false);
    public static final ParticleType<ColorParticleOption> ENTITY_EFFECT = new ParticleType<>(false) {
        public MapCodec<ColorParticleOption> codec() {
            return ColorParticleOption.codec(this);
        }

        public StreamCodec<? super RegistryFriendlyByteBuf, ColorParticleOption> streamCodec() {
            return ColorParticleOption.streamCodec(this);
        }
    };
    public static final ParticleType<DustParticleOptions> DUST = passedAsIs();
    public static final ParticleType<ItemParticleOption> ITEM = passedAsIs();

    private ParticleTypes() {}

    /** A kind whose options are handed on as they are (they are only ever sent within this process). */
    private static <T extends ParticleOptions> ParticleType<T> passedAsIs() {
        return new ParticleType<>(false) {
            public MapCodec<T> codec() {
                // Saving fails here, while Minecraft's dust and item options have codecs.
                throw new UnsupportedOperationException("Not saved");
            }

            public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
                return StreamCodec.<RegistryFriendlyByteBuf, T>of((buf, value) -> buf.writeValue(value), buf -> buf.<T>readValue());
            }
        };
    }
}
