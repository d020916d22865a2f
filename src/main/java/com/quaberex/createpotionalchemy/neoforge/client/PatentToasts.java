/*
 * Shows a system toast saying whether a brew matches an already filed patent. `PotionPatents.of`
 * supplies the patent if there is one, and that decides both the title and the body. A brew counts
 * as a new patent only when no patent matches and it mixes at least two entries. An unpatented
 * brew with fewer entries gets the "known" title over its own display name.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.PotionPatent;
import com.quaberex.createpotionalchemy.potion.PotionPatents;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

/** Toasts telling the player whether a brew is a new patent or an already filed one. */
public final class PatentToasts {

    /** Shown for four seconds. */
    private static final SystemToast.SystemToastId NOTED = new SystemToast.SystemToastId(4000);

    /**
     * Only static use; never instantiated.
     */
    private PatentToasts() {
    }

    public static void noted(MixedPotionComposition brew) {
        Optional<PotionPatent> patent = PotionPatents.of(brew);
        // With no patent, a one-entry brew is not fresh. It still falls through to the "known"
        // title, and its body becomes the brew's display name.
        boolean fresh = patent.isEmpty() && brew.entries().size() >= 2;

        Component title = Component.translatable(fresh
                ? "toast.create_potioneering.patent.new"
                : "toast.create_potioneering.patent.known");
        // The patent's name and discoverer fill the known-body template. Without a patent, fresh
        // brews get the new-body text.
        Component body = patent.map(p -> Component.translatable(
                        "toast.create_potioneering.patent.known_body", p.name(), p.discovererName()))
                .orElse(fresh
                        ? Component.translatable("toast.create_potioneering.patent.new_body")
                        : Component.literal(brew.displayName()));

        // Reuses the `NOTED` toast id for both outcomes.
        SystemToast.add(Minecraft.getInstance().getToasts(), NOTED, title, body);
    }
}
