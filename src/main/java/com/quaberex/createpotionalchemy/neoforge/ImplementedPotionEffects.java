package com.quaberex.createpotionalchemy.neoforge;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.Potion;

/**
 * Which of this mod's custom effects do nothing yet, so potions carrying them can be
 * kept away from players.
 */
public final class ImplementedPotionEffects {

    /**
     * Holds effect paths, without namespace, in the mod's namespace. While the set is empty, every
     * effect counts as working.
     */
    private static final Set<String> NOT_YET_IMPLEMENTED = Set.of(
    );

    private ImplementedPotionEffects() {
    }

    public static boolean effectWorks(ResourceLocation effectId) {
        // Effects outside the mod's namespace always count as working. Only the mod's own ids are
        // checked against the set.
        return !"create_potioneering".equals(effectId.getNamespace())
                || !NOT_YET_IMPLEMENTED.contains(effectId.getPath());
    }

    /** True only when every custom effect the potion carries will actually do something. */
    public static boolean potionWorks(Holder<Potion> potion) {
        for (MobEffectInstance effect : potion.value().getEffects()) {
            // An unregistered effect gives a null key and is not counted as broken.
            ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value());
            if (id != null && !effectWorks(id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether this potion may be shown to a player at all: it works (see {@link #potionWorks}),
     * <b>and</b> — under {@link CreatePotionAlchemyConfig#vanillaOnlyUnstableRecipes}
     * — it only carries vanilla's own effects (see {@link ModPotions#vanillaEffectsOnly}).
     */
    public static boolean shownToPlayers(Holder<Potion> potion) {
        // Short-circuits, so the config is only read for potions that already work.
        return potionWorks(potion)
                && (!CreatePotionAlchemyConfig.vanillaOnlyUnstableRecipes()
                || ModPotions.vanillaEffectsOnly(potion.value()));
    }
}
