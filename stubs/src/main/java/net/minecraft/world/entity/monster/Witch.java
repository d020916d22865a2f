// Stand-in for Minecraft's Witch: a monster that throws splash potions at its target, and drinks the potion in its hand while its using flag is set.
package net.minecraft.world.entity.monster;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Witch extends Monster {
    public Witch(EntityType<? extends Witch> type, Level level) {
        super(type, level);
    }

    private boolean usingItem;
    private int usingTime;

    public void setUsingItem(boolean usingItem) {
        this.usingItem = usingItem;
    }

    public boolean isDrinkingPotion() {
        return usingItem;
    }

    /**
     * The ranged attack: unless drinking, throws a splash potion at the target, led by its motion and arced by the
     * distance. Slowness at 8 blocks or more, else poison on a target of 8 health or more, else (within 3 blocks, one
     * time in four) weakness, else harming; none that the target already has.
     */
    public void performRangedAttack(LivingEntity target, float power) {
        if (isDrinkingPotion()) return;
        Vec3 motion = target.getDeltaMovement();
        double dx = target.getX() + motion.x - getX();
        double dy = target.getEyeY() - 1.1 - getY();
        double dz = target.getZ() + motion.z - getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // No raider branch here; Minecraft throws healing (at 4 health or less) or regeneration at
        // raider targets.
        Holder<Potion> potion = Potions.HARMING;
        if (horizontal >= 8.0 && !target.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) potion = Potions.SLOWNESS;
        else if (target.getHealth() >= 8.0F && !target.hasEffect(MobEffects.POISON)) potion = Potions.POISON;
        else if (horizontal <= 3.0 && !target.hasEffect(MobEffects.WEAKNESS) && random.nextFloat() < 0.25F) potion = Potions.WEAKNESS;
        ThrownPotion thrown = new ThrownPotion(level(), this);
        thrown.setItem(PotionContents.createItemStack(Items.SPLASH_POTION, potion));
        thrown.setXRot(thrown.getXRot() + 20.0F);
        thrown.shoot(dx, dy + horizontal * 0.2, dz, 0.75F, 8.0F);
        level().addFreshEntity(thrown);
    }

    /** While drinking, the countdown runs out and the potion in the main hand is drunk: its effects are applied and the hand is emptied. */
    public void tick() {
        super.tick();
        if (level() == null || level().isClientSide() || !isAlive() || !usingItem) return;
        if (usingTime-- <= 0) {
            // Minecraft also lifts the drinking speed penalty here; no penalty exists in this
            // stub.
            usingItem = false;
            ItemStack stack = getMainHandItem();
            setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            if (stack.is(Items.POTION)) {
                PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
                if (contents != null) for (MobEffectInstance effect : contents.getAllEffects()) addEffect(new MobEffectInstance(effect));
            }
        }
    }
}
