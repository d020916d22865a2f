/*
 * Carries potion discovery data between server and client in six custom payloads: five go from
 * server to client and one comes back. On the server, sendAll builds the reaction list from
 * PotionReactionRegistry and the brew list from ModBrewing, then sends them together with the
 * player's states, catalysts, favorites and read set from PotionDiscovery. sendState,
 * sendCatalysts and sendUserData can also be called alone to resend one part. On the client, each
 * handler hops to the main thread and stores what it received in PotionDiscoveryClientData; the
 * state and catalyst handlers first diff against the held data to choose which toasts to show. The
 * two static baseline flags are shared by those handlers and reset by the reaction handler, so the
 * order in which the server sends payloads matters.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.PotionReaction;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Syncs the discovery data (reaction recipes, brew mixes, the player's per-potion state map, catalysts,
 * favorites and read entries) from the server, which is authoritative, to the client, and carries the
 * client's favorite / mark-read actions back to the server.
 */
public final class PotionDiscoverySync {

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private PotionDiscoverySync() {}

    /**
     * Whether the client has received a {@link StatePayload} since the last {@link ReactionsPayload}. The
     * first one only sets the baseline, so an existing player's catalog isn't replayed as "new" toasts.
     */
    private static boolean clientStatesInitialized = false;

    /** Same baseline flag for {@link CatalystsPayload}. */
    private static boolean clientCatalystsInitialized = false;

    /** Registers the discovery payloads and their handlers. */
    public static void registerPayload(RegisterPayloadHandlersEvent event) {
        // All six payloads share version "1", so a change to any codec's byte layout affects both
        // sides at once. Every handler wraps its body in enqueueWork, which runs it on the main
        // game thread instead of the network thread. As a result, the static flags and the client
        // data store are only touched from that one thread.
        event.registrar("1")
                .playToClient(ReactionsPayload.TYPE, ReactionsPayload.CODEC, (payload, ctx) ->
                        ctx.enqueueWork(() -> {
                            // A reaction sync resets both toast baselines; the next state and catalyst
                            // payloads only re-seed them.
                            clientStatesInitialized = false;
                            clientCatalystsInitialized = false;
                            // The reactions replace the held list only after both flags are
                            // cleared, so the following state and catalyst payloads are treated as
                            // a fresh baseline.
                            PotionDiscoveryClientData.setReactions(payload.reactions());
                        }))
                .playToClient(CatalystsPayload.TYPE, CatalystsPayload.CODEC, (payload, ctx) ->
                        ctx.enqueueWork(() -> {
                            // Fires discovery toasts for catalysts the local player just learned. The first
                            // payload after a reaction sync only sets the baseline.
                            java.util.List<String> fresh = new java.util.ArrayList<>();
                            // Before the baseline exists, fresh stays empty and no toast fires.
                            // Once it exists, a held set {a, b} and an incoming {a, b, c} give
                            // fresh = [c].
                            if (clientCatalystsInitialized) {
                                for (String id : payload.triggerIds()) {
                                    // knowsCatalyst has to be asked before setCatalysts replaces
                                    // the held set below. In the reverse order every incoming id
                                    // would already be known, and fresh would always be empty.
                                    if (!PotionDiscoveryClientData.knowsCatalyst(id)) fresh.add(id);
                                }
                            }
                            clientCatalystsInitialized = true;
                            // Copying into a HashSet collapses any duplicate trigger ids sent in
                            // the list.
                            PotionDiscoveryClientData.setCatalysts(new java.util.HashSet<>(payload.triggerIds()));

                            // ClientToasts, and the client-only toast classes it names, are only
                            // loaded when this call runs. The dist check keeps that call off
                            // anything but the physical client.
                            if (!fresh.isEmpty() && FMLEnvironment.dist.isClient()) ClientToasts.pushCatalysts(fresh);
                        }))
                .playToClient(BrewsPayload.TYPE, BrewsPayload.CODEC, (payload, ctx) ->
                        ctx.enqueueWork(() -> PotionDiscoveryClientData.setBrews(payload.brews())))
                .playToClient(StatePayload.TYPE, StatePayload.CODEC, (payload, ctx) ->
                        ctx.enqueueWork(() -> {
                            // The client diffs the incoming state map against the one it holds and pops a
                            // discovery toast for each potion that newly reached state 2. The first payload
                            // after a reaction sync only sets the baseline.
                            java.util.List<ResourceLocation> fresh = new java.util.ArrayList<>();
                            // With held {x:1, y:2} and incoming {x:2, y:2, z:2}, fresh becomes [x,
                            // z]. y already had state 2, and z is added unless the held data
                            // already reports 2 for it.
                            if (clientStatesInitialized) {
                                for (java.util.Map.Entry<ResourceLocation, Integer> entry : payload.states().entrySet()) {
                                    // The Integer value is unboxed for the comparison with the int
                                    // literal, so this is a numeric test, not a reference test.
                                    if (entry.getValue() == 2
                                            && PotionDiscoveryClientData.state(entry.getKey()) != 2) {
                                        fresh.add(entry.getKey());
                                    }
                                }
                            }
                            // The flag is set and the map replaced only after the diff, because
                            // the diff reads the old map through PotionDiscoveryClientData.state.
                            clientStatesInitialized = true;
                            PotionDiscoveryClientData.setStates(payload.states());

                            if (!fresh.isEmpty() && FMLEnvironment.dist.isClient()) ClientToasts.push(fresh);
                        }))
                .playToClient(UserDataPayload.TYPE, UserDataPayload.CODEC, (payload, ctx) ->
                        ctx.enqueueWork(() -> PotionDiscoveryClientData.setUserData(
                                new java.util.HashSet<>(payload.favorites()),
                                new java.util.HashSet<>(payload.read())
                        )))
                .playToServer(ActionPayload.TYPE, ActionPayload.CODEC, (payload, ctx) ->
                        ctx.enqueueWork(() -> {
                            // On the server, ctx.player() is the sender. The handler goes on only
                            // when that sender is a ServerPlayer.
                            Player player = ctx.player();
                            if (!(player instanceof ServerPlayer sp)) return;
                            // Action codes other than TOGGLE_FAVORITE and MARK_READ fall through
                            // both branches and are ignored.
                            if (payload.action() == ActionPayload.TOGGLE_FAVORITE) {
                                PotionDiscovery.toggleFavorite(sp, payload.id());
                            } else if (payload.action() == ActionPayload.MARK_READ) {
                                PotionDiscovery.markRead(sp, payload.id());
                            }
                        }));
    }

