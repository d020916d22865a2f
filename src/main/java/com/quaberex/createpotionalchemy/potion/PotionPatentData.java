/*
 * Stores filed potion patents, keyed by reaction key, in the overworld's saved data and mirrors
 * that map into the static PotionPatents cache. Each change made by claim, describe, revoke or
 * seen updates the map, then publish() copies it to the cache and marks the data dirty. Loading
 * rebuilds the map from NBT and republishes it without marking it dirty. get(server) returns the
 * instance held by the overworld's data storage.
 */
package com.quaberex.createpotionalchemy.potion;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-authoritative potion patent office, one set per overworld save.
 * Every change is mirrored into {@link PotionPatents}.
 */
public class PotionPatentData extends SavedData {

    /**
     * Name of the saved-data file; renaming it makes existing saves load an empty office.
     */
    public static final String DATA_NAME = "create_potioneering_potion_patents";

    /** Outcome of a filing. */
    public enum Filing { FILED, TAKEN, REFUSED }

    public record Result(Filing filing, PotionPatent patent) {
    }

    /**
     * Keeps insertion order, so save() writes patents in filing order and load() restores that
     * order.
     */
    private final Map<String, PotionPatent> patents = new LinkedHashMap<>();

    /**
     * Clears the shared cache so a new office starts empty; load() also runs this and refills the
     * cache afterwards.
     */
    public PotionPatentData() {
        PotionPatents.replaceAll(Map.of());
    }

    public static PotionPatentData get(MinecraftServer server) {
        return server.overworld()
                .getDataStorage()
                .computeIfAbsent(factory(), DATA_NAME);
    }

    private static SavedData.Factory<PotionPatentData> factory() {
        return new SavedData.Factory<>(PotionPatentData::new, PotionPatentData::load, null);
    }

    public Map<String, PotionPatent> patents() {
        return Collections.unmodifiableMap(patents);
    }

    public Optional<PotionPatent> byKey(String key) {
        return key == null ? Optional.empty() : Optional.ofNullable(patents.get(key));
    }

    /**
     * File a new patent. Refuses disallowed names and keys that are already
     * taken.
     */
    public Result claim(String key, String name, UUID filer, String filerName, long now) {
        PotionPatent standing = patents.get(key);
        // The taken check runs before the name rule, so a second filer on a known key gets the
        // standing patent back even with a disallowed name.
        if (standing != null) return new Result(Filing.TAKEN, standing);
        if (!PotionPatents.nameAllowed(name)) return new Result(Filing.REFUSED, null);
        // nameAllowed trims but does not collapse inner spaces, so tidy() may shorten the stored
        // name further. A null filer name is stored as empty.
        PotionPatent filed = new PotionPatent(key, PotionPatents.tidy(name), "", filer,
                filerName == null ? "" : filerName, now);
        patents.put(key, filed);
        publish();
        return new Result(Filing.FILED, filed);
    }

    /** Replace a patent's description, if the patent exists. */
    public Optional<PotionPatent> describe(String key, String text) {
        PotionPatent standing = patents.get(key);
        if (standing == null) return Optional.empty();
        PotionPatent written = standing.withDescription(text);
        patents.put(key, written);
        publish();
        return Optional.of(written);
    }

    public boolean revoke(String key) {
        // Short-circuiting keeps a null key away from the map, and publishing happens only when
        // something was removed.
        if (key == null || patents.remove(key) == null) return false;
        publish();
        return true;
    }

    /**
     * Record a player's current name against every patent they hold.
     * Returns whether any patent changed.
     */
    public boolean seen(UUID player, String seenAs) {
        boolean changed = false;
        for (Map.Entry<String, PotionPatent> entry : patents.entrySet()) {
            PotionPatent patent = entry.getValue();
            if (!patent.discoverer().equals(player)) continue;
            PotionPatent renamed = patent.withDiscovererName(seenAs);
            // withDiscovererName returns the same instance for a null or unchanged name, so an
            // identity check tells whether anything needs writing.
            if (renamed == patent) continue;
            // setValue on the entry view updates the map in place without breaking the ongoing
            // iteration.
            entry.setValue(renamed);
            changed = true;
        }
        if (changed) publish();
        return changed;
    }

    /** Publish the live map to the shared cache and persist. */
    private void publish() {
        PotionPatents.replaceAll(patents);
        // setDirty makes the storage write this data on its next save.
        setDirty();
    }

    /** Rebuild the cache from the current map without touching disk. */
    public void republish() {
        PotionPatents.replaceAll(patents);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (PotionPatent patent : patents.values()) list.add(patent.save());
        tag.put("Patents", list);
        return tag;
    }

    public static PotionPatentData load(CompoundTag tag, HolderLookup.Provider registries) {
        PotionPatentData data = new PotionPatentData();
        ListTag list = tag.getList("Patents", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            PotionPatent patent = PotionPatent.load(list.getCompound(i));
            // Entries with an empty key are skipped, and a repeated key keeps the later entry.
            if (!patent.key().isEmpty()) data.patents.put(patent.key(), patent);
        }
        // Refills the cache that the constructor emptied, without setDirty, because the data was
        // just read from disk.
        data.republish();
        return data;
    }
}
