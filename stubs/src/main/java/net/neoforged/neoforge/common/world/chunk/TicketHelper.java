// Stand-in for NeoForge's TicketHelper: the saved tickets of one controller, handed to its validation callback, which may remove them.
package net.neoforged.neoforge.common.world.chunk;

import net.minecraft.core.BlockPos;
import java.util.Collections;
import java.util.Map;

public class TicketHelper {
    private final Map<BlockPos, TicketSet> blockTickets;

    public TicketHelper(Map<BlockPos, TicketSet> blockTickets) {
        this.blockTickets = blockTickets;
    }

    public Map<BlockPos, TicketSet> getBlockTickets() {
        return Collections.unmodifiableMap(blockTickets);
    }

    public void removeAllTickets(BlockPos owner) {
        blockTickets.remove(owner);
    }
}
