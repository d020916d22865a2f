// Stand-in for Minecraft's FriendlyByteBuf: keeps written values in order and reads them back in the same order.
package net.minecraft.network;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class FriendlyByteBuf {
    /**
     * Values are kept as Java objects, not encoded bytes, so each read must match the boxed type
     * that was written. For example, writeInt followed by readLong throws ClassCastException, and
     * writeVarInt and writeInt are interchangeable here.
     */
    private final Deque<Object> values = new ArrayDeque<>();

    public void writeValue(Object value) {
        values.addLast(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T readValue() {
        if (values.isEmpty()) throw new IndexOutOfBoundsException("Nothing left to read in the buffer");
        return (T) values.removeFirst();
    }

    public FriendlyByteBuf writeVarInt(int v) { writeValue(v); return this; }
    public int readVarInt() { return this.<Integer>readValue(); }
    public FriendlyByteBuf writeInt(int v) { writeValue(v); return this; }
    public int readInt() { return this.<Integer>readValue(); }
    public FriendlyByteBuf writeLong(long v) { writeValue(v); return this; }
    public long readLong() { return this.<Long>readValue(); }
    public FriendlyByteBuf writeFloat(float v) { writeValue(v); return this; }
    public float readFloat() { return this.<Float>readValue(); }
    public FriendlyByteBuf writeDouble(double v) { writeValue(v); return this; }
    public double readDouble() { return this.<Double>readValue(); }
    public FriendlyByteBuf writeBoolean(boolean v) { writeValue(v); return this; }
    public boolean readBoolean() { return this.<Boolean>readValue(); }
    public FriendlyByteBuf writeUtf(String v) { writeValue(v); return this; }
    public String readUtf() { return this.<String>readValue(); }
    public FriendlyByteBuf writeUUID(UUID v) { writeValue(v); return this; }
    public UUID readUUID() { return this.<UUID>readValue(); }
    public FriendlyByteBuf writeResourceLocation(ResourceLocation v) { writeValue(v); return this; }
    public ResourceLocation readResourceLocation() { return this.<ResourceLocation>readValue(); }
    public FriendlyByteBuf writeBlockPos(BlockPos v) { writeValue(v); return this; }
    public BlockPos readBlockPos() { return this.<BlockPos>readValue(); }

    public <T> void writeCollection(Collection<T> collection, BiConsumer<FriendlyByteBuf, T> writer) {
        writeVarInt(collection.size());
        for (T t : collection) writer.accept(this, t);
    }

    public <T> List<T> readList(Function<FriendlyByteBuf, T> reader) {
        int n = readVarInt();
        List<T> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(reader.apply(this));
        return out;
    }
}
