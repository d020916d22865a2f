// Stand-in for Create's SmartFluidPipeBlock: the smart fluid pipe block, holding a smart pipe block entity.
package com.simibubi.create.content.fluids.pipes;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.foundation.block.IBE;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * No face or facing property is defined here, unlike Create's smart pipe, which attaches to a face
 * and turns.
 */
public class SmartFluidPipeBlock extends Block implements IBE<SmartFluidPipeBlockEntity> {
    public SmartFluidPipeBlock(Properties properties) {
        super(properties);
    }

    @Override
    public Class<SmartFluidPipeBlockEntity> getBlockEntityClass() {
        return SmartFluidPipeBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends SmartFluidPipeBlockEntity> getBlockEntityType() {
        return AllBlockEntityTypes.SMART_FLUID_PIPE.get();
    }
}
