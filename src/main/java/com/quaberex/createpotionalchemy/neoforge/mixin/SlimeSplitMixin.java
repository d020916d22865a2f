/*
 * Just before a slime is removed on the server, records it through SlimeImbue when it is larger
 * than size 1 and dead or dying, the case in which a slime splits into smaller ones.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.SlimeImbue;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Slime;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Slime.class)
public abstract class SlimeSplitMixin {
    @Inject(method = "remove", at = @At("HEAD"))
    private void createPotionAlchemy$recordImbuedSplit(Entity.RemovalReason reason, CallbackInfo ci) {
        Slime self = (Slime) (Object) this;
        if (self.level().isClientSide) {
            return;
        }
        // Size 1 slimes are ignored, as are removals where the slime is not dying.
        if (self.getSize() > 1 && self.isDeadOrDying()) {
            SlimeImbue.recordPop(self);
        }
    }
}
