package com.quaberex.createpotionalchemy.potion;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * The seal data model: a dormant bottle stores the trigger together with the
 * untouched inner payload, so stripping the seal restores exactly the stored
 * payload.
 *
 * <p>Optional {@code blocks} list: {@link TriggerBlending} represents a mix of
 * triggers as blocks, each carrying its own trigger, loop config, inner payload,
 * and volume. A payload with blocks and no seal is a dormant block mix.
 */
public final class TriggerBlockData {
    private TriggerBlockData() {
    }
    private static final String KEY = "trigger";
    static final String BLOCKS_KEY = "blocks";

    /** One trigger-carrying part of a block mix, with its volume. */
    public record MixBlock(PotionTrigger trigger, int count, boolean whileMode, int bankSeconds, CompoundTag inner, int volumeMb) {
        public CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.putString("id", trigger.id());
            // Count is stored as at least 1, matching how it is read back.
            tag.putInt("count", Math.max(1, count));
            if (whileMode) {
                tag.putBoolean("while", true);
            }
            if (bankSeconds > 0) {
                tag.putInt("bank", bankSeconds);
            }
            tag.put("inner", inner.copy());
            tag.putInt("volume", volumeMb);
            return tag;
        }

        public static Optional<MixBlock> fromTag(CompoundTag tag) {
            // A block whose trigger id is unknown cannot be read, and readBlocks then skips it.
            return PotionTrigger.byId(tag.getString("id")).map(trigger ->
                    new MixBlock(trigger, Math.max(1, tag.getInt("count")), tag.getBoolean("while"), tag.getInt("bank"), tag.getCompound("inner"), Math.max(1, tag.getInt("volume"))));
        }
    }

    /** The payload's blocks (outer level); empty when it has none. */
    public static List<MixBlock> readBlocks(CompoundTag data) {
        CompoundTag payload = MixedPotionData.unwrap(data);
        if (!payload.contains(BLOCKS_KEY, Tag.TAG_LIST)) {
            return List.of();
        }
        List<MixBlock> blocks = new ArrayList<>();
        // Only compound entries are read; list entries of another type yield no block.
        ListTag list = payload.getList(BLOCKS_KEY, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            MixBlock.fromTag(list.getCompound(i)).ifPresent(blocks::add);
        }
        return blocks;
    }

    /** The decoded seal: trigger plus loop config. */
    public record Seal(PotionTrigger trigger, int count, boolean whileMode, int bankSeconds) {
        /** Same trigger and loop config. */
        public boolean matches(Seal other) {
            // Triggers are compared by identity, the same as in block merging.
            return trigger == other.trigger
                    && count == other.count
                    && whileMode == other.whileMode
                    && bankSeconds == other.bankSeconds;
        }
    }

    public static boolean isDormant(CompoundTag data) {
        CompoundTag payload = MixedPotionData.unwrap(data);
        // A payload with a seal or a block list counts as dormant, with or without its inner
        // payload.
        return payload.contains(KEY, Tag.TAG_COMPOUND)
                || payload.contains(BLOCKS_KEY, Tag.TAG_LIST);
    }

    public static Optional<Seal> readSeal(CompoundTag data) {
        CompoundTag payload = MixedPotionData.unwrap(data);
        if (!payload.contains(KEY, Tag.TAG_COMPOUND)) {
            return Optional.empty();
        }
        CompoundTag tag = payload.getCompound(KEY);
        // An unknown trigger id reads as no seal, even though the trigger tag is there.
        return PotionTrigger.byId(tag.getString("id")).map(trigger -> new Seal(
                trigger,
                Math.max(1, tag.getInt("count")),
                tag.getBoolean("while"),
                tag.getInt("bank")));
    }

    /** All seals from the outermost inward, stopping at the first unreadable one. */
    public static List<Seal> sealChain(CompoundTag data) {
        List<Seal> chain = new ArrayList<>();
        // The loop stops at a seal with an unknown trigger or one without an inner payload.
        for (CompoundTag current = MixedPotionData.unwrap(data); current.contains(KEY, Tag.TAG_COMPOUND); ) {
            Optional<Seal> seal = readSeal(current);
            if (seal.isEmpty()) {
                break;
            }
            chain.add(seal.get());
            Optional<CompoundTag> inner = readInner(current);
            if (inner.isEmpty()) {
                break;
            }
            current = inner.get();
        }
        return chain;
    }

    /** The payload stored inside the outermost seal; empty when there is none. */
    public static Optional<CompoundTag> readInner(CompoundTag data) {
        CompoundTag payload = MixedPotionData.unwrap(data);
        if (!payload.contains(KEY, Tag.TAG_COMPOUND)) {
            return Optional.empty();
        }
        CompoundTag tag = payload.getCompound(KEY);
        return tag.contains("inner", Tag.TAG_COMPOUND) ? Optional.of(tag.getCompound("inner")) : Optional.empty();
    }

    /** The dormant bottle: base payload (effect intact) plus the trigger tag + name. */
    public static CompoundTag seal(CompoundTag innerPayload, PotionTrigger trigger, int count, boolean whileMode, int bankSeconds) {
        // The outer payload copies the inner fields, so code that ignores the seal still sees the
        // inner payload's color, composition and volume.
        CompoundTag outer = innerPayload.copy();
        // The block list is removed so the outer payload is not also read as a block mix; the
        // blocks stay inside the inner copy.
        outer.remove(BLOCKS_KEY); // a trigger sealing a block mix takes the whole mix as inner
        CompoundTag tag = new CompoundTag();
        tag.putString("id", trigger.id());
        tag.putInt("count", Math.max(1, count));
        if (whileMode) {
            tag.putBoolean("while", true);
        }
        if (bankSeconds > 0) {
            tag.putInt("bank", bankSeconds);
        }
        tag.put("inner", innerPayload.copy());
        outer.put(KEY, tag);
        outer.putString("name", dormantName(innerPayload.getString("name")));
        return outer;
    }

    /** Peels every seal down to the unsealed payload. */
    public static CompoundTag stripSeals(CompoundTag data) {
        CompoundTag current = MixedPotionData.unwrap(data);
        while (current.contains(KEY, Tag.TAG_COMPOUND)) {
            Optional<CompoundTag> inner = readInner(current);
            // A seal without an inner payload stops the peeling and is returned still sealed.
            if (inner.isEmpty()) {
                break;
            }
            current = inner.get();
        }
        return current;
    }

    public static String dormantName(String innerName) {
        // Names are never prefixed twice, so sealing a sealed payload keeps a single prefix.
        if (innerName.startsWith("Dormant ")) {
            return innerName;
        }
        return innerName.isBlank() ? "Dormant Potion" : "Dormant " + innerName;
    }
}
