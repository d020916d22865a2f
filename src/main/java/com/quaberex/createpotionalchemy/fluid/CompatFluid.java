/*
 * Defines a base flowing fluid whose source, flowing form, block and bucket are all read from one
 * shared FluidReferences, so a Source and a Flowing built on the same references treat each other
 * as the same fluid. It turns off source creation, stops spreading into any other fluid, and fixes
 * the slope distance, drop-off and tick delay. Where buoyantAt is true, spread and getNewLiquid
 * take a sideways-only path. In that path, spread pushes the cell's level minus drop-off to the
 * four horizontal neighbours, and getNewLiquid derives a cell's level from its strongest connected
 * horizontal neighbour. buoyantAt is false here, so a subclass must override it to turn the path
 * on.
 */
package com.quaberex.createpotionalchemy.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;

/**
 * Shared base for the mod's flowing fluids:
 * - never converts into new sources
 * - only spreads into empty space or its own fluid
 * - where buoyantAt holds, spreads sideways only instead of falling
 */
public abstract class CompatFluid extends FlowingFluid {

    /**
     * Shared with the other form of the same fluid; each getter below reads through it on every
     * call, so the references must be bound before any of them runs.
     */
    private final FluidReferences references;

    protected CompatFluid(FluidReferences references) {
        this.references = references;
    }

    protected FluidReferences references() {
        return references;
    }

    @Override
    public Fluid getFlowing() {
        return references.flowing();
    }

    @Override
    public Fluid getSource() {
        return references.source();
    }

    @Override
    public Item getBucket() {
        return references.bucket();
    }

