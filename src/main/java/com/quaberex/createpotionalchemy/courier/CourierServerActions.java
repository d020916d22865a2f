package com.quaberex.createpotionalchemy.courier;

import com.quaberex.createpotionalchemy.courier.route.CourierPathing;
import com.quaberex.createpotionalchemy.courier.route.CourierRoute;
import com.quaberex.createpotionalchemy.courier.route.CourierRouteManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side courier logic behind the interface: assigning an Allay
 * (locking it through the roster service), clearing or swapping route
 * points, post settings, nicknames and route names, and the roster list.
 * Every entry point re-checks that the post is loaded, so a request for a
 * missing block entity is refused.
 */
public final class CourierServerActions {

    private CourierServerActions() {}

    @Nullable
    private static CourierPostBlockEntity post(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        if (!level.isLoaded(pos)) {
            return null;
        }
        return level.getBlockEntity(pos) instanceof CourierPostBlockEntity be ? be : null;
    }

    /**
     * Adds an Allay to this post's route, binding it on first use. A post
     * joining an existing route must lie in the route's dimension and within
     * hop reach of both route ends. The new post takes the next free point;
     * nothing happens when the route is full.
     */
    public static void assign(ServerPlayer player, BlockPos pos, UUID allayId) {
        CourierPostBlockEntity pole = post(player, pos);
        AllayRosterService service = CourierBindings.service();
        if (pole == null || service == null) return;
        ServerLevel level = player.serverLevel();
        MinecraftServer server = player.server;
        CourierRouteManager routes = CourierRouteManager.get(server);
        GlobalPos here = GlobalPos.of(level.dimension(), pos);

        // Already serving this exact route: nothing to do.
        if (pole.hasAssignment() && allayId.equals(pole.getAssignedAllayId())) {
            return;
        }
        // A post joins an existing route only within hop reach of its ends.
        CourierRoute joining = routes.getRoute(allayId);
        if (joining != null && !joining.isEmpty()) {
            String reject = hopRejection(joining, here);
            if (reject != null) {
                player.displayClientMessage(Component.literal(reject), true);
                return;
            }
        }
        if (nextFreePoint(joining) == 0) return; // route is full
        // Free the post from its previous route first: the previous Allay is
        // released only if its route is now empty.
        if (pole.hasAssignment()) {
            CourierRouteManager.PostRemoval previous = routes.removePostAt(here);
            if (previous.routeEmptied() && previous.allayId() != null) {
                service.release(server, previous.ownerId(), previous.allayId());
            } else if (previous.removedAnything()) {
                // The Allay stays on its other points; rebuild its route.
                recomputeRoute(server, previous.allayId());
            }
            pole.clearAssignment();
        }
        CourierRoute existing = routes.getRoute(allayId);
        String species;
        List<String> aspects;
        if (existing == null) {
            Optional<AllayRosterService.LockResult> lock =
                service.assignAndLock(player, allayId, UUID.randomUUID());
            if (lock.isEmpty()) return;
            species = lock.get().species();
            aspects = lock.get().aspects();
        } else {
            species = existing.getSpecies();
            aspects = existing.getAspects();
        }
        int ordinal = nextFreePoint(existing);
        if (ordinal == 0) return; // route is full

        routes.assignPoint(allayId, player.getUUID(), species, aspects, ordinal, here);
        pole.assign(allayId, species, player.getUUID(), ordinal);
        CourierRoute route = routes.getRoute(allayId);
        if (route != null && route.getRouteName().isBlank()) {
            route.setRouteName(routes.allocateRouteName());
            routes.markDirty();
        }
        syncRouteIndices(server, routes.getRoute(allayId));
    }

    /**
     * Null when {@code here} is in the route's dimension and within hop
     * reach of both the route's first and last point, else the rejection
     * for the action bar.
     */
    @Nullable
    private static String hopRejection(CourierRoute route, GlobalPos here) {
        GlobalPos first = route.getPoint(1);
        GlobalPos last = route.getPoint(route.pointCount());
        if (first == null || last == null) {
            return null;
        }
        if (!here.dimension().equals(first.dimension())) {
            return "That post is in another dimension";
        }
        double reach = Math.sqrt(last.pos().distSqr(here.pos()));
        double firstReach = Math.sqrt(first.pos().distSqr(here.pos()));
        if (reach > CourierConstants.maxHopDistance() || firstReach > CourierConstants.maxHopDistance()) {
            return "Too far, a courier hops at most "
                + (int) CourierConstants.maxHopDistance() + " blocks between posts";
        }
        return null;
    }

