// Stand-in for Minecraft's ByteBufCodecs: stream codecs for plain values, lists and maps.
package net.minecraft.network.codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

public final class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, Boolean> BOOL = StreamCodec.of(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    public static final StreamCodec<FriendlyByteBuf, Integer> INT = StreamCodec.of(FriendlyByteBuf::writeInt, FriendlyByteBuf::readInt);
    public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    /**
     * A fixed eight-byte long here; Minecraft's VAR_LONG writes a variable-length long.
     */
    public static final StreamCodec<FriendlyByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeLong, FriendlyByteBuf::readLong);
    public static final StreamCodec<FriendlyByteBuf, Float> FLOAT = StreamCodec.of(FriendlyByteBuf::writeFloat, FriendlyByteBuf::readFloat);
    public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = StreamCodec.of(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf);
    public static final StreamCodec<FriendlyByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of((buf, tag) -> buf.writeValue(tag.copy()), FriendlyByteBuf::readValue);
    /**
     * The same codec as COMPOUND_TAG here; in Minecraft only this one reads without the size
     * limit.
     */
    public static final StreamCodec<FriendlyByteBuf, CompoundTag> TRUSTED_COMPOUND_TAG = COMPOUND_TAG;

    private ByteBufCodecs() {}

    public static <V> StreamCodec.CodecOperation<V, List<V>> list() {
        return new StreamCodec.CodecOperation<>() {
            public <B> StreamCodec<B, List<V>> apply(StreamCodec<B, V> codec) {
                return StreamCodec.of((buf, list) -> {
                    ((FriendlyByteBuf) buf).writeVarInt(list.size());
                    for (V v : list) codec.encode(buf, v);
                }, buf -> {
                    int n = ((FriendlyByteBuf) buf).readVarInt();
                    List<V> out = new ArrayList<>(n);
                    for (int i = 0; i < n; i++) out.add(codec.decode(buf));
                    return out;
                });
            }
        };
    }

    public static <B extends FriendlyByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory,
            StreamCodec<? super B, K> keys, StreamCodec<? super B, V> values) {
        return StreamCodec.of((buf, map) -> {
            buf.writeVarInt(map.size());
            map.forEach((k, v) -> {
                keys.encode(buf, k);
                values.encode(buf, v);
            });
        }, buf -> {
            int n = buf.readVarInt();
            M out = factory.apply(n);
            for (int i = 0; i < n; i++) {
                K k = keys.decode(buf);
                out.put(k, values.decode(buf));
            }
            return out;
        });
    }
}
