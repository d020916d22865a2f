/*
 * Hooks Create's item drain in two places. The tank fill inside continueProcessing is routed
 * through a new BlendingFluidHandler that wraps the drain's SmartFluidTank. After the goggle
 * tooltip is built, potion lines for the fluid in the drain's first tank are appended. The tooltip
 * reads that fluid through the block's fluid-handler capability, not through the internal tank
 * field.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.BlendingFluidHandler;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;
import com.simibubi.create.content.fluids.drain.ItemDrainBlockEntity;
import com.simibubi.create.foundation.fluid.SmartFluidTank;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Drained potion bottles pour into the drain's internal tank; wrap the fill so
 * successive bottles blend into one mixed potion (see {@link BlendingFluidHandler}).
 * Also appends the fluid's potion lines to the drain's goggles tooltip.
 */
@Mixin(ItemDrainBlockEntity.class)
public abstract class ItemDrainBlockEntityMixin {
    /**
     * Replaces only the SmartFluidTank.fill call in continueProcessing. A new wrapper is built on
     * every call, and this mixin keeps nothing between fills. The action, simulate or execute, is
     * passed on unchanged, and the amount the wrapper reports stands in for the original call's
     * result.
     */
    @Redirect(method = "continueProcessing", at = @At(value = "INVOKE",
        target = "Lcom/simibubi/create/foundation/fluid/SmartFluidTank;fill(Lnet/neoforged/neoforge/fluids/FluidStack;Lnet/neoforged/neoforge/fluids/capability/IFluidHandler$FluidAction;)I"),
        remap = false)
    private int createPotionAlchemy$blendDrainedPotions(SmartFluidTank tank, FluidStack resource,
            IFluidHandler.FluidAction action) {
        return new BlendingFluidHandler(tank).fill(resource, action);
    }

    @Inject(method = "addToGoggleTooltip", at = @At("RETURN"), remap = false)
    private void createPotionAlchemy$mixedPotionTooltip(List<Component> tooltip, boolean isPlayerSneaking,
            CallbackInfoReturnable<Boolean> cir) {
        ItemDrainBlockEntity self = (ItemDrainBlockEntity) (Object) this;
        // A null side asks for the capability without a specific face.
        IFluidHandler handler = self.getLevel().getCapability(Capabilities.FluidHandler.BLOCK,
            self.getBlockPos(), null);
        // Nothing is added when the capability is absent or reports no tanks, and the original
        // method's boolean result is never altered.
        if (handler == null || handler.getTanks() < 1) return;
        FluidStack fluid = handler.getFluidInTank(0);
        if (fluid.isEmpty()) return;
        for (Component line : NeoForgeFluidStackAdapter.goggleLines(fluid)) {
            // Each potion line is prefixed with four spaces of indentation before it is appended.
            tooltip.add(Component.literal("    ").append(line));
        }
    }
}
