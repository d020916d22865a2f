/*
 * Reads and writes the sealed trigger payload that a dormant bottle carries in its custom data,
 * under "create_potioneering_trigger", with its volume under "create_potioneering_trigger_mb".
 * sealBottle writes both keys and rewrites the potion contents and name, while the other public
 * methods only read them back. Every read works on a copied tag, so changes take effect only
 * through stack.set.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.MixedPotionInstantEffects;
import com.quaberex.createpotionalchemy.potion.TriggerBlending;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;

public final class TriggerBottles {

    private TriggerBottles() {}

    /**
     * A stack counts as dormant whenever the trigger key is present, whatever the key holds.
     */
    public static boolean isDormant(ItemStack stack) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        return custom != null && custom.copyTag().contains("create_potioneering_trigger");
    }

    public static Optional<CompoundTag> sealedPayload(ItemStack stack) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom == null) return Optional.empty();
        CompoundTag tag = custom.copyTag();
        return tag.contains("create_potioneering_trigger")
                ? Optional.of(tag.getCompound("create_potioneering_trigger")) : Optional.empty();
    }

    public static int sealedVolumeMb(ItemStack stack) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        // No custom data reads as 250 mb, while custom data without the volume key reads 0, which
        // the max turns into 1.
        return custom == null ? 250 : Math.max(1, custom.copyTag().getInt("create_potioneering_trigger_mb"));
    }

    public static boolean hasWholeSealPayload(ItemStack stack) {
        return sealedPayload(stack)
                .map(payload -> TriggerBlockData.readSeal(payload).isPresent())
                .orElse(false);
    }

    private static int blendFallback(ItemStack stack) {
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        // Fallback tint is the potion's custom color, or white when there is none.
        return contents != null && contents.customColor().isPresent()
                ? contents.customColor().get() : 0xFFFFFF;
    }

    /** Seals dormant trigger fluid data into the bottle; non-dormant data leaves the stack unchanged. */
    public static void sealBottle(ItemStack stack, CompoundTag fluidData, int bottleMb) {
        if (fluidData == null || !TriggerBlockData.isDormant(fluidData)) return;
        // Copied so the tag stored on the stack is independent of the passed fluid data.
        CompoundTag payload = MixedPotionData.unwrap(fluidData).copy();

        if (TriggerBlockData.readSeal(payload).isPresent() || carrierless(payload)) {
            // Whole-bottle seals and carrierless payloads keep only the tint: no potion, no instant effects.
            int tint = payload.contains("color") ? payload.getInt("color") : blendFallback(stack);
            stack.set(DataComponents.POTION_CONTENTS,
                    new PotionContents(Optional.empty(), Optional.of(tint), List.of()));
            // write() leaves the stack untouched for an empty list, so the instant list is removed here.
            CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
            if (custom != null && custom.contains(MixedPotionInstantEffects.ROOT_KEY)) {
                CompoundTag tag = custom.copyTag();
                tag.remove(MixedPotionInstantEffects.ROOT_KEY);
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            }
        } else {
            // Otherwise keep the existing potion and effects, recolored with the payload's tint.
            PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
            // Without potion contents this branch changes nothing, and a payload without "color"
            // reads as 0 here.
            if (contents != null) {
                stack.set(DataComponents.POTION_CONTENTS, new PotionContents(contents.potion(),
                        Optional.of(payload.getInt("color")),
                        List.copyOf(contents.customEffects())));
            }
        }

        Component old = stack.get(DataComponents.CUSTOM_NAME);
        // The dormant name is built from the current custom name's text, or from "Mixed Potion" if
        // there is none, and is set non-italic.
        String base = old != null ? old.getString() : "Mixed Potion";
        stack.set(DataComponents.CUSTOM_NAME,
                Component.literal(TriggerBlockData.dormantName(base)).withStyle(s -> s.withItalic(false)));

        // Custom data is read again here so that the instant-effect removal above is kept when the
        // trigger keys are added.
        CustomData existing = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = existing == null ? new CompoundTag() : existing.copyTag();
        tag.put("create_potioneering_trigger", payload);
        tag.putInt("create_potioneering_trigger_mb", Math.max(1, bottleMb));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    private static boolean carrierless(CompoundTag payload) {
        // total_mb is clamped to at least 1 before decomposing. A payload counts as carrierless
        // only when it splits into trigger blocks with no plain part, and a failed split counts as
        // not carrierless.
        return TriggerBlending.decompose(payload, Math.max(1, payload.getInt("total_mb")))
                .map(part -> part.plain() == null && !part.blocks().isEmpty())
                .orElse(false);
    }
}
