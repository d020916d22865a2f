package com.quaberex.createpotionalchemy.potion;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * The rich item tooltip for mixed potions: name, bottle type and the full composition breakdown.
 */
public final class MixedPotionTooltip {
    private MixedPotionTooltip() {
    }

    public static List<Component> lines(CompoundTag data, int actualAmountMb) {
        return lines(data, actualAmountMb, true);
    }

    /**
     * @param potionHeader when false omits the name and bottle-type rows — used when the caller
     *                     already renders them and only needs the composition below.
     */
    public static List<Component> lines(CompoundTag data, int actualAmountMb, boolean potionHeader) {
        if (data == null) {
            return List.of();
        }
        CompoundTag payload = MixedPotionData.unwrap(data);
        Optional<MixedPotionComposition> composition = MixedPotionData.readComposition(payload);
        if (composition.isEmpty()) {
            return List.of();
        }
        MixedPotionComposition comp = composition.get();
        // A positive amount that differs from the stored total rescales every entry to it; zero or
        // negative keeps the stored volumes.
        if (actualAmountMb > 0 && actualAmountMb != comp.totalVolumeMb()) {
            comp = comp.scaleToAmount(actualAmountMb);
        }
        BottleType bottleType = MixedPotionData.readBottleType(payload);
        GasType gasType = MixedPotionData.readGasType(payload);
        boolean dormant = com.quaberex.createpotionalchemy.potion.TriggerBlockData.isDormant(payload);

        List<Component> lines = new ArrayList<>();
        if (potionHeader) {
            String header = comp.displayName(bottleType, gasType);
            // Dormant payloads keep the composed name but pass it through dormantName so the
            // header reads differently.
            lines.add(Component.literal(dormant ? com.quaberex.createpotionalchemy.potion.TriggerBlockData.dormantName(header) : header)
                    .withStyle(style -> style.withColor(ChatFormatting.WHITE).withItalic(false)));
            lines.add(Component.literal(gasAwareLabel(bottleType, gasType)).withStyle(ChatFormatting.LIGHT_PURPLE));
        }

        lines.add(Component.literal("Composition:").withStyle(ChatFormatting.GOLD));
        // Uses the unscaled composition's total on purpose only when no real amount was given, so
        // percentages below are shares of the amount actually displayed.
        int amount = actualAmountMb > 0 ? actualAmountMb : composition.get().totalVolumeMb();
        appendComposition(lines, payload, amount, "  ", 0);

        return lines;
    }

    /**
     * Appends one line per effect, water and trigger block at this level, each as a share of
     * {@code realAmountMb}, then recurses into every block's inner composition one indent deeper.
     */
    private static void appendComposition(List<Component> out, CompoundTag payload, int realAmountMb,
                                           String indent, int depth) {
        Optional<TriggerBlending.Part> part = TriggerBlending.decompose(payload, realAmountMb);
        if (part.isEmpty()) {
            return;
        }
        TriggerBlending.Part p = part.get();
        net.minecraft.ChatFormatting effectColor = depth == 0
                ? net.minecraft.ChatFormatting.GREEN
                : net.minecraft.ChatFormatting.DARK_GREEN;
        // Clamped to 1 so an empty or zero-volume level never divides by zero in percentShare.
        int levelTotal = Math.max(1, realAmountMb);
        if (p.plain() != null) {
            MixedPotionComposition plain = p.plain();
            for (MixedPotionComposition.Entry entry : plain.entriesByComposition()) {
                Component name = PotionEffects.displayName(entry.effectId()).orElseGet(() -> Component.literal(entry.effectId()));
                out.add(Component.literal(indent)
                        .append(Component.literal(MixedPotionInstantEffects.percentShare(entry.amountMb(), levelTotal) + " "))
                        .append(name)
                        .append(Component.literal(effectSuffix(entry, plain.totalVolumeMb())))
                        .withStyle(effectColor));
            }
            if (plain.waterMb() > 0) {
                out.add(Component.literal(indent)
                        .append(Component.literal(MixedPotionInstantEffects.percentShare(plain.waterMb(), levelTotal) + " Water - "))
                        .append(Component.literal(plain.waterMb() + " mB"))
                        .withStyle(net.minecraft.ChatFormatting.AQUA));
            }
        }
        for (TriggerBlockData.MixBlock block : p.blocks()) {
            out.add(Component.literal(indent)
                    .append(Component.literal(MixedPotionInstantEffects.percentShare(block.volumeMb(), levelTotal) + " "))
                    .append(Component.literal(triggerName(block.trigger(), block.count(), block.whileMode(), block.bankSeconds()) + " - " + block.volumeMb() + " mB"))
                    .withStyle(net.minecraft.ChatFormatting.YELLOW));
            // Each block's inner shares are computed against the block's own volume, so nested
            // percentages add up within that block, not the whole potion.
            appendComposition(out, block.inner(), block.volumeMb(), indent + "  ", depth + 1);
        }
    }

