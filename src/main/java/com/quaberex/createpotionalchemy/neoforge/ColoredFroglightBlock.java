package com.quaberex.createpotionalchemy.neoforge;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;

/**
 * A froglight painted in a magma slime's colour. The colour rides on the item as
 * {@code FROGLIGHT_COLOR} and, once placed, in the {@link ColoredFroglightBlockEntity}.
 */
public class ColoredFroglightBlock extends Block implements EntityBlock {
    public static final MapCodec<ColoredFroglightBlock> CODEC = simpleCodec(ColoredFroglightBlock::new);

    public ColoredFroglightBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ColoredFroglightBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The colour is read from the item that was placed. No component means an unpainted item.
        Integer color = stack.get(ModDataComponents.FROGLIGHT_COLOR.get());
        // An unpainted item leaves the entity at its white default.
        if (color != null && level.getBlockEntity(pos) instanceof ColoredFroglightBlockEntity lamp) {
            lamp.setColor(color);
        }
    }

    /**
     * The block has no loot table; a player breaking it gets the painted item back.
     */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Creative breaks drop nothing, and the client never spawns the item.
        if (!level.isClientSide && !player.isCreative()) {
            // Read here because the block entity still exists before the block is removed.
            popResource(level, pos, itemOf(level.getBlockEntity(pos)));
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos,
                                       Player player) {
        // Pick-block gives the item in the lamp's colour, so painted lamps can be cloned.
        return itemOf(level.getBlockEntity(pos));
    }

    /**
     * The froglight item in the entity's colour. An unpainted (white) lamp gives a plain item, so
     * it stacks with unpainted ones.
     */
    private static ItemStack itemOf(BlockEntity be) {
        ItemStack stack = new ItemStack(ModItems.COLORED_FROGLIGHT.get());
        // Compared as full ARGB, so only opaque white counts as unpainted.
        if (be instanceof ColoredFroglightBlockEntity lamp && lamp.colorArgb() != 0xFFFFFFFF) {
            stack.set(ModDataComponents.FROGLIGHT_COLOR.get(), lamp.colorArgb());
        }
        return stack;
    }

    public static class Item extends BlockItem {
        public Item(ColoredFroglightBlock block, Properties properties) {
            super(block, properties);
        }
    }
}
