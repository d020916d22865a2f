package com.quaberex.createpotionalchemy.courier.route;

import com.quaberex.createpotionalchemy.courier.CourierBindings;
import com.quaberex.createpotionalchemy.courier.CourierCargoMode;
import com.quaberex.createpotionalchemy.courier.CourierConstants;
import com.quaberex.createpotionalchemy.courier.CourierPostBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Server-tick loop for stationary routed couriers. Both the loaded and virtual
 * paths drive the same route state machine; they differ only in how a {@code null}
 * post block entity is treated and in that the virtual path buffers a delivery
 * for an unloaded destination instead of waiting for it.
 *
 * <p>State changes return {@code true} so the manager is marked dirty.
 */
public final class CourierTicker {

	/** Max fresh legPlan recomputes per server tick, spent across all routes. */
	private static final int MAX_FRESH_PLANS_PER_TICK = 4;

	/** Cap for the cascading re-plan cooldown after a blocked departure. */
	private static final int MAX_BLOCKED_BACKOFF_TICKS = 1200;

	/** Fresh-plan budget for the current server tick (reset at tick start). */
	private static int freshPlansThisTick;

	private CourierTicker() {
	}

	/** Consume one point from this tick's fresh-plan budget; false when spent. */
	private static boolean tryTakeFreshPlan() {
		if (freshPlansThisTick >= MAX_FRESH_PLANS_PER_TICK) {
			return false;
		}
		freshPlansThisTick++;
		return true;
	}

	/**
	 * Runs once per server tick: every route is stepped, then buffered deliveries are drained, and
	 * the manager is marked dirty at most once.
	 */
	public static void tick(MinecraftServer server, CourierRouteManager manager, boolean virtualDelivery) {
		freshPlansThisTick = 0; // fresh-plan budget is per server tick, shared by all routes
		boolean dirty = false;
		for (CourierRoute route : manager.routes()) {
			dirty |= tickRoute(server, route, manager, virtualDelivery);
		}
		dirty |= drainAllBuffers(server, manager);
		if (dirty) {
			manager.markDirty();
		}
	}

	private static boolean tickRoute(MinecraftServer server, CourierRoute route,
									 CourierRouteManager manager, boolean virtual) {
		if (!route.isStructurallyValid()) {
			return setState(route, CourierState.ROUTE_INVALID);
		}
		ensureCurrentPoint(route);

		return switch (route.getState()) {
			case IDLE_AT_POST, CHECK_SENDING_SLOT, ROUTE_INVALID -> checkSending(server, route, virtual);
			case PICK_UP_ITEM -> checkSending(server, route, virtual); // retry pickup
			case FLYING_TO_NEXT_POST -> tickFlight(server, route, virtual);
			case TRY_DELIVER -> tryDeliver(server, route, manager, virtual);
			case WAIT_DESTINATION_FULL -> tickRetry(route);
			case RESTING -> tickRest(route);
		};
	}

