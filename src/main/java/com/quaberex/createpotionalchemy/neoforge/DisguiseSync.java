/*
 * Keeps clients informed of which disguise-related effects each living entity has, along with its
 * wild polymorph entity type and carried block, so rendering can react. On the server, sync builds
 * a FlagsPayload from active effects and persistent-data keys and sends it only when it differs
 * from the one last sent, which it keeps in LAST_SENT. clear and entity-leave events forget that
 * record, and start-tracking replays it to newly tracking players. On the client, the registered
 * handler writes each field into its own concurrent map keyed by entity id, removing entries whose
 * value means none, and the client query methods read them back.
 */
package com.quaberex.createpotionalchemy.neoforge;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Server to client disguise sync: the server sends an entity's disguise flags, wild polymorph type and
 * carried block when they change (and to players that start tracking it); the client keeps them keyed
 * by entity id for rendering.
 */
public final class DisguiseSync {
    private DisguiseSync() {
    }

    // Disguise flag bits, tested on the client via clientHas.
    public static final int BLOCKFORM = 1;
    /**
     * Each flag is a distinct bit, BLOCKFORM being bit 0, so several combine in one int; an entity
     * under BLOCKFORM and CLOAK sends 1 | 2048 = 2049.
     */
    public static final int MOB_MASK = 1 << 1;
    public static final int HOLLOW_STEP = 1 << 2;
    public static final int DOPPELGANGER = 1 << 3;
    public static final int INVERSION = 1 << 4;
    public static final int PETRIFY = 1 << 5;
    public static final int POLYMORPH = 1 << 6;
    public static final int WILD_POLYMORPH = 1 << 7;
    public static final int GRAZING = 1 << 8;
    public static final int SHADOWMELD = 1 << 9;
    public static final int SHADOW_DANCE = 1 << 10;
    public static final int CLOAK = 1 << 11;

    /**
     * Marks "no wild type"; -1 is used because registry ids start at 0, so 0 could be a real
     * entity type.
     */
    private static final int NO_WILD_TYPE = -1;

    /** Last payload sent per entity (server side), so only changes go out. */
    private static final Map<Integer, FlagsPayload> LAST_SENT = new HashMap<>();
    /**
     * The client-side maps are concurrent because the payload handler writes them while the client
     * query methods read them.
     */
    private static final Map<Integer, Integer> CLIENT_FLAGS = new ConcurrentHashMap<>();
    /** Wild polymorph entity type id per entity. */
    private static final Map<Integer, Integer> CLIENT_WILD_TYPE = new ConcurrentHashMap<>();
    /** Carried block id per entity. */
    private static final Map<Integer, Integer> CLIENT_CARRIED = new ConcurrentHashMap<>();
    /** Ids of entities the client knows wear a cloak. */
    private static final Set<Integer> CLIENT_CLOAK_OWNERS = ConcurrentHashMap.newKeySet();

