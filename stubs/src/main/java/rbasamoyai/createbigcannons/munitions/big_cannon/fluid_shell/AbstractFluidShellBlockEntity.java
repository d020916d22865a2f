// Stand-in for Create Big Cannons' AbstractFluidShellBlockEntity: a fluid shell block; all fluid shells hold the same amount.
package rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBlockEntity;

import java.util.List;

public abstract class AbstractFluidShellBlockEntity extends FuzedBlockEntity implements IHaveGoggleInformation {
    /** mB a fluid shell holds (Create Big Cannons' default fluid shell capacity). */
    private static final int FLUID_SHELL_CAPACITY = 2000;

    protected AbstractFluidShellBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public static int getFluidShellCapacity() {
        return FLUID_SHELL_CAPACITY;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        return false;
    }
}