	/**
	 * Acts on the current post (pick up / work) and aims the next hop. Also the
	 * retry point while a hop is blocked (item stays at the sender, no travel).
	 */
	private static boolean checkSending(MinecraftServer server, CourierRoute route, boolean virtual) {
		GlobalPos fromPos = route.getPoint(route.getCurrentPoint());
		CourierPostBlockEntity source = loadedPost(server, fromPos);
		boolean sourceLoaded = source != null;
		if (!sourceLoaded && !virtual) {
			return setState(route, CourierState.IDLE_AT_POST);
		}
		if (sourceLoaded && (!source.isEnabled() || !source.conditionPasses())) {
			return setState(route, CourierState.IDLE_AT_POST);
		}

		// Cascading backoff after a blocked departure: re-planning sits out the cooldown.
		if (route.getDepartBlockedCooldown() > 0) {
			route.setDepartBlockedCooldown(route.getDepartBlockedCooldown() - 1);
			return false; // local wait, not persisted
		}

		boolean patrol = sourceLoaded && source.isAdvanceRegardless();
		int destPoint = route.nextPoint(route.getCurrentPoint());
		GlobalPos toPos = route.getPoint(destPoint);
		if (toPos == null) {
			return setState(route, CourierState.ROUTE_INVALID);
		}
		// A hop longer than the max hop distance invalidates the route instead of teleporting.
		double distance = Math.sqrt(fromPos.pos().distSqr(toPos.pos())); // Euclidean distance
		if (distance > CourierConstants.maxHopDistance()) {
			return setState(route, CourierState.ROUTE_INVALID);
		}

		CourierPostBlockEntity dest = loadedPost(server, toPos);
		boolean destLoaded = dest != null;
		if (!destLoaded && !virtual) {
			return setState(route, CourierState.CHECK_SENDING_SLOT);
		}
		ItemStack sending = sourceLoaded ? source.getItem(0) : ItemStack.EMPTY;
		boolean acceptable = !destLoaded || canAccept(dest, sending);
		boolean takeItems = !sourceLoaded || source.isTakeItems();
		// Only the ITEMS take mode gates on count: a full stack, or at least the take amount,
		// which is floored to 1 so zero or negative still needs one item.
		boolean takeReady = !sourceLoaded || source.getTakeMode() != CourierCargoMode.ITEMS // counted check
				|| (source.isTakeItemFullStack() ? !sending.isEmpty() && sending.getCount() >= sending.getMaxStackSize()
				: sending.getCount() >= Math.max(1, source.getTakeItemAmount()));
		// Item and fluid cargo are exclusive; while fluid is carried the item stays at the sender.
		boolean handsFreeForItem = route.getFluidCargo().isEmpty(); // items only when no fluid is carried
		boolean carryingLeftover = route.hasCargo(); // an undelivered remainder rides along on the next hop
		boolean carry = sourceLoaded && takeItems && !sending.isEmpty() && takeReady && acceptable && handsFreeForItem
				&& !carryingLeftover;
		// With no item to carry, a fluid-taking source exchanges fluid with the route.
		if (sourceLoaded && !carry && !carryingLeftover && source.isTakeFluid() && sending.isEmpty()) {
			CourierBindings.exchangeFluid(server, source, route);
		}
		boolean carryingFluid = !route.getFluidCargo().isEmpty(); // fluid in transit also justifies a hop
		// With no loaded source there is nothing to inspect, so a virtual route always advances,
		// carrying no item.
		boolean forceAdvance = !sourceLoaded; // a virtual source always advances
		if (!carry && !carryingFluid && !carryingLeftover && !patrol && !forceAdvance) {
			return setState(route, CourierState.CHECK_SENDING_SLOT);
		}

		// A new hop forgets the previous hop's doors.
		route.clearHopDoors();
		List<Vec3> path;
		// A real path needs both posts loaded in the level; otherwise the hop uses the fixed
		// four-point corridor.
		if (sourceLoaded && destLoaded) {
			ServerLevel level = server.getLevel(fromPos.dimension());
			Vec3 fromPerch = CourierPathing.perch(level, fromPos.pos());
			Vec3 toPerch = CourierPathing.perch(level, toPos.pos());
			CourierPathing.LegPlan plan = CourierPathing.legPlan(
					level, route, route.getCurrentPoint(), fromPerch, toPerch,
					CourierTicker::tryTakeFreshPlan); // budgeted fresh plan
			// DEFERRED means the shared budget of four fresh plans is spent this tick; it is not a
			// failure, so the blocked streak is left alone.
			if (plan == CourierPathing.DEFERRED) {
				return setState(route, CourierState.CHECK_SENDING_SLOT); // over budget — retry next tick, no ROUTE_INVALID
			}
			if (plan == null) {
				// No path: stay blocked and re-check on an exponentially growing cooldown.
				int streak = Math.min(route.getDepartBlockedStreak() + 1, 6); // streak capped at 6
				route.setDepartBlockedStreak(streak);
				// Streak 1..6 gives cooldowns of 60, 120, 240, 480, 960 and 1920 ticks; the last
				// is clamped to 1200.
				route.setDepartBlockedCooldown(Math.min(60 * (1 << (streak - 1)), MAX_BLOCKED_BACKOFF_TICKS));
				return setState(route, CourierState.CHECK_SENDING_SLOT);
			}
			// Any successful plan resets the streak, so the next blocked departure starts again at
			// a 60-tick cooldown.
			route.setDepartBlockedStreak(0);
			path = plan.path();
			if (!plan.doors().isEmpty()) {
				List<BlockPos> opened = CourierPathing.setDoorsOpen(level, plan.doors(), true);
				// Only doors this call actually opened are recorded, and only those get closed on
				// arrival.
				if (!opened.isEmpty()) {
					route.setHopDoors(fromPos.dimension(), opened);
				}
			}
		} else {
			path = straightPath(fromPos, toPos);
		}
		route.setHopPath(path);

		// carry implies sourceLoaded, so source is non-null here. The take limit may split the
		// stack and leave the rest in slot 0.
		if (carry) {
			int grab = Math.min(sending.getCount(), source.takeItemLimit());
			route.setCargo(sending.copyWithCount(grab));
			int left = sending.getCount() - grab;
			source.setItem(0, left <= 0 ? ItemStack.EMPTY : sending.copyWithCount(left));
		} else if (!carryingLeftover) {
			route.setCargo(ItemStack.EMPTY); // cargoless trip / bottle leg
		}
		route.setDestinationPoint(destPoint);
		// Flight time comes from the actual path length, not the straight-line hop distance
		// checked above.
		route.setHopTotalTicks(hopTicks(CourierFlightMath.pathLength(path)));
		route.setProgressTicks(0);
		route.setState(CourierState.FLYING_TO_NEXT_POST);
		return true;
	}

