// Stand-in for Create's CombinedTankWrapper: several fluid handlers seen as one, their tanks numbered one after another.
package com.simibubi.create.foundation.fluid;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class CombinedTankWrapper implements IFluidHandler {
    protected final IFluidHandler[] itemHandler;

    public CombinedTankWrapper(IFluidHandler... fluidHandlers) {
        this.itemHandler = fluidHandlers;
    }

    /** The handler holding the combined tank index, and the index within that handler; null when out of range. */
    private int[] locate(int tank) {
        for (int i = 0; i < itemHandler.length; i++) {
            int tanks = itemHandler[i].getTanks();
            if (tank < tanks)
                return new int[] {i, tank};
            tank -= tanks;
        }
        return null;
    }

    @Override
    public int getTanks() {
        int tanks = 0;
        for (IFluidHandler handler : itemHandler)
            tanks += handler.getTanks();
        return tanks;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        int[] at = locate(tank);
        return at == null ? FluidStack.EMPTY : itemHandler[at[0]].getFluidInTank(at[1]);
    }

    @Override
    public int getTankCapacity(int tank) {
        int[] at = locate(tank);
        return at == null ? 0 : itemHandler[at[0]].getTankCapacity(at[1]);
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        int[] at = locate(tank);
        return at != null && itemHandler[at[0]].isFluidValid(at[1], stack);
    }

    /** Fills handlers already holding this fluid first, then the others, until the resource is used up. */
    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (resource.isEmpty())
            return 0;
        FluidStack remaining = resource.copy();
        int filled = 0;
        // Here every handler holding the fluid is filled and then the rest, while Create's wrapper
        // fills only the first handler holding the fluid and stops there.
        for (boolean holdingFirst : new boolean[] {true, false}) {
            for (IFluidHandler handler : itemHandler) {
                if (remaining.isEmpty())
                    return filled;
                if (holdsFluid(handler, remaining) != holdingFirst)
                    continue;
                int done = handler.fill(remaining.copy(), action);
                remaining.shrink(done);
                filled += done;
            }
        }
        return filled;
    }

    private static boolean holdsFluid(IFluidHandler handler, FluidStack fluid) {
        for (int i = 0; i < handler.getTanks(); i++)
            if (FluidStack.isSameFluidSameComponents(handler.getFluidInTank(i), fluid))
                return true;
        return false;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        if (resource.isEmpty())
            return FluidStack.EMPTY;
        FluidStack drained = FluidStack.EMPTY;
        int toDrain = resource.getAmount();
        for (IFluidHandler handler : itemHandler) {
            if (toDrain <= 0)
                break;
            FluidStack got = handler.drain(resource.copyWithAmount(toDrain), action);
            if (got.isEmpty())
                continue;
            if (drained.isEmpty())
                drained = got.copy();
            else
                drained.grow(got.getAmount());
            toDrain -= got.getAmount();
        }
        return drained;
    }

    /** Drains the first fluid found, then more of that same fluid from the other handlers, up to maxDrain. */
    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        FluidStack drained = FluidStack.EMPTY;
        for (IFluidHandler handler : itemHandler) {
            int toDrain = maxDrain - drained.getAmount();
            if (toDrain <= 0)
                break;
            FluidStack got = drained.isEmpty() ? handler.drain(toDrain, action)
                    : handler.drain(drained.copyWithAmount(toDrain), action);
            if (got.isEmpty())
                continue;
            if (drained.isEmpty())
                drained = got.copy();
            else
                drained.grow(got.getAmount());
        }
        return drained;
    }
}
