// Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec made of named fields, each with its getter.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    final MapCodec<F> codec;
    final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Built<O>> builder) {
        Built<O> built = builder.apply(new Instance<>());
        return Codec.of(value -> {
            Map<String, Object> out = new LinkedHashMap<>();
            for (RecordCodecBuilder<O, ?> field : built.fields) write(field, value, out);
            return out;
        }, plain -> {
            Map<?, ?> map = (Map<?, ?>) plain;
            Object[] values = new Object[built.fields.size()];
            // A field that fails to decode throws out of this loop, where DataFixerUpper gathers
            // the error into a DataResult.
            for (int i = 0; i < values.length; i++) values[i] = built.fields.get(i).codec.decode(map);
            return built.constructor.apply(values);
        });
    }

    /** The same record as a map codec, whose fields sit among the entries of an enclosing map. */
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, Built<O>> builder) {
        Built<O> built = builder.apply(new Instance<>());
        return new MapCodec<>() {
            public void encode(O value, Map<String, Object> into) {
                for (RecordCodecBuilder<O, ?> field : built.fields) write(field, value, into);
            }

            public O decode(Map<?, ?> from) {
                Object[] values = new Object[built.fields.size()];
                for (int i = 0; i < values.length; i++) values[i] = built.fields.get(i).codec.decode(from);
                return built.constructor.apply(values);
            }
        };
    }

    private static <O, F> void write(RecordCodecBuilder<O, F> field, O value, Map<String, Object> out) {
        field.codec.encode(field.getter.apply(value), out);
    }

    public record Built<O>(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {}

    public interface F3<A, B, C, R> { R apply(A a, B b, C c); }

    public interface F6<A, B, C, D, E, G, R> { R apply(A a, B b, C c, D d, E e, G g); }

    public static final class Instance<O> {
        /**
         * Only groups of two, three and six fields exist here; DataFixerUpper offers every count
         * from one to sixteen.
         */
        public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
            return new P2<>(a, b);
        }

        public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
            return new P3<>(a, b, c);
        }

        public <A, B, C, D, E, G> P6<O, A, B, C, D, E, G> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, G> g) {
            return new P6<>(a, b, c, d, e, g);
        }
    }

    @SuppressWarnings("unchecked")
    public record P2<O, A, B>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
        public Built<O> apply(Instance<O> instance, BiFunction<A, B, O> f) {
            return new Built<>(List.of(a, b), v -> f.apply((A) v[0], (B) v[1]));
        }
    }

    @SuppressWarnings("unchecked")
    public record P3<O, A, B, C>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
        public Built<O> apply(Instance<O> instance, F3<A, B, C, O> f) {
            return new Built<>(List.of(a, b, c), v -> f.apply((A) v[0], (B) v[1], (C) v[2]));
        }
    }

    @SuppressWarnings("unchecked")
    public record P6<O, A, B, C, D, E, G>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
            RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, G> g) {
        public Built<O> apply(Instance<O> instance, F6<A, B, C, D, E, G, O> f) {
            return new Built<>(List.of(a, b, c, d, e, g), v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (G) v[5]));
        }
    }
}