	/** Advances the hop; a non-virtual flight pauses while its destination is unloaded. */
	private static boolean tickFlight(MinecraftServer server, CourierRoute route, boolean virtual) {
		// Only a non-virtual flight freezes here; progress does not advance and nothing is marked
		// dirty.
		if (!virtual && loadedPost(server, route.getPoint(route.getDestinationPoint())) == null) {
			return false;
		}
		route.setProgressTicks(route.getProgressTicks() + 1);
		if (route.getProgressTicks() >= route.getHopTotalTicks()) {
			closeHopDoors(server, route); // shut the hop's doors behind the courier
			route.setState(CourierState.TRY_DELIVER);
		}
		return true;
	}

	/** Closes the doors opened for the finished hop. */
	private static void closeHopDoors(MinecraftServer server, CourierRoute route) {
		if (route.getHopDoors().isEmpty()) {
			return;
		}
		ServerLevel level = route.getHopDoorDimension() == null
				? null
				: server.getLevel(route.getHopDoorDimension());
		if (level != null) {
			CourierPathing.setDoorsOpen(level, route.getHopDoors(), false);
		}
		route.clearHopDoors();
	}

	/** Deposits cargo into the destination (or buffers it); runs on the arrival tick. */
	private static boolean tryDeliver(MinecraftServer server, CourierRoute route,
									  CourierRouteManager manager, boolean virtual) {
		GlobalPos destPos = route.getPoint(route.getDestinationPoint());
		if (destPos == null) {
			return setState(route, CourierState.ROUTE_INVALID);
		}
		CourierPostBlockEntity dest = loadedPost(server, destPos);
		if (dest == null) {
			// In virtual mode an unloaded destination still completes the round: the cargo goes to
			// the manager's buffer and the route rests for a fixed 60 ticks.
			if (virtual) {
				if (route.hasCargo()) {
					manager.bufferDelivery(destPos, route.getCargo());
					route.setCargo(ItemStack.EMPTY);
				}
				route.setReturningCargo(false);
				route.setCurrentPoint(route.getDestinationPoint());
				route.setTimer(60);
				route.setState(CourierState.RESTING);
				return true;
			}
			route.setTimer(CourierConstants.RETRY_TICKS);
			return setState(route, CourierState.WAIT_DESTINATION_FULL); // hold the parcel, retry
		}
		// Returning cargo has arrived back at its sender and is dropped on the ground instead of
		// reinserted, so a return can never loop.
		if (route.isReturningCargo()) { // returning cargo is dropped at the post
			dropCargoOnGround(server, destPos, route);
			return settleAt(server, route, dest);
		}
		if (route.hasCargo() && !dest.isDepositItems()) { // destination has no inbox
			return beginCargoReturn(route); // carry the cargo back
		}
		ItemStack cargo = route.getCargo();
		if (cargo.isEmpty()) {
			return settleAt(server, route, dest); // cargoless trip / bottle leg
		}
		// The post's deposit limit caps each delivery; anything over it stays as cargo.
		int wanted = Math.min(cargo.getCount(), dest.depositItemLimit());
		int accepted = insertUpTo(dest, cargo.copyWithCount(wanted));
		int remaining = cargo.getCount() - accepted;
		if (remaining <= 0) {
			route.setCargo(ItemStack.EMPTY);
			return settleAt(server, route, dest);
		}
		route.setCargo(cargo.copyWithCount(remaining)); // keep the remainder for the next try
		// Nothing accepted: wait and retry, unless the destination advances regardless.
		if (accepted <= 0 && !dest.isAdvanceRegardless()) {
			route.setTimer(CourierConstants.RETRY_TICKS);
			return setState(route, CourierState.WAIT_DESTINATION_FULL);
		}
		return settleAt(server, route, dest); // partial delivery; route moves on
	}

