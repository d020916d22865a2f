// Stand-in for NeoForge's PacketDistributor: sends payloads, unencoded, to the handlers registered on the receiving side.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import java.util.List;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** Client to server: handled as sent by the player of this client (the server's first player). */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || server.getPlayerList().getPlayers().isEmpty()) return;
        ServerPlayer sender = server.getPlayerList().getPlayers().get(0);
        NetworkRegistry.deliver(payload, false, sender);
        for (CustomPacketPayload p : payloads) NetworkRegistry.deliver(p, false, sender);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toClient(List.of(player), payload, payloads);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) toClient(server.getPlayerList().getPlayers(), payload, payloads);
    }

    /** To the players that see the entity: the players of its level other than itself. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!(entity.level() instanceof ServerLevel level)) throw new IllegalStateException("Cannot send clientbound payloads on the client");
        toClient(serverPlayers(level).stream().filter(p -> p != entity).toList(), payload, payloads);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!(entity.level() instanceof ServerLevel level)) throw new IllegalStateException("Cannot send clientbound payloads on the client");
        // Sends to every player in the level, near or far; NeoForge sends only to the players
        // tracking the entity, plus the entity itself.
        toClient(serverPlayers(level), payload, payloads);
    }

    private static List<ServerPlayer> serverPlayers(ServerLevel level) {
        return level.players().stream().filter(p -> p instanceof ServerPlayer).map(p -> (ServerPlayer) p).toList();
    }

    /** Server to client: handled on the client side, which exists only when the launcher runs as a client. */
    private static void toClient(List<ServerPlayer> players, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // On a dedicated server every payload is dropped here; NeoForge still sends it.
        if (!FMLEnvironment.dist.isClient()) return;
        for (ServerPlayer player : List.copyOf(players)) {
            NetworkRegistry.deliver(payload, true, player);
            for (CustomPacketPayload p : payloads) NetworkRegistry.deliver(p, true, player);
        }
    }
}
