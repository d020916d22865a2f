/*
 * When a Create saw breaks a block on the server, checks whether the broken position holds a gel
 * block entity with data and, if so, drops one stack of nine condensed gel items that carry that
 * data. The hook runs at the head of onBlockBroken, before the saw's own break handling, and it
 * never cancels that handling.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.GelBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.ModDataComponents;
import com.quaberex.createpotionalchemy.neoforge.ModItems;
import com.simibubi.create.content.kinetics.saw.SawBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SawBlockEntity.class)
public abstract class SawBlockEntityMixin {
    @Shadow(remap = false)
    protected abstract BlockPos getBreakingPos();

    @Inject(method = "onBlockBroken", at = @At("HEAD"), remap = false)
    private void createPotionAlchemy$sawGelBlock(BlockState state, CallbackInfo ci) {
        SawBlockEntity saw = (SawBlockEntity) (Object) this;
        // Drops are only spawned on the server; a missing level also exits early.
        if (saw.getLevel() == null || saw.getLevel().isClientSide) {
            return;
        }
        BlockPos pos = this.getBreakingPos();
        // Non-gel blocks, and gel blocks whose data is null, get nothing extra.
        if (!(saw.getLevel().getBlockEntity(pos) instanceof GelBlockEntity gel) || gel.data() == null) {
            return;
        }
        // The data component is set once on the stack, so all nine items share the gel's data.
        ItemStack out = new ItemStack(ModItems.CONDENSED_GEL.get(), 9);
        out.set(ModDataComponents.GEL_DATA.get(), gel.data());
        Block.popResource(saw.getLevel(), pos, out);
    }
}
