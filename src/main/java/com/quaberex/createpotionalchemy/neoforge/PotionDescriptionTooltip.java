/*
 * Adds a gray translated description line to a potion stack's tooltip when its potion is
 * registered under the create_potioneering namespace and a matching ".desc" translation exists. It
 * returns true when the line applies, whether it was added now or was already present, and false
 * otherwise. Because lines are matched by their text, repeated calls never add it twice.
 */
package com.quaberex.createpotionalchemy.neoforge;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;

/** Adds the description line of potions registered under create_potioneering, once per tooltip. */
public final class PotionDescriptionTooltip {
    private PotionDescriptionTooltip() {
    }

    public static boolean append(ItemStack stack, List<Component> tooltip) {
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        if (contents == null || contents.potion().isEmpty()) {
            return false;
        }
        // A potion holder without a registry key yields an empty key and is skipped.
        Optional<ResourceKey<Potion>> key = contents.potion().get().unwrapKey();
        if (key.isEmpty() || !"create_potioneering".equals(key.get().location().getNamespace())) {
            return false;
        }
        String descriptionKey = "effect.create_potioneering."
                + key.get().location().getPath() + ".desc";
        // Without a translation the raw key would be shown, so such potions get no line.
        if (!Language.getInstance().has(descriptionKey)) {
            return false;
        }
        Component line = Component.translatable(descriptionKey).withStyle(ChatFormatting.GRAY);
        String text = line.getString();
        // Compared by rendered text, so a line with the same wording counts as already present.
        for (Component existing : tooltip) {
            if (existing.getString().equals(text)) {
                return true;
            }
        }
        tooltip.add(line);
        return true;
    }
}