    @Override
    public boolean isSame(Fluid other) {
        // Compares by identity against both forms, so the source and flowing fluids of one
        // references object count as the same fluid for merging and spreading.
        return other == getSource() || other == getFlowing();
    }

    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        // The block's LEVEL value comes from the fluid state through the inherited getLegacyLevel
        // mapping.
        return references.block().defaultBlockState().setValue(LiquidBlock.LEVEL, getLegacyLevel(state));
    }

    @Override
    protected boolean canConvertToSource(Level level) {
        // With false, two sources beside each other never create a new source, so the only sources
        // are ones placed directly.
        return false;
    }

    @Override
    protected boolean canSpreadTo(BlockGetter level, BlockPos fromPos, BlockState fromBlockState, Direction direction,
                                  BlockPos toPos, BlockState toBlockState, FluidState toFluidState, Fluid fluid) {
        // A cell that holds some other fluid stops the spread before the inherited checks run; an
        // empty cell or a cell of this fluid falls through to the parent rules.
        if (!toFluidState.isEmpty() && !isSame(toFluidState.getType())) {
            return false;
        }
        return super.canSpreadTo(level, fromPos, fromBlockState, direction, toPos, toBlockState, toFluidState, fluid);
    }

    @Override
    protected void beforeDestroyingBlock(LevelAccessor level, BlockPos pos, BlockState state) {
        // The true argument makes the replaced block drop its items as it is broken.
        level.destroyBlock(pos, true);
    }

    @Override
    protected int getSlopeFindDistance(LevelReader level) {
        return 2;
    }

    @Override
    protected int getDropOff(LevelReader level) {
        // Each horizontal step loses 2 levels: on the sideways path a source of 8 gives 6, then 4,
        // then 2, and the next step reaches 0 and stops.
        return 2;
    }

    @Override
    public int getTickDelay(LevelReader level) {
        // Spread updates are scheduled 5 game ticks apart.
        return 5;
    }

    @Override
    protected float getExplosionResistance() {
        return 100.0F;
    }

    @Override
    protected boolean canBeReplacedWith(FluidState fluidState, BlockGetter level, BlockPos pos, Fluid fluid, Direction direction) {
        // Only a different fluid coming from above may replace this fluid, and never a source
        // state; sideways flows and this fluid's own forms leave it in place.
        return direction == Direction.DOWN && !isSame(fluid) && !fluidState.isSource();
    }

    /**
     * Hook for subclasses; returning true at a position swaps the normal falling behaviour for the
     * sideways-only path below.
     */
    protected boolean buoyantAt(BlockGetter level, BlockPos pos) {
        return false;
    }

    @Override
    protected void spread(Level level, BlockPos pos, FluidState fluidState) {
        // Empty states skip the sideways path. Buoyant cells return early so the inherited spread,
        // which tries to flow downward first, never runs for them.
        if (!fluidState.isEmpty() && buoyantAt(level, pos)) {
            buoyantSpreadToSides(level, pos, fluidState, level.getBlockState(pos));
            return;
        }
        super.spread(level, pos, fluidState);
    }

    @Override
    protected FluidState getNewLiquid(Level level, BlockPos pos, BlockState blockState) {
        // Outside buoyant positions the level is computed by the parent's rules, including feeding
        // from above.
        if (!buoyantAt(level, pos)) {
            return super.getNewLiquid(level, pos, blockState);
        }

        // Only horizontal neighbours of this fluid count, and only where the shared face is open;
        // nothing above or below feeds a buoyant cell.
        int strongest = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighborState = level.getBlockState(neighborPos);
            FluidState neighborFluid = neighborState.getFluidState();
            if (!neighborFluid.getType().isSame(this)) {
                continue;
            }
            if (!wallPassable(level, pos, blockState, direction, neighborPos, neighborState)) {
                continue;
            }
            strongest = Math.max(strongest, neighborFluid.getAmount());
        }

        // For example, a source neighbour (8) gives 6, while a strongest neighbour of 2 gives 0
        // and the cell becomes empty.
        int amount = strongest - getDropOff(level);
        if (amount <= 0) {
            return Fluids.EMPTY.defaultFluidState();
        }
        // The false flag builds a non-falling flowing state at the computed level.
        return getFlowing(amount, false);
    }

    private void buoyantSpreadToSides(Level level, BlockPos pos, FluidState fluidState, BlockState blockState) {
        // No neighbour is touched when the remaining level would be 0 or less; for example, a cell
        // at 2 stops here.
        int amount = fluidState.getAmount() - getDropOff(level);
        if (amount <= 0) {
            return;
        }

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighborState = level.getBlockState(neighborPos);
            FluidState candidate = getFlowing(amount, false);
            // Uses this class's canSpreadTo, so a neighbour holding a foreign fluid is skipped
            // even when the inherited rules would allow it.
            if (!canSpreadTo(level, pos, blockState, direction, neighborPos, neighborState, level.getFluidState(neighborPos), candidate.getType())) {
                continue;
            }
            // The inherited spreadTo places the flowing state into the neighbour.
            spreadTo(level, neighborPos, neighborState, direction, candidate);
        }
    }

    /**
     * Passable unless the collision shapes of the two blocks, taken together, fully cover the face
     * between them in the given direction. For example, a full solid block on either side closes
     * the face.
     */
    private static boolean wallPassable(BlockGetter level, BlockPos fromPos, BlockState fromState, Direction direction,
                                        BlockPos toPos, BlockState toState) {
        return !Shapes.mergedFaceOccludes(
                fromState.getCollisionShape(level, fromPos),
                toState.getCollisionShape(level, toPos),
                direction
        );
    }

    /**
     * The source form: every state reports itself as a source with the full amount of 8.
     */
    public static final class Source extends CompatFluid {

        public Source(FluidReferences references) {
            super(references);
        }

        @Override
        public boolean isSource(FluidState state) {
            return true;
        }

        @Override
        public int getAmount(FluidState state) {
            return 8;
        }
    }

    /**
     * The flowing form: its amount is stored in the LEVEL property of each state.
     */
    public static final class Flowing extends CompatFluid {

        public Flowing(FluidReferences references) {
            super(references);
            // The state definition must already include LEVEL, from createFluidStateDefinition
            // below, before the default can be set to level 7.
            registerDefaultState(getStateDefinition().any().setValue(LEVEL, 7));
        }

        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            // LEVEL is added on top of the properties the parent registers.
            builder.add(new Property[]{LEVEL});
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }

        @Override
        public int getAmount(FluidState state) {
            return state.getValue(LEVEL);
        }
    }
}
