package com.quaberex.createpotionalchemy.neoforge.mixin.client;

import com.quaberex.createpotionalchemy.neoforge.client.SniperScope;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Extends entity render distance while the sniper scope reaches further: the squared distance passed to
 * {@link Entity#shouldRenderAtSqrDistance} is divided by the squared reach factor.
 */
@Mixin(Entity.class)
public abstract class EntityScopeRangeMixin {
    @ModifyVariable(method = "shouldRenderAtSqrDistance", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private double createPotionAlchemy$reachFurtherWhileSighted(double distanceSq) {
        float reach = SniperScope.entityRangeReach();
        // Dividing the squared distance by the squared reach multiplies the visible range by
        // reach; with reach 2, an entity 100 blocks away is judged as if 50 away. Reach at or
        // below 1 leaves range unchanged.
        return reach > 1.0f ? distanceSq / (reach * reach) : distanceSq;
    }
}
