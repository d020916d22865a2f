// Stand-in for Minecraft's CraftingInput: the stacks on a crafting grid.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import java.util.List;

public class CraftingInput implements RecipeInput {
    private final int width;
    private final int height;
    private final List<ItemStack> items;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
    }

    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        if (items.size() != width * height) throw new IllegalArgumentException("Grid of " + width + "x" + height + " needs " + width * height + " stacks");
        // Keeps the whole grid as given, while Minecraft's of trims empty outer rows and columns,
        // so its width and height can be smaller than these.
        return new CraftingInput(width, height, List.copyOf(items));
    }

    public ItemStack getItem(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
