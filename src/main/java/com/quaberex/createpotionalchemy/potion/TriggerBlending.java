package com.quaberex.createpotionalchemy.potion;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import org.jetbrains.annotations.Nullable;

/**
 * Structural blending of trigger fills into one payload.
 *
 * <p>The representation: a plain part ({@code composition} + {@code name}, same as
 * a plain fill) plus a {@code blocks} list of {@link TriggerBlockData.MixBlock}.
 * Blocks with the same trigger and loop config merge by blending their
 * {@code inner} payloads recursively; other blocks stay separate.
 */
public final class TriggerBlending {
    private TriggerBlending() {
    }

    /** A fill split into its plain part and trigger blocks ({@code plain} may be null). */
    public record Part(@Nullable MixedPotionComposition plain, List<TriggerBlockData.MixBlock> blocks) {
        public static Part ofPlain(MixedPotionComposition composition) {
            return new Part(composition, List.of());
        }
    }

    /** Splits any payload (plain, single seal, or block mix) into plain + blocks. */
    public static Optional<Part> decompose(CompoundTag data, int realAmountMb) {
        CompoundTag payload = MixedPotionData.unwrap(data);
        Optional<TriggerBlockData.Seal> seal = TriggerBlockData.readSeal(payload);
        if (seal.isPresent()) {
            Optional<CompoundTag> inner = TriggerBlockData.readInner(payload);
            // A seal whose inner payload is missing cannot be split, so the whole payload is
            // reported as undecomposable.
            return inner.isEmpty() ? Optional.empty() : Optional.of(new Part(null, List.of(
                    new TriggerBlockData.MixBlock(seal.get().trigger(), seal.get().count(), seal.get().whileMode(),
                            seal.get().bankSeconds(), inner.get().copy(), realAmountMb))));
        }
        Optional<MixedPotionComposition> composition = MixedPotionData.readComposition(payload);
        if (composition.isEmpty()) {
            return Optional.empty();
        }
        List<TriggerBlockData.MixBlock> storedBlocks = TriggerBlockData.readBlocks(payload);
        if (storedBlocks.isEmpty()) {
            // With no blocks the payload is a plain fill, rescaled so its volume equals the real
            // amount.
            return Optional.of(Part.ofPlain(composition.get().scaleToAmount(realAmountMb)));
        }
        // Block mixes keep the ratio of every part (plain + each block), measured
        // against the mix's recorded total; whatever the blocks leave over is the
        // plain part.
        MixedPotionComposition full = composition.get();
        // A missing or non-positive recorded total is rebuilt from the plain volume plus every
        // stored block volume.
        int totalMb = payload.getInt("total_mb");
        if (totalMb <= 0) {
            totalMb = full.totalVolumeMb();
            for (TriggerBlockData.MixBlock block : storedBlocks) {
                totalMb += block.volumeMb();
            }
        }
        // When the blocks alone fill the mix, the amount is split among them by
        // their stored shares, the last block taking the remainder.
        int storedBlocksMb = 0;
        for (TriggerBlockData.MixBlock block : storedBlocks) {
            storedBlocksMb += block.volumeMb();
        }
        // Here the plain part has no share left, so no plain part is returned.
        if (storedBlocksMb >= totalMb) {
            List<TriggerBlockData.MixBlock> shares = new ArrayList<>(storedBlocks.size());
            int assigned = 0;
            for (int i = 0; i < storedBlocks.size(); i++) {
                TriggerBlockData.MixBlock block = storedBlocks.get(i);
                // Each block gets at least 1 mb, so with many blocks and a tiny amount the shares
                // can add up to more than the real amount. Example: 10 mb over stored 300 and 100
                // gives 8 and 2.
                int vol = i == storedBlocks.size() - 1
                        ? Math.max(1, realAmountMb - assigned)
                        : Math.max(1, (int) Math.round(realAmountMb * ((double) block.volumeMb() / storedBlocksMb)));
                assigned += vol;
                shares.add(new TriggerBlockData.MixBlock(block.trigger(), block.count(), block.whileMode(),
                        block.bankSeconds(), block.inner(), vol));
            }
            return Optional.of(new Part(null, shares));
        }
        // Scale factor from recorded volumes to the real amount. Example: total 1000, real 250
        // gives f 0.25, so a 400 mb block becomes 100 mb.
        double f = realAmountMb / (double) Math.max(1, totalMb);
        int blocksReal = 0;
        List<TriggerBlockData.MixBlock> blocks = new ArrayList<>(storedBlocks.size());
        for (TriggerBlockData.MixBlock block : storedBlocks) {
            // Rounding plus the 1 mb floor can push the block sum past the real amount; the plain
            // part then absorbs the difference.
            int vol = Math.max(1, (int) Math.round(block.volumeMb() * f));
            blocksReal += vol;
            blocks.add(new TriggerBlockData.MixBlock(block.trigger(), block.count(), block.whileMode(),
                    block.bankSeconds(), block.inner(), vol));
        }
        int plainReal = realAmountMb - blocksReal; // exact total, may be <= 0
        // When rounding leaves no plain volume the plain part is dropped rather than kept at zero
        // or negative mb.
        MixedPotionComposition plain = plainReal > 0 ? full.scaleToAmount(plainReal) : null;
        return Optional.of(new Part(plain, blocks));
    }

