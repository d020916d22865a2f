package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionTooltip;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

/** The potion backtank: holding 4 buckets, worn in the chest slot, filled
 *  by right-clicking potions onto it in the inventory. */
public class PotionBacktankItem extends BlockItem implements Equipable {
    public PotionBacktankItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public EquipmentSlot getEquipmentSlot() {
        return EquipmentSlot.CHEST;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return swapWithEquipmentSlot(this, level, player, hand);
    }

    /** Right-click the tank with a potion on the cursor: fill from it. */
    @Override
    public boolean overrideOtherStackedOnMe(ItemStack tank, ItemStack carried, Slot slot, ClickAction action,
                                            Player player, SlotAccess access) {
        // Only a right-click with something on the cursor tries to fill; otherwise default
        // handling goes on.
        if (action != ClickAction.SECONDARY || carried.isEmpty()) {
            return false;
        }
        return VesselFilling.fill(tank, carried, player);
    }

    /** Right-click the tank with a potion in a slot: fill from it. */
    @Override
    public boolean overrideStackedOnOther(ItemStack tank, Slot slot, ClickAction action, Player player) {
        if (action != ClickAction.SECONDARY) {
            return false;
        }
        ItemStack other = slot.getItem();
        if (other.isEmpty() || !VesselFilling.fill(tank, other, player)) {
            return false;
        }
        // Re-set the slot so the in-place change to its stack is marked.
        if (slot.getItem() == other) {
            slot.set(other);
        }
        return true;
    }

    /* The stored fluid as a component on the item stack. */

    public static FluidStack fluidOf(ItemStack stack) {
        SimpleFluidContent content = stack.get(ModDataComponents.POTION_FLUID.get());
        // Returns a copy, so changing the result does not change the item until setFluid is
        // called.
        return content == null ? FluidStack.EMPTY : content.copy();
    }

    public static void setFluid(ItemStack stack, FluidStack fluid) {
        if (fluid.isEmpty()) {
            // An empty fluid removes the component rather than storing an empty one, so
            // isBarVisible and fluidOf treat it as unfilled.
            stack.remove(ModDataComponents.POTION_FLUID.get());
        } else {
            stack.set(ModDataComponents.POTION_FLUID.get(), SimpleFluidContent.copyOf(fluid));
        }
    }

    /* Item bar and fill tint. */

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return !fluidOf(stack).isEmpty();
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The bar is 13 pixels wide; for example 1000 mB of 4000 gives round(3.25) = 3.
        return java.lang.Math.round(13.0F * fluidOf(stack).getAmount() / PotionBacktankBlockEntity.CAPACITY);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // The alpha byte is masked off; the fallback is used when the fluid is neither ammo nor a
        // resolvable potion.
        return potionColor(fluidOf(stack), 0x385DC6);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        appendContentsTooltip(stack, PotionBacktankBlockEntity.CAPACITY, tooltip);
    }

    /**
     * Appends the stored fluid's goggle lines, else its potion effect lines,
     * else its name, followed by the gray fill amount line.
     */
    public static void appendContentsTooltip(ItemStack stack, int capacityMb, List<Component> tooltip) {
        FluidStack fluid = fluidOf(stack);
        if (fluid.isEmpty()) return;
        List<Component> lines = NeoForgeFluidStackAdapter.goggleLines(fluid);
        if (lines.isEmpty()) {
            PotionContents contents = fluid.get(DataComponents.POTION_CONTENTS);
            // Potion effect lines are used only when the fluid has effects; otherwise only its
            // name is shown.
            lines = contents != null && contents.hasEffects()
                    ? MixedPotionTooltip.potionLines(contents.getAllEffects(), fluid.getHoverName(),
                            SprayPotionFluids.bottleType(fluid))
                    : List.of(fluid.getHoverName());
        }
        tooltip.addAll(lines);
        tooltip.add(Component.literal(fluid.getAmount() + " mB / " + capacityMb + " mB")
                .withStyle(ChatFormatting.GRAY));
    }

    /** Fill tint: the utility-ammo tint when the stored fluid is ammo, else
     *  the resolved composition's colour, else the fallback. */
    public static int potionColor(FluidStack fluid, int fallback) {
        UtilityAmmo plain = UtilityAmmo.of(fluid);
        if (plain != null) return plain.tint() & 0xFFFFFF;
        return CreatePotionFluidAccess.resolve(fluid, 250)
                .map(resolved -> resolved.composition().color() & 0xFFFFFF)
                .orElse(fallback);
    }

    /** Fill fraction, 0.0..1.0. */
    public static float fill(ItemStack stack) {
        // Clamped because a stored amount above capacity would otherwise read past 1.0.
        return Mth.clamp(fluidOf(stack).getAmount() / (float) PotionBacktankBlockEntity.CAPACITY, 0.0F, 1.0F);
    }
}
