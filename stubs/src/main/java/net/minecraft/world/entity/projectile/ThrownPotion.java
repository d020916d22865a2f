// Stand-in for Minecraft's ThrownPotion: a thrown potion that splashes its effects, or leaves a cloud when lingering (a potion without effects does neither).
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class ThrownPotion extends ThrowableItemProjectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) {
        super(type, level);
    }

    public ThrownPotion(Level level, LivingEntity shooter) {
        super(EntityType.POTION, shooter, level);
    }

    public ThrownPotion(Level level, double x, double y, double z) {
        super(EntityType.POTION, x, y, z, level);
    }

    protected Item getDefaultItem() {
        return Items.SPLASH_POTION;
    }

    protected double getDefaultGravity() {
        return 0.05;
    }

    protected void onHit(HitResult result) {
        super.onHit(result);
        if (level().isClientSide()) return;
        PotionContents contents = getItem().getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        // A potion without effects does nothing here, while in Minecraft a water potion also
        // douses fire and hurts water-sensitive mobs nearby.
        if (contents.hasEffects() && getItem().is(Items.LINGERING_POTION)) {
            makeAreaOfEffectCloud(contents);
        } else if (contents.hasEffects()) {
            applySplash(contents.getAllEffects(), result.getType() == HitResult.Type.ENTITY ? ((EntityHitResult) result).getEntity() : null);
        }
        // No splash particles or sound event is sent before discarding, unlike Minecraft's
        // ThrownPotion.
        discard();
    }

    /** Each living entity within 4 blocks gets the effects, scaled down with distance (a direct hit gets them whole). */
    private void applySplash(Iterable<MobEffectInstance> effects, Entity directHit) {
        Entity owner = getOwner();
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(4.0, 2.0, 4.0))) {
            if (!target.isAffectedByPotions()) continue;
            double distance = distanceToSqr(target);
            if (distance >= 16.0) continue;
            double factor = target == directHit ? 1.0 : 1.0 - Math.sqrt(distance) / 4.0;
            for (MobEffectInstance effect : effects) {
                MobEffect kind = effect.getEffect().value();
                if (kind.isInstantenous()) {
                    kind.applyInstantenousEffect(this, owner, target, effect.getAmplifier(), factor);
                } else {
                    int duration = effect.isInfiniteDuration() ? MobEffectInstance.INFINITE_DURATION : (int) (factor * effect.getDuration() + 0.5);
                    MobEffectInstance scaled = new MobEffectInstance(effect.getEffect(), duration, effect.getAmplifier(), effect.isAmbient(), effect.isVisible());
                    if (!scaled.endsWithin(20)) target.addEffect(scaled, owner);
                }
            }
        }
    }

    private void makeAreaOfEffectCloud(PotionContents contents) {
        AreaEffectCloud cloud = new AreaEffectCloud(level(), getX(), getY(), getZ());
        if (getOwner() instanceof LivingEntity owner) cloud.setOwner(owner);
        cloud.setRadius(3.0F);
        cloud.setRadiusOnUse(-0.5F);
        cloud.setWaitTime(10);
        cloud.setRadiusPerTick(-cloud.getRadius() / cloud.getDuration());
        cloud.setPotionContents(contents);
        level().addFreshEntity(cloud);
    }
}