    /**
     * The trigger's display name in parentheses, with its count and bank seconds when set,
     * e.g. {@code (Redstone ×3, 5s bank)}.
     */
    private static String triggerName(PotionTrigger trigger, int count, boolean whileMode, int bankSeconds) {
        StringBuilder line = new StringBuilder("(").append(trigger.displayName(whileMode));
        if (count > 1) {
            line.append(" ×").append(count);
        }
        if (bankSeconds > 0) {
            line.append(", ").append(bankSeconds).append("s bank");
        }
        return line.append(')').toString();
    }

    /**
     * Lines describing the trigger seal or trigger blocks of the payload, one indent step deeper
     * per nesting level. Blocks are labeled with their percentage of their level's total volume.
     */
    public static List<Component> triggerChainLines(CompoundTag payloadOrWrapped) {
        List<Component> lines = new ArrayList<>();
        appendTriggerLines(lines, MixedPotionData.unwrap(payloadOrWrapped), "  ");
        return lines;
    }

    private static void appendTriggerLines(List<Component> out, CompoundTag payload, String indent) {
        java.util.Optional<com.quaberex.createpotionalchemy.potion.TriggerBlockData.Seal> seal =
                com.quaberex.createpotionalchemy.potion.TriggerBlockData.readSeal(payload);
        if (seal.isPresent()) {
            // Single seal: no percentage is shown.
            out.add(Component.literal(indent + sealLabel(
                            seal.get().trigger(), seal.get().count(), seal.get().whileMode(), seal.get().bankSeconds(), -1))
                    .withStyle(net.minecraft.ChatFormatting.YELLOW));
            com.quaberex.createpotionalchemy.potion.TriggerBlockData.readInner(payload)
                    .ifPresent(inner -> appendTriggerLines(out, inner, indent + "  "));
            // A seal excludes blocks: once a seal is read, blocks at the same level are never
            // listed.
            return;
        }
        List<com.quaberex.createpotionalchemy.potion.TriggerBlockData.MixBlock> blocks =
                com.quaberex.createpotionalchemy.potion.TriggerBlockData.readBlocks(payload);
        if (blocks.isEmpty()) {
            return;
        }
        // total_mb missing or zero reads as 0 and is clamped to 1, which makes each block show its
        // raw mB as the percent rather than failing.
        int total = Math.max(1, payload.getInt("total_mb"));
        for (com.quaberex.createpotionalchemy.potion.TriggerBlockData.MixBlock block : blocks) {
            // Rounded independently per block, so the shown percentages can sum to 99 or 101.
            // Example: 100 of 300 mB gives 33.
            int percent = (int) Math.round(100.0 * block.volumeMb() / total);
            out.add(Component.literal(indent + sealLabel(
                            block.trigger(), block.count(), block.whileMode(), block.bankSeconds(), percent))
                    .withStyle(net.minecraft.ChatFormatting.YELLOW));
            appendTriggerLines(out, block.inner(), indent + "  ");
        }
    }

    /**
     * The trigger's display name (plus count/bank when set) in parentheses, followed by its
     * percentage -- e.g. {@code (Comparator ×3) - 25%}. A negative percent omits the figure.
     */
    private static String sealLabel(PotionTrigger trigger, int count, boolean whileMode, int bankSeconds, int percent) {
        StringBuilder line = new StringBuilder("(").append(trigger.displayName(whileMode));
        if (count > 1) {
            line.append(" ×").append(count);
        }
        if (bankSeconds > 0) {
            line.append(", ").append(bankSeconds).append("s bank");
        }
        line.append(')');
        if (percent >= 0) {
            line.append(" - ").append(percent).append('%');
        }
        return line.toString();
    }

    /** Roman level, entry volume, instant power (instants) or per-bottle mm:ss (timed), plus {@code (Max)} when capped. */
    private static String effectSuffix(MixedPotionComposition.Entry entry, int totalVolumeMb) {
        String suffix = " " + MixedPotionInstantEffects.roman(entry.amplifier() + 1)
                + " - " + entry.amountMb() + " mB";
        if (PotionEffects.isInstant(entry.effectId())) {
            MixedPotionInstantEffects.InstantEntry perBottle = perBottleInstant(entry, totalVolumeMb);
            return suffix + MixedPotionInstantEffects.instantPowerText(perBottle) + maxSuffix(entry);
        }
        return suffix + " - " + formatTicks(perBottleDuration(entry, totalVolumeMb)) + maxSuffix(entry);
    }

