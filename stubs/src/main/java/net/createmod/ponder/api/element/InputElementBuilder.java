// Stand-in for Ponder's InputElementBuilder: configures a controls hint; kept but not drawn.
package net.createmod.ponder.api.element;

import net.minecraft.world.item.ItemStack;

public class InputElementBuilder {
    private ItemStack item = ItemStack.EMPTY;

    public InputElementBuilder withItem(ItemStack stack) {
        this.item = stack;
        return this;
    }
}