    /** The lowest ordinal in the route with no post at it, or 0 when full. */
    private static int nextFreePoint(@Nullable CourierRoute route) {
        if (route == null) {
            return 1;
        }
        for (int ordinal = 1; ordinal <= CourierConstants.MAX_ROUTE_POINTS; ordinal++) {
            if (route.getPoint(ordinal) == null) {
                return ordinal;
            }
        }
        return 0;
    }

    /**
     * Swaps this post into route point {@code targetOrdinal}. Only valid
     * when the target point holds another post of the same route.
     */
    public static void setRoutePoint(ServerPlayer player, BlockPos pos, int targetOrdinal) {
        if (targetOrdinal < 1 || targetOrdinal > CourierConstants.MAX_ROUTE_POINTS) {
            return;
        }
        CourierPostBlockEntity pole = post(player, pos);
        // Only an assigned post can reorder its route.
        if (pole == null || !pole.hasAssignment()) {
            return;
        }
        MinecraftServer server = player.server;
        CourierRoute route = CourierRouteManager.get(server).getRoute(pole.getAssignedAllayId());
        if (route == null) {
            return;
        }
        GlobalPos here = GlobalPos.of(player.serverLevel().dimension(), pos);
        int current = route.indexOfPos(here);
        if (current == 0 || current == targetOrdinal || route.getPoint(targetOrdinal) == null) {
            return;
        }
        route.swapPoints(current, targetOrdinal);
        settleRoute(server, route);
    }

    /**
     * Repacks the Allay's route after a point left it and settles it again.
     * No-op for a null id or an Allay without a route.
     */
    public static void recomputeRoute(MinecraftServer server, @Nullable UUID allayId) {
        if (allayId == null) {
            return;
        }
        CourierRoute route = CourierRouteManager.get(server).getRoute(allayId);
        if (route == null) {
            return;
        }
        route.repack();
        settleRoute(server, route);
    }

    /** Drops any cargo, resets the live state and pushes the new indices and labels. */
    private static void settleRoute(MinecraftServer server, CourierRoute route) {
        dropCargo(server, route);
        route.resetLiveState();
        syncRouteIndices(server, route);
        CourierRouteManager.get(server).markDirty();
    }

    /** Pushes every point's 1-based ordinal to its loaded block entity, then repaints labels. */
    private static void syncRouteIndices(MinecraftServer server, CourierRoute route) {
        int size = route.pointCount();
        for (int ordinal = 1; ordinal <= CourierConstants.MAX_ROUTE_POINTS; ordinal++) {
            GlobalPos gp = route.getPoint(ordinal);
            if (gp == null) continue;
            ServerLevel lvl = server.getLevel(gp.dimension());
            if (lvl != null && lvl.isLoaded(gp.pos())
                && lvl.getBlockEntity(gp.pos()) instanceof CourierPostBlockEntity other) {
                other.setRouteIndex(ordinal, size);
            }
        }
        refreshRouteLabels(server, route);
    }

    /** Renames a post, trimmed and clamped to 32 characters. */
    public static void setNickname(ServerPlayer player, BlockPos pos, String nickname) {
        CourierPostBlockEntity pole = post(player, pos);
        if (pole == null) {
            return;
        }
        pole.setNickname(sanitizeName(nickname));
        if (pole.hasAssignment()) {
            CourierRoute route = CourierRouteManager.get(player.server).getRoute(pole.getAssignedAllayId());
            if (route != null) {
                refreshRouteLabels(player.server, route);
            }
        }
    }

    /** Renames the route this post belongs to. No-op for an unassigned post. */
    public static void setRouteName(ServerPlayer player, BlockPos pos, String routeName) {
        CourierPostBlockEntity pole = post(player, pos);
        if (pole == null || !pole.hasAssignment()) {
            return;
        }
        CourierRouteManager routes = CourierRouteManager.get(player.server);
        CourierRoute route = routes.getRoute(pole.getAssignedAllayId());
        if (route == null) {
            return;
        }
        route.setRouteName(sanitizeName(routeName));
        routes.markDirty();
        refreshRouteLabels(player.server, route);
    }

    /** Strips surrounding whitespace and clamps to 32 characters; null becomes empty. */
    private static String sanitizeName(String raw) {
        if (raw == null) {
            return "";
        }
        String trimmed = raw.strip();
        return trimmed.length() > 32 ? trimmed.substring(0, 32) : trimmed;
    }

