// Stand-in for Minecraft's MobEffectInstance: an effect with its duration, amplifier and display flags.
package net.minecraft.world.effect;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import java.util.LinkedHashMap;
import java.util.Map;

public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;
    /** Saved as {id, amplifier, duration, ambient, show_particles, show_icon}. */
    public static final Codec<MobEffectInstance> CODEC = Codec.of(e -> {
        // Every field is always written, unlike the game's codec, which leaves default values out
        // and also carries a hidden weaker effect.
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", e.effect.getRegisteredName());
        out.put("amplifier", e.amplifier);
        out.put("duration", e.duration);
        out.put("ambient", e.ambient);
        out.put("show_particles", e.visible);
        out.put("show_icon", e.showIcon);
        return out;
    }, o -> {
        Map<?, ?> in = (Map<?, ?>) o;
        Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse((String) in.get("id"))).orElseThrow();
        return new MobEffectInstance(effect, ((Number) in.get("duration")).intValue(), ((Number) in.get("amplifier")).intValue(),
                Codec.BOOL.decode(in.get("ambient")), Codec.BOOL.decode(in.get("show_particles")), Codec.BOOL.decode(in.get("show_icon")));
    });

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean showIcon() {
        return showIcon;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    public boolean endsWithin(int ticks) {
        return !isInfiniteDuration() && duration <= ticks;
    }

    /** Counts down one tick; false once the effect has run out. */
    public boolean tick() {
        // Only counts down, unlike the game, which also runs the effect's own tick action on
        // schedule and switches to a hidden weaker effect when this one ends.
        if (isInfiniteDuration()) return true;
        if (duration > 0) duration--;
        return duration > 0;
    }

    /** Takes over a stronger or longer instance of the same effect; true when anything changed. */
    public boolean update(MobEffectInstance other) {
        // No hidden effect is kept and the display flags never change. A weaker but longer
        // instance is dropped, whereas the game stores it to take over later and also adopts the
        // other's ambient, particle and icon flags.
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && (other.isInfiniteDuration() || (!isInfiniteDuration() && other.duration > duration))) {
            duration = other.duration;
            changed = true;
        }
        return changed;
    }

    public boolean is(Holder<MobEffect> other) {
        return effect.value() == other.value();
    }

    public boolean equals(Object o) {
        return o instanceof MobEffectInstance m && m.effect.value() == effect.value() && m.duration == duration && m.amplifier == amplifier
                && m.ambient == ambient && m.visible == visible && m.showIcon == showIcon;
    }

    public int hashCode() {
        return (effect.value().hashCode() * 31 + duration) * 31 + amplifier;
    }

    public String toString() {
        return effect.getRegisteredName() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
