package com.quaberex.createpotionalchemy.potion;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * One entry in the potion patent office.
 *
 * <p>Patents are keyed by the <b>reaction signature</b> — the effect set and
 * relative ratios of the blend, volume free (see {@link PotionReactionKey}).</p>
 *
 * <p>The <b>name</b> is what the office stamps on the bottle.</p>
 */
public record PotionPatent(
        String key,
        String name,
        String description,
        UUID discoverer,
        String discovererName,
        long filedAt
) {

    /** Longest name a patent may carry. */
    public static final int MAX_NAME = 32;

    /** Longest description a patent may carry. */
    public static final int MAX_DESCRIPTION = 240;

    /**
     * Returns this same instance when nothing changes; PotionPatentData.seen relies on that
     * identity check.
     */
    public PotionPatent withDiscovererName(String seenAs) {
        return seenAs == null || seenAs.equals(discovererName)
                ? this
                : new PotionPatent(key, name, description, discoverer, seenAs, filedAt);
    }

    /**
     * Null becomes "" so save can test isEmpty without a null check.
     */
    public PotionPatent withDescription(String filed) {
        return new PotionPatent(key, name, filed == null ? "" : filed, discoverer, discovererName, filedAt);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Key", key);
        tag.putString("Name", name);
        // An empty description is not written; load reads the missing key back as "".
        if (!description.isEmpty()) tag.putString("Description", description);
        tag.putUUID("Discoverer", discoverer);
        tag.putString("DiscovererName", discovererName);
        tag.putLong("FiledAt", filedAt);
        return tag;
    }

    /**
     * A tag without a Discoverer UUID loads with the all-zero UUID.
     */
    public static PotionPatent load(CompoundTag tag) {
        return new PotionPatent(
                tag.getString("Key"),
                tag.getString("Name"),
                tag.getString("Description"),
                tag.hasUUID("Discoverer") ? tag.getUUID("Discoverer") : new UUID(0L, 0L),
                tag.getString("DiscovererName"),
                tag.getLong("FiledAt")
        );
    }
}
