package com.quaberex.createpotionalchemy.neoforge.courier;

import com.quaberex.createpotionalchemy.courier.CourierConstants;
import com.quaberex.createpotionalchemy.courier.route.CourierRoute;
import com.quaberex.createpotionalchemy.courier.route.CourierRouteManager;
import com.quaberex.createpotionalchemy.neoforge.CreatePotionAlchemyConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;

/**
 * Keeps the chunks of valid Courier route points force-loaded through NeoForge's {@link TicketController},
 * up to the configured chunk cap.
 */
public final class CourierChunkLoader {
    private static final TicketController CONTROLLER = new TicketController(
        ResourceLocation.fromNamespaceAndPath("create_potioneering", "courier"),
        // Drops every block ticket restored from a save; sync() re-forces the chunks that are still wanted.
        (level, helper) -> {
            // Copies the key set first because removing tickets while iterating the live map would
            // modify it mid-loop.
            for (var ticket : new ArrayList<>(helper.getBlockTickets().keySet())) {
                helper.removeAllTickets(ticket);
            }
            // The held set may still list chunks from an earlier server in this game session.
            CourierChunkLoader.forced.clear();
        });

    /** Chunks we currently hold a force-load on, so sync() can diff instead of re-asserting every point. */
    private static final Set<GlobalPos> forced = new HashSet<>();

    private CourierChunkLoader() {}

    /** Registers the ticket controller. */
    public static void register(RegisterTicketControllersEvent event) {
        event.register(CONTROLLER);
    }

    /**
     * Reconciles the force-loaded set against the current routes: points of structurally valid routes hold a
     * ticket, anything else doesn't.
     */
    public static void sync(MinecraftServer server, CourierRouteManager manager) {
        Set<GlobalPos> desired = new HashSet<>();
        if (CreatePotionAlchemyConfig.courierKeepRoutesLoaded()) {
            int cap = CreatePotionAlchemyConfig.courierMaxLoadedChunks();
            for (CourierRoute route : manager.routes()) {
                if (!route.isStructurallyValid()) continue;
                // Route points are numbered 1 to 5; the cap is checked per point, so a route can
                // be cut off partway through its points.
                for (int point = 1; point <= CourierConstants.MAX_ROUTE_POINTS && desired.size() < cap; point++) {
                    GlobalPos gp = route.getPoint(point);
                    if (gp != null) desired.add(gp);
                }
                // Once the cap is reached no later route gets a chunk, so earlier routes in
                // manager order win.
                if (desired.size() >= cap) break;
            }
        }
        // Nothing changes when the wanted set matches what is held, so repeated calls cost only
        // the rebuild and compare.
        if (desired.equals(forced)) return;
        // Releases before forcing, and only positions that actually changed, so a point kept
        // across calls is never dropped and re-added.
        for (GlobalPos gp : forced) {
            if (!desired.contains(gp)) setForced(server, gp, false);
        }
        for (GlobalPos gp : desired) {
            if (!forced.contains(gp)) setForced(server, gp, true);
        }
        // The held set is replaced only after both passes, keeping it equal to what was requested
        // of the controller.
        forced.clear();
        forced.addAll(desired);
    }

    private static void setForced(MinecraftServer server, GlobalPos gp, boolean add) {
        ServerLevel level = server.getLevel(gp.dimension());
        // A point in a dimension the server doesn't have is skipped, yet it still counts in the
        // held set.
        if (level == null) return;
        BlockPos pos = gp.pos();
        // Block coordinates shift right by 4 to get chunk coordinates, e.g. x = -17 gives chunk
        // -2. The final true also requests ticking.
        CONTROLLER.forceChunk(level, pos, pos.getX() >> 4, pos.getZ() >> 4, add, true);
    }
}
