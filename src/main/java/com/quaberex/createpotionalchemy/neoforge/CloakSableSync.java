/*
 * Sends a UUID-to-integer group map from the server to every client or to one player, and keeps
 * the last map received on the client. Each payload replaces the client copy whole, so a sender
 * must always send the full current map, not just changes.
 */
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

public final class CloakSableSync {
    // client-side copy of the last groups received from the server.
    private static volatile Map<UUID, Integer> clientGroups = Map.of();

    private CloakSableSync() {}

    public static void registerPayload(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(Payload.TYPE, Payload.CODEC, (payload, ctx) ->
                clientGroups = Map.copyOf(payload.groups()));
    }

    public static Map<UUID, Integer> clientGroups() {
        // Returns the stored immutable map itself; it is empty until the first payload arrives.
        return clientGroups;
    }

    public static void broadcast(Map<UUID, Integer> groups) {
        // Map.copyOf rejects null keys and values, so such a map throws before anything is sent.
        PacketDistributor.sendToAllPlayers(new Payload(Map.copyOf(groups)));
    }

    public static void sendTo(ServerPlayer player, Map<UUID, Integer> groups) {
        PacketDistributor.sendToPlayer(player, new Payload(Map.copyOf(groups)));
    }

    public record Payload(Map<UUID, Integer> groups) implements CustomPacketPayload {
        public static final Type<Payload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("create_potioneering", "cloak_sable"));
        /**
         * Each entry is written as a UUID followed by a var-int group number.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC = StreamCodec.composite(
                ByteBufCodecs.map(HashMap::new, UUIDUtil.STREAM_CODEC, ByteBufCodecs.VAR_INT),
                Payload::groups, Payload::new);

        @Override
        public Type<Payload> type() {
            return TYPE;
        }
    }
}
