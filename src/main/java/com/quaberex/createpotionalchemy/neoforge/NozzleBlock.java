/*
 * Defines a directional block that carries a fixed spray type and leaves the spraying to a block
 * entity that ticks on the server. The block state holds only the facing, which is taken from the
 * clicked face on placement and turned by structure rotation or mirroring. The spray type is a
 * constructor field, not a state, and the codec stores it by name. A wrench click from a player
 * wearing goggles toggles a preview on the client, and every other item use falls through to the
 * default interaction.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.neoforge.client.NozzlePreviewClient;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.equipment.goggles.GogglesItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A spray nozzle, one block per {@link SprayType}. It sprays along {@link #FACING} and takes its
 * potion in through the opposite face; the spraying is {@link NozzleBlockEntity}'s.
 */
public class NozzleBlock extends BaseEntityBlock {
    /**
     * The spray type is written as its constant name and read back with valueOf, so a stored
     * string must match a constant name exactly, case included.
     */
    public static final MapCodec<NozzleBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            propertiesCodec(),
            Codec.STRING.xmap(SprayType::valueOf, SprayType::name).fieldOf("spray_type").forGetter(NozzleBlock::sprayType)
    ).apply(instance, NozzleBlock::new));
    /**
     * The spray direction; the intake is the opposite face.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    /**
     * Fixed for the lifetime of the block object, so all nozzles of one block share a type and a
     * placed nozzle can only change type by becoming another block.
     */
    private final SprayType sprayType;

    public NozzleBlock(Properties properties, SprayType sprayType) {
        super(properties);
        this.sprayType = sprayType;
        // UP is used only where a state is built without getStateForPlacement, since placement
        // always overwrites the facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP));
    }

    public SprayType sprayType() {
        return sprayType;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Points away from the block it is placed against, so the intake sits on that pipe or tank.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation turns only horizontal faces, so a nozzle facing UP or DOWN keeps its facing
        // when a structure is rotated.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror is applied as a rotation worked out from the current facing: LEFT_RIGHT on a
        // NORTH-facing nozzle gives CLOCKWISE_180, so it faces SOUTH, while an EAST-facing one
        // gets NONE and stays.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders nothing by default, so without this the nozzle would be
        // invisible.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NozzleBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker. On the server the helper returns a ticker only when the requested
        // type is the nozzle entity type, and null otherwise.
        return level.isClientSide ? null
                : createTickerHelper(type, ModBlocks.NOZZLE_ENTITY.get(), NozzleBlockEntity::serverTick);
    }

    /**
     * A wrench used by a player wearing goggles toggles the trajectory preview of this nozzle.
     * The preview is client-side only; the server just lets the click count as handled.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Both conditions are needed: any other item, or a wrench held without goggles, passes
        // through so the block's default interaction still runs.
        if (!held.is(AllItems.WRENCH.get()) || !GogglesItem.isWearingGoggles(player)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Only the client touches the preview, so the server keeps no preview state.
        if (level.isClientSide) NozzlePreviewClient.toggle(pos);
        // Gives SUCCESS on the client, which swings the arm, and CONSUME on the server.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }
}
