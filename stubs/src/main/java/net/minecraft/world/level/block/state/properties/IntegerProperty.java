// Stand-in for Minecraft's IntegerProperty: an int property in a range.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;

public final class IntegerProperty extends Property<Integer> {
    private final List<Integer> values;

    private IntegerProperty(String name, int min, int max) {
        super(name, Integer.class);
        List<Integer> v = new ArrayList<>();
        // Minecraft throws for a negative min or a max not above min; not here.
        for (int i = min; i <= max; i++) v.add(i);
        values = List.copyOf(v);
    }

    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }

    public List<Integer> getPossibleValues() {
        return values;
    }

    public String getName(Integer value) {
        return value.toString();
    }
}