    /** Pushes the route name, every point's label and its position to each loaded post. */
    private static void refreshRouteLabels(MinecraftServer server, CourierRoute route) {
        List<String> labels = new ArrayList<>();
        List<BlockPos> positions = new ArrayList<>();
        for (int ordinal = 1; ordinal <= route.pointCount(); ordinal++) {
            GlobalPos gp = route.getPoint(ordinal);
            labels.add(gp == null ? "?" : labelForPost(server, gp));
            positions.add(gp == null ? BlockPos.ZERO : gp.pos());
        }
        for (int ordinal = 1; ordinal <= CourierConstants.MAX_ROUTE_POINTS; ordinal++) {
            GlobalPos gp = route.getPoint(ordinal);
            if (gp == null) continue;
            ServerLevel lvl = server.getLevel(gp.dimension());
            if (lvl != null && lvl.isLoaded(gp.pos())
                && lvl.getBlockEntity(gp.pos()) instanceof CourierPostBlockEntity other) {
                other.setRouteLabels(route.getRouteName(), labels, positions);
            }
        }
    }

    /** The post's display label when it is loaded, else its coordinates. */
    public static String labelForPost(MinecraftServer server, GlobalPos gp) {
        ServerLevel lvl = server.getLevel(gp.dimension());
        if (lvl != null && lvl.isLoaded(gp.pos())
            && lvl.getBlockEntity(gp.pos()) instanceof CourierPostBlockEntity other) {
            return other.displayLabel();
        }
        return "Post " + gp.pos().getX() + "," + gp.pos().getY() + "," + gp.pos().getZ();
    }

    /** Drops the carried cargo as an item at the current point (or point 1), or buffers it there while that point is unloaded, emptying the route's cargo. */
    private static void dropCargo(MinecraftServer server, CourierRoute route) {
        if (!route.hasCargo()) {
            return;
        }
        ItemStack cargo = route.getCargo();
        GlobalPos gp = route.getPoint(route.getCurrentPoint());
        if (gp == null) {
            gp = route.getPoint(1);
        }
        if (gp != null) {
            ServerLevel lvl = server.getLevel(gp.dimension());
            if (lvl != null && lvl.isLoaded(gp.pos())) {
                BlockPos p = gp.pos();
                lvl.addFreshEntity(new ItemEntity(lvl,
                    p.getX() + 0.5, p.getY() + 1.0, p.getZ() + 0.5, cargo.copy()));
            } else {
                // An unloaded point keeps the cargo in its post's buffer until the post loads.
                CourierRouteManager.get(server).bufferDelivery(gp, cargo);
            }
        }
        route.setCargo(ItemStack.EMPTY);
    }

    public static void setEnabled(ServerPlayer player, BlockPos pos, boolean enabled) {
        CourierPostBlockEntity pole = post(player, pos);
        if (pole != null) {
            pole.setEnabled(enabled);
        }
    }

    public static void setRequireFullStack(ServerPlayer player, BlockPos pos, boolean requireFullStack) {
        CourierPostBlockEntity pole = post(player, pos);
        if (pole != null) {
            pole.setRequireFullStack(requireFullStack);
        }
    }

    public static void setAdvanceRegardless(ServerPlayer player, BlockPos pos, boolean advanceRegardless) {
        CourierPostBlockEntity pole = post(player, pos);
        if (pole != null) {
            pole.setAdvanceRegardless(advanceRegardless);
        }
    }

    public static void cycleDeposit(ServerPlayer player, BlockPos pos) {
        CourierPostBlockEntity p = post(player, pos);
        if (p != null) p.cycleDepositMode();
    }

    public static void cycleDepositOption(ServerPlayer player, BlockPos pos) {
        CourierPostBlockEntity p = post(player, pos);
        if (p != null) p.cycleDepositOption();
    }

    public static void setDepositItemAmount(ServerPlayer player, BlockPos pos, int amount) {
        CourierPostBlockEntity p = post(player, pos);
        if (p != null) p.setDepositItemAmount(amount);
    }

    public static void cycleTake(ServerPlayer player, BlockPos pos) {
        CourierPostBlockEntity p = post(player, pos);
        if (p != null) p.cycleTakeMode();
    }

    public static void cycleTakeOption(ServerPlayer player, BlockPos pos) {
        CourierPostBlockEntity p = post(player, pos);
        if (p != null) p.cycleTakeOption();
    }

    public static void setTakeItemAmount(ServerPlayer player, BlockPos pos, int amount) {
        CourierPostBlockEntity p = post(player, pos);
        if (p != null) p.setTakeItemAmount(amount);
    }

    public static void toggleFullStack(ServerPlayer player, BlockPos pos) {
        CourierPostBlockEntity p = post(player, pos);
        if (p != null) p.setRequireFullStack(!p.isRequireFullStack());
    }

