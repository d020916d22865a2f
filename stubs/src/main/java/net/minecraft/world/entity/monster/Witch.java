// Stand-in for Minecraft's Witch: a monster that drinks the potion in its hand while its using flag is set.
package net.minecraft.world.entity.monster;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;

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

    /** While drinking, the countdown runs out and the potion in the main hand is drunk: its effects are applied and the hand is emptied. */
    public void tick() {
        super.tick();
        if (level() == null || level().isClientSide() || !isAlive() || !usingItem) return;
        if (usingTime-- <= 0) {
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
