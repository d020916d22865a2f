/*
 * Extends Create's fluid tank block entity in three ways. For non-creative tanks, the capability
 * handler is wrapped in a BlendingFluidHandler. Three per-tank values are kept behind the
 * PotionSteamHolder interface. Server-side work is appended to each tick. The steam fill, the last
 * seen gas amount and the last gas-rise tick are changed only through the setters here. On every
 * fifth game tick the controller entity is handed to PotionTankHeating, which can use them. On
 * every fortieth game tick the controller's current fluid goes to PotionDiscovery, together with
 * the server level and the block position.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.BlendingFluidHandler;
import com.quaberex.createpotionalchemy.neoforge.PotionDiscovery;
import com.quaberex.createpotionalchemy.neoforge.PotionSteamHolder;
import com.quaberex.createpotionalchemy.neoforge.PotionTankHeating;
import com.simibubi.create.content.fluids.tank.CreativeFluidTankBlockEntity;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Wraps the tank's fluid handler in a {@link BlendingFluidHandler} so potions
 * blend into mixed potions, holds the tank's steam state, and drives the
 * heating and discovery ticks on the controller, server-side only.
 */
@Mixin(FluidTankBlockEntity.class)
public abstract class FluidTankBlockEntityMixin implements PotionSteamHolder {
    @Unique
    private float createPotionAlchemy$steamFill = 0.0F;
    /**
     * Starts at -1, a value that no non-negative millibucket amount can equal, until a reading is
     * stored through the setter.
     */
    @Unique
    private int createPotionAlchemy$seenGasMb = -1;
    /**
     * Starts at Long.MIN_VALUE until a tick is stored through the setter below.
     */
    @Unique
    private long createPotionAlchemy$lastGasRiseTick = Long.MIN_VALUE;

    @Override
    public float createPotionAlchemy$getSteamFill() {
        return createPotionAlchemy$steamFill;
    }

    /**
     * Out-of-range values are pinned: 1.3F stores 1.0F and -0.2F stores 0.0F, so getSteamFill only
     * ever returns a fraction in [0, 1].
     */
    @Override
    public void createPotionAlchemy$setSteamFill(float fill) {
        // Clamped to [0, 1]
        createPotionAlchemy$steamFill = Math.max(0.0F, Math.min(1.0F, fill));
    }

    @Override
    public int createPotionAlchemy$getSeenGasMb() {
        return createPotionAlchemy$seenGasMb;
    }

    @Override
    public void createPotionAlchemy$setSeenGasMb(int mb) {
        createPotionAlchemy$seenGasMb = mb;
    }

    @Override
    public long createPotionAlchemy$getLastGasRiseTick() {
        return createPotionAlchemy$lastGasRiseTick;
    }

    @Override
    public void createPotionAlchemy$setLastGasRiseTick(long tick) {
        createPotionAlchemy$lastGasRiseTick = tick;
    }

    /**
     * Runs at return, so Create builds its own handler first and this one replaces it. Creative
     * tanks keep theirs untouched.
     */
    @Inject(method = "handlerForCapability", at = @At("RETURN"), cancellable = true, remap = false)
    private void createPotionAlchemy$blendPotions(CallbackInfoReturnable<IFluidHandler> cir) {
        // Creative tanks keep their own handler.
        if ((Object) this instanceof CreativeFluidTankBlockEntity) return;
        IFluidHandler handler = cir.getReturnValue();
        // A null handler is left alone, and an already wrapped one is returned as is, so repeated
        // capability queries never nest one blending wrapper inside another.
        if (handler == null || handler instanceof BlendingFluidHandler) return;
        cir.setReturnValue(new BlendingFluidHandler(handler));
    }

    /**
     * Runs after Create's own tick logic has finished for this entity.
     */
    @Inject(method = "tick", at = @At("TAIL"), remap = false)
    private void createPotionAlchemy$heatConcentrate(CallbackInfo ci) {
        FluidTankBlockEntity self = (FluidTankBlockEntity) (Object) this;
        Level level = self.getLevel();
        // Only the controller of a multiblock tank goes on, so heating and discovery run once per
        // tank rather than once per block. The client-side check is what makes the ServerLevel
        // cast below valid.
        if (level == null || level.isClientSide || !self.isController()) return;
        // Game time modulo 5 fires on ticks 0, 5, 10 and so on, and modulo 40 fires on 0, 40, 80.
        // On tick 40 both run, heating first.
        if (level.getGameTime() % 5 == 0) {
            PotionTankHeating.tick(self);
        }
        if (level.getGameTime() % 40 == 0) {
            PotionDiscovery.discoveredFromTankFluid(
                (ServerLevel) level, self.getBlockPos(),
                self.getTankInventory().getFluid());
        }
    }
}
