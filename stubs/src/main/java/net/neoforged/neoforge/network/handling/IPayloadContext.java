// Stand-in for NeoForge's IPayloadContext: what a payload handler knows of the delivery (the player, the work queue).
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;
import java.util.concurrent.CompletableFuture;

public interface IPayloadContext {
    /** The player: the sender on the server side, the receiving player on the client side. */
    Player player();

    /** Runs the work on the main thread; here, at once. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
