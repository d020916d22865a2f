/*
 * Shows one toast card for potion ids pushed to it, merging later pushes into the card still on
 * screen. push() either creates the card or adds unseen ids to the live one and flags a change.
 * render() turns that flag into a new start time, cycles the bottle and name through the ids, and
 * hides the card once the display time has passed since the last change.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;

/**
 * Announces newly recorded potions ("New Recipe!" style). Pushes within one toast window
 * merge into a single card instead of stacking: while the toast is alive, {@link #push}
 * folds unseen ids into it and the bottle cycles through them.
 */
public final class PotionDiscoveredToast implements Toast {

    private static final ResourceLocation BACKGROUND =
            ResourceLocation.withDefaultNamespace("toast/recipe");
    private static final long DISPLAY_MS = 5_000L;
    private static final long CYCLE_MS = 1_200L;

    private final List<ResourceLocation> ids = new ArrayList<>();
    private long lastChanged;
    /**
     * Set by push() and read by render(), which alone has the toast clock; render() swaps the flag
     * for the current time, restarting the display window.
     */
    private boolean changed;

    private PotionDiscoveredToast() {}

    public static void push(List<ResourceLocation> fresh) {
        ToastComponent toasts = Minecraft.getInstance().getToasts();
        // Finds a card of this class already in the component under the default token, so new ids
        // merge into it instead of stacking a new card.
        PotionDiscoveredToast toast = toasts.getToast(PotionDiscoveredToast.class, NO_TOKEN);
        if (toast == null) {
            toast = new PotionDiscoveredToast();
            for (ResourceLocation id : fresh) if (!toast.ids.contains(id)) toast.ids.add(id);
            toasts.addToast(toast);
        } else {
            for (ResourceLocation id : fresh) if (!toast.ids.contains(id)) toast.ids.add(id);
            toast.changed = true;
        }
    }

    @Override
    public Visibility render(GuiGraphics g, ToastComponent parent, long time) {
        if (changed) {
            lastChanged = time;
            changed = false;
        }
        if (ids.isEmpty()) return Visibility.HIDE;
        g.blitSprite(BACKGROUND, 0, 0, width(), height());

        // Each id shows for CYCLE_MS: at time 3000 with three ids, 3000 / 1200 = 2 picks the third
        // id, and at 3600 the index wraps to 0.
        ResourceLocation current = ids.get((int) ((time / CYCLE_MS) % ids.size()));
        Component title = ids.size() > 1
                ? Component.translatable("gui.create_potioneering.codex.toast_title_many", ids.size())
                : Component.translatable("gui.create_potioneering.codex.toast_title");
        g.drawString(parent.getMinecraft().font, title, 30, 7, 0xFF6B3FA0, false);
        g.drawString(parent.getMinecraft().font, potionName(current), 30, 18, 0xFF000000, false);
        g.renderItem(bottle(current), 8, 8);
        // With a multiplier of 1.0, the card hides 5000 ms after its last merge.
        return time - lastChanged >= DISPLAY_MS * parent.getNotificationDisplayTimeMultiplier()
                ? Visibility.HIDE : Visibility.SHOW;
    }

    private static ItemStack bottle(ResourceLocation potionId) {
        Optional<Holder.Reference<Potion>> holder = BuiltInRegistries.POTION
                .getHolder(ResourceKey.create(Registries.POTION, potionId));
        // An id not in the potion registry falls back to a plain potion stack, and that stack's
        // default name is shown too.
        return holder.map(h -> PotionContents.createItemStack(Items.POTION, h))
                .orElse(new ItemStack(Items.POTION));
    }

    private static Component potionName(ResourceLocation potionId) {
        return bottle(potionId).getHoverName();
    }
}
