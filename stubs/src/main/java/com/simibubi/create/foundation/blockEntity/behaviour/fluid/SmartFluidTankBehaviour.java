// Stand-in for Create's SmartFluidTankBehaviour: a block entity's fluid tanks, with insertion and extraction switches and a change callback.
package com.simibubi.create.foundation.blockEntity.behaviour.fluid;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.fluid.SmartFluidTank;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class SmartFluidTankBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<SmartFluidTankBehaviour> TYPE = new BehaviourType<>(),
            INPUT = new BehaviourType<>("Input"), OUTPUT = new BehaviourType<>("Output");

    private final BehaviourType<SmartFluidTankBehaviour> behaviourType;
    protected final TankSegment[] tanks;
    protected final InternalFluidHandler capability;
    protected Runnable fluidUpdateCallback = () -> {};
    protected boolean insertionAllowed = true;
    protected boolean extractionAllowed = true;

    /**
     * enforceVariety is ignored in this stub, whereas Create hands it to the combined handler so
     * that each tank keeps a different fluid.
     */
    public SmartFluidTankBehaviour(BehaviourType<SmartFluidTankBehaviour> type, SmartBlockEntity be, int tanks,
                                   int tankCapacity, boolean enforceVariety) {
        super(be);
        this.behaviourType = type;
        this.tanks = new TankSegment[tanks];
        for (int i = 0; i < tanks; i++)
            this.tanks[i] = new TankSegment(tankCapacity);
        this.capability = new InternalFluidHandler();
    }

    public static SmartFluidTankBehaviour single(SmartBlockEntity be, int capacity) {
        return new SmartFluidTankBehaviour(TYPE, be, 1, capacity, false);
    }

    public SmartFluidTankBehaviour whenFluidUpdates(Runnable fluidUpdateCallback) {
        this.fluidUpdateCallback = fluidUpdateCallback;
        return this;
    }

    public SmartFluidTankBehaviour allowInsertion() {
        insertionAllowed = true;
        return this;
    }

    public SmartFluidTankBehaviour allowExtraction() {
        extractionAllowed = true;
        return this;
    }

    public SmartFluidTankBehaviour forbidInsertion() {
        insertionAllowed = false;
        return this;
    }

    public SmartFluidTankBehaviour forbidExtraction() {
        extractionAllowed = false;
        return this;
    }

    public SmartFluidTank getPrimaryHandler() {
        return tanks[0].tank;
    }

    public IFluidHandler getCapability() {
        return capability;
    }

    @Override
    public BehaviourType<?> getType() {
        return behaviourType;
    }

    @Override
    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(nbt, registries, clientPacket);
        ListTag list = new ListTag();
        for (TankSegment segment : tanks)
            list.add(segment.tank.writeToNBT(registries, new CompoundTag()));
        nbt.put(behaviourType.getName() + "Tanks", list);
    }

    @Override
    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(nbt, registries, clientPacket);
        ListTag list = nbt.getList(behaviourType.getName() + "Tanks", Tag.TAG_COMPOUND);
        for (int i = 0; i < tanks.length && i < list.size(); i++)
            tanks[i].tank.readFromNBT(registries, list.getCompound(i));
    }

    public class TankSegment {
        protected final SmartFluidTank tank;

        public TankSegment(int capacity) {
            tank = new SmartFluidTank(capacity, f -> {
                if (!blockEntity.hasLevel())
                    return;
                fluidUpdateCallback.run();
                blockEntity.notifyUpdate();
            });
        }
    }

    /** The handler the block entity exposes: its tanks as one, closed to outside inserts or drains when forbidden. */
    public class InternalFluidHandler implements IFluidHandler {
        @Override
        public int getTanks() {
            return tanks.length;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return tanks[tank].tank.getFluid();
        }

        @Override
        public int getTankCapacity(int tank) {
            return tanks[tank].tank.getCapacity();
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return tanks[tank].tank.isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            return insertionAllowed ? forceFill(resource, action) : 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return extractionAllowed ? forceDrain(resource, action) : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return extractionAllowed ? forceDrain(maxDrain, action) : FluidStack.EMPTY;
        }

        public int forceFill(FluidStack resource, FluidAction action) {
            if (resource.isEmpty())
                return 0;
            for (TankSegment segment : tanks)
                if (FluidStack.isSameFluidSameComponents(segment.tank.getFluid(), resource))
                    return segment.tank.fill(resource, action);
            for (TankSegment segment : tanks)
                if (segment.tank.isEmpty())
                    return segment.tank.fill(resource, action);
            return 0;
        }

        public FluidStack forceDrain(FluidStack resource, FluidAction action) {
            for (TankSegment segment : tanks) {
                FluidStack drained = segment.tank.drain(resource, action);
                if (!drained.isEmpty())
                    return drained;
            }
            return FluidStack.EMPTY;
        }

        public FluidStack forceDrain(int maxDrain, FluidAction action) {
            for (TankSegment segment : tanks) {
                FluidStack drained = segment.tank.drain(maxDrain, action);
                if (!drained.isEmpty())
                    return drained;
            }
            return FluidStack.EMPTY;
        }
    }
}