    /**
     * Blends two parts into one payload. Plain parts combine flat; the result stays
     * flat while it holds no blocks, and becomes a block mix the moment one does.
     * An empty result means nothing is left.
     */
    public static Optional<CompoundTag> blend(Part a, Part b, BottleType bottleType, GasType gasType) {
        List<MixedPotionComposition> plains = new ArrayList<>(2);
        if (a.plain() != null) {
            plains.add(a.plain());
        }
        if (b.plain() != null) {
            plains.add(b.plain());
        }
        // A combine that yields nothing is treated as no plain part at all.
        MixedPotionComposition plain = plains.isEmpty()
                ? null
                : MixedPotionComposition.combine(plains).orElse(null);

        // Blocks of A keep their order; each block of B folds into the first matching block,
        // otherwise it is appended.
        List<TriggerBlockData.MixBlock> blocks = new ArrayList<>(a.blocks());
        for (TriggerBlockData.MixBlock incoming : b.blocks()) {
            boolean merged = false;
            for (int i = 0; i < blocks.size(); i++) {
                Optional<TriggerBlockData.MixBlock> combined = mergeBlocks(blocks.get(i), incoming);
                if (combined.isPresent()) {
                    blocks.set(i, combined.get());
                    merged = true;
                    break;
                }
            }
            if (!merged) {
                blocks.add(incoming);
            }
        }

        if (blocks.isEmpty()) {
            // With no blocks and no plain effects nothing is left, so the result is empty.
            return plain == null ? Optional.empty() : Optional.of(buildPlain(bottleType, gasType, plain));
        }
        // A single, undiluted block stays sealed.
        if (plain == null) {
            if (blocks.size() == 1) {
                TriggerBlockData.MixBlock block = blocks.get(0);
                // The seal takes the block's inner payload unchanged, so the block's own volume is
                // not stored.
                return Optional.of(TriggerBlockData.seal(block.inner(), block.trigger(), block.count(), block.whileMode(), block.bankSeconds()));
            }
            return buildBlockMix(bottleType, gasType, blocks);
        }
        return Optional.of(buildMix(bottleType, gasType, plain, blocks));
    }

    /** Folds two blocks when trigger and loop config match: inner payloads blend. */
    private static Optional<TriggerBlockData.MixBlock> mergeBlocks(TriggerBlockData.MixBlock a, TriggerBlockData.MixBlock b) {
        // Blocks merge only when trigger and all loop settings are equal; the inner contents do
        // not have to match.
        if (a.trigger() != b.trigger() || a.count() != b.count() || a.whileMode() != b.whileMode() || a.bankSeconds() != b.bankSeconds()) {
            return Optional.empty();
        }
        Optional<CompoundTag> inner = mergePayloads(a.inner(), a.volumeMb(), b.inner(), b.volumeMb());
        // A failed inner blend means the blocks cannot merge, and the caller keeps them as
        // separate blocks.
        return inner.map(tag -> new TriggerBlockData.MixBlock(a.trigger(), a.count(), a.whileMode(), a.bankSeconds(), tag, a.volumeMb() + b.volumeMb()));
    }

