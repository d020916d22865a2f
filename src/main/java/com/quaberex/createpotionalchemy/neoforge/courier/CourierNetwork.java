/*
 * Registers the Courier payloads: six client-to-server and five server-to-client, all under one
 * protocol version. Each server-bound handler moves onto the game thread, checks that the sender
 * is a ServerPlayer, and passes the packet's block position on to CourierServerActions. The
 * client-bound handlers pass their data to the Courier renderer, the open Courier screens, or the
 * recruit effects and toast. The static send methods wrap PacketDistributor, and two of them are
 * bound into CourierBindings so that shared logic can push roster lists and route paths to a
 * player.
 */
package com.quaberex.createpotionalchemy.neoforge.courier;

import com.quaberex.createpotionalchemy.courier.CourierAllayOption;
import com.quaberex.createpotionalchemy.courier.CourierBindings;
import com.quaberex.createpotionalchemy.courier.CourierLegPath;
import com.quaberex.createpotionalchemy.courier.CourierServerActions;
import com.quaberex.createpotionalchemy.courier.net.AllayRecruitFxPacket;
import com.quaberex.createpotionalchemy.courier.net.AllayRecruitedToastPacket;
import com.quaberex.createpotionalchemy.courier.net.AssignCourierPacket;
import com.quaberex.createpotionalchemy.courier.net.CourierListPacket;
import com.quaberex.createpotionalchemy.courier.net.CourierPostActionPacket;
import com.quaberex.createpotionalchemy.courier.net.CourierPostNamePacket;
import com.quaberex.createpotionalchemy.courier.net.CourierRoutePathPacket;
import com.quaberex.createpotionalchemy.courier.net.CourierVisualStatePacket;
import com.quaberex.createpotionalchemy.courier.net.OpenCourierMenuPacket;
import com.quaberex.createpotionalchemy.courier.net.RequestCourierListPacket;
import com.quaberex.createpotionalchemy.courier.net.RequestCourierRoutePathPacket;
import com.quaberex.createpotionalchemy.neoforge.AllayRecruitClient;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registry + send entry points for the Courier payloads, and the {@link CourierBindings}
 * impls that let shared game logic push lists and route paths back to players.
 */
public final class CourierNetwork {
    private CourierNetwork() {}

    /**
     * Registers both directions in one place so client and server agree on the same set of payload
     * types. The packet type, codec and handler must stay paired per entry.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // The version string belongs to this registrar; a peer that registers a different version
        // for these payloads is treated as incompatible. Change it whenever a payload's codec
        // changes.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(AssignCourierPacket.TYPE, AssignCourierPacket.CODEC, CourierNetwork::handleAssign);
        registrar.playToServer(
            RequestCourierListPacket.TYPE, RequestCourierListPacket.CODEC, CourierNetwork::handleRequestList);
        registrar.playToServer(
            OpenCourierMenuPacket.TYPE, OpenCourierMenuPacket.CODEC, CourierNetwork::handleOpenMenu);
        registrar.playToServer(
            RequestCourierRoutePathPacket.TYPE, RequestCourierRoutePathPacket.CODEC,
            CourierNetwork::handleRequestRoutePath);
        registrar.playToServer(
            CourierPostActionPacket.TYPE, CourierPostActionPacket.CODEC, CourierNetwork::handlePostAction);
        registrar.playToServer(
            CourierPostNamePacket.TYPE, CourierPostNamePacket.CODEC, CourierNetwork::handlePostName);
        registrar.playToClient(
            CourierListPacket.TYPE, CourierListPacket.CODEC, CourierNetwork::handleRosterList);
        registrar.playToClient(
            CourierVisualStatePacket.TYPE, CourierVisualStatePacket.CODEC, CourierNetwork::handleVisualStates);
        registrar.playToClient(
            CourierRoutePathPacket.TYPE, CourierRoutePathPacket.CODEC, CourierNetwork::handleRoutePath);
        registrar.playToClient(
            AllayRecruitFxPacket.TYPE, AllayRecruitFxPacket.CODEC, CourierNetwork::handleRecruitFx);
        registrar.playToClient(
            AllayRecruitedToastPacket.TYPE, AllayRecruitedToastPacket.CODEC, CourierNetwork::handleRecruitedToast);
        // The bindings are set during payload registration, before any game logic runs, so the
        // shared Courier code always has a sender to call.
        CourierBindings.bindRosterListSender(CourierNetwork::sendRosterList);
        CourierBindings.bindRoutePathSender(CourierNetwork::sendRoutePath);
    }

    /** Server side: a player asks for the roster list of a Courier block. */
    private static void handleRequestList(RequestCourierListPacket packet, IPayloadContext context) {
        // Payload handlers may run off the main thread, so all access to the player and the world
        // is deferred with enqueueWork.
        context.enqueueWork(() -> {
            Player player = context.player();
            // context.player() is the sender. Anything that is not a ServerPlayer is ignored
            // instead of acting on the world.
            if (player instanceof ServerPlayer serverPlayer) {
                CourierServerActions.openRosterList(serverPlayer, packet.pos());
            }
        });
    }

