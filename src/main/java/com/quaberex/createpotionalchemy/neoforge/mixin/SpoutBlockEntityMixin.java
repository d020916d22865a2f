/*
 * Hooks Create's spout in two independent places. A static hook rewrites the fluid handler that
 * the capability lambda returns. An instance hook appends lines to the goggle tooltip after the
 * spout has written its own. The tooltip hook reads the shadowed tank field, so it needs the
 * spout's tank behaviour to exist.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.BlendingFluidHandler;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;
import com.simibubi.create.content.fluids.spout.SpoutBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Wraps the spout's exposed fluid handler in a {@link BlendingFluidHandler} and adds
 * mixed potion lines from {@link NeoForgeFluidStackAdapter} to the goggle tooltip.
 */
@Mixin(SpoutBlockEntity.class)
public abstract class SpoutBlockEntityMixin {

    /**
     * Targets a lambda inside registerCapabilities by its name and rewrites the value that lambda
     * returns. The hook is static to match that lambda.
     */
    @Inject(
            method = "lambda$registerCapabilities$0",
            at = @At("RETURN"),
            cancellable = true,
            remap = false
    )
    private static void createPotionAlchemy$blendPotions(CallbackInfoReturnable<IFluidHandler> cir) {
        IFluidHandler handler = cir.getReturnValue();
        // A null handler is left as it is, and a handler that is already a BlendingFluidHandler is
        // not wrapped a second time.
        if (handler != null && !(handler instanceof BlendingFluidHandler)) {
            cir.setReturnValue(new BlendingFluidHandler(handler));
        }
    }

    @Shadow(remap = false) SmartFluidTankBehaviour tank;

    @Inject(method = "addToGoggleTooltip", at = @At("RETURN"), remap = false)
    private void createPotionAlchemy$mixedPotionTooltip(List<Component> tooltip, boolean isPlayerSneaking,
                                                         CallbackInfoReturnable<Boolean> cir) {
        // No tank or an empty primary fluid adds no lines.
        if (this.tank == null) return;
        FluidStack fluid = tank.getPrimaryHandler().getFluid();
        if (fluid.isEmpty()) return;

        List<Component> lines = NeoForgeFluidStackAdapter.goggleLines(fluid);
        for (Component line : lines) {
            // Four leading spaces indent each line under the spout's own text. The hook's boolean
            // return value is left unchanged.
            tooltip.add(Component.literal("    ").append(line));
        }
    }
}
