/*
 * Collects the effects that PotionEffects.isInstant accepts from mixed potion entries, stores them
 * as a list under ROOT_KEY in an item's custom data, reads them back, formats tooltip lines for
 * them and applies them to a living target. Strength scales linearly with amountMb against a 250
 * mB reference, multiplied by a caller-supplied delivery factor. Instant health and instant damage
 * are computed here, while any other instant effect is handed to its own applyInstantenousEffect.
 */
package com.quaberex.createpotionalchemy.potion;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class MixedPotionInstantEffects {
    public static final String ROOT_KEY = "create_potioneering_instants";

    private static final String INSTANT_HEALTH = "minecraft:instant_health";
    private static final String INSTANT_DAMAGE = "minecraft:instant_damage";

    private MixedPotionInstantEffects() {
    }

    public static List<InstantEntry> fromBottleEntries(List<MixedPotionComposition.Entry> entries) {
        List<InstantEntry> result = new ArrayList<>();
        for (MixedPotionComposition.Entry e : entries) {
            if (PotionEffects.isInstant(e.effectId())) {
                result.add(new InstantEntry(e.effectId(), e.amplifier(), e.amountMb()));
            }
        }
        return result;
    }

    /**
     * Existing custom data is copied first, so other keys survive and only the ROOT_KEY list is
     * replaced. Empty entries leave the stack untouched rather than clearing an earlier list.
     */
    public static void write(ItemStack stack, List<InstantEntry> entries) {
        if (stack == null || stack.isEmpty() || entries == null || entries.isEmpty()) {
            return;
        }
        CompoundTag custom = new CompoundTag();
        CustomData existing = stack.get(DataComponents.CUSTOM_DATA);
        if (existing != null) {
            custom = existing.copyTag();
        }
        put(custom, entries);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
    }

    /**
     * Overwrites any previous list under ROOT_KEY.
     */
    public static void put(CompoundTag custom, List<InstantEntry> entries) {
        if (custom == null || entries == null || entries.isEmpty()) {
            return;
        }
        ListTag list = new ListTag();
        for (InstantEntry e : entries) {
            CompoundTag tag = new CompoundTag();
            tag.putString("effect", e.effectId());
            tag.putInt("amplifier", e.amplifier());
            tag.putInt("amount_mb", e.amountMb());
            list.add(tag);
        }
        custom.put(ROOT_KEY, list);
    }

    public static List<InstantEntry> read(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return List.of();
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? List.of() : read(data.copyTag());
    }

    /**
     * Ids that PotionEffects.isInstant rejects are dropped while reading, so callers only ever see
     * instant effects.
     */
    public static List<InstantEntry> read(CompoundTag custom) {
        if (custom == null || !custom.contains(ROOT_KEY, Tag.TAG_LIST)) {
            return List.of();
        }
        ListTag list = custom.getList(ROOT_KEY, Tag.TAG_COMPOUND);
        List<InstantEntry> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            String effectId = tag.getString("effect");
            if (PotionEffects.isInstant(effectId)) {
                result.add(new InstantEntry(effectId, tag.getInt("amplifier"), tag.getInt("amount_mb")));
            }
        }
        return result;
    }

    /**
     * For example, an instant health entry with amplifier 0, 250 mB and a denominator of 1000
     * gives "  <name> I - 250 mB (25%) - +2❤". The name falls back to the raw id when no display
     * name is found.
     */
    public static List<Component> tooltipLines(List<InstantEntry> entries, int denominatorMb) {
        if (entries == null || entries.isEmpty()) {
            return List.of();
        }
        List<Component> lines = new ArrayList<>();
        for (InstantEntry entry : entries) {
            Component name = PotionEffects.displayName(entry.effectId())
                    .orElseGet(() -> Component.literal(entry.effectId()));
            String suffix = " " + roman(entry.amplifier() + 1)
                    + " - " + amountShare(entry.amountMb(), denominatorMb)
                    + instantPowerText(entry);
            lines.add(Component.literal("  ").append(name).append(Component.literal(suffix))
                    .withStyle(ChatFormatting.GREEN));
        }
        return lines;
    }

    /**
     * Does nothing when the target ignores potions, the effect id has no holder, or the scaled
     * factor is not positive. For example, 125 mB delivered at 0.5 gives a factor of 0.25.
     */
    public static void apply(InstantEntry entry, Entity source, Entity owner, LivingEntity target, double deliveryFactor) {
        if (entry == null || target == null || deliveryFactor <= 0.0 || !target.isAffectedByPotions()) {
            return;
        }
        Optional<Holder<MobEffect>> holder = PotionEffects.holder(entry.effectId());
        if (holder.isEmpty()) {
            return;
        }
        // Negative amounts are clamped to zero, so they produce no effect.
        double factor = Math.max(0.0, entry.amountMb() / 250.0) * deliveryFactor;
        if (factor <= 0.0) {
            return;
        }
        if (!entry.effectId().equals(INSTANT_HEALTH) && !entry.effectId().equals(INSTANT_DAMAGE)) {
            holder.get().value().applyInstantenousEffect(source, owner, target, entry.amplifier(), factor);
            return;
        }
        applyHealOrHarm(entry, source, owner, target, factor);
    }

    private static void applyHealOrHarm(InstantEntry entry, Entity source, Entity owner, LivingEntity target, double factor) {
        boolean harmEffect = entry.effectId().equals(INSTANT_DAMAGE);
        // The target heals when the effect is instant health on a normal target, or instant damage
        // on a target whose heal and harm are inverted.
        boolean heals = harmEffect == target.isInvertedHealAndHarm();
        // For example, a heal at amplifier 1 and factor 2 gives (4 << 1) * 2 = 16 points.
        float points = (float) (baseHealthPoints(heals, entry.amplifier()) * factor);
        if (points <= 0.0F) {
            return;
        }
        if (heals) {
            target.heal(points);
            return;
        }
        // Without a source entity the damage is plain magic; otherwise it is indirect magic
        // attributed to source and owner.
        if (source == null) {
            target.hurt(target.damageSources().magic(), points);
        } else {
            target.hurt(target.damageSources().indirectMagic(source, owner), points);
        }
    }

    /**
     * Starts at 4 points for healing or 6 for damage and doubles once per amplifier level, with
     * negative amplifiers treated as 0.
     */
    private static int baseHealthPoints(boolean heals, int amplifier) {
        int base = heals ? 4 : 6;
        return base << Math.max(0, amplifier);
    }

    public static String amountShare(int amountMb, int denominatorMb) {
        return amountMb + " mB (" + percentShare(amountMb, denominatorMb) + ")";
    }

    public static String percentShare(int amountMb, int denominatorMb) {
        // A zero or negative denominator shows 0%; otherwise the share rounds to the nearest whole
        // percent, so 1 mB of 3 mB shows 33%.
        int percent = denominatorMb <= 0 ? 0 : (int) Math.round((amountMb * 100.0) / denominatorMb);
        return percent + "%";
    }

    /**
     * Shows the effect's strength at its full amount, without any delivery factor.
     */
    public static String instantPowerText(InstantEntry entry) {
        if (entry.effectId().equals(INSTANT_HEALTH)) {
            return " - +" + hearts(4, entry);
        }
        if (entry.effectId().equals(INSTANT_DAMAGE)) {
            return " - -" + hearts(6, entry);
        }
        return " - instant";
    }

    private static String hearts(int basePoints, InstantEntry entry) {
        // For example, instant damage at amplifier 1 with 375 mB gives 12 * 375 / 250 = 18 points,
        // which is 9 hearts. Instant health at amplifier 0 with 100 mB gives 1.6 points, which is
        // 0.8 hearts. Values within 0.05 of a whole number are printed without a decimal.
        double points = (basePoints << Math.max(0, entry.amplifier())) * entry.amountMb() / 250.0;
        double hearts = points / 2.0;
        String formatted = Math.abs(hearts - Math.rint(hearts)) < 0.05
                ? Long.toString(Math.round(hearts))
                : String.format("%.1f", hearts);
        return formatted + "\u2764";
    }

    /**
     * Only values 1 to 5 become numerals; any other value is printed in decimal.
     */
    public static String roman(int value) {
        return switch (value) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> Integer.toString(value);
        };
    }

    /**
     * amountMb is this effect's volume in millibuckets, and 250 mB counts as full strength in
     * apply and the tooltip.
     */
    public record InstantEntry(String effectId, int amplifier, int amountMb) {
    }
}