    /**
     * Folds two payloads as two fills of a container (used for inner payloads):
     * decompose both at their volumes and blend as parts. Empty when either side
     * cannot be decomposed or nothing is left. Bottle type and gas type come from A.
     */
    private static Optional<CompoundTag> mergePayloads(CompoundTag payloadA, int volA, CompoundTag payloadB, int volB) {
        Optional<Part> a = decompose(payloadA, volA);
        Optional<Part> b = decompose(payloadB, volB);
        if (a.isEmpty() || b.isEmpty()) {
            return Optional.empty();
        }
        // Bottle and gas type of the merged inner payload always come from the first payload.
        BottleType type = MixedPotionData.readBottleType(payloadA);
        GasType gas = MixedPotionData.readGasType(payloadA);
        return blend(a.get(), b.get(), type, gas);
    }

    /**
     * Structural signature of a payload: seals and blocks with their trigger and
     * loop config, plus the sorted effect ids of the plain part, recursive and
     * independent of entry and block order.
     */
    public static String signature(CompoundTag data) {
        CompoundTag payload = MixedPotionData.unwrap(data);
        Optional<TriggerBlockData.Seal> seal = TriggerBlockData.readSeal(payload);
        if (seal.isPresent()) {
            // "?" marks a seal whose inner payload is missing, so such payloads still get a stable
            // signature.
            String inner = TriggerBlockData.readInner(payload).map(TriggerBlending::signature).orElse("?");
            return "S:" + seal.get().trigger().id() + ":" + seal.get().count() + ":"
                    + seal.get().whileMode() + ":" + seal.get().bankSeconds() + "{" + inner + "}";
        }
        List<TriggerBlockData.MixBlock> blocks = TriggerBlockData.readBlocks(payload);
        StringBuilder sig = new StringBuilder("P:");
        MixedPotionData.readComposition(payload).ifPresent(comp -> {
            List<String> ids = new ArrayList<>();
            for (MixedPotionComposition.Entry entry : comp.entries()) {
                ids.add(entry.effectId());
            }
            // Sorting makes the signature independent of entry order; only effect ids count, not
            // their volumes.
            ids.sort(String::compareTo);
            sig.append(String.join(",", ids));
        });
        if (!blocks.isEmpty()) {
            List<String> blockSigs = new ArrayList<>();
            for (TriggerBlockData.MixBlock block : blocks) {
                blockSigs.add("B:" + block.trigger().id() + ":" + block.count() + ":"
                        + block.whileMode() + ":" + block.bankSeconds() + "{" + signature(block.inner()) + "}");
            }
            // Blocks are sorted by their full signature, so two mixes holding the same blocks in a
            // different order match.
            blockSigs.sort(String::compareTo);
            sig.append("[").append(String.join(";", blockSigs)).append(']');
        }
        return sig.toString();
    }

    /**
     * Flattens any payload to plain effects. A seal flattens to its inner, a block
     * to its inner at the block's volume, recursively. Empty means the payload had
     * no effects at all.
     */
    public static Optional<MixedPotionComposition> flatten(CompoundTag data, int realAmountMb) {
        CompoundTag payload = MixedPotionData.unwrap(data);
        if (TriggerBlockData.readSeal(payload).isPresent()) {
            // The outer seal adds no effects; the whole amount goes to its inner payload.
            return TriggerBlockData.readInner(payload).flatMap(inner -> flatten(inner, realAmountMb));
        }
        List<TriggerBlockData.MixBlock> blocks = TriggerBlockData.readBlocks(payload);
        if (blocks.isEmpty()) {
            return MixedPotionData.readComposition(payload).map(comp -> comp.scaleToAmount(realAmountMb));
        }
        Optional<Part> part = decompose(payload, realAmountMb);
        if (part.isEmpty()) {
            return Optional.empty();
        }
        List<MixedPotionComposition> pieces = new ArrayList<>();
        if (part.get().plain() != null) {
            pieces.add(part.get().plain());
        }
        for (TriggerBlockData.MixBlock block : part.get().blocks()) {
            // Each block flattens at its own decomposed volume; blocks with no effects add
            // nothing.
            flatten(block.inner(), block.volumeMb()).ifPresent(pieces::add);
        }
        return MixedPotionComposition.combine(pieces);
    }

