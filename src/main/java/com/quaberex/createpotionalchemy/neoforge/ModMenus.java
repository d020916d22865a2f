/*
 * Registers two menu types and connects the courier post's menu to the courier package.
 * COURIER_MENU is built with IMenuTypeExtension, so on the client its factory reads the post's
 * BlockPos from the opening packet. open writes that same position on the server, so the write and
 * the read must stay paired. register(bus) attaches the register to the bus, then hands
 * CourierRegistry a supplier for the menu type and hands CourierBindings the opener.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.courier.CourierBindings;
import com.quaberex.createpotionalchemy.courier.CourierMenu;
import com.quaberex.createpotionalchemy.courier.CourierPostBlockEntity;
import com.quaberex.createpotionalchemy.courier.CourierRegistry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(BuiltInRegistries.MENU, "create_potioneering");

    public static final DeferredHolder<MenuType<?>, MenuType<CourierMenu>> COURIER_MENU =
            MENUS.register("courier_post", () -> IMenuTypeExtension.create((id, inv, buf) -> new CourierMenu(id, inv, buf.readBlockPos())));

    public static final DeferredHolder<MenuType<?>, MenuType<GlassBlowerMenu>> GLASS_BLOWER_MENU =
            MENUS.register("glass_blower", () -> new MenuType<>(GlassBlowerMenu::new, FeatureFlags.DEFAULT_FLAGS));

    private ModMenus() {
    }

    public static void register(IEventBus bus) {
        MENUS.register(bus);
        CourierRegistry.bindMenuType(COURIER_MENU::get);
        CourierBindings.bindMenuOpener(ModMenus::open);
    }

    private static void open(Player player, CourierPostBlockEntity post) {
        // Only a ServerPlayer can open the menu; for any other Player the call does nothing. The
        // server builds CourierMenu directly from the block entity, while the client receives only
        // the position.
        if (player instanceof ServerPlayer sp) {
            sp.openMenu(
                    new SimpleMenuProvider((id, inv, p) -> new CourierMenu(id, inv, post),
                            Component.translatable("container.create_potioneering.courier_post")),
                    buf -> buf.writeBlockPos(post.getBlockPos()));
        }
    }
}
