// Stand-in for Create's MechanicalPressBlock: the press block, holding a press block entity.
package com.simibubi.create.content.kinetics.press;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.foundation.block.IBE;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Plain Block here, not a kinetic block as in Create; it lacks IRotate.
 */
public class MechanicalPressBlock extends Block implements IBE<MechanicalPressBlockEntity> {
    public MechanicalPressBlock(Properties properties) {
        super(properties);
    }

    @Override
    public Class<MechanicalPressBlockEntity> getBlockEntityClass() {
        return MechanicalPressBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends MechanicalPressBlockEntity> getBlockEntityType() {
        return AllBlockEntityTypes.MECHANICAL_PRESS.get();
    }
}