    public static void cycleJob(ServerPlayer player, BlockPos pos) {
        CourierPostBlockEntity p = post(player, pos);
        if (p != null) p.setJob(p.getJob().next());
    }

    /** Step to the next side that actually faces a block. */
    public static void cycleJobSide(ServerPlayer player, BlockPos pos) {
        CourierPostBlockEntity p = post(player, pos);
        if (p == null) return;
        List<Direction> usable = usableSides(player, pos);

        if (usable.isEmpty()) return;

        int at = usable.indexOf(p.getJobSide());

        p.setJobSide(usable.get((at + 1) % usable.size()));
    }

    /**
     * The horizontal sides with something to act against (a loaded block
     * that is not air).
     */
    public static List<Direction> usableSides(ServerPlayer player, BlockPos pos) {
        List<Direction> sides = new ArrayList<>();
        ServerLevel level = player.serverLevel();

        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos side = pos.relative(dir);

            if (!level.isLoaded(side) || level.getBlockState(side).isAir()) continue;

            sides.add(dir);
        }
        return sides;
    }

    public static void setConditionOnSignal(ServerPlayer player, BlockPos pos, boolean onSignal) {
        CourierPostBlockEntity p = post(player, pos);
        if (p != null) p.setConditionOnSignal(onSignal);
    }

    public static void cycleComparison(ServerPlayer player, BlockPos pos) {
        CourierPostBlockEntity p = post(player, pos);
        if (p != null) p.setComparison(p.getComparison().next());
    }

    public static void setThreshold(ServerPlayer player, BlockPos pos, int threshold) {
        CourierPostBlockEntity p = post(player, pos);
        if (p != null) p.setThreshold(threshold);
    }

    /** Frees the point; the Allay is released if no point still serves it. */
    public static void unassign(ServerPlayer player, BlockPos pos) {
        CourierPostBlockEntity pole = post(player, pos);
        if (pole == null || !pole.hasAssignment()) {
            return;
        }
        MinecraftServer server = player.server;
        CourierRouteManager routes = CourierRouteManager.get(server);
        GlobalPos here = GlobalPos.of(player.serverLevel().dimension(), pos);
        CourierRouteManager.PostRemoval removal = routes.removePostAt(here);
        AllayRosterService service = CourierBindings.service();
        if (removal.routeEmptied() && removal.allayId() != null) {
            // Route gone: release the Allay.
            if (service != null) {
                service.release(server, removal.ownerId(), removal.allayId());
            }
        } else if (removal.removedAnything()) {
            // The Allay stays on its other points; rebuild its route.
            recomputeRoute(server, removal.allayId());
        }
        pole.clearAssignment();
    }

    /** Sends the player's roster list to the client. */
    public static void openRosterList(ServerPlayer player, BlockPos pos) {
        AllayRosterService service = CourierBindings.service();
        if (service != null) {
            CourierBindings.sendRosterList(player, pos, service.listRoster(player));
        }
    }

    /**
     * Sends the flight path of every leg of this post's route to the
     * player. Each leg runs from a point to the route's next point; an
     * unassigned post sends an empty list.
     */
    public static void sendRoutePath(ServerPlayer player, BlockPos pos) {
        List<CourierLegPath> legs = new ArrayList<>();
        CourierPostBlockEntity pole = post(player, pos);
        if (pole != null && pole.hasAssignment()) {
            CourierRoute route = CourierRouteManager.get(player.server)
                .getRoute(pole.getAssignedAllayId());
            if (route != null) {
                // Every numbered leg, so the whole route is shown.
                for (int ordinal = 1; ordinal <= CourierConstants.MAX_ROUTE_POINTS; ordinal++) {
                    GlobalPos from = route.getPoint(ordinal);
                    if (from == null) continue;
                    GlobalPos to = route.getPoint(route.nextPoint(ordinal));

                    if (to == null || to.equals(from)) continue;

                    ServerLevel level = player.server.getLevel(from.dimension());

                    if (level == null) continue;

                    Vec3 fromPerch = CourierPathing.perch(level, from.pos());
                    Vec3 toPerch = CourierPathing.perch(level, to.pos());

                    legs.add(new CourierLegPath(
                        CourierPathing.legPath(level, route, ordinal, fromPerch, toPerch)));
                }
            }
        }
        CourierBindings.sendRoutePath(player, legs);
    }

    /** Opens this post's menu for the player. */
    public static void openMenu(ServerPlayer player, BlockPos pos) {
        CourierPostBlockEntity pole = post(player, pos);
        if (pole != null) {
            CourierBindings.open(player, pole);
        }
    }
}
