package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.ModEffects;
import com.quaberex.createpotionalchemy.neoforge.TriggerHudSync;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringUtil;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;

/**
 * Inventory-screen panel showing each configured trigger while the inventory is
 * open — the inventory twin of {@link TriggerHudOverlay} (which stays up during
 * gameplay). A vertical stack of panes to the right of the inventory, below the
 * vanilla effect list, each with the catalyst item, the trigger's label and a
 * live timer; the trigger's details appear on hover. The countdown is
 * extrapolated from the same snapshot the HUD uses so it ticks smoothly.
 */
@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class TriggerInventoryOverlay {
    /** Tall effect panes, like the buff list — taller than the HUD's icon slots so there's room for the detail text. */
    private static final ResourceLocation BACKGROUND_LARGE =
            ResourceLocation.withDefaultNamespace("container/inventory/effect_background_large");
    private static final int WIDGET_W = 120;
    private static final int WIDGET_H = 32;

    private TriggerInventoryOverlay() {
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof EffectRenderingInventoryScreen<?> screen)) {
            return;
        }
        Player player = Minecraft.getInstance().player;
        // Hidden while Veil is active, unless Reveal is active too.
        if (player == null || (player.hasEffect(ModEffects.VEIL) && !player.hasEffect(ModEffects.REVEAL))) {
            return;
        }
        List<TriggerHudSync.Entry> entries = TriggerHudSync.clientEntries();
        if (entries.isEmpty()) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        Minecraft mc = Minecraft.getInstance();
        int mouseX = event.getMouseX();
        int mouseY = event.getMouseY();
        // Anchor just right of the inventory panel, below the vanilla effect stack,
        // with a 1px gap between panes.
        int x = (screen.getGuiLeft() + (screen.width - 2 * screen.getGuiLeft())) + 4;
        int y = screen.getGuiTop() + effectStackHeight(player);

        // The snapshot is timestamped at receipt and ticks keep advancing between syncs,
        // so adding the age gives a smooth countdown matching the HUD.
        long elapsed = TriggerHudSync.clientSnapshotAgeMs() / 50L;
        // The tooltip is drawn after every pane, so no later pane covers it; if panes overlap, the
        // last hovered one wins.
        List<Component> hoverInfo = null;
        for (TriggerHudSync.Entry e : entries) {
            g.blitSprite(BACKGROUND_LARGE, x, y, WIDGET_W, WIDGET_H);
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(e.catalystItem()));
            // renderFakeItem draws the stack without an owner entity, unlike renderItem in the
            // HUD.
            g.renderFakeItem(new ItemStack(item == Items.AIR ? Items.GLASS_BOTTLE : item), x + 6, y + 8);
            // While timer: a small lamp so the pane telegraphs active-vs-paused
            // even before the timer line is read.
            if (e.whileMode()) {
                g.fill(x + 7, y + 9, x + 10, y + 12, e.gateOpen() ? 0xFF80FF40 : 0xFF707070);
            }
            g.drawString(mc.font, e.label(), x + 28, y + 7, 0xFFFFFFFF);
            g.drawString(mc.font, timerText(e, elapsed, mc), x + 28, y + 18, timerColor(e, elapsed));
            // Dim the whole pane while the trigger is suspended.
            if (e.suspended()) {
                g.fill(x, y, x + WIDGET_W, y + WIDGET_H, 0x90101010);
            }
            // The hit box is half-open, so the shared edge of two adjacent panes belongs to only
            // one of them.
            if (mouseX >= x && mouseX < x + WIDGET_W && mouseY >= y && mouseY < y + WIDGET_H) {
                hoverInfo = e.info();
            }
            y += WIDGET_H + 1;
        }
        if (hoverInfo != null && !hoverInfo.isEmpty()) {
            g.renderComponentTooltip(mc.font, hoverInfo, mouseX, mouseY);
        }
    }

    /**
     * Height of the vanilla effect stack for the effects visible in the inventory:
     * panes 33px apart, with the step compressed to fit once there are more than five.
     */
    private static int effectStackHeight(Player player) {
        int n = 0;
        for (MobEffectInstance instance : player.getActiveEffects()) {
            if (IClientMobEffectExtensions.of(instance).isVisibleInInventory(instance)) {
                n++;
            }
        }
        if (n == 0) {
            return 0; // effects absent -> our stack sits at the very top
        }
        // Beyond five effects the step is squeezed so the whole stack spans 132px: e.g. 7 effects
        // use 22px steps, giving 6 * 22 + 33 = 165.
        int item = n > 5 ? 132 / (n - 1) : WIDGET_H + 1;
        return (n - 1) * item + WIDGET_H + 1;
    }

    private static String timerText(TriggerHudSync.Entry e, long elapsed, Minecraft mc) {
        int ticks = countdownTicks(e, elapsed);
        if (ticks >= 0) {
            // Live game clocks (tick rate can be adjusted with /tick rate).
            float tickRate = mc.level == null ? 20.0F : mc.level.tickRateManager().tickrate();
            return StringUtil.formatTickDuration(ticks, tickRate);
        }
        // Untimed triggers show their gate state or "Armed" instead of a countdown.
        return e.whileMode() ? (e.gateOpen() ? "While: active" : "While: paused") : "Armed";
    }

    private static int timerColor(TriggerHudSync.Entry e, long elapsed) {
        int ticks = countdownTicks(e, elapsed);
        // Untimed entries (-1) keep the grey colour instead of the low-time red.
        return ticks >= 0 && ticks < 100 ? 0xFFFF5555 : 0xFFCCCCCC;
    }

    /** -1 without a timer; a suspended trigger's remaining ticks freeze; otherwise counts down, never negative. */
    private static int countdownTicks(TriggerHudSync.Entry e, long elapsed) {
        if (e.remainingTicks() < 0) {
            return -1;
        }
        if (e.suspended()) {
            return e.remainingTicks();
        }
        return (int) Math.max(0L, e.remainingTicks() - elapsed);
    }
}
