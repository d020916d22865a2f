/*
 * Lets Create's open-ended pipe handler treat every mixed potion fluid as one interchangeable
 * fluid, whatever components each stack carries. Redirects inside drainInner and fill replace the
 * strict same-fluid-same-components test and the buffer tank's own drain and fill calls. The
 * replacements match mixed potions by fluid alone, so a buffer stamped with one payload can still
 * serve, or absorb, a stack stamped with another. A return hook on drainInner then restamps the
 * drained stack with the requester's components. On a real drain it also reads the potion payload
 * at the pipe's output and parks it with PoolIntakeIdentity for later intake.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.CompatFluidsNeoForge;
import com.quaberex.createpotionalchemy.neoforge.GhostCarriers;
import com.quaberex.createpotionalchemy.neoforge.PoolIntakeIdentity;
import com.quaberex.createpotionalchemy.neoforge.PotionLiquidBlock;
import com.quaberex.createpotionalchemy.neoforge.PotionSourceBlockEntity;
import com.simibubi.create.content.fluids.OpenEndedPipe;
import com.simibubi.create.foundation.fluid.FluidHelper;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.simibubi.create.content.fluids.OpenEndedPipe$OpenEndFluidHandler", remap = false)
public abstract class OpenEndFluidHandlerDrainProbeMixin extends FluidTank {

    /**
     * Resolves to the synthetic outer-instance field this$0 of the inner handler class, which
     * gives access to the owning pipe's world and output position.
     */
    @Shadow(aliases = "this$0", remap = false)
    @Final
    private OpenEndedPipe createPotioneering$pipe;

    /**
     * Present only because FluidTank has no no-argument constructor; mixin classes are never
     * instantiated, so this never runs.
     */
    private OpenEndFluidHandlerDrainProbeMixin(int capacity) {
        super(capacity);
    }

    /**
     * When the buffered and requested fluids are both mixed potions with different components, drain the buffer by
     * amount instead of by exact stack.
     */
    @Redirect(method = "drainInner", at = @At(value = "INVOKE",
            target = "Lnet/neoforged/neoforge/fluids/capability/templates/FluidTank;drain(Lnet/neoforged/neoforge/fluids/FluidStack;Lnet/neoforged/neoforge/fluids/capability/IFluidHandler$FluidAction;)Lnet/neoforged/neoforge/fluids/FluidStack;"),
            remap = false)
    private FluidStack createPotioneering$drainBufferByAmount(FluidTank self, FluidStack resource,
                                                              IFluidHandler.FluidAction action) {
        FluidStack buffer = self.getFluid();
        // Example: the buffer holds 500 mB of mixed potion with payload A and the request is 250
        // mB with payload B. Draining by exact stack would return nothing because the components
        // differ, while draining by amount returns 250 mB of A, which the return hook later
        // restamps as B.
        if (resource != null && !resource.isEmpty() && !buffer.isEmpty()
                && CompatFluidsNeoForge.isMixedPotionFluid(resource.getFluid())
                && CompatFluidsNeoForge.isMixedPotionFluid(buffer.getFluid())
                && !FluidStack.isSameFluidSameComponents(buffer, resource))
            return super.drain(resource.getAmount(), action);
        // Non-potion fluids, empty stacks and exactly matching stacks keep the exact-stack drain.
        return super.drain(resource, action);
    }

    /** Any two mixed potion stacks count as the same fluid. */
    @Redirect(method = {"drainInner", "fill"}, at = @At(value = "INVOKE",
            target = "Lnet/neoforged/neoforge/fluids/FluidStack;isSameFluidSameComponents(Lnet/neoforged/neoforge/fluids/FluidStack;Lnet/neoforged/neoforge/fluids/FluidStack;)Z"),
            remap = false)
    private static boolean createPotioneering$onePotionCurrency(FluidStack first, FluidStack second) {
        // Stacks that already match exactly are settled here first.
        if (FluidStack.isSameFluidSameComponents(first, second))
            return true;
        // Otherwise both stacks must be non-null, non-empty mixed potion fluids; a mixed potion
        // never matches any other fluid through this path.
        return first != null && second != null && !first.isEmpty() && !second.isEmpty()
                && CompatFluidsNeoForge.isMixedPotionFluid(first.getFluid())
                && CompatFluidsNeoForge.isMixedPotionFluid(second.getFluid());
    }

    /**
     * A differently stamped mixed potion fills the buffer as more of the buffered fluid; if the buffer had no custom
     * data, it takes the incoming stack's.
     */
    @Redirect(method = "fill", at = @At(value = "INVOKE",
            target = "Lnet/neoforged/neoforge/fluids/capability/templates/FluidTank;fill(Lnet/neoforged/neoforge/fluids/FluidStack;Lnet/neoforged/neoforge/fluids/capability/IFluidHandler$FluidAction;)I"),
            remap = false)
    private int createPotioneering$fillOneCurrency(FluidTank self, FluidStack resource,
                                                   IFluidHandler.FluidAction action) {
        FluidStack buffer = self.getFluid();
        if (resource != null && !resource.isEmpty() && !buffer.isEmpty()
                && CompatFluidsNeoForge.isMixedPotionFluid(resource.getFluid())
                && CompatFluidsNeoForge.isMixedPotionFluid(buffer.getFluid())
                && !FluidStack.isSameFluidSameComponents(buffer, resource)) {
            // Filling with a copy of the buffer's own stack lets FluidTank.fill see a component
            // match and add the amount instead of rejecting it. For example, 100 mB of A buffered
            // plus 50 mB of B fills 50 and leaves 150 mB of A, capacity permitting.
            int filled = super.fill(buffer.copyWithAmount(resource.getAmount()), action);
            // The buffer is restamped only on execute, only when something went in, and only when
            // the incoming stack brought custom data the buffer lacked. It takes the incoming
            // components at its new total from getFluidAmount.
            if (action.execute() && filled > 0
                    && resource.get(DataComponents.CUSTOM_DATA) != null
                    && buffer.get(DataComponents.CUSTOM_DATA) == null)
                setFluid(resource.copyWithAmount(getFluidAmount()));
            return filled;
        }
        return super.fill(resource, action);
    }

    /** The mixed potion fluid has a block form. */
    @Redirect(method = "fill", at = @At(value = "INVOKE",
            target = "Lcom/simibubi/create/foundation/fluid/FluidHelper;hasBlockState(Lnet/minecraft/world/level/material/Fluid;)Z"),
            remap = false)
    private static boolean createPotioneering$mixedPotionHasBlockForm(Fluid fluid) {
        // Mixed potions report true whatever FluidHelper says; every other fluid keeps
        // FluidHelper's answer.
        if (CompatFluidsNeoForge.isMixedPotionFluid(fluid))
            return true;
        return FluidHelper.hasBlockState(fluid);
    }

    /**
     * Returns the drained mixed potion with the requested stack's components and, on execute, parks the payload found
     * at the pipe's output for intake.
     */
    @Inject(method = "drainInner", at = @At("RETURN"), cancellable = true, remap = false)
    private void createPotioneering$stampAndProbe(int amount, FluidStack resource, IFluidHandler.FluidAction action,
                                                  CallbackInfoReturnable<FluidStack> cir) {
        FluidStack result = cir.getReturnValue();
        // Restamps only when a mixed potion was drained for a mixed potion request with different
        // components, which is the case the amount-based drain produces.
        if (result != null && !result.isEmpty() && resource != null && !resource.isEmpty()
                && CompatFluidsNeoForge.isMixedPotionFluid(result.getFluid())
                && CompatFluidsNeoForge.isMixedPotionFluid(resource.getFluid())
                && !FluidStack.isSameFluidSameComponents(result, resource)) {
            // The drained amount is kept but the components become the requester's, so the caller
            // gets back the stack it asked for.
            FluidStack matched = resource.copyWithAmount(result.getAmount());
            cir.setReturnValue(matched);
            result = matched;
        }
        boolean ours = result != null && !result.isEmpty()
                && CompatFluidsNeoForge.isMixedPotionFluid(result.getFluid());
        // Simulated drains and drains of other fluids stop here, so only a real mixed potion drain
        // parks a payload.
        if (!ours || action.simulate())
            return;
        Level level = createPotioneering$pipe.getWorld();
        if (level == null)
            return;
        PotionSourceBlockEntity carrier = PotionLiquidBlock.findCarrier(level, createPotioneering$pipe.getOutputPos());
        // A carrier at the output with a non-empty payload wins; otherwise GhostCarriers supplies
        // a payload found near the output position.
        CompoundTag payload = carrier != null && !carrier.getPayload().isEmpty()
                ? carrier.getPayload()
                : GhostCarriers.payloadNear(level, createPotioneering$pipe.getOutputPos());
        PoolIntakeIdentity.park(payload);
    }
}
