/*
 * Builds a player's courier roster from their recruited allays, and handles assigning and
 * releasing them. For each allay it looks up the allay's route when a server is available. It
 * reports whether that route has room for another point, plus the labels and positions of the
 * points that are filled. Assigning succeeds only for a recruited allay, and releasing does
 * nothing.
 */
package com.quaberex.createpotionalchemy.neoforge.courier;

import com.quaberex.createpotionalchemy.courier.AllayRosterService;
import com.quaberex.createpotionalchemy.courier.CourierAllayOption;
import com.quaberex.createpotionalchemy.courier.CourierConstants;
import com.quaberex.createpotionalchemy.courier.CourierServerActions;
import com.quaberex.createpotionalchemy.courier.route.CourierRoute;
import com.quaberex.createpotionalchemy.courier.route.CourierRouteManager;
import com.quaberex.createpotionalchemy.neoforge.RecruitedAllays;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * NeoForge {@link AllayRosterService} backed by the player's recruited allays. {@link #assignAndLock}
 * only checks that the allay is recruited, and {@link #release} has nothing to unlock.
 */
public final class AllayRosterServiceImpl implements AllayRosterService {

    @Override
    public List<CourierAllayOption> listRoster(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        CourierRouteManager manager = server == null ? null : CourierRouteManager.get(server);
        List<CourierAllayOption> options = new ArrayList<>();
        for (UUID allayId : RecruitedAllays.list(player)) {
            // With no server there is no manager, so the route is null. The allay then counts as
            // assignable, with an empty route name and no posts.
            CourierRoute route = manager == null ? null : manager.getRoute(allayId);
            // A route holds up to 5 points (indices 1..5).
            boolean assignable = route == null || route.pointCount() < CourierConstants.MAX_ROUTE_POINTS;
            List<String> postNames = new ArrayList<>();
            List<BlockPos> postPositions = new ArrayList<>();
            String routeName = "";
            if (route != null && server != null) {
                routeName = route.getRouteName();
                // Slots 1 through MAX_ROUTE_POINTS are read, and empty slots are skipped. This
                // keeps postNames and postPositions aligned and in slot order, so points in slots
                // 1 and 3 give two entries each.
                for (int index = 1; index <= CourierConstants.MAX_ROUTE_POINTS; index++) {
                    GlobalPos gp = route.getPoint(index);
                    if (gp != null) {
                        postNames.add(CourierServerActions.labelForPost(server, gp));
                        postPositions.add(gp.pos());
                    }
                }
            }
            options.add(new CourierAllayOption(allayId, RecruitedAllays.nameOf(player, allayId),
                    assignable, postNames, postPositions, routeName));
        }
        return options;
    }

    @Override
    public Optional<LockResult> assignAndLock(ServerPlayer player, UUID allayId, UUID linkId) {
        // The link is unused here; the allay just has to be recruited.
        if (!RecruitedAllays.isRecruited(player, allayId)) return Optional.empty();
        // Every success returns the vanilla allay id and an empty list, whatever linkId is.
        return Optional.of(new LockResult("minecraft:allay", List.of()));
    }

    @Override
    public void release(MinecraftServer server, UUID ownerId, UUID allayId) {
        // Nothing to unlock.
    }
}
