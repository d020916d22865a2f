package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.neoforge.client.ClientSculkWatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Sculk Sense's watch on shriekers: once a second a player under the effect is sent the positions
 * of the sculk shriekers around it, which {@link ClientSculkWatch} draws. A list is sent only
 * when it changed, and losing the effect sends one empty list to clear the overlay.
 */
public final class SculkWatch {
    private SculkWatch() {}

    /** Horizontal reach of the scan, in blocks each way. */
    private static final int RADIUS = 16;
    /** Vertical reach of the scan, in blocks each way. */
    private static final int HEIGHT = 8;
    /** Ticks between scans. */
    private static final int INTERVAL = 20;

    /**
     * The list last sent to each watching player, with the player entity it went to: a new
     * entity for the same player (after a relog) is sent its list afresh.
     */
    private static final Map<UUID, Sent> SENT = new HashMap<>();

    /**
     * Holds the entity itself, which tick compares by identity. An entry stays until clear removes
     * it.
     */
    private record Sent(ServerPlayer player, List<BlockPos> positions) {}

    public static void registerPayload(RegisterPayloadHandlersEvent event) {
        // Version "1" of the channel. The client side only hands the list to ClientSculkWatch.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(ShriekersPayload.TYPE, ShriekersPayload.CODEC,
                (ShriekersPayload payload, IPayloadContext context) -> ClientSculkWatch.accept(payload.positions()));
    }

    /** Server → client: every shrieker position the player should see. */
    public record ShriekersPayload(List<BlockPos> positions) implements CustomPacketPayload {
        public static final Type<ShriekersPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("create_potioneering", "sculk_watch"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ShriekersPayload> CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list()), ShriekersPayload::positions,
                        ShriekersPayload::new);

        @Override
        public Type<ShriekersPayload> type() {
            return TYPE;
        }
    }

    /** Called each tick for an entity with Sculk Sense; only server players are watched. */
    public static void tick(LivingEntity entity) {
        // Keyed to each player's own tickCount, so players scan on their own 20-tick phase rather
        // than all on one tick.
        if (!(entity instanceof ServerPlayer player) || entity.tickCount % INTERVAL != 0) return;
        ServerLevel level = player.serverLevel();
        BlockPos centre = player.blockPosition();
        List<BlockPos> found = new ArrayList<>();
        // The box is 33 x 17 x 33, which is 18,513 blocks per scan.
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-RADIUS, -HEIGHT, -RADIUS),
                centre.offset(RADIUS, HEIGHT, RADIUS))) {
            // betweenClosed reuses one mutable position for every step. Without immutable() every
            // stored entry would change with it.
            if (level.getBlockState(pos).is(Blocks.SCULK_SHRIEKER)) found.add(pos.immutable());
        }
        Sent sent = SENT.get(player.getUUID());
        // An unchanged list for the same entity sends nothing. A new entity, or any change in
        // content or order, resends the whole list.
        if (sent != null && sent.player() == player && sent.positions().equals(found)) return;
        SENT.put(player.getUUID(), new Sent(player, found));
        PacketDistributor.sendToPlayer(player, new ShriekersPayload(found));
    }

    /** Called each tick for an entity without Sculk Sense: clears a watching player's overlay once. */
    public static void clear(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) return;
        // Keyed by UUID, so a respawned player without the effect still clears the old overlay.
        Sent sent = SENT.remove(player.getUUID());
        // If no entry exists or an empty list was last sent, nothing is shown, so no packet goes
        // out.
        if (sent != null && !sent.positions().isEmpty()) {
            PacketDistributor.sendToPlayer(player, new ShriekersPayload(List.of()));
        }
    }
}
