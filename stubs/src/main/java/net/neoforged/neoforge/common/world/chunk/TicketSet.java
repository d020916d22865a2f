// Stand-in for NeoForge's TicketSet: the chunks one owner force-loads, non-ticking and ticking, as packed chunk positions.
package net.neoforged.neoforge.common.world.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;

public record TicketSet(LongSet nonTicking, LongSet ticking) {
}
