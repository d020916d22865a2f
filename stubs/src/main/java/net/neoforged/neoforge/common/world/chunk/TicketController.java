// Stand-in for NeoForge's TicketController: keeps the chunks each owner force-loads, per level (no chunk loading happens here).
package net.neoforged.neoforge.common.world.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import java.util.HashMap;
import java.util.Map;

public final class TicketController {
    private final ResourceLocation id;
    private final LoadingValidationCallback callback;
    private final Map<ServerLevel, Map<BlockPos, TicketSet>> tickets = new HashMap<>();

    public TicketController(ResourceLocation id, LoadingValidationCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    /** Adds or removes the owner's ticket on a chunk; true when that changed anything. */
    public boolean forceChunk(ServerLevel level, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        long chunk = ((long) chunkX & 0xFFFFFFFFL) | (((long) chunkZ & 0xFFFFFFFFL) << 32);
        Map<BlockPos, TicketSet> byOwner = tickets.computeIfAbsent(level, l -> new HashMap<>());
        TicketSet set = byOwner.computeIfAbsent(owner.immutable(), o -> new TicketSet(new LongOpenHashSet(), new LongOpenHashSet()));
        boolean changed = add ? (ticking ? set.ticking() : set.nonTicking()).add(chunk) : (ticking ? set.ticking() : set.nonTicking()).remove(chunk);
        if (set.ticking().isEmpty() && set.nonTicking().isEmpty()) byOwner.remove(owner.immutable());
        return changed;
    }
}
