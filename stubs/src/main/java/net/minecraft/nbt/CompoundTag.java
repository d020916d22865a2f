// Stand-in for Minecraft's CompoundTag: keeps its named entries in an insertion-ordered map.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * A value that does not turn into a compound decodes to a new empty compound here. Minecraft's
     * codec reports an error for such a value instead.
     */
    public static final Codec<CompoundTag> CODEC = Codec.of(NbtOps::toJava,
            o -> NbtOps.INSTANCE.fromJava(o) instanceof CompoundTag c ? c : new CompoundTag());

    private final Map<String, Tag> entries = new LinkedHashMap<>();

    public byte getId() {
        return TAG_COMPOUND;
    }

    public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        entries.forEach((k, v) -> out.entries.put(k, v.copy()));
        return out;
    }

    public CompoundTag merge(CompoundTag other) {
        other.entries.forEach((k, v) -> {
            if (v instanceof CompoundTag c && entries.get(k) instanceof CompoundTag mine) mine.merge(c);
            else entries.put(k, v.copy());
        });
        return this;
    }

    public Set<String> getAllKeys() {
        return entries.keySet();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public int size() {
        return entries.size();
    }

    public boolean contains(String key) {
        return entries.containsKey(key);
    }

    public boolean contains(String key, int type) {
        Tag t = entries.get(key);
        if (t == null) return false;
        return t.getId() == type || (type == TAG_ANY_NUMERIC && t instanceof NumericTag);
    }

    public void remove(String key) {
        entries.remove(key);
    }

    public Tag get(String key) {
        return entries.get(key);
    }

    public Tag put(String key, Tag value) {
        // A null value is stored as it is here, while Minecraft's put throws for a null tag.
        return entries.put(key, value);
    }

    public void putInt(String key, int v) {
        entries.put(key, new NumericTag(TAG_INT, v));
    }

    public void putLong(String key, long v) {
        entries.put(key, new NumericTag(TAG_LONG, v));
    }

    public void putByte(String key, byte v) {
        entries.put(key, new NumericTag(TAG_BYTE, v));
    }

    public void putShort(String key, short v) {
        entries.put(key, new NumericTag(TAG_SHORT, v));
    }

    public void putFloat(String key, float v) {
        entries.put(key, new NumericTag(TAG_FLOAT, v));
    }

    public void putDouble(String key, double v) {
        entries.put(key, new NumericTag(TAG_DOUBLE, v));
    }

    public void putBoolean(String key, boolean v) {
        putByte(key, (byte) (v ? 1 : 0));
    }

    public void putString(String key, String v) {
        entries.put(key, new StringTag(v));
    }

    public void putLongArray(String key, long[] v) {
        entries.put(key, new LongArrayTag(v));
    }

    public void putUUID(String key, UUID id) {
        // The UUID is kept as its text in a string tag. Minecraft writes a UUID as an int array of
        // four ints, so a UUID saved by one does not read back in the other.
        entries.put(key, new StringTag(id.toString()));
    }

    public boolean hasUUID(String key) {
        return getUUIDOrNull(key) != null;
    }

    public UUID getUUID(String key) {
        UUID id = getUUIDOrNull(key);
        // A missing or unparsable entry gives new UUID(0L, 0L) here, where Minecraft's getUUID
        // fails instead.
        return id != null ? id : new UUID(0L, 0L);
    }

    private UUID getUUIDOrNull(String key) {
        if (!(entries.get(key) instanceof StringTag s)) return null;
        try {
            return UUID.fromString(s.value());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Number number(String key) {
        return entries.get(key) instanceof NumericTag n ? n.value() : 0;
    }

    public int getInt(String key) {
        return number(key).intValue();
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public byte getByte(String key) {
        return number(key).byteValue();
    }

    public short getShort(String key) {
        return number(key).shortValue();
    }

    public float getFloat(String key) {
        return number(key).floatValue();
    }

    public double getDouble(String key) {
        return number(key).doubleValue();
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public String getString(String key) {
        return entries.get(key) instanceof StringTag s ? s.value() : "";
    }

    public long[] getLongArray(String key) {
        return entries.get(key) instanceof LongArrayTag a ? a.value() : new long[0];
    }

    public CompoundTag getCompound(String key) {
        return entries.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(String key, int elementType) {
        if (entries.get(key) instanceof ListTag l && (l.isEmpty() || l.get(0).getId() == elementType)) return l;
        return new ListTag();
    }

    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.entries.equals(entries);
    }

    public int hashCode() {
        return Objects.hash(entries);
    }

    public String toString() {
        // This prints the map's own toString form, not the SNBT text that Minecraft's toString
        // gives.
        return entries.toString();
    }
}
