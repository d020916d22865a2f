// Stand-in for FML's ParallelDispatchEvent: a setup event on the mod bus whose queued work runs at once here.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import java.util.concurrent.CompletableFuture;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // FML instead runs this later on the main thread.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
