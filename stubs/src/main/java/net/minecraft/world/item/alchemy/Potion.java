// Stand-in for Minecraft's Potion: a named list of effect instances.
package net.minecraft.world.item.alchemy;

import net.minecraft.world.effect.MobEffectInstance;
import java.util.List;

public class Potion {
    private final String name;
    private final List<MobEffectInstance> effects;

    public Potion(String name, MobEffectInstance... effects) {
        this.name = name;
        this.effects = List.of(effects);
    }

    public List<MobEffectInstance> getEffects() {
        return effects;
    }

    public String getName() {
        return name;
    }

    /** The prefix followed by the potion's base name (its id path when it has none), or "empty" without a potion. */
    public static String getName(java.util.Optional<net.minecraft.core.Holder<Potion>> potion, String prefix) {
        if (potion.isPresent()) {
            String name = potion.get().value().name;
            if (name != null) return prefix + name;
            return prefix + potion.get().unwrapKey().map(k -> k.location().getPath()).orElse("empty");
        }
        return prefix + "empty";
    }
}
