// Stand-in for Minecraft's NonNullList: a list that fills empty places with a default.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;

public class NonNullList<E> extends ArrayList<E> {
    private E defaultValue;

    public static <E> NonNullList<E> create() {
        return new NonNullList<>();
    }

    /** A list of the given elements; the first argument is the default (not itself an element). */
    @SafeVarargs
    public static <E> NonNullList<E> of(E defaultValue, E... elements) {
        // The default is not kept here, so clear() empties the list; Minecraft's keeps it and
        // refills.
        NonNullList<E> out = new NonNullList<>();
        java.util.Collections.addAll(out, elements);
        return out;
    }

    public static <E> NonNullList<E> withSize(int size, E fill) {
        NonNullList<E> out = new NonNullList<>();
        out.addAll(Collections.nCopies(size, fill));
        out.defaultValue = fill;
        return out;
    }

    /** A list made with a default keeps its size and puts the default back in every place. */
    public void clear() {
        if (defaultValue == null) super.clear();
        else Collections.fill(this, defaultValue);
    }
}
