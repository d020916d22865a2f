/*
 * Generated getters for BasinBlockEntity's private output tank and its item and fluid output
 * buffers. The buffer getters return the basin's own list objects, so changing them changes the
 * basin's pending output.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.simibubi.create.content.processing.basin.BasinBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BasinBlockEntity.class)
public interface BasinOutputTankAccessor {
    @Accessor("outputTank")
    SmartFluidTankBehaviour createPotionAlchemy$outputTank();

    @Accessor("spoutputBuffer")
    List<ItemStack> createPotionAlchemy$spoutputBuffer();

    @Accessor("spoutputFluidBuffer")
    List<FluidStack> createPotionAlchemy$spoutputFluidBuffer();
}
