package com.quaberex.createpotionalchemy.neoforge.courier;

import com.quaberex.createpotionalchemy.courier.route.CourierRouteManager;
import com.quaberex.createpotionalchemy.courier.route.CourierTicker;
import com.quaberex.createpotionalchemy.neoforge.CreatePotionAlchemyConfig;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Drives the Courier Post delivery loop on {@link ServerTickEvent.Post}.
 *
 * <p>The courier ticker runs every tick; the visual-state broadcast and the
 * chunk-loader sync run only every {@link #BROADCAST_INTERVAL_TICKS}.
 */
public final class CourierTickNeoForge {

	/** Server ticks between visual broadcasts — 10 = twice a second. */
	private static final int BROADCAST_INTERVAL_TICKS = 10;

	private static int broadcastCounter = 0;

	private CourierTickNeoForge() {
	}

	public static void onServerTickPost(ServerTickEvent.Post event) {
		MinecraftServer server = event.getServer();
		CourierRouteManager manager = CourierRouteManager.get(server);
		CourierTicker.tick(server, manager, CreatePotionAlchemyConfig.courierVirtualDelivery());
		// This counter is static and shared by every server in the JVM, so it is not reset between
		// sessions.
		if (++broadcastCounter >= BROADCAST_INTERVAL_TICKS) {
			// Resetting to 0 keeps the counter from growing without bound; with an interval of 10
			// the broadcast and chunk sync run on every tenth tick.
			broadcastCounter = 0;
			CourierVisualController.broadcast(server, manager);
			// Syncs the forced chunks of the routes at this low rate.
			CourierChunkLoader.sync(server, manager);
		}
	}
}
