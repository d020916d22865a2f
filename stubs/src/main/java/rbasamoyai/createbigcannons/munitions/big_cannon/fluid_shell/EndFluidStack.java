// Stand-in for Create Big Cannons' EndFluidStack: the fluid (kind, amount, components) a fluid munition carries.
package rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

public record EndFluidStack(Fluid fluid, int amount, PatchedDataComponentMap components) {
    public static final EndFluidStack EMPTY = new EndFluidStack(Fluids.EMPTY, 0, DataComponentPatch.EMPTY);

    public EndFluidStack(Fluid fluid, int amount, DataComponentPatch patch) {
        this(fluid, amount, PatchedDataComponentMap.fromPatch(DataComponentMap.EMPTY, patch));
    }

    public boolean isEmpty() {
        return fluid == null || fluid == Fluids.EMPTY || amount <= 0;
    }

    /** Writes the fluid as a FluidStack under "Fluid", the way a fluid tank stores its contents. */
    public CompoundTag writeTag(CompoundTag tag, HolderLookup.Provider registries) {
        if (!isEmpty())
            tag.put("Fluid", new FluidStack(BuiltInRegistries.FLUID.wrapAsHolder(fluid), amount, components.asPatch())
                    .save(registries));
        return tag;
    }

    public static EndFluidStack readTag(CompoundTag tag, HolderLookup.Provider registries) {
        FluidStack stack = FluidStack.parseOptional(registries, tag.getCompound("Fluid"));
        return stack.isEmpty() ? EMPTY : new EndFluidStack(stack.getFluid(), stack.getAmount(), stack.getComponentsPatch());
    }
}
