/*
 * Shows a client toast for newly discovered catalyst trigger ids. push either creates the toast,
 * or merges new ids into the toast already on screen and flags it as changed. render turns that
 * flag into a fresh start time, cycles through the stored ids, and draws each one's label and icon
 * from labelForId and iconForId. The id "dissolve" gets its own text and a milk bucket. Ids that
 * PotionTrigger does not know show as raw text with a redstone icon.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.potion.PotionTrigger;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class CatalystDiscoveredToast implements Toast {
    private static final ResourceLocation BACKGROUND = ResourceLocation.withDefaultNamespace("toast/recipe");
    /**
     * Base time on screen after the last change; render multiplies it by the player's notification
     * display time multiplier.
     */
    private static final long DISPLAY_MS = 5000L;
    /**
     * Each id stays up for 1200 ms. With three ids at time 2500, render shows index (2500 / 1200)
     * % 3 = 2.
     */
    private static final long CYCLE_MS = 1200L;

    /**
     * Kept in insertion order with no duplicates, because push checks contains before each add.
     */
    private final List<String> triggerIds = new ArrayList<>();
    /**
     * Render time when the toast last started or was extended; render measures the display window
     * from it.
     */
    private long lastChanged;
    /**
     * Set by push, which has no access to the toast clock, and cleared by the next render, which
     * records that render's time as lastChanged.
     */
    private boolean changed;

    private CatalystDiscoveredToast() {
    }

    /** Push a toast (or extend the live one) covering the given trigger ids. */
    public static void push(List<String> fresh) {
        ToastComponent toasts = Minecraft.getInstance().getToasts();
        // Reuses a live toast of this class, so a second discovery extends the first toast instead
        // of stacking a new one.
        CatalystDiscoveredToast toast = toasts.getToast(CatalystDiscoveredToast.class, Toast.NO_TOKEN);
        if (toast == null) {
            toast = new CatalystDiscoveredToast();
            for (String id : fresh) {
                if (!toast.triggerIds.contains(id)) toast.triggerIds.add(id);
            }
            toasts.addToast(toast);
        } else {
            for (String id : fresh) {
                if (!toast.triggerIds.contains(id)) toast.triggerIds.add(id);
            }
            // Restarts the display window on the next render so the added ids get their full time
            // on screen.
            toast.changed = true;
        }
    }

    @Override
    public Visibility render(GuiGraphics g, ToastComponent parent, long time) {
        if (changed) {
            lastChanged = time;
            changed = false;
        }
        // An empty list, for example from push with no ids, hides the toast at once.
        if (triggerIds.isEmpty()) return Visibility.HIDE;
        g.blitSprite(BACKGROUND, 0, 0, width(), height());

        String currentId = triggerIds.get((int) ((time / CYCLE_MS) % triggerIds.size()));
        Component title = triggerIds.size() > 1
                ? Component.translatable("gui.create_potioneering.codex.catalyst_toast_title_many", triggerIds.size())
                : Component.translatable("gui.create_potioneering.codex.catalyst_toast_title");
        g.drawString(parent.getMinecraft().font, title, 30, 7, 0xFFA03030, false);
        g.drawString(parent.getMinecraft().font, labelForId(currentId), 30, 18, 0xFF000000, false);
        g.renderItem(iconForId(currentId), 8, 8);

        // With a multiplier of 1 and lastChanged at 2000, the toast hides once time reaches 7000.
        return time - lastChanged >= DISPLAY_MS * parent.getNotificationDisplayTimeMultiplier()
                ? Visibility.HIDE : Visibility.SHOW;
    }

    static Component labelForId(String id) {
        if ("dissolve".equals(id)) {
            return Component.translatable("gui.create_potioneering.codex.catalyst_dissolve");
        }
        return PotionTrigger.byId(id)
                .map(t -> (Component) Component.literal(t.label()))
                .orElse(Component.literal(id));
    }

    static ItemStack iconForId(String id) {
        if ("dissolve".equals(id)) {
            return new ItemStack(Items.MILK_BUCKET);
        }
        return PotionTrigger.byId(id)
                .map(CatalystDiscoveredToast::catalystIcon)
                .orElse(new ItemStack(Items.REDSTONE));
    }

    static ItemStack catalystIcon(PotionTrigger trigger) {
        if (trigger == null) return new ItemStack(Items.REDSTONE);
        // An item id missing from the registry yields AIR, which is replaced by redstone so the
        // toast never draws an empty icon.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(trigger.catalystItem()));
        return new ItemStack(item == Items.AIR ? Items.REDSTONE : item);
    }
}
