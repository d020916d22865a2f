// Stand-in for Minecraft's LiquidBlock: the block form of a flowing fluid; its LEVEL mirrors the fluid amount.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block implements BucketPickup {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;

    protected final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, Properties properties) {
        super(properties.noCollission().replaceable());
        this.fluid = fluid;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    public FluidState getFluidState(BlockState state) {
        int level = state.getValue(LEVEL);
        // Levels 1 to 7 give amounts 7 down to 1, as in Minecraft; level 8 or more gives falling
        // fluid of amount 1 here (8 - 7), where Minecraft gives falling fluid of amount 8.
        return level == 0 ? fluid.getSource(false) : fluid.getFlowing(Math.max(1, 8 - Math.min(level, 7)), level >= 8);
    }

    /** A source block is taken into the fluid's bucket and leaves air; flowing fluid gives nothing. */
    public net.minecraft.world.item.ItemStack pickupBlock(net.minecraft.world.entity.player.Player player, net.minecraft.world.level.LevelAccessor level,
            net.minecraft.core.BlockPos pos, BlockState state) {
        if (state.getValue(LEVEL) != 0) return net.minecraft.world.item.ItemStack.EMPTY;
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_ALL_IMMEDIATE);
        return new net.minecraft.world.item.ItemStack(fluid.getBucket());
    }

    public FlowingFluid getFluid() {
        return fluid;
    }
}
