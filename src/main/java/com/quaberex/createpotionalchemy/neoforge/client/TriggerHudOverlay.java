package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.TriggerHudSync;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * HUD overlay that draws one small potion-effect-style icon per configured
 * trigger in the top-right of the screen, showing the trigger's catalyst item
 * and how long until it fires.
 *
 * <p>The timer ticks smoothly between state syncs by extrapolating from the
 * snapshot receive time. Icons are 25px apart and wrap onto a new row once
 * they reach the middle of the screen.
 */
public final class TriggerHudOverlay implements LayeredDraw.Layer {
    /** Vanilla effect-background sprite (24x24), used here as the plain icon frame. */
    private static final ResourceLocation BACKGROUND =
            ResourceLocation.withDefaultNamespace("hud/effect_background");

    /** HUD y of the first trigger row. */
    private static final int TOP = 52;

    @Override
    public void render(GuiGraphics graphics, DeltaTracker tracker) {
        List<TriggerHudSync.Entry> entries = TriggerHudSync.clientEntries();
        Minecraft mc = Minecraft.getInstance();
        if (entries.isEmpty() || mc.options.hideGui || mc.player == null) {
            return;
        }
        // How many whole ticks of real time have elapsed since the snapshot arrived, so
        // the countdown keeps moving between syncs instead of visibly stepping.
        long elapsed = TriggerHudSync.clientSnapshotAgeMs() / 50L;
        int slotW = 25;
        int x = graphics.guiWidth() - slotW;
        int y = TOP;
        for (TriggerHudSync.Entry entry : entries) {
            graphics.blitSprite(BACKGROUND, x, y, 24, 24);
            // An unknown catalyst id resolves to air, which is shown as a glass bottle so the slot
            // is never blank.
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.catalystItem()));
            graphics.renderItem(new ItemStack(item == Items.AIR ? Items.GLASS_BOTTLE : item), x + 4, y + 4);

            int remaining = countdownTicks(entry, elapsed);
            if (remaining >= 0) {
                var level = mc.level;
                float tickRate = level == null ? 20.0f : level.tickRateManager().tickrate();
                // Minecraft's own duration formatter, scaled by the current tick rate.
                String timer = StringUtil.formatTickDuration(remaining, tickRate);
                graphics.drawCenteredString(mc.font, timer, x + 12, y + 16,
                        remaining < 100 ? 0xFFFF5555 : 0xFFFFFFFF);
            }
            // While timer: a tiny gate lamp at the corner telegraphs whether the
            // payload is on right now (green) or paused (grey).
            if (entry.whileMode()) {
                graphics.fill(x + 2, y + 2, x + 5, y + 5, entry.gateOpen() ? 0xFF80FF40 : 0xFF707070);
            }
            // Dim the whole slot while the trigger is suspended.
            if (entry.suspended()) {
                graphics.fill(x, y, x + 24, y + 24, 0x90101010);
            }
            x -= slotW;
            // Slots run right to left; once the next slot would start left of the screen centre,
            // drawing wraps to a new row below the right edge.
            if (x < graphics.guiWidth() / 2) {
                x = graphics.guiWidth() - slotW;
                y += 25;  // next row
            }
        }
    }

    /**
     * Estimate the live countdown for {@code entry} after {@code elapsed} ticks since its
     * snapshot: -1 when the entry has no timer, frozen while suspended, otherwise clamped
     * at zero so a just-expired trigger never shows a negative value.
     */
    private static int countdownTicks(TriggerHudSync.Entry entry, long elapsed) {
        if (entry.remainingTicks() < 0) {
            return -1;
        }
        if (entry.suspended()) {
            return entry.remainingTicks();
        }
        // The subtraction is done in long before the cast, so a very old snapshot cannot overflow;
        // the result is clamped at 0.
        return (int) Math.max(0L, entry.remainingTicks() - elapsed);
    }
}