    /**
     * Repeatedly takes the first block of the given trigger and blends its inner
     * payload back into the rest of the fill. Returns the current payload as soon
     * as no block of that trigger is left or a step fails.
     */
    public static CompoundTag foldTrigger(CompoundTag data, int realAmountMb, PotionTrigger trigger, BottleType bottleType, GasType gasType) {
        // A payload without blocks of this trigger comes back unwrapped but otherwise unchanged.
        CompoundTag current = MixedPotionData.unwrap(data);
        // One extraction per round, bounded to 16 rounds.
        for (int rounds = 0; rounds < 16; rounds++) {
            Optional<Part> part = decompose(current, realAmountMb);
            if (part.isEmpty()) {
                return current;
            }
            TriggerBlockData.MixBlock match = null;
            for (TriggerBlockData.MixBlock block : part.get().blocks()) {
                if (block.trigger() == trigger) {
                    match = block;
                    break;
                }
            }
            if (match == null) {
                return current;
            }
            List<TriggerBlockData.MixBlock> rest = new ArrayList<>(part.get().blocks());
            // Only the first matching block is removed; records compare by value, so an equal
            // earlier block would also match.
            rest.remove(match);
            Optional<Part> innerPart = decompose(match.inner(), match.volumeMb());
            if (innerPart.isEmpty()) {
                return current;
            }
            // The extracted inner payload blends back in at the block's volume, so the matching
            // trigger's effects join the fill.
            Optional<CompoundTag> blended = blend(new Part(part.get().plain(), rest), innerPart.get(), bottleType, gasType);
            if (blended.isEmpty()) {
                return current;
            }
            current = blended.get();
        }
        return current;
    }

    public static CompoundTag buildPlain(BottleType bottleType, GasType gasType, MixedPotionComposition plain) {
        // The payload holds the normalized composition, and its stored total becomes the recorded
        // total_mb.
        MixedPotionComposition normalized = plain.normalized();
        CompoundTag payload = new CompoundTag();
        payload.putString("bottle_type", bottleType.serializedName());
        payload.putInt("color", normalized.color());
        payload.putString("name", normalized.displayName(bottleType, gasType));
        payload.putInt("total_mb", normalized.totalVolumeMb());
        if (normalized.waterMb() > 0) {
            payload.putInt("water_mb", normalized.waterMb());
        }
        // Regular gas is the default and is not written; a null gas type is treated the same way.
        if (gasType != null && gasType != GasType.REGULAR) {
            payload.putString("gas_type", gasType.serializedName());
        }
        payload.put("composition", MixedPotionData.compositionTagFor(normalized));
        return payload;
    }
    private static int colorChannel(int color, int shift) {
        // Extracts one 8-bit channel from packed RGB; shift 16 is red, 8 green, 0 blue.
        return (color >> shift) & 0xFF;
    }
    /**
     * Builds a block mix from explicit parts: plain effects plus triggered blocks.
     * The color is the volume-weighted average of all parts.
     */
    public static CompoundTag buildMix(BottleType bottleType, GasType gasType, MixedPotionComposition plain, List<TriggerBlockData.MixBlock> blocks) {
        // All parts are rescaled by one shared factor to a fixed basis of 1,000,000 mb.
        int realTotal = plain.totalVolumeMb();
        for (TriggerBlockData.MixBlock block : blocks) {
            realTotal += block.volumeMb();
        }
        // Example: real total 250 mb gives f 4000, so a 50 mb block is stored as 200000 mb. Only
        // the ratios survive; decompose later rescales to the real amount.
        double f = 1E06 / Math.max(1, realTotal);
        MixedPotionComposition scaledPlain = plain.scaleToAmount(Math.max(1, (int) Math.round(plain.totalVolumeMb() * f)));
        int total = scaledPlain.totalVolumeMb();
        // Channels are summed as long values, because a channel value of up to 255 times about a
        // million mb can pass the int range.
        long r = (long) colorChannel(scaledPlain.color(), 16) * scaledPlain.totalVolumeMb();
        long g = (long) colorChannel(scaledPlain.color(), 8) * scaledPlain.totalVolumeMb();
        long b = (long) colorChannel(scaledPlain.color(), 0) * scaledPlain.totalVolumeMb();
        ListTag blockList = new ListTag();
        for (TriggerBlockData.MixBlock block : blocks) {
            int vol = Math.max(1, (int) Math.round(block.volumeMb() * f));
            total += vol;
            // A block's inner payload without a color adds black weight to the average.
            int color = block.inner().getInt("color");
            r += (long) colorChannel(color, 16) * vol;
            g += (long) colorChannel(color, 8) * vol;
            b += (long) colorChannel(color, 0) * vol;
            blockList.add(new TriggerBlockData.MixBlock(block.trigger(), block.count(), block.whileMode(), block.bankSeconds(), block.inner(), vol).toTag());
        }
        // total is at least 1 because the plain part is at least 1 mb, so the division is safe.
        int color = (int) (r / total) << 16 | (int) (g / total) << 8 | (int) (b / total);
        CompoundTag payload = new CompoundTag();
        payload.putString("bottle_type", bottleType.serializedName());
        payload.putInt("color", color);
        // The name comes from the plain part only, with the dormant prefix.
        payload.putString("name", TriggerBlockData.dormantName(scaledPlain.displayName(bottleType, gasType)));
        payload.putInt("total_mb", total);
        if (scaledPlain.waterMb() > 0) {
            payload.putInt("water_mb", scaledPlain.waterMb());
        }
        if (gasType != null && gasType != GasType.REGULAR) {
            payload.putString("gas_type", gasType.serializedName());
        }
        payload.put("composition", MixedPotionData.compositionTagFor(scaledPlain));
        payload.put("blocks", blockList);
        return payload;
    }

