// Stand-in for Minecraft's EnumProperty: a property whose values are some constants of an enum, named by their serialized names.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> type, Collection<T> values) {
        super(name, type);
        // Minecraft throws when two constants share a serialized name; this stub does not check.
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> type) {
        return new EnumProperty<>(name, type, Arrays.asList(type.getEnumConstants()));
    }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> type, Predicate<T> filter) {
        return new EnumProperty<>(name, type, Arrays.stream(type.getEnumConstants()).filter(filter).toList());
    }

    public List<T> getPossibleValues() {
        return values;
    }

    public String getName(T value) {
        return value.getSerializedName();
    }
}
