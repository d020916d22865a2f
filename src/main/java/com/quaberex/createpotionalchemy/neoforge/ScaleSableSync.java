package com.quaberex.createpotionalchemy.neoforge;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Syncs the server's sublevel scale map to clients. Each payload replaces the
 * whole map, so a key missing from the next broadcast removes its client effect.
 */
public final class ScaleSableSync {

    /** Replaced wholesale by the receive handler. */
    private static volatile Map<UUID, Float> clientScales = Map.of();

    private ScaleSableSync() {
    }

    public static void registerPayload(RegisterPayloadHandlersEvent event) {
        // Each packet swaps in an immutable copy of the whole map, so a reader never sees it half
        // updated and keys left out of the packet are dropped.
        event.registrar("1").playToClient(Payload.TYPE, Payload.CODEC,
                (Payload payload, IPayloadContext context) -> clientScales = Map.copyOf(payload.scales()));
    }

    /** The scale map last received on the client. */
    public static Map<UUID, Float> clientScales() {
        return clientScales;
    }

    /** Pushes the full server scale map to every player. */
    public static void broadcast(Map<UUID, Float> scales) {
        // The copy freezes the map at send time, so later changes to the server map do not reach
        // an already queued packet.
        PacketDistributor.sendToAllPlayers(new Payload(Map.copyOf(scales)));
    }

    /** Pushes the full server scale map to one player. */
    public static void sendTo(ServerPlayer player, Map<UUID, Float> scales) {
        PacketDistributor.sendToPlayer(player, new Payload(Map.copyOf(scales)));
    }

    public record Payload(Map<UUID, Float> scales) implements CustomPacketPayload {

        public static final Type<Payload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("create_potioneering", "scale_sable"));

        /**
         * The map is decoded into a HashMap; the receive handler copies it before storing it.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC = StreamCodec.composite(
                ByteBufCodecs.map(HashMap::new, UUIDUtil.STREAM_CODEC, ByteBufCodecs.FLOAT),
                Payload::scales,
                Payload::new);

        @Override
        public Type<Payload> type() {
            return TYPE;
        }
    }
}