    /** Server side: a player asks to open the Courier menu. */
    private static void handleOpenMenu(OpenCourierMenuPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                CourierServerActions.openMenu(serverPlayer, packet.pos());
            }
        });
    }

    /** Replicated courier visuals → the client entity-renderer cache. */
    private static void handleVisualStates(CourierVisualStatePacket packet, IPayloadContext context) {
        // The whole list of visual states is handed to the renderer's cache on the client thread.
        context.enqueueWork(() -> AllayCourierRenderer.onStates(packet.states()));
    }

    /**
     * Server side: a player asks for the route path of the Courier post at the packet's position.
     */
    private static void handleRequestRoutePath(RequestCourierRoutePathPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                CourierServerActions.sendRoutePath(serverPlayer, packet.pos());
            }
        });
    }

    private static void handleRoutePath(CourierRoutePathPacket packet, IPayloadContext context) {
        // Client side: the received route legs go to the renderer, which draws the path overlay.
        context.enqueueWork(() -> AllayCourierRenderer.onRoutePath(packet.legs()));
    }

    private static void handleRecruitFx(AllayRecruitFxPacket packet, IPayloadContext context) {
        // The entity id and progress value are passed unchanged to the recruit effect handler.
        context.enqueueWork(() -> AllayRecruitClient.onFx(packet.entityId(), packet.progress()));
    }

    private static void handleRecruitedToast(AllayRecruitedToastPacket packet, IPayloadContext context) {
        // Shows the recruit toast with the allay's name and the count carried in the packet.
        context.enqueueWork(() -> AllayRecruitedToast.show(packet.allayName(), packet.count()));
    }

    /** Every post-screen mutation, dispatched by action id. */
    private static void handlePostAction(CourierPostActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (!(player instanceof ServerPlayer serverPlayer)) return;
            // The packet's value is read in a way that depends on the action. Boolean actions
            // treat any non-zero value as true: SET_ENABLED with 0 disables the post, while 1 or 7
            // both enable it. Numeric actions such as SET_THRESHOLD pass the raw int on, and CYCLE
            // and UNASSIGN actions ignore it.
            switch (packet.action()) {
                case CourierPostActionPacket.UNASSIGN -> CourierServerActions.unassign(serverPlayer, packet.pos());
                case CourierPostActionPacket.SET_ENABLED ->
                    CourierServerActions.setEnabled(serverPlayer, packet.pos(), packet.value() != 0);
                case CourierPostActionPacket.SET_ADVANCE ->
                    CourierServerActions.setAdvanceRegardless(serverPlayer, packet.pos(), packet.value() != 0);
                case CourierPostActionPacket.SET_ROUTE_POINT ->
                    CourierServerActions.setRoutePoint(serverPlayer, packet.pos(), packet.value());
                case CourierPostActionPacket.CYCLE_JOB ->
                    CourierServerActions.cycleJob(serverPlayer, packet.pos());
                case CourierPostActionPacket.CYCLE_SIDE ->
                    CourierServerActions.cycleJobSide(serverPlayer, packet.pos());
                case CourierPostActionPacket.SET_CONDITION ->
                    CourierServerActions.setConditionOnSignal(serverPlayer, packet.pos(), packet.value() != 0);
                case CourierPostActionPacket.CYCLE_COMPARISON ->
                    CourierServerActions.cycleComparison(serverPlayer, packet.pos());
                case CourierPostActionPacket.SET_THRESHOLD ->
                    CourierServerActions.setThreshold(serverPlayer, packet.pos(), packet.value());
                case CourierPostActionPacket.CYCLE_DEPOSIT ->
                    CourierServerActions.cycleDeposit(serverPlayer, packet.pos());
                case CourierPostActionPacket.TOGGLE_FULL_STACK ->
                    CourierServerActions.toggleFullStack(serverPlayer, packet.pos());
                case CourierPostActionPacket.CYCLE_DEPOSIT_OPT ->
                    CourierServerActions.cycleDepositOption(serverPlayer, packet.pos());
                case CourierPostActionPacket.SET_DEPOSIT_ITEM_AMOUNT ->
                    CourierServerActions.setDepositItemAmount(serverPlayer, packet.pos(), packet.value());
                case CourierPostActionPacket.CYCLE_TAKE ->
                    CourierServerActions.cycleTake(serverPlayer, packet.pos());
                case CourierPostActionPacket.CYCLE_TAKE_OPT ->
                    CourierServerActions.cycleTakeOption(serverPlayer, packet.pos());
                case CourierPostActionPacket.SET_TAKE_ITEM_AMOUNT ->
                    CourierServerActions.setTakeItemAmount(serverPlayer, packet.pos(), packet.value());
                // Unknown action ids do nothing, so a client that sends an id the server does not
                // recognise changes nothing.
                default -> {}
            }
        });
    }

    /** Name commits: kind 1 renames the route, any other kind sets the nickname. */
    private static void handlePostName(CourierPostNamePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (!(player instanceof ServerPlayer serverPlayer)) return;
            // Any kind other than ROUTE_NAME, including unexpected values, falls through to
            // setting the nickname.
            if (packet.kind() == CourierPostNamePacket.ROUTE_NAME) {
                CourierServerActions.setRouteName(serverPlayer, packet.pos(), packet.name());
            } else {
                CourierServerActions.setNickname(serverPlayer, packet.pos(), packet.name());
            }
        });
    }

    /** Server side: the client picked an allay to assign to the block. */
    private static void handleAssign(AssignCourierPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                // The allay UUID chosen on the client is passed on with the block position.
                CourierServerActions.assign(serverPlayer, packet.pos(), packet.allayId());
            }
        });
    }

    /** Client side: the server's roster list goes to the open screen for that block. */
    private static void handleRosterList(CourierListPacket packet, IPayloadContext context) {
        // onRosterList drops the list if no screen for this position is open by the time the work
        // runs.
        context.enqueueWork(() -> CourierClientNeoForge.onRosterList(packet.pos(), packet.options()));
    }

    /** Bound into {@link CourierBindings} as the roster-list sender. */
    public static void sendRosterList(ServerPlayer player, BlockPos pos, List<CourierAllayOption> options) {
        // Its signature matches the roster-list sender bound in register, so shared server code
        // can reply to the player who asked.
        PacketDistributor.sendToPlayer(player, new CourierListPacket(pos, options));
    }

    /** Client-to-server senders for the client screens. */
    public static void sendAssign(BlockPos pos, UUID allayId) {
        // These senders go over the client's connection to the server, so they are only meaningful
        // while the client is connected.
        PacketDistributor.sendToServer(new AssignCourierPacket(pos, allayId));
    }

    /**
     * The action must be one of the CourierPostActionPacket ids handled in handlePostAction, and
     * the value is read the way that action expects.
     */
    public static void sendPostAction(BlockPos pos, int action, int value) {
        PacketDistributor.sendToServer(new CourierPostActionPacket(pos, action, value));
    }

    /**
     * The kind selects between renaming the route and setting the nickname, as decided in
     * handlePostName.
     */
    public static void sendPostName(BlockPos pos, int kind, String name) {
        PacketDistributor.sendToServer(new CourierPostNamePacket(pos, kind, name));
    }

    /**
     * The reply arrives as a CourierListPacket and is handled by handleRosterList.
     */
    public static void sendRequestRosterList(BlockPos pos) {
        PacketDistributor.sendToServer(new RequestCourierListPacket(pos));
    }

    /**
     * Only the block position is sent; the server opens the menu in openMenu.
     */
    public static void sendOpenMenu(BlockPos pos) {
        PacketDistributor.sendToServer(new OpenCourierMenuPacket(pos));
    }

    /**
     * Asks for the route path of the post at this position; any legs the server sends back go to
     * the renderer in handleRoutePath.
     */
    public static void sendRequestRoutePath(BlockPos pos) {
        PacketDistributor.sendToServer(new RequestCourierRoutePathPacket(pos));
    }

    /**
     * Bound as the route-path sender in register; the legs reach AllayCourierRenderer.onRoutePath
     * on the receiving client.
     */
    public static void sendRoutePath(ServerPlayer player, List<CourierLegPath> legs) {
        PacketDistributor.sendToPlayer(player, new CourierRoutePathPacket(legs));
    }
}
