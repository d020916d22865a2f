// Stand-in for Minecraft's ColorParticleOption: a particle kind tinted with an ARGB colour.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import java.util.Map;

public class ColorParticleOption implements ParticleOptions {
    private final ParticleType<ColorParticleOption> type;
    private final int color;

    private ColorParticleOption(ParticleType<ColorParticleOption> type, int color) {
        this.type = type;
        this.color = color;
    }

    /** Saved as {color: argb}. */
    public static MapCodec<ColorParticleOption> codec(ParticleType<ColorParticleOption> type) {
        return new MapCodec<>() {
            public void encode(ColorParticleOption value, Map<String, Object> into) {
                into.put("color", value.color);
            }

            public ColorParticleOption decode(Map<?, ?> from) {
                return create(type, ((Number) from.get("color")).intValue());
            }
        };
    }

    public static StreamCodec<? super RegistryFriendlyByteBuf, ColorParticleOption> streamCodec(ParticleType<ColorParticleOption> type) {
        return StreamCodec.<RegistryFriendlyByteBuf, ColorParticleOption>of((buf, value) -> buf.writeInt(value.color), buf -> create(type, buf.readInt()));
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int argb) {
        return new ColorParticleOption(type, argb);
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, float red, float green, float blue) {
        return create(type, 0xFF000000 | channel(red) << 16 | channel(green) << 8 | channel(blue));
    }

    /**
     * Clamps to 0..1 and rounds, while Minecraft floors the scaled value without clamping, so 0.5
     * gives 128 here but 127 there, and 1.5 gives 255 here.
     */
    private static int channel(float value) {
        return Math.round(Math.min(Math.max(value, 0.0F), 1.0F) * 255.0F);
    }

    public ParticleType<ColorParticleOption> getType() {
        return type;
    }

    public float getRed() {
        return (color >> 16 & 0xFF) / 255.0F;
    }

    public float getGreen() {
        return (color >> 8 & 0xFF) / 255.0F;
    }

    public float getBlue() {
        return (color & 0xFF) / 255.0F;
    }
}
