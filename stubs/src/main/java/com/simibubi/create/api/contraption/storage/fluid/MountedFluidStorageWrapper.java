// Stand-in for Create's MountedFluidStorageWrapper: all mounted fluid storages of a contraption by local position, as one handler.
package com.simibubi.create.api.contraption.storage.fluid;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MountedFluidStorageWrapper implements IFluidHandler {
    public final Map<BlockPos, MountedFluidStorage> storages;
    private final List<MountedFluidStorage> handlers;

    public MountedFluidStorageWrapper(Map<BlockPos, MountedFluidStorage> storages) {
        this.storages = new LinkedHashMap<>(storages);
        this.handlers = new ArrayList<>(this.storages.values());
    }

    /** The storage holding the given tank index of the combined handler, and the index within it. */
    private int[] locate(int tank) {
        for (int i = 0; i < handlers.size(); i++) {
            int tanks = handlers.get(i).getTanks();
            if (tank < tanks)
                return new int[] {i, tank};
            tank -= tanks;
        }
        return null;
    }

    @Override
    public int getTanks() {
        int tanks = 0;
        for (MountedFluidStorage handler : handlers)
            tanks += handler.getTanks();
        return tanks;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        int[] at = locate(tank);
        return at == null ? FluidStack.EMPTY : handlers.get(at[0]).getFluidInTank(at[1]);
    }

    @Override
    public int getTankCapacity(int tank) {
        int[] at = locate(tank);
        return at == null ? 0 : handlers.get(at[0]).getTankCapacity(at[1]);
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        int[] at = locate(tank);
        return at != null && handlers.get(at[0]).isFluidValid(at[1], stack);
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        int filled = 0;
        FluidStack remaining = resource.copy();
        for (MountedFluidStorage handler : handlers) {
            if (remaining.isEmpty())
                break;
            int done = handler.fill(remaining.copy(), action);
            remaining.shrink(done);
            filled += done;
        }
        return filled;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        FluidStack drained = FluidStack.EMPTY;
        int toDrain = resource.getAmount();
        for (MountedFluidStorage handler : handlers) {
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

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        for (MountedFluidStorage handler : handlers) {
            FluidStack got = handler.drain(maxDrain, action);
            if (!got.isEmpty())
                return got;
        }
        return FluidStack.EMPTY;
    }
}
