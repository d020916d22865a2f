// Stand-in for Create's ConnectivityHandler: joins touching multiblock parts of one type into box-shaped multiblocks and splits them again.
package com.simibubi.create.api.connectivity;

import com.simibubi.create.foundation.blockEntity.IMultiBlockEntityContainer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.IFluidTank;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ConnectivityHandler {
    private ConnectivityHandler() {}

    /**
     * Re-forms the multiblocks of every part touching this one (same block entity type, same main axis):
     * each box starts at its lowest corner, with the widest square cross-section that fits and then the
     * greatest length. Fluid in the joined parts moves into the new controllers; parts holding different
     * fluids are left as they are.
     */
    public static <T extends BlockEntity & IMultiBlockEntityContainer> void formMulti(T be) {
        Level level = be.getLevel();
        if (level == null || level.isClientSide())
            return;
        Direction.Axis axis = be.getMainConnectionAxis();
        Map<BlockPos, T> parts = connectedParts(be, level, axis);

        FluidStack merged = FluidStack.EMPTY;
        for (T part : parts.values()) {
            if (!part.isController() || !(part instanceof IMultiBlockEntityContainer.Fluid fluidPart) || !fluidPart.hasTank())
                continue;
            FluidStack held = fluidPart.getFluid(0);
            if (held.isEmpty())
                continue;
            if (merged.isEmpty())
                merged = held.copy();
            else if (FluidStack.isSameFluidSameComponents(merged, held))
                merged.grow(held.getAmount());
            else
                return;
        }

        for (T part : parts.values()) {
            if (part instanceof IMultiBlockEntityContainer.Fluid fluidPart && fluidPart.hasTank() && fluidPart.getTank(0) != null)
                fluidPart.getTank(0).drain(Integer.MAX_VALUE, FluidAction.EXECUTE);
            part.setController(part.getBlockPos());
            part.setWidth(1);
            part.setHeight(1);
            if (part instanceof IMultiBlockEntityContainer.Fluid fluidPart && fluidPart.hasTank())
                fluidPart.setTankSize(0, 1);
        }

        List<BlockPos> order = new ArrayList<>(parts.keySet());
        order.sort(Comparator.<BlockPos>comparingInt(p -> axis.choose(p.getX(), p.getY(), p.getZ()))
                .thenComparingInt(BlockPos::getY).thenComparingInt(BlockPos::getX).thenComparingInt(BlockPos::getZ));
        Set<BlockPos> assigned = new HashSet<>();
        List<T> controllers = new ArrayList<>();
        for (BlockPos origin : order) {
            if (assigned.contains(origin))
                continue;
            T controller = parts.get(origin);
            int bestWidth = 1;
            int bestLength = 1;
            for (int width = 1; width <= controller.getMaxWidth(); width++) {
                int length = 0;
                int maxLength = controller.getMaxLength(axis, width);
                while (length < maxLength && layerFree(parts.keySet(), assigned, origin, axis, width, length))
                    length++;
                if (length == 0)
                    break;
                if (width * width * length >= bestWidth * bestWidth * bestLength) {
                    bestWidth = width;
                    bestLength = length;
                }
            }
            for (int length = 0; length < bestLength; length++)
                for (BlockPos pos : layer(origin, axis, bestWidth, length)) {
                    assigned.add(pos);
                    parts.get(pos).setController(origin);
                }
            controller.setWidth(bestWidth);
            controller.setHeight(bestLength);
            if (controller instanceof IMultiBlockEntityContainer.Fluid fluidController && fluidController.hasTank())
                fluidController.setTankSize(0, bestWidth * bestWidth * bestLength);
            controllers.add(controller);
        }

        for (T controller : controllers) {
            if (merged.isEmpty())
                break;
            if (controller instanceof IMultiBlockEntityContainer.Fluid fluidController && fluidController.hasTank()
                    && fluidController.getTank(0) != null) {
                int filled = fluidController.getTank(0).fill(merged.copy(), FluidAction.EXECUTE);
                merged.shrink(filled);
            }
        }
        for (T part : parts.values()) {
            part.notifyMultiUpdated();
            part.setChanged();
        }
    }

    /**
     * Takes apart the multiblock this part belongs to: every remaining part becomes its own controller,
     * and the controller's fluid is shared out among them block by block (a removed part's share is lost).
     */
    public static <T extends BlockEntity & IMultiBlockEntityContainer> void splitMulti(T be) {
        Level level = be.getLevel();
        if (level == null)
            return;
        T controller = be.getControllerBE();
        if (controller == null)
            return;
        int width = controller.getWidth();
        int height = controller.getHeight();
        if (width == 1 && height == 1)
            return;
        BlockPos origin = controller.getBlockPos();
        Direction.Axis axis = controller.getMainConnectionAxis();

        FluidStack toDistribute = FluidStack.EMPTY;
        int perBlock = 0;
        if (controller instanceof IMultiBlockEntityContainer.Fluid fluidController && fluidController.hasTank()
                && fluidController.getTank(0) != null) {
            IFluidTank tank = fluidController.getTank(0);
            toDistribute = tank.getFluid().copy();
            perBlock = tank.getCapacity() / (width * width * height);
            tank.drain(Integer.MAX_VALUE, FluidAction.EXECUTE);
            if (be.isRemoved() && !toDistribute.isEmpty())
                toDistribute.shrink(Math.min(perBlock, toDistribute.getAmount()));
        }

        BlockEntityType<?> type = controller.getType();
        for (int length = 0; length < height; length++)
            for (BlockPos pos : layer(origin, axis, width, length)) {
                BlockEntity found = level.getBlockEntity(pos);
                if (found == null || found.getType() != type || !(found instanceof IMultiBlockEntityContainer part)
                        || !origin.equals(part.getController()))
                    continue;
                part.removeController(true);
                if (part instanceof IMultiBlockEntityContainer.Fluid fluidPart && fluidPart.hasTank())
                    fluidPart.setTankSize(0, 1);
                if (!toDistribute.isEmpty() && part instanceof IMultiBlockEntityContainer.Fluid fluidPart
                        && fluidPart.hasTank() && fluidPart.getTank(0) != null) {
                    int split = Math.min(perBlock, toDistribute.getAmount());
                    int filled = fluidPart.getTank(0).fill(toDistribute.copyWithAmount(split), FluidAction.EXECUTE);
                    toDistribute.shrink(filled);
                }
                found.setChanged();
            }
    }

    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity & IMultiBlockEntityContainer> Map<BlockPos, T> connectedParts(
            T start, Level level, Direction.Axis axis) {
        Map<BlockPos, T> parts = new HashMap<>();
        Deque<BlockPos> frontier = new ArrayDeque<>();
        parts.put(start.getBlockPos(), start);
        frontier.add(start.getBlockPos());
        while (!frontier.isEmpty()) {
            BlockPos pos = frontier.poll();
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                if (parts.containsKey(next))
                    continue;
                BlockEntity found = level.getBlockEntity(next);
                if (found == null || found.isRemoved() || found.getType() != start.getType()
                        || !(found instanceof IMultiBlockEntityContainer part) || part.getMainConnectionAxis() != axis)
                    continue;
                parts.put(next, (T) found);
                frontier.add(next);
            }
        }
        return parts;
    }

    private static boolean layerFree(Set<BlockPos> parts, Set<BlockPos> assigned, BlockPos origin,
                                     Direction.Axis axis, int width, int length) {
        for (BlockPos pos : layer(origin, axis, width, length))
            if (!parts.contains(pos) || assigned.contains(pos))
                return false;
        return true;
    }

    /** The width x width cross-section at the given distance from the origin along the main axis. */
    private static List<BlockPos> layer(BlockPos origin, Direction.Axis axis, int width, int length) {
        List<BlockPos> list = new ArrayList<>();
        for (int a = 0; a < width; a++)
            for (int b = 0; b < width; b++)
                list.add(switch (axis) {
                    case X -> origin.offset(length, a, b);
                    case Y -> origin.offset(a, length, b);
                    case Z -> origin.offset(a, b, length);
                });
        return list;
    }
}
