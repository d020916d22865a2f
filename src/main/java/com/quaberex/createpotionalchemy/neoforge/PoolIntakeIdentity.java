package com.quaberex.createpotionalchemy.neoforge;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/**
 * Short-lived FIFO handoff of parked payloads. Each parked payload is copied,
 * expires after {@link #WINDOW_MS}, and is read back oldest-first through
 * {@link #peek()} or {@link #claim()}.
 */
public final class PoolIntakeIdentity {
    private PoolIntakeIdentity() {
    }

    /** How long a parked payload stays claimable. */
    private static final long WINDOW_MS = 3000L;

    /**
     * Hard ceiling on parked entries; when full, the oldest entry is evicted
     * before a new one is added.
     */
    private static final int MAX_ENTRIES = 256;

    private record Entry(CompoundTag payload, long expiresAtMs) {
    }

    private static final Deque<Entry> QUEUE = new ArrayDeque<>();

    /** Parks a copy of the payload; null or empty payloads are ignored. */
    public static synchronized void park(@Nullable CompoundTag payload) {
        // Null and empty payloads return before pruning, so they never evict or expire anything.
        if (payload == null || payload.isEmpty()) {
            return;
        }
        // Prune first so expired entries free room before the size cap is checked.
        prune();
        if (QUEUE.size() >= MAX_ENTRIES) {
            // Evicts the oldest entry, keeping the queue at most MAX_ENTRIES long.
            QUEUE.pollFirst();
        }
        // The copy means later edits to the caller's tag do not reach the parked payload.
        QUEUE.addLast(new Entry(payload.copy(), System.currentTimeMillis() + WINDOW_MS));
    }

    /** The oldest live payload without claiming it; null when none is live. */
    @Nullable
    public static synchronized CompoundTag peek() {
        prune();
        Entry head = QUEUE.peekFirst();
        // Returns the stored copy itself, so a caller that edits it changes what claim() later
        // hands out.
        return head == null ? null : head.payload();
    }

    /** The oldest live payload, removed from the queue; null when none is live. */
    @Nullable
    public static synchronized CompoundTag claim() {
        prune();
        Entry head = QUEUE.pollFirst();
        return head == null ? null : head.payload();
    }

    /** Drops expired entries from the head of the queue. */
    private static void prune() {
        long now = System.currentTimeMillis();
        Iterator<Entry> it = QUEUE.iterator();
        // Entries are appended in time order with a fixed window, so expiry times never decrease
        // and stopping at the first live entry is enough.
        while (it.hasNext() && it.next().expiresAtMs() <= now) {
            it.remove();
        }
    }
}
