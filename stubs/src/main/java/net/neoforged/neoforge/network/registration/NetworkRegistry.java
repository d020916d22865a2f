// Stand-in for NeoForge's NetworkRegistry: the payload handlers registered per payload type and direction, and their delivery.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, IPayloadHandler<?>> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, IPayloadHandler<?>> TO_SERVER = new HashMap<>();

    private NetworkRegistry() {}

    static void register(CustomPacketPayload.Type<?> type, IPayloadHandler<?> handler, boolean toClient, boolean toServer) {
        ResourceLocation id = type.id();
        if (TO_CLIENT.containsKey(id) || TO_SERVER.containsKey(id)) throw new IllegalArgumentException("Payload type " + id + " is already registered");
        if (toClient) TO_CLIENT.put(id, handler);
        if (toServer) TO_SERVER.put(id, handler);
    }

    /** Hands a payload, unencoded, to the handler registered for its type on the receiving side. */
    public static void deliver(CustomPacketPayload payload, boolean toClient, Player player) {
        IPayloadHandler<?> handler = (toClient ? TO_CLIENT : TO_SERVER).get(payload.type().id());
        if (handler == null) {
            throw new IllegalStateException("No " + (toClient ? "clientbound" : "serverbound") + " handler registered for payload " + payload.type().id());
        }
        handle(handler, payload, new Context(player));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(IPayloadHandler<T> handler, CustomPacketPayload payload, IPayloadContext context) {
        handler.handle((T) payload, context);
    }

    /**
     * The context carries only the player, and enqueueWork runs the task on the calling thread
     * before returning, whereas NeoForge queues it for the main thread.
     */
    private record Context(Player player) implements IPayloadContext {
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
