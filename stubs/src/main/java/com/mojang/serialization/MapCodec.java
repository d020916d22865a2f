// Stand-in for DataFixerUpper's MapCodec: reads and writes a value among the entries of a map.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract void encode(A value, Map<String, Object> into);

    public abstract A decode(Map<?, ?> from);

    static <A> MapCodec<A> field(String name, Codec<A> codec, A absent) {
        return new MapCodec<>() {
            public void encode(A value, Map<String, Object> into) {
                Object plain = codec.encode(value);
                if (plain != null) into.put(name, plain);
            }

            public A decode(Map<?, ?> from) {
                Object plain = from.get(name);
                // A missing entry with no default is handed to the codec as null, where
                // DataFixerUpper's fieldOf reports the field as missing.
                return plain == null ? (absent != null ? absent : codec.decode(null)) : codec.decode(plain);
            }
        };
    }

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            public void encode(A v, Map<String, Object> into) {}

            public A decode(Map<?, ?> from) {
                return value;
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
