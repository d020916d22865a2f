package com.quaberex.createpotionalchemy.neoforge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Reorient — the "up" direction of players and mobs. The server sets it and syncs it to
 * tracking clients, which keep their own copy per entity id.
 */
public final class Reorient {

    /**
     * The wire form is two var-ints: the entity id and a Direction 3D data value, or -1 to clear
     * that entity's up on the client.
     */
    public record UpPayload(int entityId, int dir) implements CustomPacketPayload {
        public static final Type<UpPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("create_potioneering", "reorient_up"));
        public static final StreamCodec<RegistryFriendlyByteBuf, UpPayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, UpPayload::entityId,
                        ByteBufCodecs.VAR_INT, UpPayload::dir,
                        UpPayload::new);

        @Override
        public Type<UpPayload> type() {
            return TYPE;
        }
    }

    /** Persisted in the entity's persistent data. */
    public static final String DIR_KEY = "create_potioneering_reorient_up";

    /**
     * Sent as the dir to mean "no reorientation"; it lies outside the 3D data values 0..5 that
     * from3DDataValue maps to a Direction.
     */
    private static final int NONE = -1;

    /**
     * Client-side view keyed by entity id, written by the payload handler and the leave-level
     * hook; a concurrent map because the handler and the render or tick code may run on different
     * threads.
     */
    private static final Map<Integer, Direction> CLIENT_UP = new ConcurrentHashMap<>();

    private Reorient() {}

    public static void registerPayload(RegisterPayloadHandlersEvent event) {
        // Payloads are registered under protocol version "1"; changing the codec layout without
        // bumping it would make mismatched sides misread the two var-ints.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(UpPayload.TYPE, UpPayload.CODEC, (payload, context) -> {
            if (payload.dir() == NONE)
                CLIENT_UP.remove(payload.entityId());
            else
                CLIENT_UP.put(payload.entityId(), Direction.from3DDataValue(payload.dir()));
        });
    }

    /** The effective "up": the Reorient direction if set, else DOWN under Inversion, else UP. */
    public static Direction effectiveUp(LivingEntity entity) {
        if (entity.hasEffect(ModEffects.REORIENT)) {
            // Clients read the synced map, servers read persisted data; a missing entry on either
            // side falls through to Inversion or plain UP.
            Direction dir = entity.level().isClientSide
                    ? CLIENT_UP.get(entity.getId())
                    : entity.getPersistentData().contains(DIR_KEY)
                            ? Direction.from3DDataValue(entity.getPersistentData().getInt(DIR_KEY))
                            : null;
            if (dir != null)
                return dir;
        }
        // Inversion: mobs/players are upside-down.
        if (entity.hasEffect(ModEffects.INVERSION))
            return Direction.DOWN;
        return Direction.UP;
    }

    /** Server: the player picks a new "up" by looking at a block face within 30 blocks.
     *  No-op if missed. */
    public static void reorientNow(ServerPlayer player) {
        HitResult hit = player.pick(30.0, 1.0F, false);
        // The type check rules out a BlockHitResult of type MISS, which pick returns when nothing
        // lies within reach.
        if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK)
            return;
        // The hit face's normal points OUT of the block into the air —
        // that's the new "up" the player wants gravity pointing away from.
        Direction newUp = blockHit.getDirection();

        // Persisting first means a watcher that starts tracking later still gets this value
        // through onStartTracking.
        player.getPersistentData().putInt(DIR_KEY, newUp.get3DDataValue());
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new UpPayload(player.getId(), newUp.get3DDataValue()));
        player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1.0F, 0.7F);
    }

    /** Effect expired — clear the persisted up and tell clients. */
    public static void clear(LivingEntity entity) {
        if (entity.getPersistentData().contains(DIR_KEY)) {
            entity.getPersistentData().remove(DIR_KEY);
            // On the client only the local persistent data is cleared; no packet can be sent from
            // there.
            if (!entity.level().isClientSide)
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity,
                        new UpPayload(entity.getId(), NONE));
        }
    }

    /** When a player starts tracking another player, sync any existing Reorient state. */
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Only players are synced here, so a mob reoriented before the watcher began tracking
        // stays at the client default until its next change.
        if (event.getTarget() instanceof Player tracked
                && event.getEntity() instanceof ServerPlayer watcher
                && tracked.getPersistentData().contains(DIR_KEY)) {
            PacketDistributor.sendToPlayer(watcher, new UpPayload(tracked.getId(),
                    tracked.getPersistentData().getInt(DIR_KEY)));
        }
    }

    /** Drop the entity from the client map when it leaves the level (chunk unload, death). */
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        // Entity ids are reused, so a stale entry would give a newly spawned entity the old one's
        // up.
        if (event.getLevel().isClientSide)
            CLIENT_UP.remove(event.getEntity().getId());
    }
}