    /**
     * Pure blocks-only mix (no plain part). The stored composition is the combined
     * inner compositions of the blocks, used for display. Returns empty when no
     * block carries a composition.
     */
    public static Optional<CompoundTag> buildBlockMix(BottleType bottleType, GasType gasType, List<TriggerBlockData.MixBlock> blocks) {
        // All blocks are rescaled by one shared factor to a fixed basis of 1,000,000 mb.
        int realTotal = 0;
        for (TriggerBlockData.MixBlock block : blocks) {
            realTotal += block.volumeMb();
        }
        double f = 1E06 / Math.max(1, realTotal);
        List<MixedPotionComposition> displays = new ArrayList<>(blocks.size());
        int total = 0;
        long r = 0;
        long g = 0;
        long b = 0;
        ListTag blockList = new ListTag();
        for (TriggerBlockData.MixBlock block : blocks) {
            int vol = Math.max(1, (int) Math.round(block.volumeMb() * f));
            total += vol;
            int color = block.inner().getInt("color");
            r += (long) colorChannel(color, 16) * vol;
            g += (long) colorChannel(color, 8) * vol;
            b += (long) colorChannel(color, 0) * vol;
            blockList.add(new TriggerBlockData.MixBlock(block.trigger(), block.count(), block.whileMode(), block.bankSeconds(), block.inner(), vol).toTag());
            // vol is effectively final inside the loop, so the lambda may use it; blocks whose
            // inner payload has no composition are left out of the display.
            MixedPotionData.readComposition(block.inner()).map(comp -> comp.scaleToAmount(vol)).ifPresent(displays::add);
        }
        Optional<MixedPotionComposition> display = MixedPotionComposition.combine(displays);
        if (display.isEmpty()) {
            // When no block carries a composition nothing can be shown, so no mix is built.
            return Optional.empty();
        }
        // total is at least 1 here because the display composition needed at least one block.
        int color = (int) (r / total) << 16 | (int) (g / total) << 8 | (int) (b / total);
        CompoundTag payload = new CompoundTag();
        payload.putString("bottle_type", bottleType.serializedName());
        payload.putInt("color", color);
        payload.putString("name", TriggerBlockData.dormantName(display.get().displayName(bottleType, gasType)));
        payload.putInt("total_mb", total);
        if (gasType != null && gasType != GasType.REGULAR) {
            payload.putString("gas_type", gasType.serializedName());
        }
        payload.put("composition", MixedPotionData.compositionTagFor(display.get()));
        payload.put("blocks", blockList);
        return Optional.of(payload);
    }
}