    /**
     * All four fields are written as VAR_INTs in declaration order; the record's field-by-field
     * equals is what sync uses to detect a change.
     */
    public record FlagsPayload(int entityId, int flags, int wildType, int carriedBlock) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<FlagsPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(
                        "create_potioneering", "disguise_flags"));
        public static final StreamCodec<RegistryFriendlyByteBuf, FlagsPayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, FlagsPayload::entityId,
                        ByteBufCodecs.VAR_INT, FlagsPayload::flags,
                        ByteBufCodecs.VAR_INT, FlagsPayload::wildType,
                        ByteBufCodecs.VAR_INT, FlagsPayload::carriedBlock,
                        FlagsPayload::new);

        /**
         * The all-none state: no flags, no wild type and no carried block. sync never keeps such a
         * payload in LAST_SENT, and a client receiving it removes every entry for the entity.
         */
        boolean empty() {
            return flags == 0 && wildType == NO_WILD_TYPE && carriedBlock == 0;
        }

        @Override
        public CustomPacketPayload.Type<FlagsPayload> type() {
            return TYPE;
        }
    }

    public static void registerPayload(RegisterPayloadHandlersEvent event) {
        // Protocol version "1"; the client-side handler updates each field independently of the
        // others.
        event.registrar("1").playToClient(FlagsPayload.TYPE, FlagsPayload.CODEC,
                (payload, ctx) -> {
                    // Zero flags removes the entry rather than storing 0, so clientHas finds
                    // nothing and the map does not keep entries for idle entities.
                    if (payload.flags() == 0) {
                        CLIENT_FLAGS.remove(payload.entityId());
                    } else {
                        CLIENT_FLAGS.put(payload.entityId(), payload.flags());
                    }
                    // Cloak ownership is also kept in a separate set, so clientCloakOwnerIds can
                    // hand out cloaked ids without scanning every flag entry.
                    if ((payload.flags() & CLOAK) != 0) {
                        CLIENT_CLOAK_OWNERS.add(payload.entityId());
                    } else {
                        CLIENT_CLOAK_OWNERS.remove(payload.entityId());
                    }
                    // Wild type and carried block are cleared by their own sentinels, -1 and 0,
                    // independently of the flags, so a wild type can stay known while the flags
                    // are 0.
                    if (payload.wildType() == NO_WILD_TYPE) {
                        CLIENT_WILD_TYPE.remove(payload.entityId());
                    } else {
                        CLIENT_WILD_TYPE.put(payload.entityId(), payload.wildType());
                    }
                    if (payload.carriedBlock() == 0) {
                        CLIENT_CARRIED.remove(payload.entityId());
                    } else {
                        CLIENT_CARRIED.put(payload.entityId(), payload.carriedBlock());
                    }
                });
    }

    /**
     * Builds the bitmask from active effects. GRAZING comes instead from a game-time deadline in
     * persistent data and is set while that time lies ahead; a missing key reads as 0, which is
     * not ahead of the current game time.
     */
    private static int computeFlags(LivingEntity entity) {
        int flags = 0;
        if (entity.hasEffect(ModEffects.BLOCKFORM)) flags |= BLOCKFORM;
        if (entity.hasEffect(ModEffects.MOB_MASK)) flags |= MOB_MASK;
        if (entity.hasEffect(ModEffects.HOLLOW_STEP)) flags |= HOLLOW_STEP;
        if (entity.hasEffect(ModEffects.DOPPELGANGER)) flags |= DOPPELGANGER;
        if (entity.hasEffect(ModEffects.INVERSION)) flags |= INVERSION;
        if (entity.hasEffect(ModEffects.PETRIFY)) flags |= PETRIFY;
        if (entity.hasEffect(ModEffects.POLYMORPH)) flags |= POLYMORPH;
        if (entity.hasEffect(ModEffects.WILD_POLYMORPH)) flags |= WILD_POLYMORPH;
        if (entity.hasEffect(ModEffects.SHADOWMELD)) flags |= SHADOWMELD;
        if (entity.hasEffect(ModEffects.SHADOW_DANCE)) flags |= SHADOW_DANCE;
        if (entity.hasEffect(ModEffects.CLOAK)) flags |= CLOAK;
        if (entity.getPersistentData().getLong("create_potioneering_poly_graze")
                > entity.level().getGameTime()) flags |= GRAZING;
        return flags;
    }

    private static int wildTypeId(LivingEntity entity) {
        // The wild type is stored as a resource-location string and turned into its numeric
        // registry id to fit the VAR_INT field; an empty string means no wild type.
        String wild = entity.getPersistentData().getString("create_potioneering_poly_wild_type");
        if (wild.isEmpty()) {
            return NO_WILD_TYPE;
        }
        return BuiltInRegistries.ENTITY_TYPE.getId(
                BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(wild)));
    }

    /** Sync one entity's disguise state to all tracking players, if it changed since last time. */
    public static void sync(LivingEntity entity) {
        // The carried block id is read straight from persistent data, where an absent key reads as
        // 0, meaning none.
        FlagsPayload now = new FlagsPayload(entity.getId(), computeFlags(entity), wildTypeId(entity),
                entity.getPersistentData().getInt("create_potioneering_poly_carried"));
        FlagsPayload last = LAST_SENT.get(entity.getId());
        // Skips sending when nothing was sent before and the state is still empty, or when the
        // state equals the last one sent. Example: a first call with no effects sends nothing.
        // After BLOCKFORM starts, flags 1 goes out and is stored. When it ends, the empty payload
        // differs from the stored one, so it is sent and the record is dropped.
        if (last == null ? now.empty() : last.equals(now)) {
            return;
        }
        // Empty states are not remembered, so LAST_SENT holds only entities with something to show
        // and onStartTracking replays nothing for the rest.
        if (now.empty()) {
            LAST_SENT.remove(entity.getId());
        } else {
            LAST_SENT.put(entity.getId(), now);
        }
        // Goes to every player tracking the entity and, when the entity is itself a server player,
        // to that player too.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, now);
    }

    /** Sends an empty state for an entity that had one sent, so the client drops it. */
    public static void clear(LivingEntity entity) {
        // Quick exit while no entity has a recorded state.
        if (LAST_SENT.isEmpty()) {
            return;
        }
        // Only entities with a recorded non-empty state get the empty payload; the others never
        // had anything sent that would need clearing.
        if (LAST_SENT.remove(entity.getId()) != null) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity,
                    new FlagsPayload(entity.getId(), 0, NO_WILD_TYPE, 0));
        }
    }

    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Because sync sends only on change, a player who starts tracking later would otherwise
        // miss the current state; the stored payload is replayed to just that player.
        FlagsPayload payload = LAST_SENT.get(event.getTarget().getId());
        if (payload != null && event.getEntity() instanceof ServerPlayer sp) {
            PacketDistributor.sendToPlayer(sp, payload);
        }
    }

    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        // Runs on both sides. The client drops all four entries for the entity, and the server
        // forgets the last payload, so a later sync for the same id starts from nothing.
        if (event.getLevel().isClientSide) {
            CLIENT_FLAGS.remove(event.getEntity().getId());
            CLIENT_WILD_TYPE.remove(event.getEntity().getId());
            CLIENT_CARRIED.remove(event.getEntity().getId());
            CLIENT_CLOAK_OWNERS.remove(event.getEntity().getId());
        } else {
            LAST_SENT.remove(event.getEntity().getId());
        }
    }

    /** Client-side query for a disguise flag bit. */
    public static boolean clientHas(Entity entity, int mask) {
        // Any overlap with mask counts, so a mask of several bits tests whether at least one of
        // them is set.
        Integer flags = CLIENT_FLAGS.get(entity.getId());
        return flags != null && (flags & mask) != 0;
    }

    /** Which entities the client knows wear a cloak. */
    public static Set<Integer> clientCloakOwnerIds() {
        // Returns the live concurrent set rather than a copy, so it reflects packets that arrive
        // later.
        return CLIENT_CLOAK_OWNERS;
    }

    /** The wild polymorph type known on the client for this entity, if any. */
    public static EntityType<?> clientWildType(Entity entity) {
        Integer id = CLIENT_WILD_TYPE.get(entity.getId());
        // Null when no wild type is known; otherwise the entity type looked up by the numeric id
        // the server sent.
        return id == null ? null : BuiltInRegistries.ENTITY_TYPE.byId(id);
    }

    /** The carried block id known on the client (0 = none). */
    public static int clientCarriedId(Entity entity) {
        Integer id = CLIENT_CARRIED.get(entity.getId());
        // 0 stands for no carried block, the same value the handler removes on.
        return id == null ? 0 : id;
    }
}
