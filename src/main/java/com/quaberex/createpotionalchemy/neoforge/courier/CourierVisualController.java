package com.quaberex.createpotionalchemy.neoforge.courier;

import com.quaberex.createpotionalchemy.courier.CourierVisualState;
import com.quaberex.createpotionalchemy.courier.net.CourierVisualStatePacket;
import com.quaberex.createpotionalchemy.courier.route.CourierFlightMath;
import com.quaberex.createpotionalchemy.courier.route.CourierPathing;
import com.quaberex.createpotionalchemy.courier.route.CourierRoute;
import com.quaberex.createpotionalchemy.courier.route.CourierRouteManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Broadcasts the visual state of every Courier that wants a visual to the
 * players within view range of it. Each broadcast sends every such route's
 * flight path plus its starting game time; the client-side renderer evaluates
 * the curve itself, so the network cost is one small packet per broadcast
 * rather than one per frame.
 */
public final class CourierVisualController {

	/** Every Nth broadcast carries the full flight path; the rest carry empty-path deltas. */
	private static final int KEYFRAME_EVERY = 4;

	private static final double VIEW_RADIUS = 128.0;

	private static final double VIEW_RADIUS_SQ = VIEW_RADIUS * VIEW_RADIUS;

	private static int broadcastCounter = 0;

	/** The (route, startGameTime) hop each player has the path for, to know when to resend it. */
	private static final Map<UUID, Map<UUID, Long>> sentHopByPlayer = new HashMap<>();

	private CourierVisualController() {
	}

	public static void broadcast(MinecraftServer server, CourierRouteManager manager) {
		long gameTime = server.overworld().getGameTime();
		// A keyframe on the first broadcast and every KEYFRAME_EVERYth after re-sends every
		// flying route's full path; in between only a hop's first frame carries it.
		boolean keyframe = broadcastCounter++ % KEYFRAME_EVERY == 0;
		Map<ResourceKey<Level>, List<Positioned>> byDimension = new HashMap<>();
		// Routes present this broadcast, to prune the send trackers.
		Set<UUID> present = new HashSet<>();
		for (CourierRoute route : manager.routes()) {
			// Only routes that should show a body.
			if (!CourierFlightMath.wantsVisual(route)) continue;
			GlobalPos current = route.getPoint(route.getCurrentPoint());
			if (current == null) continue;
			ServerLevel level = server.getLevel(current.dimension());
			// A route whose current point is in an unloaded chunk is left out of present, so every
			// player's tracker for it is pruned and it gets a fresh path once it loads again.
			if (level == null || !level.isLoaded(current.pos())) continue; // off a loaded dimension / unloaded chunk
			GlobalPos dest = route.getPoint(route.getDestinationPoint());
			// Perches are the courier's hover positions for its current and destination points.
			Vec3 currentPerch = CourierPathing.perch(level, current.pos());
			// With no destination point, the destination perch falls back to the current perch.
			Vec3 destPerch = dest == null ? currentPerch : CourierPathing.perch(level, dest.pos());
			CourierVisualState state = CourierFlightMath.buildState(route, gameTime, currentPerch, destPerch);
			if (state == null) continue;
			present.add(state.id());
			byDimension.computeIfAbsent(current.dimension(), k -> new ArrayList<>())
					.add(new Positioned(state, currentPosition(state, gameTime)));
		}

		Set<UUID> online = new HashSet<>();
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			online.add(player.getUUID());
			List<Positioned> inDimension = byDimension.getOrDefault(player.level().dimension(), List.of());
			Map<UUID, Long> sent = sentHopByPlayer.computeIfAbsent(player.getUUID(), k -> new HashMap<>());
			List<CourierVisualState> visible = new ArrayList<>();
			for (Positioned p : inDimension) {
				if (player.position().distanceToSqr(p.position()) > VIEW_RADIUS_SQ) {
					// Dropping the tracker means a courier that comes back into range gets its
					// path in full, even between keyframes.
					sent.remove(p.state().id()); // back in range later? forces a fresh keyframe
					continue;
				}
				CourierVisualState state = p.state();
				// The hop is identified by its start time; a new hop has a new start time, so it
				// doesn't match and its path is sent in full.
				boolean hasThisHop = Long.valueOf(state.startGameTime()).equals(sent.get(state.id()));
				// A non-flying state, a flying hop's first frame for this player, or a keyframe
				// carries its full path; otherwise the client keeps the one it has, so strip
				// the path down to an empty delta.
				boolean includePath = !state.flying() || keyframe || !hasThisHop;
				if (includePath) {
					sent.put(state.id(), state.startGameTime());
				} else {
					state = new CourierVisualState(state.id(), state.species(), state.aspects(), state.cargo(),
							state.fluid(), state.flying(), List.of(), state.startGameTime(), state.durationTicks(),
							state.yaw());
				}
				visible.add(state);
			}
			// Drop trackers for hops no longer present so a reassigned route gets a fresh keyframe.
			sent.keySet().retainAll(present);
			// A packet goes out even when nothing is visible; the empty list lets the client clear
			// couriers it no longer sees.
			PacketDistributor.sendToPlayer(player, new CourierVisualStatePacket(visible));
		}
		// Entries for players who have logged out are dropped so the map doesn't grow.
		sentHopByPlayer.keySet().retainAll(online);
	}

	private record Positioned(CourierVisualState state, Vec3 position) {}

	/** Evaluates the spline at the courier's current point, or takes its first path point when not flying. */
	private static Vec3 currentPosition(CourierVisualState state, long gameTime) {
		if (state.flying() && state.path().size() >= 2) {
			// A duration of zero or less gives t = 0, which avoids dividing by zero; t is then
			// clamped to 0..1, so a courier past the end of its hop stays at the end of the path.
			double t = state.durationTicks() <= 0
					? 0
					: (double) (gameTime - state.startGameTime()) / state.durationTicks();
			return CourierFlightMath.splinePosition(state.path(), Math.max(0, Math.min(1, t)));
		}
		// An empty path gives Vec3.ZERO, which is then used for the view-range check.
		return state.path().isEmpty() ? Vec3.ZERO : state.path().get(0);
	}
}
