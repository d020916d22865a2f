/*
 * Carries the server's set of cloaked contraptions to clients and keeps the last set received for
 * client-side lookups. CloakContraption calls broadcast when its set changes and sendTo when a
 * player logs in. The handler registered in registerPayload replaces the whole client map with
 * each payload instead of merging it, so a payload with an empty map clears every dimension.
 */
package com.quaberex.createpotionalchemy.neoforge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class CloakContraptionSync {
    // client-side view: dimension id -> network ids of cloaked contraptions.
    private static volatile Map<String, List<Integer>> clientCloaked = Map.of();

    private CloakContraptionSync() {}

    public static void registerPayload(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(Payload.TYPE, Payload.CODEC, (payload, ctx) ->
                clientCloaked = Map.copyOf(payload.byDimension()));
    }

    public static List<Integer> clientCloaked(String dimension) {
        // A dimension with nothing cloaked gives an empty list, never null.
        return clientCloaked.getOrDefault(dimension, List.of());
    }

    public static void broadcast(Map<String, List<Integer>> byDimension) {
        // The map is copied into an unmodifiable one before it is sent.
        PacketDistributor.sendToAllPlayers(new Payload(Map.copyOf(byDimension)));
    }

    public static void sendTo(ServerPlayer player, Map<String, List<Integer>> byDimension) {
        PacketDistributor.sendToPlayer(player, new Payload(Map.copyOf(byDimension)));
    }

    public record Payload(Map<String, List<Integer>> byDimension) implements CustomPacketPayload {
        public static final Type<Payload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("create_potioneering", "cloak_contraption"));
        /**
         * Each entry is encoded as a UTF-8 dimension id followed by a var-int list of entity ids;
         * decoding builds a HashMap, which the handler then copies.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC = StreamCodec.composite(
                ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8,
                        ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list())),
                Payload::byDimension, Payload::new);

        @Override
        public Type<Payload> type() {
            return TYPE;
        }
    }
}
