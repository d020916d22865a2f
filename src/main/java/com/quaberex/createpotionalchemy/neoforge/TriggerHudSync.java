package com.quaberex.createpotionalchemy.neoforge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Server-to-client sync of sealed-trigger entries. The server sends a
 * player the full entry list only when it changes; the client keeps the
 * latest snapshot together with the time it arrived.
 */
public final class TriggerHudSync {

    /**
     * Volatile because the network handler writes these while the render side reads them.
     */
    private static volatile List<Entry> clientEntries = List.of();
    private static volatile long clientReceivedAtMs;
    /**
     * Keyed by the player instance, so a rejoin (a new instance) is sent its snapshot again; an
     * entry goes when its player is collected.
     */
    private static final Map<ServerPlayer, Integer> LAST_SYNC = new WeakHashMap<>();

    private TriggerHudSync() {}

    public static void registerPayload(RegisterPayloadHandlersEvent event) {
        // The registrar version "1" must match on both sides for the payload to be accepted.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(ListPayload.TYPE, ListPayload.CODEC,
                (ListPayload payload, IPayloadContext context) -> {
                    clientEntries = payload.entries();
                    // The arrival time lets the client count down remainingTicks locally between
                    // snapshots, since countdown changes alone send nothing.
                    clientReceivedAtMs = System.currentTimeMillis();
                });
    }

    /** Server → client: the whole current entry set. */
    public record ListPayload(List<Entry> entries) implements CustomPacketPayload {
        public static final Type<ListPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("create_potioneering", "trigger_hud"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ListPayload> CODEC =
                StreamCodec.composite(
                        Entry.CODEC.apply(ByteBufCodecs.list()), ListPayload::entries,
                        ListPayload::new);

        @Override public Type<ListPayload> type() {
            return TYPE;
        }
    }

    /**
     * One sealed container's entry, with its info lines built server-side.
     *
     * @param remainingTicks the countdown snapshot; not part of the dedup hash.
     */
    public record Entry(String catalystItem, String label, List<Component> info,
                        boolean whileMode, boolean gateOpen, boolean suspended,
                        int remainingTicks) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> CODEC =
                StreamCodec.of(
                        (buf, e) -> {
                            // The decoder below must read fields in exactly this order: two
                            // strings, the line count, the lines, three booleans, then the ticks.
                            buf.writeUtf(e.catalystItem);
                            buf.writeUtf(e.label);
                            buf.writeVarInt(e.info.size());
                            for (Component line : e.info) {
                                ComponentSerialization.STREAM_CODEC.encode(buf, line);
                            }
                            buf.writeBoolean(e.whileMode);
                            buf.writeBoolean(e.gateOpen);
                            buf.writeBoolean(e.suspended);
                            buf.writeVarInt(e.remainingTicks);
                        },
                        buf -> {
                            String catalyst = buf.readUtf();
                            String label = buf.readUtf();
                            int n = buf.readVarInt();
                            List<Component> lines = new ArrayList<>(n);
                            for (int i = 0; i < n; i++) {
                                lines.add(ComponentSerialization.STREAM_CODEC.decode(buf));
                            }
                            // Java evaluates arguments left to right, so the three booleans and
                            // the ticks are read in the order they were written.
                            return new Entry(catalyst, label, lines, buf.readBoolean(),
                                    buf.readBoolean(), buf.readBoolean(), buf.readVarInt());
                        });

        /**
         * Content hash for the server-side sync dedup — every field except the
         * ticking countdown, so a changing countdown alone sends no packet.
         */
        int dedupHash() {
            return Objects.hash(catalystItem, label, info, whileMode,
                    gateOpen, suspended);
        }
    }

    /** The client's latest snapshot. */
    public static List<Entry> clientEntries() {
        return clientEntries;
    }

    /** Ms since the last snapshot arrived. */
    public static long clientSnapshotAgeMs() {
        return System.currentTimeMillis() - clientReceivedAtMs;
    }

    /**
     * Pushes the entry set to one player — only on change.
     */
    public static void sync(ServerPlayer player, List<Entry> entries) {
        // Order-sensitive combining: the same entries in another order give a different hash and
        // trigger a resend.
        int hash = 1;
        for (Entry e : entries) hash = 31 * hash + e.dedupHash();
        Integer last = LAST_SYNC.get(player);
        // Equal hashes skip the send; a rare hash collision between different entry sets would
        // also skip it.
        if (last != null && last == hash) {
            return;
        }
        LAST_SYNC.put(player, hash);
        // The list is copied so later changes to the caller's list do not alter the payload in
        // flight.
        PacketDistributor.sendToPlayer(player, new ListPayload(List.copyOf(entries)));
    }

}
