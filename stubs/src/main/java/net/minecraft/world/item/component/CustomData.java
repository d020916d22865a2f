// Stand-in for Minecraft's CustomData: an immutable wrapper of a CompoundTag kept on an ItemStack.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    public static final Codec<CustomData> CODEC = CompoundTag.CODEC.xmap(CustomData::new, CustomData::copyTag);

    private final CompoundTag tag;

    /**
     * Public here but private in Minecraft, so callers can wrap a tag without the copy that of
     * makes, and later changes to that tag then show through.
     */
    public CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public static void set(DataComponentType<CustomData> type, ItemStack stack, CompoundTag tag) {
        if (tag.isEmpty()) stack.remove(type);
        else stack.set(type, of(tag));
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    public boolean contains(String key) {
        return tag.contains(key);
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }

    public boolean equals(Object o) {
        return o instanceof CustomData c && c.tag.equals(tag);
    }

    public int hashCode() {
        return tag.hashCode();
    }
}
