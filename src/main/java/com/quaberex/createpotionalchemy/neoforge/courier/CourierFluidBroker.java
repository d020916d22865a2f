package com.quaberex.createpotionalchemy.neoforge.courier;

import com.quaberex.createpotionalchemy.courier.CourierPostBlock;
import com.quaberex.createpotionalchemy.courier.CourierPostBlockEntity;
import com.quaberex.createpotionalchemy.courier.route.CourierRoute;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Moves a route's carried fluid between the courier's flask and the fluid tanks next to a courier post.
 */
public final class CourierFluidBroker {
    /** One courier flask, the most fluid a take can fill it to. */
    private static final int FLASK_CAPACITY = 1_000;

    private CourierFluidBroker() {}

    /**
     * Deposits carried fluid into neighbouring tanks, then takes fluid from them when the route carries no items.
     * Writes the remainder back into {@link CourierRoute#setFluidCargo}.
     */
    public static void exchange(MinecraftServer server, CourierPostBlockEntity post, CourierRoute route) {
        Level level = post.getLevel();
        // Only the server level exchanges fluid; on any other level the route's cargo stays
        // untouched.
        if (!(level instanceof ServerLevel serverLevel)) return;
        RegistryAccess.Frozen registries = server.registryAccess();
        BlockPos pos = post.getBlockPos();
        FluidStack flask = route.getFluidCargo().isEmpty()
            ? FluidStack.EMPTY
            : FluidStack.parseOptional(registries, route.getFluidCargo());
        // Tank candidates: the post's facing face first, then the other faces in a fixed order.
        List<Direction> order = tankOrder(facingOf(post));

        if (post.isDepositFluid() && !flask.isEmpty()) {
            // The deposit can never exceed what the flask holds or the post's limit, e.g. limit
            // 250 with 1000 carried pours at most 250.
            int budget = Math.min(post.depositFluidLimit(), flask.getAmount());
            for (Direction dir : order) {
                if (budget <= 0 || flask.isEmpty()) break;
                IFluidHandler tank = neighbourTank(serverLevel, pos, dir);
                if (tank == null) continue;
                // Each tank is offered the whole remaining budget; whatever it refuses moves on to
                // the next face.
                int filled = tank.fill(flask.copyWithAmount(budget), IFluidHandler.FluidAction.EXECUTE);
                if (filled > 0) {
                    flask.shrink(filled);
                    budget -= filled;
                }
            }
        }

        // Taking only happens while no item cargo is carried, and tops the flask up to the post's take amount.
        int target = Math.min(FLASK_CAPACITY, post.getTakeFluidAmount());
        if (post.isTakeFluid() && route.getCargo().isEmpty() && flask.getAmount() < target) {
            for (Direction dir : order) {
                int room = target - flask.getAmount();
                if (room <= 0) break;
                IFluidHandler tank = neighbourTank(serverLevel, pos, dir);
                if (tank == null) continue;
                // An empty flask accepts any fluid; otherwise the drain asks for the same fluid so
                // two kinds never mix in the flask.
                FluidStack drawn = flask.isEmpty()
                    ? tank.drain(room, IFluidHandler.FluidAction.EXECUTE)
                    : tank.drain(flask.copyWithAmount(room), IFluidHandler.FluidAction.EXECUTE);
                if (!drawn.isEmpty()) {
                    // The first draw sets the fluid type and later draws only add to the amount.
                    flask = flask.isEmpty() ? drawn : flask.copyWithAmount(flask.getAmount() + drawn.getAmount());
                }
            }
        }

        // An empty flask is stored as an empty tag, matching the empty check used when reading the
        // cargo back in.
        route.setFluidCargo(flask.isEmpty() ? new CompoundTag() : (CompoundTag) flask.save(registries));
    }

    /** The post block's facing, or null when the state lacks the property. */
    @Nullable
    private static Direction facingOf(CourierPostBlockEntity post) {
        BlockState state = post.getBlockState();
        return state.hasProperty(CourierPostBlock.FACING) ? state.getValue(CourierPostBlock.FACING) : null;
    }

    /** The post's facing face first, then the remaining faces in {@link Direction} order. */
    private static List<Direction> tankOrder(@Nullable Direction facing) {
        List<Direction> order = new ArrayList<>(6);
        if (facing != null) order.add(facing);
        // Comparing against facing skips it so the facing face isn't tried twice; with null facing
        // all six faces are added.
        for (Direction dir : Direction.values()) {
            if (dir != facing) order.add(dir);
        }
        return order;
    }

    /**
     * Finds a fluid handler on any of the block's six faces and returns the side facing it, or null.
     * {@code facing} is tried first when given.
     */
    @Nullable
    public static Direction fluidTargetDir(Level level, BlockPos pos, @Nullable Direction facing) {
        if (facing != null && hasTank(level, pos, facing)) return facing;
        for (Direction dir : Direction.values()) {
            if (hasTank(level, pos, dir)) return dir;
        }
        return null;
    }

    private static boolean hasTank(Level level, BlockPos pos, Direction dir) {
        BlockPos side = pos.relative(dir);
        // The chunk is checked first so the capability lookup never loads an unloaded chunk.
        return level.isLoaded(side)
            && level.getCapability(Capabilities.FluidHandler.BLOCK, side, dir.getOpposite()) != null;
    }

    /** The fluid handler on the post block's {@code dir} face, or null when there is none (or it sits in an unloaded chunk). */
    @Nullable
    private static IFluidHandler neighbourTank(ServerLevel level, BlockPos pos, Direction dir) {
        BlockPos side = pos.relative(dir);
        if (!level.isLoaded(side)) return null;
        // The capability is looked up on the neighbour's face that touches the post, hence the
        // opposite direction.
        return level.getCapability(Capabilities.FluidHandler.BLOCK, side, dir.getOpposite());
    }
}
