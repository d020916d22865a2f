// Stand-in for Minecraft's ItemContainerContents: the stacks kept inside an item (a shulker box, a fuze slot).
package net.minecraft.world.item.component;

import net.minecraft.world.item.ItemStack;
import java.util.List;
import java.util.stream.Stream;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    private final List<ItemStack> items;

    /**
     * Without Minecraft's fromItems, only EMPTY can exist in this stub.
     */
    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    /** A copy of the first stack, or empty. */
    public ItemStack copyOne() {
        return items.isEmpty() ? ItemStack.EMPTY : items.get(0).copy();
    }

    public Stream<ItemStack> stream() {
        return items.stream().map(ItemStack::copy);
    }

    public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) if (!ItemStack.matches(items.get(i), other.items.get(i))) return false;
        return true;
    }

    public int hashCode() {
        return items.size();
    }
}
