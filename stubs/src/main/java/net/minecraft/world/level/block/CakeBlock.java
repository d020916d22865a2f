// Stand-in for Minecraft's CakeBlock: a cake eaten a slice (bite) at a time.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Each use eats a slice, raising BITES; eating at 6 turns the cake to air.
 */
public class CakeBlock extends Block {
    public static final MapCodec<CakeBlock> CODEC = simpleCodec(CakeBlock::new);
    public static final int MAX_BITES = 6;
    public static final IntegerProperty BITES = BlockStateProperties.BITES;

    public CakeBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(BITES, 0));
    }

    public MapCodec<CakeBlock> codec() {
        return CODEC;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BITES);
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return eat(level, pos, state, player);
    }

    /** Feeds the player a slice (2 food, 0.1 saturation) and takes a bite off; the last bite removes the cake. */
    protected static InteractionResult eat(LevelAccessor level, BlockPos pos, BlockState state, Player player) {
        if (!player.canEat(false)) return InteractionResult.PASS;
        // Unlike Minecraft, no cake-slice stat is awarded and no eat or block-destroy game event
        // is sent.
        player.getFoodData().eat(2, 0.1f);
        int bites = state.getValue(BITES);
        if (bites < MAX_BITES) level.setBlock(pos, state.setValue(BITES, bites + 1), UPDATE_ALL);
        else level.setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_ALL);
        return InteractionResult.SUCCESS;
    }
}
