/*
 * Holds static, replaceable callbacks that let common courier code reach the roster service, the
 * menu, network senders, the path overlay and fluid exchange without depending on their
 * implementations. Each bind method overwrites the previous value. Each forwarding method checks
 * its callback for null, so a call made before binding is silently dropped.
 */
package com.quaberex.createpotionalchemy.courier;

import com.quaberex.createpotionalchemy.courier.route.CourierRoute;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Wiring seam for the courier. Each callback is optional; calls made while
 * nothing is bound do nothing.
 */
public final class CourierBindings {

    /**
     * All six holders start as null and stay so until their bind method is called; passing null to
     * a bind method unbinds again.
     */
    private static AllayRosterService service;
    private static MenuOpener menuOpener;
    private static RosterListSender rosterListSender;
    private static RoutePathSender routePathSender;
    private static PathOverlayToggler pathOverlayToggler;
    private static FluidBroker fluidBroker;

    private CourierBindings() {}

    public static void bindService(AllayRosterService impl) { service = impl; }

    public static void bindMenuOpener(MenuOpener opener) { menuOpener = opener; }

    public static void bindRosterListSender(RosterListSender sender) { rosterListSender = sender; }

    public static void bindRoutePathSender(RoutePathSender sender) { routePathSender = sender; }

    /**
     * Unlike the forwarding methods, this returns the raw field, so callers get null when no
     * service is bound and must check for it.
     */
    public static AllayRosterService service() { return service; }

    /**
     * Opening is skipped when no opener is bound, so the player sees no menu.
     */
    public static void open(Player player, CourierPostBlockEntity post) {
        if (menuOpener != null) menuOpener.open(player, post);
    }

    /**
     * Forwards the roster entries for the post at pos to the bound sender, if there is one.
     */
    public static void sendRosterList(ServerPlayer player, BlockPos pos,
                                      List<CourierAllayOption> options) {
        if (rosterListSender != null) rosterListSender.send(player, pos, options);
    }

    public static void sendRoutePath(ServerPlayer player,
                                     List<CourierLegPath> legs) {
        if (routePathSender != null) routePathSender.send(player, legs);
    }

    public static void bindPathOverlayToggler(PathOverlayToggler toggler) {
        pathOverlayToggler = toggler;
    }

    /**
     * The toggle is keyed only by block position; without a bound toggler nothing happens.
     */
    public static void togglePathOverlay(BlockPos pos) {
        if (pathOverlayToggler != null) pathOverlayToggler.toggle(pos);
    }

    public static void bindFluidBroker(FluidBroker broker) { fluidBroker = broker; }

    /**
     * The whole exchange is delegated; with no broker bound, the route moves no fluid through this
     * call.
     */
    public static void exchangeFluid(MinecraftServer server, CourierPostBlockEntity post,
                                     CourierRoute route) {
        if (fluidBroker != null) fluidBroker.exchange(server, post, route);
    }

    public interface MenuOpener {
        void open(Player player, CourierPostBlockEntity post);
    }

    public interface RosterListSender {
        void send(ServerPlayer player, BlockPos pos, List<CourierAllayOption> options);
    }

    public interface RoutePathSender {
        void send(ServerPlayer player, List<CourierLegPath> legs);
    }

    public interface PathOverlayToggler {
        void toggle(BlockPos pos);
    }

    public interface FluidBroker {
        void exchange(MinecraftServer server, CourierPostBlockEntity post, CourierRoute route);
    }
}
