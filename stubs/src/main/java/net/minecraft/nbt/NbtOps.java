// Stand-in for Minecraft's NbtOps: turns the plain values that codecs produce into tags and back.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    public Tag fromJava(Object value) {
        if (value instanceof Tag t) return t;
        if (value instanceof String s) return new StringTag(s);
        if (value instanceof Boolean b) return new NumericTag(Tag.TAG_BYTE, (byte) (b ? 1 : 0));
        if (value instanceof Integer i) return new NumericTag(Tag.TAG_INT, i);
        if (value instanceof Long l) return new NumericTag(Tag.TAG_LONG, l);
        if (value instanceof Float f) return new NumericTag(Tag.TAG_FLOAT, f);
        // Byte and Short values become double tags here; the game's NbtOps keeps them as byte and
        // short tags.
        if (value instanceof Number n) return new NumericTag(Tag.TAG_DOUBLE, n.doubleValue());
        if (value instanceof List<?> list) {
            ListTag out = new ListTag();
            for (Object o : list) out.add(fromJava(o));
            return out;
        }
        CompoundTag out = new CompoundTag();
        if (value instanceof Map<?, ?> map) map.forEach((k, v) -> out.put(String.valueOf(k), fromJava(v)));
        return out;
    }

    public Object toJavaValue(Tag tag) {
        return toJava(tag);
    }

    public static Object toJava(Tag tag) {
        if (tag instanceof StringTag s) return s.value();
        if (tag instanceof NumericTag n) return n.value();
        if (tag instanceof ListTag l) {
            List<Object> out = new ArrayList<>();
            for (Tag t : l) out.add(toJava(t));
            return out;
        }
        if (tag instanceof CompoundTag c) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (String k : c.getAllKeys()) out.put(k, toJava(c.get(k)));
            return out;
        }
        return tag;
    }
}
