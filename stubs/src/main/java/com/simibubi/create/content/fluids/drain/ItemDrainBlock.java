// Stand-in for Create's ItemDrainBlock: the item drain block, holding an item drain block entity.
package com.simibubi.create.content.fluids.drain;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.foundation.block.IBE;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ItemDrainBlock extends Block implements IBE<ItemDrainBlockEntity> {
    public ItemDrainBlock(Properties properties) {
        super(properties);
    }

    @Override
    public Class<ItemDrainBlockEntity> getBlockEntityClass() {
        return ItemDrainBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ItemDrainBlockEntity> getBlockEntityType() {
        return AllBlockEntityTypes.ITEM_DRAIN.get();
    }
}
