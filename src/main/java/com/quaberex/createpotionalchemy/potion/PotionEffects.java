package com.quaberex.createpotionalchemy.potion;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

/** Small registry-backed helpers for looking up mob effects by id. */
public final class PotionEffects {
    private PotionEffects() {
    }

    public static boolean isValid(String effectId) {
        return holder(effectId).isPresent();
    }

    /**
     * Resolve a namespaced effect id to a registry {@link Holder}. A malformed, blank, or unknown
     * id returns empty rather than throwing.
     */
    public static java.util.Optional<Holder<MobEffect>> holder(String effectId) {
        ResourceLocation id = parse(effectId);
        if (id == null) {
            return java.util.Optional.empty();
        }
        // The map widens the reference holder to the Holder type this method returns.
        return BuiltInRegistries.MOB_EFFECT.getHolder(id).map(holder -> holder);
    }

    public static int color(String effectId, int fallback) {
        ResourceLocation id = parse(effectId);
        if (id == null) {
            return fallback;
        }
        MobEffect effect = BuiltInRegistries.MOB_EFFECT.get(id);
        // Alpha or higher bits are masked off so callers get plain RGB.
        return effect == null ? fallback : effect.getColor() & 0xFFFFFF;
    }

    /** The effect's localized display name; empty for unknown/malformed ids. */
    public static java.util.Optional<Component> displayName(String effectId) {
        ResourceLocation id = parse(effectId);
        if (id == null) {
            return java.util.Optional.empty();
        }
        MobEffect effect = BuiltInRegistries.MOB_EFFECT.get(id);
        return effect == null ? java.util.Optional.empty() : java.util.Optional.of(effect.getDisplayName());
    }

    /** Whether the effect is instantaneous. Unknown ids are not instant. */
    public static boolean isInstant(String effectId) {
        return holder(effectId).map(holder -> holder.value().isInstantenous()).orElse(false);
    }

    private static ResourceLocation parse(String effectId) {
        if (effectId == null || effectId.isBlank()) {
            return null;
        }
        // tryParse returns null on a malformed id instead of throwing, which lets every lookup
        // here fall through to its empty or fallback result.
        return ResourceLocation.tryParse(effectId);
    }
}
