// Stand-in for NeoForge's RegisterTicketControllersEvent: posted on the mod bus; collects the chunk ticket controllers.
package net.neoforged.neoforge.common.world.chunk;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import java.util.ArrayList;
import java.util.List;

public class RegisterTicketControllersEvent extends Event implements IModBusEvent {
    private final List<TicketController> controllers = new ArrayList<>();

    public void register(TicketController controller) {
        controllers.add(controller);
    }
}