    /**
     * The entry's share of a 250 mB bottle, scaled by its duration relative to the effect's base
     * duration.
     */
    private static MixedPotionInstantEffects.InstantEntry perBottleInstant(
            MixedPotionComposition.Entry entry, int totalVolumeMb) {
        // Scales the entry to a 250 mB bottle, with a floor of 1 mB. Example: 50 of 1000 mB gives
        // 12 mB per bottle.
        int amountMb = totalVolumeMb <= 0
                ? 0
                : (int) Math.max(1L, entry.amountMb() * 250L / totalVolumeMb);
        // Longer or shorter durations than the base scale the instant amount. Example: 12 mB at
        // 1.5x duration gives 18 mB; never below 1.
        if (entry.baseDurationTicks() > 0) {
            amountMb = (int) Math.max(1, Math.floor(
                    amountMb * ((double) entry.durationTicks() / entry.baseDurationTicks())));
        }
        return new MixedPotionInstantEffects.InstantEntry(entry.effectId(), entry.amplifier(), amountMb);
    }

    /** A timed effect's duration scaled by the entry's share of the total volume. */
    private static long perBottleDuration(MixedPotionComposition.Entry entry, int totalVolumeMb) {
        if (totalVolumeMb <= 0) {
            return 0L;
        }
        // Example: a 3600-tick effect at 250 of 1000 mB gives 900 ticks, shown as 0:45.
        return (long) Math.floor(entry.durationTicks() * ((double) entry.amountMb() / totalVolumeMb));
    }

    /** Suffix marking an entry that reached its cap. */
    private static String maxSuffix(MixedPotionComposition.Entry entry) {
        return entry.capped() ? " (Max)" : "";
    }

    /** Tooltip for a list of plain effects: name, bottle type, and each effect with its mm:ss duration. */
    public static List<Component> potionLines(
            Iterable<MobEffectInstance> effects,
            Component customName,
            BottleType bottleType
    ) {
        List<Component> lines = new ArrayList<>();
        lines.add((customName != null ? customName.copy() : Component.literal("Custom Potion"))
                .withStyle(style -> style.withColor(ChatFormatting.WHITE).withItalic(false)));
        lines.add(Component.literal(bottleTypeLabel(bottleType)).withStyle(ChatFormatting.LIGHT_PURPLE));
        lines.add(Component.literal("Effects:").withStyle(ChatFormatting.GOLD));
        boolean any = false;
        for (MobEffectInstance instance : effects) {
            any = true;
            String amplifier = " " + MixedPotionInstantEffects.roman(instance.getAmplifier() + 1);
            String duration = instance.getEffect().value().isInstantenous()
                    ? ""
                    : " - " + formatTicks(instance.getDuration());
            lines.add(Component.literal("  ")
                    .append(instance.getEffect().value().getDisplayName())
                    .append(Component.literal(amplifier + duration))
                    .withStyle(ChatFormatting.GREEN));
        }
        // An empty effect list yields no tooltip at all, not just a header.
        return any ? lines : List.of();
    }

    /** The bottle label, naming the gas flavor on gas bottles whose gas type isn't regular. */
    private static String gasAwareLabel(BottleType bottleType, GasType gasType) {
        if (bottleType == BottleType.GAS && gasType != null && gasType != GasType.REGULAR) {
            return switch (gasType) {
                case EXPANDING -> "Expanding Gas";
                case DENSE -> "Dense Gas";
                case LINGERING -> "Lingering Gas";
                // Only REGULAR is excluded above, so this branch catches any further gas type
                // without a dedicated label.
                default -> "Gas";
            };
        }
        return bottleTypeLabel(bottleType);
    }

    /** The bottle label dropdowns and tooltips display instead of the raw enum name. */
    public static String bottleTypeLabel(BottleType bottleType) {
        // The switch has no default, so adding a BottleType constant fails to compile until it
        // gets a label here.
        return switch (bottleType) {
            case REGULAR -> "Drinkable";
            case SPLASH -> "Splash";
            case LINGERING -> "Lingering";
            case GAS -> "Gas";
            case OIL -> "Oil";
            case STICKY -> "Sticky";
            case REMOTE -> "Remote";
        };
    }

    /** Vanilla-style {@code mm:ss} for the potion system's 20 ticks/second durations. */
    private static String formatTicks(long ticks) {
        // Partial seconds are dropped and minutes are not wrapped into hours. Example: 2450 ticks
        // is 122 s, shown as 2:02.
        long seconds = ticks / 20L;
        return String.format("%d:%02d", seconds / 60L, seconds % 60L);
    }
}
