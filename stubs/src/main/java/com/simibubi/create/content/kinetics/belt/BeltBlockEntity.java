// Stand-in for Create's BeltBlockEntity: one segment of a belt; the controller segment holds the items of the whole belt.
package com.simibubi.create.content.kinetics.belt;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.behaviour.DirectBeltInputBehaviour;
import com.simibubi.create.content.kinetics.belt.transport.BeltInventory;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import java.util.List;

public class BeltBlockEntity extends KineticBlockEntity {
    public int index;
    protected BlockPos controller;
    protected BeltInventory inventory;

    public BeltBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        controller = pos;
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
        behaviours.add(new DirectBeltInputBehaviour(this).setInsertionHandler(this::tryInsertingFromSide));
    }

    public boolean isController() {
        return worldPosition.equals(controller);
    }

    public BeltBlockEntity getControllerBE() {
        if (controller == null || level == null)
            return null;
        return level.getBlockEntity(controller) instanceof BeltBlockEntity belt ? belt : null;
    }

    public BeltInventory getInventory() {
        if (!isController()) {
            BeltBlockEntity controllerBE = getControllerBE();
            return controllerBE == null ? null : controllerBE.getInventory();
        }
        if (inventory == null)
            inventory = new BeltInventory(this);
        return inventory;
    }

    public Direction getBeltFacing() {
        return getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
    }

    /** The way items move along the belt: its facing, turned round when the belt runs backwards. */
    public Direction getMovementFacing() {
        Direction.Axis axis = getBeltFacing().getAxis();
        boolean negative = getSpeed() < 0 ^ axis == Direction.Axis.X;
        return Direction.fromAxisAndDirection(axis,
                negative ? Direction.AxisDirection.NEGATIVE : Direction.AxisDirection.POSITIVE);
    }

    /**
     * This stub ignores side and speed and refuses only when an item already sits on this segment;
     * Create also refuses while the belt stands still or when items come against its direction of
     * travel.
     */
    private ItemStack tryInsertingFromSide(TransportedItemStack transportedStack, Direction side, boolean simulate) {
        BeltInventory nextInventory = getInventory();
        if (nextInventory == null || nextInventory.getStackAtOffset(index) != null)
            return transportedStack.stack;
        if (!simulate) {
            transportedStack.beltPosition = index + .5f;
            nextInventory.addItem(transportedStack);
            setChanged();
        }
        return ItemStack.EMPTY;
    }
}
