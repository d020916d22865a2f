package com.quaberex.createpotionalchemy.neoforge.compat.cbc;

import com.quaberex.createpotionalchemy.neoforge.BlendingFluidHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.FluidShellBlockEntity;

/**
 * {@link FluidShellBlockEntity} whose exposed fluid handler is a {@link BlendingFluidHandler}
 * around the shell's tank.
 */
public class ClusterFluidShellBlockEntity extends FluidShellBlockEntity {

    public ClusterFluidShellBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Only exposed unsided or on the facing side, and only while no fuze is fitted. */
    public IFluidHandler exposedHandler(Direction side) {
        // A null side is the unsided query and is allowed; every side other than the facing side
        // gets no handler.
        if (side != null && side != this.getBlockState().getValue(BlockStateProperties.FACING)) return null;
        if (this.hasFuze()) return null;
        // A fresh wrapper is built per query around the live tank, so fills and drains act
        // directly on the shell's contents.
        return new BlendingFluidHandler(tank);
    }
}
