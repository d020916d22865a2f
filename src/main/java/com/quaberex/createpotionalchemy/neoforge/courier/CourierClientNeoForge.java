/*
 * Client-side wiring for the Courier screens. It registers the screen factories for the Courier
 * and Glass Blower menus, and it binds the path-overlay toggle into the shared Courier bindings.
 * It also sends a roster list that arrived from the server to whichever matching screen is open,
 * if any.
 */
package com.quaberex.createpotionalchemy.neoforge.courier;

import com.quaberex.createpotionalchemy.courier.CourierAllayOption;
import com.quaberex.createpotionalchemy.courier.CourierBindings;
import com.quaberex.createpotionalchemy.neoforge.ModMenus;
import com.quaberex.createpotionalchemy.neoforge.client.GlassBlowerScreen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** Client-only NeoForge wiring for the Courier screens. */
public final class CourierClientNeoForge {
    private CourierClientNeoForge() {}

    /**
     * Runs during the client's menu-screen registration event, so the overlay toggler is bound in
     * the same client-only step as the screen factories.
     */
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.COURIER_MENU.get(), (menu, inventory, title) -> new CourierScreen(menu, inventory, title));
        event.register(ModMenus.GLASS_BLOWER_MENU.get(), (menu, inventory, title) -> new GlassBlowerScreen(menu, inventory, title));
        // Courier path overlay toggler.
        CourierBindings.bindPathOverlayToggler(AllayCourierRenderer::toggleDebugPath);
    }

    /** Hands a roster list to the open Courier screen or roster selector for the same block. */
    public static void onRosterList(BlockPos pos, List<CourierAllayOption> options) {
        // Reads whatever screen is open right now; with no screen or an unrelated one, neither
        // branch matches and the list is dropped.
        Screen screen = Minecraft.getInstance().screen;
        // The position check stops a list requested for one Courier block from filling the screen
        // of another.
        if (screen instanceof CourierScreen blockScreen && pos.equals(blockScreen.getMenu().getPos())) {
            blockScreen.setOptions(options);
        } else if (screen instanceof CourierRosterSelectScreen selectScreen && pos.equals(selectScreen.getPos())) {
            selectScreen.setOptions(options);
        }
    }
}