	/** A round of cargo finished — settle at the destination and idle out its delay. */
	private static boolean settleAt(MinecraftServer server, CourierRoute route, CourierPostBlockEntity dest) {
		// Exchange fluid with the destination.
		CourierBindings.exchangeFluid(server, dest, route);
		route.setReturningCargo(false);
		route.setCurrentPoint(route.getDestinationPoint());
		// A delay of zero or less still rests one tick, so a route never departs in the same tick
		// it arrives.
		route.setTimer(Math.max(1, dest.getDelayTicks()));
		route.setState(CourierState.RESTING);
		return true;
	}

	/** WAIT_DESTINATION_FULL: idles on a ticker, then retries the delivery. */
	private static boolean tickRetry(CourierRoute route) {
		route.setTimer(route.getTimer() - 1);
		if (route.getTimer() <= 0) {
			route.setState(CourierState.TRY_DELIVER);
		}
		return false; // countdown alone is not persisted
	}

	/**
	 * RESTING: counts the timer down, then returns to CHECK_SENDING_SLOT; only that transition is
	 * persisted.
	 */
	private static boolean tickRest(CourierRoute route) {
		route.setTimer(route.getTimer() - 1);
		if (route.getTimer() <= 0) {
			route.setState(CourierState.CHECK_SENDING_SLOT);
			return true;
		}
		return false;
	}

	/**
	 * Sends the cargo back to the current point when the destination does not
	 * take items. The hop path is stored departure → arrival; reversing it yields
	 * the return hop, and the next TRY_DELIVER drops the cargo at the post.
	 */
	private static boolean beginCargoReturn(CourierRoute route) {
		List<Vec3> back = route.getHopPath();
		// The list from getHopPath is reversed in place before being stored back.
		Collections.reverse(back);
		route.setHopPath(back);
		route.setDestinationPoint(route.getCurrentPoint());
		// The return reuses the outbound duration, floored to 1 tick.
		route.setHopTotalTicks(Math.max(1, route.getHopTotalTicks()));
		route.setProgressTicks(0);
		route.setReturningCargo(true);
		route.setState(CourierState.FLYING_TO_NEXT_POST);
		return true;
	}

	/** Drops the route's cargo as an item above the post and clears it. */
	private static void dropCargoOnGround(MinecraftServer server, GlobalPos pos, CourierRoute route) {
		if (!route.hasCargo()) {
			return;
		}
		ServerLevel level = server.getLevel(pos.dimension());
		// An unloaded drop position skips spawning the item, yet the cargo is still cleared.
		if (level != null && level.isLoaded(pos.pos())) {
			BlockPos p = pos.pos();
			level.addFreshEntity(new ItemEntity(level, p.getX() + 0.5, p.getY() + 1.0, p.getZ() + 0.5,
					route.getCargo().copy()));
		}
		route.setCargo(ItemStack.EMPTY);
	}

	private static void ensureCurrentPoint(CourierRoute route) {
		if (route.getPoint(route.getCurrentPoint()) == null) {
			// An unresolvable current point falls back to point 1.
			route.setCurrentPoint(1);
		}
	}

	/**
	 * Reports a change only when the state differs, so repeating the same state does not mark the
	 * manager dirty.
	 */
	private static boolean setState(CourierRoute route, CourierState state) {
		if (route.getState() != state) {
			route.setState(state);
			return true;
		}
		return false;
	}

	/** Flight time for a given leg, at 8 blocks per second. */
	private static int hopTicks(double distance) {
		// 8 blocks per second at 20 ticks per second; a 20-block path takes 50 ticks, and the
		// minimum is 1.
		return Math.max(1, (int) Math.round((distance / CourierConstants.FLIGHT_BLOCKS_PER_SECOND) * 20.0));
	}

	@Nullable
	private static CourierPostBlockEntity loadedPost(MinecraftServer server, @Nullable GlobalPos pos) {
		if (pos == null) {
			return null;
		}
		ServerLevel level = server.getLevel(pos.dimension());
		if (level == null || !level.isLoaded(pos.pos())) {
			return null;
		}
		return level.getBlockEntity(pos.pos()) instanceof CourierPostBlockEntity post ? post : null;
	}

	/** Straight-line climb/cruise/descend corridor between two posts (virtual legs). */
	private static List<Vec3> straightPath(GlobalPos fromPos, GlobalPos toPos) {
		Vec3 from = virtualPerch(fromPos);
		Vec3 to = virtualPerch(toPos);
		// The cruise height sits 2.5 blocks above the higher perch, so both ends climb or descend
		// vertically.
		double cruiseY = Math.max(from.y, to.y) + 2.5;
		return List.of(
				from,
				new Vec3(from.x, cruiseY, from.z),
				new Vec3(to.x, cruiseY, to.z),
				to);
	}

