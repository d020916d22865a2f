/*
 * Coats gear from a jar item through three entry points: right-clicking the jar onto a slot,
 * right-clicking a carried item onto the jar's slot, and using the jar with the item in the other
 * hand. Each path checks canApply, then calls applyCoat, which reads the jar's brew and tint and
 * picks a charge count by coat kind. applyCoat then writes the coat through OilCoating.coat.
 * Unless the player is in creative mode, one jar is spent and an empty bottle is returned.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * The oiling jar as a held, stack-shaped item. Right-clicked onto a coatable item in an
 * inventory slot, or used with a coatable item in the other hand, it coats that item. The jar
 * carries its effect and tint in components.
 */
public class OilPotionItem extends Item {

    public OilPotionItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean overrideStackedOnOther(ItemStack oil, Slot slot, ClickAction action, Player player) {
        // Only a right-click on a slot the player may change coats anything; returning false
        // leaves the click to normal inventory handling.
        if (action != ClickAction.SECONDARY || !slot.allowModification(player)) {
            return false;
        }
        ItemStack target = slot.getItem();
        if (!canApply(oil, target)) {
            return false;
        }
        applyCoat(oil, target, player);
        return true;
    }

    @Override
    public boolean overrideOtherStackedOnMe(ItemStack oil, ItemStack target, Slot slot,
                                            ClickAction action, Player player, SlotAccess access) {
        // Here the jar sits in the slot and the target is the stack carried on the cursor, but the
        // same rules apply.
        if (action != ClickAction.SECONDARY || !slot.allowModification(player)) {
            return false;
        }
        if (!canApply(oil, target)) {
            return false;
        }
        applyCoat(oil, target, player);
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack oil = player.getItemInHand(hand);
        InteractionHand otherHand = hand == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack target = player.getItemInHand(otherHand);
        // The held item is never coated; only the stack in the opposite hand is.
        if (canApply(oil, target)) {
            applyCoat(oil, target, player);
            return InteractionResultHolder.sidedSuccess(oil, level.isClientSide());
        }
        return InteractionResultHolder.pass(oil);
    }

    private static boolean canApply(ItemStack oil, ItemStack target) {
        // A jar with no readable brew entries coats nothing, even when the target is coatable.
        return OilCoating.canCoat(target) && !MixedPotionBottleData.read(oil).isEmpty();
    }

    private static void applyCoat(ItemStack oil, ItemStack target, Player player) {
        List<MixedPotionComposition.Entry> entries = MixedPotionBottleData.read(oil);
        PotionContents contents = oil.get(DataComponents.POTION_CONTENTS);
        // A jar without potion contents falls back to a fixed light-blue tint.
        int color = contents != null ? contents.getColor() : 0x6FB3FF;
        OilCoating.CoatKind kind = OilCoating.kindOf(target);
        // Armor gets its uses from the brew's timed effects: an average of 90 seconds gives
        // round(90 / 30) = 3 uses, clamped to 1..32. Other kinds get the fixed default of 8.
        int charges = kind == OilCoating.CoatKind.ARMOR
                ? OilCoating.armorUsesFor(entries)
                : OilCoating.defaultChargesFor(kind);
        // A sealed jar carries its trigger recipe along: the seal rides the oil into the item.
        CustomData sealed = oil.get(DataComponents.CUSTOM_DATA);
        // The jar's custom data is passed along as a seal, but coat keeps it only when it is a
        // dormant trigger recipe. Any earlier coat on the target is replaced.
        OilCoating.coat(target, entries, color, charges, sealed == null ? null : sealed.copyTag());
        // Arrows carry the brew as a timed potion payload: it lands when the arrow impales.
        if (kind == OilCoating.CoatKind.ARROW) {
            // Arrows also carry the brew as potion contents, so the effects land when the arrow
            // hits.
            target.set(DataComponents.POTION_CONTENTS, OilCoating.arrowContents(entries, color));
        }
        if (player.getAbilities().instabuild) {
            // Creative jars don't drain.
            return;
        }
        oil.shrink(1);
        ItemStack emptied = new ItemStack(Items.GLASS_BOTTLE);
        // When the inventory is full, the bottle is dropped only on the server, so the client does
        // not spawn a second copy.
        if (!player.getInventory().add(emptied) && !player.level().isClientSide) {
            player.drop(emptied, false);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The generic potion description is shown only when the mixed-potion tooltip added
        // nothing.
        if (!MixedPotionItemTooltip.append(stack, tooltip)) {
            PotionDescriptionTooltip.append(stack, tooltip);
        }
        tooltip.add(Component.literal("Use this on a weapon, shield, arrows, or armor in your inventory to coat it")
                .withStyle(ChatFormatting.GRAY));
    }
}
