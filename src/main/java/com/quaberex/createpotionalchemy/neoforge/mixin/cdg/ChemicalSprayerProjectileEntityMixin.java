/*
 * Adds potion effects where a chemical sprayer projectile lands, after the sprayer's own hit
 * handling has finished. Entity hits go on only for stacks that carry mixed-potion composition
 * data, and they aim at the target's mid-height. Block hits always reach cpa$deliver, which then
 * accepts any potion body. cpa$deliver resolves 250 units of the stack into a composition, bottles
 * it as a regular potion and passes it to SprayImpact with a single spray stage.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin.cdg;

import com.jesz.createdieselgenerators.content.tools.ChemicalSprayerProjectileEntity;
import com.quaberex.createpotionalchemy.neoforge.CreatePotionFluidAccess;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;
import com.quaberex.createpotionalchemy.neoforge.SprayImpact;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.ImpactEffect;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.MixedPotionProcessor;
import com.quaberex.createpotionalchemy.potion.SprayStage;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChemicalSprayerProjectileEntity.class)
public abstract class ChemicalSprayerProjectileEntityMixin {
    @Shadow(remap = false) public FluidStack stack;

    @Inject(method = "onHitEntity", at = @At("TAIL"))
    private void createPotionAlchemy$mixedPotionOnEntity(EntityHitResult r, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        // Client-side projectiles and non-mixed fluids stop here before any impact point is
        // computed.
        if (!(self.level() instanceof ServerLevel sl) || !cpa$isMixedPotion(stack)) return;
        // Aims at the middle of the hit box: a target 1.8 tall standing at y=64 gives an impact
        // point at y=64.9.
        Vec3 p = r.getEntity().position().add(0, r.getEntity().getBbHeight() * 0.5, 0);
        cpa$deliver(sl, p, false);
    }

    @Inject(method = "onHitBlock", at = @At("TAIL"))
    private void createPotionAlchemy$mixedPotionOnBlock(BlockHitResult r, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (!(self.level() instanceof ServerLevel sl)) return;
        // No fluid check happens at this point; cpa$deliver decides whether the stack qualifies.
        cpa$deliver(sl, r.getLocation(), true);
    }

    private static boolean cpa$isMixedPotion(FluidStack s) {
        if (s == null || s.isEmpty()) return false;
        // A stack counts as mixed only if a composition can be read from its custom data.
        return MixedPotionData.readComposition(NeoForgeFluidStackAdapter.customData(s)).isPresent();
    }

    private void cpa$deliver(ServerLevel sl, Vec3 p, boolean env) {
        // env picks the test. Block hits accept any potion body, while entity hits need
        // composition data, which repeats the check the caller already made.
        boolean ok = env ? CreatePotionFluidAccess.isPotionBody(stack) : cpa$isMixedPotion(stack);
        if (!ok) return;
        // Resolution and bottling both use 250 units, and an empty result at either step drops the
        // effect without any notice.
        Optional<MixedPotionProcessor.Resolved> rOpt = CreatePotionFluidAccess.resolve(stack, 250);
        if (rOpt.isEmpty()) return;
        MixedPotionComposition mix = rOpt.get().composition();
        MixedPotionBottling.bottle(BottleType.REGULAR, mix, 250).ifPresent(item -> {
            // Forces full alpha and keeps the low 24 RGB bits: 0x12AABBCC becomes 0xFFAABBCC.
            int color = 0xFF000000 | (mix.color() & 0x00FFFFFF);
            // Environment hits pass 1.5 as the third stage argument instead of 1.25, and every
            // other argument is the same on both paths.
            SprayStage stg = new SprayStage(1, ImpactEffect.APPLY_TO_HIT, env ? 1.5 : 1.25, 0, 0, 0, 0.0);
            if (env) SprayImpact.applyEnvironment(sl, p, item, stg); else SprayImpact.apply(sl, p, item, color, stg);
        });
    }
}
