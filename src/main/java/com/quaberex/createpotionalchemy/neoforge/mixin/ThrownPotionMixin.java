/*
 * Takes over the server-side handling of a thrown potion's hit in a fixed order. Dormant trigger
 * bottles arm or seal first. Gas potions then bloom into a lingering gas cloud. Lingering potions
 * with only custom instant effects get a cloud built here. Splash potions apply their custom
 * instant effects and block contact effects. Clouds built here and clouds from the vanilla
 * lingering path both receive the instant effects, the block entries and any dormant seal through
 * CustomInstantEffectCarrier.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.BlockContactEffects;
import com.quaberex.createpotionalchemy.neoforge.CustomInstantEffectCarrier;
import com.quaberex.createpotionalchemy.neoforge.LingeringGasManager;
import com.quaberex.createpotionalchemy.neoforge.ModItems;
import com.quaberex.createpotionalchemy.neoforge.TriggerBottles;
import com.quaberex.createpotionalchemy.neoforge.TriggerRuntime;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionInstantEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ThrownPotion.class)
public abstract class ThrownPotionMixin {
    /**
     * Tick count handed to the gas manager for gas potion clouds; 200 ticks is ten seconds at 20
     * ticks per second.
     */
    private static final int GAS_POTION_CLOUD_TICKS = 200;

    /**
     * Cancelling at HEAD skips vanilla onHit entirely, so every path here that cancels must also
     * discard the potion itself. Paths that return without cancelling let the vanilla hit logic
     * run afterwards.
     */
    @Inject(method = "onHit", at = @At("HEAD"), cancellable = true)
    private void createPotionAlchemy$applyCustomSplashInstantEffects(HitResult hitResult, CallbackInfo ci) {
        ThrownPotion self = (ThrownPotion) (Object) this;
        if (self.level().isClientSide) return;

        if (TriggerBottles.isDormant(self.getItem())) {
            boolean wholeSeal = TriggerBottles.hasWholeSealPayload(self.getItem());
            boolean lingering = self.getItem().is(Items.LINGERING_POTION);
            boolean gas = self.getItem().is(ModItems.GAS_POTION.get());
            // A whole-seal lingering or gas bottle becomes an arming cloud in place of its normal
            // effect, and nothing else runs.
            if (wholeSeal && (lingering || gas)) {
                TriggerRuntime.spawnArmingCloud(self);
                self.discard();
                ci.cancel();
                return;
            }
            // Every non-lingering dormant bottle arms at the hit, gas bottles included. A
            // lingering bottle without a whole seal skips arming and falls through to the normal
            // lingering path.
            if (!lingering) TriggerRuntime.armSplash(self);
            // A whole-seal splash bottle is spent on arming alone, so none of its effects apply
            // now.
            if (wholeSeal) {
                self.discard();
                ci.cancel();
                return;
            }
        }

        // Gas potions never reach vanilla onHit; they only seed a gas cloud.
        if (self.getItem().is(ModItems.GAS_POTION.get())) {
            createPotionAlchemy$bloomGasCloud(self);
            self.discard();
            ci.cancel();
            return;
        }

        List<MixedPotionInstantEffects.InstantEntry> effects = MixedPotionInstantEffects.read(self.getItem());
        List<MixedPotionComposition.Entry> blocks = createPotionAlchemy$blockEntries(self.getItem());
        // Falls back to empty contents, so a bottle without the component reads as having no
        // standard effects.
        PotionContents contents = self.getItem().getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        // Lingering bottles return without cancelling, so vanilla onHit still runs. Any cloud it
        // spawns gets the custom data through the ModifyArg hook below.
        if (self.getItem().is(Items.LINGERING_POTION)) {
            // A cloud is built here only when the bottle has custom instant effects and no
            // standard ones; with standard effects present, the vanilla path handles the cloud.
            if (!contents.hasEffects() && !effects.isEmpty()) {
                makeCustomAreaOfEffectCloud(self, effects, contents);
            }
            return;
        }

        // Only the custom instant effects are applied here. The bottle's standard effects are left
        // to vanilla onHit, which still runs because this path does not cancel.
        if (!effects.isEmpty()) {
            // A direct entity hit is passed on so that entity takes the full effect.
            var directHit = hitResult.getType() == HitResult.Type.ENTITY
                    ? ((EntityHitResult) (Object) hitResult).getEntity()
                    : null;
            applySplash(self, effects, directHit);
        }
        // Only splash bottles reach this point, because lingering ones returned above. A
        // ServerLevel is needed to supply the random source.
        if (self.level() instanceof ServerLevel server && BlockContactEffects.hasBlockEffect(blocks)) {
            BlockContactEffects.applyDisc(server, self.blockPosition(), 4, blocks, server.getRandom(), 1f);
        }
    }

    /**
     * Builds the entries used for block contact effects. The bottle's mixed entries come first,
     * then one entry per standard effect, keyed by its registry id with its amplifier and zeros in
     * the last two fields. Appending goes to a fresh list, leaving the list that read returned
     * untouched.
     */
    private static List<MixedPotionComposition.Entry> createPotionAlchemy$blockEntries(ItemStack stack) {
        List<MixedPotionComposition.Entry> list = new ArrayList<>(MixedPotionBottleData.read(stack));
        PotionContents pc = stack.get(DataComponents.POTION_CONTENTS);
        if (pc != null) {
            for (var e : pc.getAllEffects()) {
                // String.valueOf turns a null registry key into the text "null" instead of
                // throwing.
                String id = String.valueOf(BuiltInRegistries.MOB_EFFECT.getKey(e.getEffect().value()));
                list.add(new MixedPotionComposition.Entry(id, e.getAmplifier(), 0, 0));
            }
        }
        return list;
    }

    /**
     * Intercepts the entity passed to addFreshEntity inside vanilla makeAreaOfEffectCloud, so the
     * vanilla lingering cloud gets the custom data before it joins the level.
     */
    @ModifyArg(
            method = "makeAreaOfEffectCloud",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;addFreshEntity(Lnet/minecraft/world/entity/Entity;)Z"),
            index = 0
    )
    private Entity createPotionAlchemy$attachCustomLingeringInstantEffects(Entity entity) {
        ThrownPotion self = (ThrownPotion) (Object) this;
        ItemStack stack = self.getItem();
        // Only an AreaEffectCloud that also implements the carrier interface is changed; any other
        // entity passes through as it is.
        if (entity instanceof AreaEffectCloud && entity instanceof CustomInstantEffectCarrier carrier) {
            carrier.createPotionAlchemy$setInstantEffects(MixedPotionInstantEffects.read(stack));
            carrier.createPotionAlchemy$setBlockEntries(createPotionAlchemy$blockEntries(stack));
            createPotionAlchemy$attachDormantSeal(carrier, stack);
        }
        return entity;
    }

    /**
     * Sets a dormant seal only when the bottle holds a sealed payload, and pairs it with the
     * bottle's sealed volume.
     */
    private static void createPotionAlchemy$attachDormantSeal(CustomInstantEffectCarrier carrier, ItemStack stack) {
        TriggerBottles.sealedPayload(stack)
                .ifPresent(payload -> carrier.createPotionAlchemy$setDormantSeal(payload, TriggerBottles.sealedVolumeMb(stack)));
    }

    /**
     * Seeds a gas cloud at the potion's block position from the bottle's mixed entries, water
     * amount and gas type. Nothing happens off the server, or when no composition can be formed.
     */
    private static void createPotionAlchemy$bloomGasCloud(ThrownPotion potion) {
        if (!(potion.level() instanceof ServerLevel server)) return;
        ItemStack stack = potion.getItem();
        GasType gasType = MixedPotionBottleData.readGasType(stack);
        MixedPotionComposition.of(
                        MixedPotionBottleData.read(stack),
                        250,
                        MixedPotionBottleData.readWaterMb(stack))
                .ifPresent(composition -> {
                    // Forces full alpha onto the composition's RGB; a colour of 0x00AA33 becomes
                    // 0xFF00AA33.
                    int color = 0xFF000000 | (composition.color() & 0xFFFFFF);
                    LingeringGasManager.seed(server, potion.blockPosition(), composition, color, 1000,
                            GAS_POTION_CLOUD_TICKS, gasType);
                });
    }

    /**
     * Builds a lingering cloud by hand with the given potion contents, and attaches the same three
     * pieces of custom data that the ModifyArg hook attaches to vanilla clouds.
     */
    private static void makeCustomAreaOfEffectCloud(ThrownPotion potion,
                                                     List<MixedPotionInstantEffects.InstantEntry> effects,
                                                     PotionContents contents) {
        AreaEffectCloud cloud = new AreaEffectCloud(potion.level(), potion.getX(), potion.getY(), potion.getZ());
        // Only a living owner is recorded; any other owner leaves the cloud without one.
        if (potion.getOwner() instanceof LivingEntity owner) cloud.setOwner(owner);
        cloud.setRadius(3.0f);
        cloud.setRadiusOnUse(-0.5f);
        cloud.setWaitTime(10);
        // After the 10-tick wait, the radius drains evenly to zero over the cloud's duration. For
        // example, a 600-tick duration gives -3 / 600 = -0.005 per tick, and each use takes
        // another 0.5 off the radius.
        cloud.setRadiusPerTick(-cloud.getRadius() / (float) cloud.getDuration());
        cloud.setPotionContents(contents);
        if (cloud instanceof CustomInstantEffectCarrier carrier) {
            carrier.createPotionAlchemy$setInstantEffects(effects);
            carrier.createPotionAlchemy$setBlockEntries(createPotionAlchemy$blockEntries(potion.getItem()));
            createPotionAlchemy$attachDormantSeal(carrier, potion.getItem());
        }
        potion.level().addFreshEntity(cloud);
    }

    /**
     * Applies every custom instant effect to each living entity in range, scaled by its distance
     * from the potion.
     */
    private static void applySplash(ThrownPotion potion, List<MixedPotionInstantEffects.InstantEntry> effects, Entity directHit) {
        // The box reaches 4 blocks sideways and 2 up and down. The squared-distance check below
        // then trims it to a sphere of radius 4.
        AABB area = potion.getBoundingBox().inflate(4.0D, 2.0D, 4.0D);
        Entity owner = potion.getOwner();
        for (LivingEntity target : potion.level().getEntitiesOfClass(LivingEntity.class, area)) {
            if (!target.isAffectedByPotions()) continue;
            double distance = potion.distanceToSqr(target);
            if (distance >= 16.0D) continue;
            // The direct hit gets factor 1; others fall off linearly with distance. At squared
            // distance 4, which is 2 blocks, the factor is 1 - 2/4 = 0.5, and entities at 16 or
            // more were already skipped.
            double splashFactor = target == directHit ? 1.0D : 1.0D - Math.sqrt(distance) / 4.0D;
            for (MixedPotionInstantEffects.InstantEntry entry : effects) {
                MixedPotionInstantEffects.apply(entry, potion, owner, target, splashFactor);
            }
        }
    }
}
