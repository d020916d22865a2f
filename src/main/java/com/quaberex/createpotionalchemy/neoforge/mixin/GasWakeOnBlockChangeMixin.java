package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.LingeringGasManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Wakes settled lingering gas at a position whenever a block state is set
 * there in the chunk, server-side only, so the gas re-evaluates its place.
 */
@Mixin(LevelChunk.class)
public abstract class GasWakeOnBlockChangeMixin {
    /**
     * Runs on RETURN for every block state set in the chunk, including calls that leave the state
     * unchanged.
     */
    @Inject(method = "setBlockState", at = @At("RETURN"))
    private void createPotionAlchemy$wakeSettledGas(BlockPos pos, BlockState state, boolean moved,
            CallbackInfoReturnable<BlockState> cir) {
        Level level = ((LevelChunk) (Object) this).getLevel();
        // The chunk's level is used directly with no null check here.
        if (!level.isClientSide) LingeringGasManager.wake(level, pos);
    }
}
