package com.quaberex.createpotionalchemy.neoforge.client;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;

import dev.ryanhcode.sable.api.sublevel.KinematicContraption;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Reads Create fluid tanks out of a contraption that Sable runs as a kinematic
 * sub-level, through the contraption's own block getter.
 */
public final class SableSubLevelAccess {

    private SableSubLevelAccess() {
    }

    /**
     * The tank block entity of a Sable kinematic contraption at localPos or at the
     * placeholder's position. A tank holding fluid is preferred, then the tank at
     * localPos, then the one at the placeholder's position. Returns null if the entity
     * isn't a kinematic contraption, it has no block getter, or neither position holds
     * a tank.
     */
    public static FluidTankBlockEntity subLevelTank(AbstractContraptionEntity entity, BlockPos localPos,
            BlockEntity placeholder) {
        // Only contraptions that Sable runs as kinematic sub-levels expose a block getter; all
        // others give null.
        if (!(entity instanceof KinematicContraption kinematic)) {
            return null;
        }
        BlockGetter blocks = kinematic.sable$blockGetter();
        if (blocks == null) {
            return null;
        }
        // The placeholder may be null, and then only localPos is checked.
        BlockPos placeholderPos = placeholder != null ? placeholder.getBlockPos() : null;
        BlockEntity atLocal = blocks.getBlockEntity(localPos);
        BlockEntity atPlaceholder = placeholderPos != null ? blocks.getBlockEntity(placeholderPos) : null;
        // A filled tank at either position wins, checking localPos first, over an empty tank at
        // localPos.
        FluidTankBlockEntity withFluid = firstFluidTank(atLocal, atPlaceholder);
        if (withFluid != null) {
            return withFluid;
        }
        if (atLocal instanceof FluidTankBlockEntity tank) {
            return tank;
        }
        if (atPlaceholder instanceof FluidTankBlockEntity tank) {
            return tank;
        }
        return null;
    }

    /** First tank among the candidates that holds any fluid. */
    private static FluidTankBlockEntity firstFluidTank(BlockEntity... candidates) {
        for (BlockEntity be : candidates) {
            if (be instanceof FluidTankBlockEntity tank && !tank.getTankInventory().getFluid().isEmpty()) {
                return tank;
            }
        }
        return null;
    }
}
