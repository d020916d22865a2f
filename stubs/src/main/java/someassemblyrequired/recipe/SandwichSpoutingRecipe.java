// Stand-in for Some Assembly Required's SandwichSpoutingRecipe: what a spout pouring a fluid onto a sandwich adds to it.
package someassemblyrequired.recipe;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

public abstract class SandwichSpoutingRecipe implements Recipe<RecipeInput> {
    public static final RecipeType<SandwichSpoutingRecipe> TYPE = RecipeType.simple("someassemblyrequired:sandwich_spouting");

    public abstract boolean matches(FluidStack fluidStack);

    public abstract int getAmountRequired(FluidStack fluidStack);

    /** The ingredient item the poured fluid becomes on the sandwich. */
    public abstract ItemStack assemble(FluidStack fluidStack);

    /** Matched by fluid, not by items. */
    @Override
    public boolean matches(RecipeInput input, Level level) {
        return false;
    }

    @Override
    public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return false;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    @Override
    public RecipeType<?> getType() {
        return TYPE;
    }
}