    /** Client -> server: toggle the favorite mark of one entry. */
    public static void sendToggleFavorite(ResourceLocation id) {
        // Optimistic local update so the toggle shows at once; the server is authoritative.
        PotionDiscoveryClientData.toggleFavoriteLocal(id);
        // The local toggle has already flipped the client's copy, so the packet only asks the
        // server to flip its own copy of the same entry.
        PacketDistributor.sendToServer(new ActionPayload(id, ActionPayload.TOGGLE_FAVORITE));
    }

    /** Client -> server: mark one entry read. */
    public static void sendMarkRead(ResourceLocation id) {
        if (PotionDiscoveryClientData.isRead(id)) return; // already read — no redundant packet
        PotionDiscoveryClientData.markReadLocal(id);      // optimistic local update
        PacketDistributor.sendToServer(new ActionPayload(id, ActionPayload.MARK_READ));
    }

    /** Sync all the discovery data to a joining player (or every player on a full datapack reload). */
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        ServerPlayer player = event.getPlayer();
        // A non-null player means one player is joining, and only that player is synced. Null
        // means a reload, and every online player gets the full set.
        if (player != null) {
            sendAll(player);
        } else {
            event.getPlayerList().getPlayers().forEach(PotionDiscoverySync::sendAll);
        }
    }

    /**
     * Reactions go first because their handler clears both baseline flags. The state and catalyst
     * payloads sent after it then only seed the baselines. If reactions came later, the flags
     * would be cleared after seeding, and the next real update would be swallowed as a baseline
     * instead of toasting.
     */
    private static void sendAll(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new ReactionsPayload(collectReactions()));
        PacketDistributor.sendToPlayer(player, new BrewsPayload(collectBrews()));
        sendState(player);
        sendCatalysts(player);
        sendUserData(player);  // favorites + read set
    }

    /**
     * When this is called on its own after the initial sync, the client diffs the list against its
     * held catalysts and toasts the new ones.
     */
    public static void sendCatalysts(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new CatalystsPayload(new java.util.ArrayList<>(PotionDiscovery.catalysts(player))));
    }

    /**
     * Favorites are written before read. UserDataPayload.decode reads them back in that same
     * order.
     */
    public static void sendUserData(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new UserDataPayload(
                new java.util.ArrayList<>(PotionDiscovery.favorites(player)),
                new java.util.ArrayList<>(PotionDiscovery.read(player))));
    }

    /**
     * Each ModBrewing mix becomes one result/ingredient pair, in the order mixes() returns them.
     * No mixes produce an empty list, which still encodes as a zero count.
     */
    private static java.util.List<PotionDiscoveryClientData.Brew> collectBrews() {
        java.util.List<PotionDiscoveryClientData.Brew> out = new java.util.ArrayList<>();
        for (ModBrewing.BrewMix m : ModBrewing.mixes()) {
            out.add(new PotionDiscoveryClientData.Brew(m.resultId(), m.ingredientId()));
        }
        return out;
    }

    /**
     * The LinkedHashMap copy keeps the iteration order of the player's state map. encode writes
     * entries in that order and decode rebuilds a LinkedHashMap, so the client sees the same
     * order.
     */
    public static void sendState(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new StatePayload(
                new java.util.LinkedHashMap<>(PotionDiscovery.states(player))));
    }

    /**
     * Each PotionReaction is flattened into a client Reaction with its result, unstableName and a
     * list of parts, each part copied as effectId, amplifier and count.
     */
    private static java.util.List<PotionDiscoveryClientData.Reaction> collectReactions() {
        java.util.List<PotionDiscoveryClientData.Reaction> out = new java.util.ArrayList<>();
        for (PotionReaction reaction : PotionReactionRegistry.all()) {
            java.util.List<PotionDiscoveryClientData.Part> parts = new java.util.ArrayList<>();
            for (PotionReaction.Part p : reaction.parts()) {
                parts.add(new PotionDiscoveryClientData.Part(p.effectId(), p.amplifier(), p.count()));
            }
            out.add(new PotionDiscoveryClientData.Reaction(reaction.result(), reaction.unstableName(), parts));
        }
        return out;
    }

    /** Server->client: the full reaction-recipe list. */
    public record ReactionsPayload(java.util.List<PotionDiscoveryClientData.Reaction> reactions) implements CustomPacketPayload {
        /**
         * Each payload's TYPE id under the create_potioneering namespace is unique, and it is what
         * pairs the payload with its handler in registerPayload.
         */
        public static final CustomPacketPayload.Type<ReactionsPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("create_potioneering", "discovery_reactions"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ReactionsPayload> CODEC =
                StreamCodec.of(ReactionsPayload::encode, ReactionsPayload::decode);

        /**
         * The wire layout is a varint reaction count, then for each reaction its result location,
         * unstableName string, a varint part count, and for each part the effect id string and two
         * varints. decode must read the same fields in the same order.
         */
        private static void encode(RegistryFriendlyByteBuf buf, ReactionsPayload p) {
            buf.writeVarInt(p.reactions().size());
            for (PotionDiscoveryClientData.Reaction r : p.reactions()) {
                buf.writeResourceLocation(r.result());
                buf.writeUtf(r.unstableName());
                buf.writeVarInt(r.parts().size());
                for (PotionDiscoveryClientData.Part part : r.parts()) {
                    buf.writeUtf(part.effectId());
                    // VarInt is not zigzag-encoded, so a negative amplifier still round-trips but
                    // takes five bytes.
                    buf.writeVarInt(part.amplifier());
                    buf.writeVarInt(part.count());
                }
            }
        }

        private static ReactionsPayload decode(RegistryFriendlyByteBuf buf) {
            int reactionCount = buf.readVarInt();
            // The capacity comes from the count read off the wire. A count of 0 skips the loop and
            // yields an empty list.
            java.util.List<PotionDiscoveryClientData.Reaction> reactions = new java.util.ArrayList<>(reactionCount);
            for (int i = 0; i < reactionCount; i++) {
                ResourceLocation result = buf.readResourceLocation();
                String unstableName = buf.readUtf();
                int partCount = buf.readVarInt();
                java.util.List<PotionDiscoveryClientData.Part> parts = new java.util.ArrayList<>(partCount);
                for (int j = 0; j < partCount; j++) {
                    // Java evaluates arguments left to right, so the effect id, amplifier and
                    // count are read in the order encode wrote them.
                    parts.add(new PotionDiscoveryClientData.Part(
                            buf.readUtf(), buf.readVarInt(), buf.readVarInt()));
                }
                reactions.add(new PotionDiscoveryClientData.Reaction(result, unstableName, parts));
            }
            return new ReactionsPayload(reactions);
        }

        /**
         * Returning the static TYPE lets the networking layer route an instance to the handler
         * registered under that same type.
         */
        @Override
        public CustomPacketPayload.Type<ReactionsPayload> type() {
            return TYPE;
        }
    }

    /** Server->client: the {@code result} <- {@code ingredient} brew mixes. */
    public record BrewsPayload(java.util.List<PotionDiscoveryClientData.Brew> brews) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<BrewsPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("create_potioneering", "discovery_brews"));
        public static final StreamCodec<RegistryFriendlyByteBuf, BrewsPayload> CODEC =
                StreamCodec.of(BrewsPayload::encode, BrewsPayload::decode);

        /**
         * The layout is a varint count followed by result and ingredient locations for each brew.
         */
        private static void encode(RegistryFriendlyByteBuf buf, BrewsPayload p) {
            buf.writeVarInt(p.brews().size());
            for (PotionDiscoveryClientData.Brew b : p.brews()) {
                buf.writeResourceLocation(b.result());
                buf.writeResourceLocation(b.ingredient());
            }
        }

        private static BrewsPayload decode(RegistryFriendlyByteBuf buf) {
            int n = buf.readVarInt();
            java.util.List<PotionDiscoveryClientData.Brew> brews = new java.util.ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                // Left-to-right argument evaluation reads result before ingredient, which matches
                // encode.
                brews.add(new PotionDiscoveryClientData.Brew(buf.readResourceLocation(), buf.readResourceLocation()));
            }
            return new BrewsPayload(brews);
        }

        @Override
        public CustomPacketPayload.Type<BrewsPayload> type() {
            return TYPE;
        }
    }

    /** Server->client: the per-player discovery state map (potion id -> state code). */
    public record StatePayload(java.util.Map<ResourceLocation, Integer> states) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<StatePayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("create_potioneering", "discovery_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, StatePayload> CODEC =
                StreamCodec.of(StatePayload::encode, StatePayload::decode);

        /**
         * The layout is a varint entry count, then for each entry a location followed by a varint
         * state code.
         */
        private static void encode(RegistryFriendlyByteBuf buf, StatePayload p) {
            buf.writeVarInt(p.states().size());
            for (var e : p.states().entrySet()) {
                buf.writeResourceLocation(e.getKey());
                buf.writeVarInt(e.getValue());
            }
        }

        private static StatePayload decode(RegistryFriendlyByteBuf buf) {
            int n = buf.readVarInt();
            java.util.Map<ResourceLocation, Integer> map = new java.util.LinkedHashMap<>();
            // If the same id arrives twice, the later value overwrites the earlier one, so the map
            // can hold fewer than n entries.
            for (int i = 0; i < n; i++) map.put(buf.readResourceLocation(), buf.readVarInt());
            return new StatePayload(map);
        }

        @Override
        public CustomPacketPayload.Type<StatePayload> type() {
            return TYPE;
        }
    }

    /** Server->client: the player's user data (favorites + read set). */
    public record UserDataPayload(java.util.List<ResourceLocation> favorites,
                                  java.util.List<ResourceLocation> read) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<UserDataPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("create_potioneering", "discovery_userdata"));
        public static final StreamCodec<RegistryFriendlyByteBuf, UserDataPayload> CODEC =
                StreamCodec.of(UserDataPayload::encode, UserDataPayload::decode);

        /**
         * Each id list is written as a varint count followed by that many locations.
         */
        private static void writeIds(RegistryFriendlyByteBuf buf, java.util.List<ResourceLocation> ids) {
            buf.writeVarInt(ids.size());
            for (ResourceLocation id : ids) buf.writeResourceLocation(id);
        }

        private static java.util.List<ResourceLocation> readIds(RegistryFriendlyByteBuf buf) {
            int n = buf.readVarInt();
            java.util.List<ResourceLocation> ids = new java.util.ArrayList<>(n);
            for (int i = 0; i < n; i++) ids.add(buf.readResourceLocation());
            return ids;
        }

        private static void encode(RegistryFriendlyByteBuf buf, UserDataPayload p) {
            writeIds(buf, p.favorites());
            writeIds(buf, p.read());
        }

        private static UserDataPayload decode(RegistryFriendlyByteBuf buf) {
            // The two readIds calls run left to right, so the first list read becomes favorites
            // and the second becomes read.
            return new UserDataPayload(readIds(buf), readIds(buf));
        }

        @Override
        public CustomPacketPayload.Type<UserDataPayload> type() {
            return TYPE;
        }
    }

    /** Server->client: the player's known catalysts (trigger strings). */
    public record CatalystsPayload(java.util.List<String> triggerIds) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<CatalystsPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("create_potioneering", "discovery_catalysts"));
        /**
         * The layout is a varint count followed by one UTF string per trigger id, and the decoder
         * reads it back in the same order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CatalystsPayload> CODEC = StreamCodec.of(
                (buf, p) -> { buf.writeVarInt(p.triggerIds().size()); for (String s : p.triggerIds()) buf.writeUtf(s); },
                buf -> { int n = buf.readVarInt(); java.util.List<String> ids = new java.util.ArrayList<>(n);
                         for (int i = 0; i < n; i++) ids.add(buf.readUtf()); return new CatalystsPayload(ids); });

        @Override
        public CustomPacketPayload.Type<CatalystsPayload> type() {
            return TYPE;
        }
    }

    /** Client->server: one of the player's actions on an entry — toggle its favorite, or mark it read. */
    public record ActionPayload(ResourceLocation id, int action) implements CustomPacketPayload {
        /**
         * The action codes travel as a varint after the id. The server handler compares them
         * against these constants.
         */
        public static final int TOGGLE_FAVORITE = 0;
        public static final int MARK_READ = 1;
        public static final CustomPacketPayload.Type<ActionPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("create_potioneering", "discovery_action"));
        /**
         * The layout is the entry id location followed by the varint action code.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ActionPayload> CODEC = StreamCodec.of(
                (buf, p) -> { buf.writeResourceLocation(p.id()); buf.writeVarInt(p.action()); },
                buf -> new ActionPayload(buf.readResourceLocation(), buf.readVarInt()));

        @Override
        public CustomPacketPayload.Type<ActionPayload> type() {
            return TYPE;
        }
    }

    /** Isolates the client-only toast classes so they are only loaded when a toast is pushed on the client. */
    private static final class ClientToasts {
        /**
         * The toast classes are referenced by fully qualified name from inside this nested class
         * only. That way they are resolved when push or pushCatalysts is first called, not when
         * PotionDiscoverySync loads.
         */
        static void push(java.util.List<ResourceLocation> ids) {
            com.quaberex.createpotionalchemy.neoforge.client.PotionDiscoveredToast.push(ids);
        }
        static void pushCatalysts(java.util.List<String> triggerIds) {
            com.quaberex.createpotionalchemy.neoforge.client.CatalystDiscoveredToast.push(triggerIds);
        }
    }
}
