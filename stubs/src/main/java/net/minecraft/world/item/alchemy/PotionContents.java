// Stand-in for Minecraft's PotionContents: the potion, custom colour and custom effects on a potion item.
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor, List<MobEffectInstance> customEffects) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), Optional.empty(), List.of());
    private static final int EMPTY_COLOR = -13083194;
    /** Saved as {potion, custom_color, custom_effects}, each present only when set. */
    public static final Codec<PotionContents> CODEC = Codec.of(c -> {
        Map<String, Object> out = new LinkedHashMap<>();
        c.potion.ifPresent(p -> out.put("potion", p.getRegisteredName()));
        c.customColor.ifPresent(color -> out.put("custom_color", color));
        if (!c.customEffects.isEmpty()) out.put("custom_effects", MobEffectInstance.CODEC.listOf().encode(c.customEffects));
        return out;
    }, o -> {
        Map<?, ?> in = (Map<?, ?>) o;
        Optional<Holder<Potion>> potion = in.containsKey("potion")
                ? BuiltInRegistries.POTION.getHolder(ResourceLocation.parse((String) in.get("potion"))).map(h -> (Holder<Potion>) h)
                : Optional.empty();
        Optional<Integer> color = in.containsKey("custom_color") ? Optional.of(((Number) in.get("custom_color")).intValue()) : Optional.empty();
        List<MobEffectInstance> effects = in.containsKey("custom_effects") ? MobEffectInstance.CODEC.listOf().decode(in.get("custom_effects")) : List.of();
        return new PotionContents(potion, color, effects);
    });

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion), Optional.empty(), List.of());
    }

    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        return stack;
    }

    public Iterable<MobEffectInstance> getAllEffects() {
        List<MobEffectInstance> all = new ArrayList<>();
        potion.ifPresent(p -> all.addAll(p.value().getEffects()));
        all.addAll(customEffects);
        return all;
    }

    /** Hands each effect on as a fresh instance. */
    public void forEachEffect(java.util.function.Consumer<MobEffectInstance> action) {
        for (MobEffectInstance effect : getAllEffects()) action.accept(new MobEffectInstance(effect));
    }

    public boolean hasEffects() {
        return !customEffects.isEmpty() || potion.map(p -> !p.value().getEffects().isEmpty()).orElse(false);
    }

    /**
     * Minecraft also requires that there be no custom effects, while here a potion with custom
     * effects still counts as the given potion, so the brewing mixes in this stub accept it.
     */
    public boolean is(Holder<Potion> other) {
        return potion.isPresent() && potion.get().value() == other.value();
    }

    /** The custom colour, else the effects' colours averaged by amplifier, as the game mixes them. */
    public int getColor() {
        if (customColor.isPresent()) return customColor.get();
        int r = 0, g = 0, b = 0, n = 0;
        for (MobEffectInstance effect : getAllEffects()) {
            if (!effect.isVisible()) continue;
            int color = effect.getEffect().value().getColor();
            int weight = effect.getAmplifier() + 1;
            r += weight * ((color >> 16) & 0xFF);
            g += weight * ((color >> 8) & 0xFF);
            b += weight * (color & 0xFF);
            n += weight;
        }
        return n == 0 ? EMPTY_COLOR : 0xFF000000 | (r / n) << 16 | (g / n) << 8 | (b / n);
    }
}
