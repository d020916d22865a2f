// Stand-in for Minecraft's MenuScreens: the screen constructor registered per menu type; opening a menu makes and shows its screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import java.util.HashMap;
import java.util.Map;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        if (SCREENS.putIfAbsent(type, factory) != null) throw new IllegalStateException("Duplicate registration for " + type);
    }

    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> ScreenConstructor<T, ?> getConstructor(MenuType<T> type) {
        return (ScreenConstructor<T, ?>) SCREENS.get(type);
    }

    /** Opens the screen registered for the menu's type, as the client does when the server opens a menu. */
    public static <T extends AbstractContainerMenu> void create(MenuType<T> type, T menu, Minecraft mc, Component title) {
        ScreenConstructor<T, ?> constructor = getConstructor(type);
        // Returns silently; Minecraft logs a warning for an unregistered menu type.
        if (constructor == null || mc.player == null) return;
        mc.player.containerMenu = menu;
        mc.setScreen(constructor.create(menu, mc.player.getInventory(), title));
    }

    @FunctionalInterface
    /**
     * Makes the screen for a menu. The host bounds U by Screen & MenuAccess<T>; an intersection bound there keeps
     * javac from typing the project's implicit lambdas, so the stand-in bounds it by Screen only.
     */
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