	private static Vec3 virtualPerch(GlobalPos pos) {
		// A perch is the top centre of the post block, matching where dropped items spawn.
		return new Vec3(pos.pos().getX() + 0.5, pos.pos().getY() + 1.0, pos.pos().getZ() + 0.5);
	}

	/**
	 * Drains buffered deliveries into their posts once loaded; posts that don't
	 * deposit items get the buffered parcels dropped as items above them.
	 */
	private static boolean drainAllBuffers(MinecraftServer server, CourierRouteManager manager) {
		if (!manager.hasAnyBuffers()) {
			return false;
		}
		boolean changed = false;
		for (GlobalPos pos : manager.bufferedPositions()) {
			CourierPostBlockEntity post = loadedPost(server, pos); // buffer drains into an inbox the moment one exists
			if (post == null) {
				continue;
			}
			if (!post.isDepositItems()) { // no inbox: drop as items above the post
				ServerLevel level = server.getLevel(pos.dimension());
				if (level != null) {
					BlockPos p = pos.pos();
					for (ItemStack stack : manager.bufferItems(pos)) {
						level.addFreshEntity(new ItemEntity(level, p.getX() + 0.5, p.getY() + 1.0, p.getZ() + 0.5, stack.copy()));
					}
					manager.setBufferItems(pos, List.of());
					changed = true;
				}
				continue;
			}
			List<ItemStack> remainder = new ArrayList<>();
			boolean moved = false;
			for (ItemStack stack : manager.bufferItems(pos)) {
				ItemStack leftover = insertPartial(post, stack); // partial inserts count too
				// Any shrink counts as progress, so the buffer is rewritten after a partial insert
				// as well.
				if (leftover.getCount() != stack.getCount()) {
					moved = true;
				}
				if (!leftover.isEmpty()) {
					remainder.add(leftover);
				}
			}
			// With nothing moved, the stored buffer is left exactly as it was.
			if (moved) {
				manager.setBufferItems(pos, remainder);
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Best-effort insertion into the inbox slot, returning the leftover, so the
	 * buffer sheds whatever fits each tick instead of demanding the whole stack.
	 */
	private static ItemStack insertPartial(CourierPostBlockEntity dest, ItemStack stack) {
		if (stack.isEmpty()) {
			return ItemStack.EMPTY;
		}
		ItemStack existing = dest.getItem(1);
		if (existing.isEmpty()) {
			// An empty inbox takes at most the lower of the item's stack size and the post's slot
			// limit.
			int max = Math.min(stack.getMaxStackSize(), dest.getMaxStackSize());
			int put = Math.min(stack.getCount(), max);
			dest.setItem(1, stack.copyWithCount(put));
			return stack.copyWithCount(stack.getCount() - put);
		}
		if (ItemStack.isSameItemSameComponents(existing, stack)) {
			int max = Math.min(existing.getMaxStackSize(), dest.getMaxStackSize());
			int put = Math.min(max - existing.getCount(), stack.getCount());
			if (put > 0) {
				existing.grow(put);
				dest.setItem(1, existing);
			}
			return stack.copyWithCount(stack.getCount() - put);
		}
		// The same stack object comes back, so the caller's count comparison sees no change.
		return stack; // slot holds other items — nothing moves until it clears
	}

	private static boolean canAccept(CourierPostBlockEntity dest, ItemStack cargo) {
		if (!dest.isDepositItems()) { // refuse delivery
			return false;
		}
		ItemStack existing = dest.getItem(1); // slot 1 is the inbox
		if (existing.isEmpty()) {
			return true;
		}
		// canAccept ignores the post's slot limit and the deposit limit, which insertUpTo and
		// insertPartial handle separately.
		return ItemStack.isSameItemSameComponents(existing, cargo)
				&& existing.getCount() + cargo.getCount() <= existing.getMaxStackSize();
	}

	/** Merges as much of {@code cargo} as fits into the destination; returns the amount moved in. */
	private static int insertUpTo(CourierPostBlockEntity dest, ItemStack cargo) {
		if (cargo.isEmpty()) {
			return 0;
		}
		ItemStack existing = dest.getItem(1);
		if (existing.isEmpty()) {
			// Here only the item's own stack size caps the insert, not the post's slot limit.
			int put = Math.min(cargo.getCount(), cargo.getMaxStackSize());
			dest.setItem(1, cargo.copyWithCount(put));
			return put;
		}
		if (ItemStack.isSameItemSameComponents(existing, cargo)) {
			int put = Math.min(cargo.getCount(), existing.getMaxStackSize() - existing.getCount());
			if (put > 0) {
				existing.grow(put);
				dest.setItem(1, existing);
			}
			return put;
		}
		return 0;
	}
}
