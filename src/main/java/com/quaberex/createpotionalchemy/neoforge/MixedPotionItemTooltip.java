/*
 * Decides whether a stack gets mixed-bottle lore and appends it, returning whether any lines were
 * added. Stacks without mixed bottle data, or with a real potion holder, are skipped. Otherwise a
 * bottle-type label comes first, then sealed-payload lines when TriggerBottles finds one, else
 * lines from the stored mix and water volume.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionTooltip;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;

/** Adds mixed-bottle lore to the bottle items' tooltips on NeoForge. */
public final class MixedPotionItemTooltip {
	private MixedPotionItemTooltip() {}

	/** Appends sealed trigger-bottle lore or mixed-fluid item-bottle lore. */
	public static boolean append(ItemStack stack, List<Component> tooltip) {
		// Both checks run before anything is added, so a false return leaves the tooltip
		// untouched.
		if (!MixedPotionBottleData.has(stack) || hasRealPotionHolder(stack)) {
			return false;
		}
		tooltip.add(Component.literal(MixedPotionTooltip.bottleTypeLabel(ModItems.bottleType(stack)))
				.withStyle(ChatFormatting.LIGHT_PURPLE));
		Optional<CompoundTag> sealed = TriggerBottles.sealedPayload(stack);
		if (sealed.isPresent()) {
			tooltip.addAll(MixedPotionTooltip.lines(sealed.get(), TriggerBottles.sealedVolumeMb(stack), false));
		} else {
			tooltip.addAll(MixedPotionBottleData.tooltipLines(MixedPotionBottleData.read(stack),
					MixedPotionBottleData.readWaterMb(stack)));
		}
		return true;
	}

	/** A genuine bottled potion is left to the vanilla potion tooltip. */
	private static boolean hasRealPotionHolder(ItemStack stack) {
		PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
		// Contents with only custom effects have no potion holder, so those stacks still get the
		// mixed lore.
		return contents != null && contents.potion().isPresent();
	}
}
