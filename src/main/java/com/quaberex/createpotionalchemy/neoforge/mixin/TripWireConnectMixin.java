/*
 * Makes tripwire connect to the mod's tripmine block by returning true before the original
 * shouldConnectTo check runs; any other state falls through to that check. With require = 0,
 * loading still succeeds if the target method is not found.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.ModBlocks;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.TripWireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TripWireBlock.class)
public class TripWireConnectMixin {
    @Inject(method = "shouldConnectTo", at = @At("HEAD"), cancellable = true, require = 0)
    private void createPotionAlchemy$connectToMine(BlockState state, Direction direction, CallbackInfoReturnable<Boolean> cir) {
        if (state.is(ModBlocks.TRIPMINE.get())) {
            cir.setReturnValue(true);
        }
    }
}
