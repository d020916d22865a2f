package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The airborne burst: the client reports a burst request and the server,
 * after re-checking that the player is airborne and has a breeze effect,
 * releases a wind gust.
 */
public final class BreezeStep {

    private BreezeStep() {}

    /** The burst request, client -> server. All checks happen server-side. */
    public record BurstPayload() implements CustomPacketPayload {

        public static final Type<BurstPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("create_potioneering", "breeze_step_burst"));

        public static final StreamCodec<RegistryFriendlyByteBuf, BurstPayload> CODEC =
                StreamCodec.unit(new BurstPayload());

        @Override
        public Type<BurstPayload> type() {
            return TYPE;
        }
    }

    public static void registerPayload(RegisterPayloadHandlersEvent event) {
        // The registrar version "1" must match on both sides. Bump it whenever the payload
        // changes.
        event.registrar("1")
                .playToServer(BurstPayload.TYPE, BurstPayload.CODEC, (payload, context) ->
                        context.enqueueWork(() -> {
                            // Airborne state and effects are re-checked here, since a client may
                            // send the request at any time.
                            if (context.player() instanceof ServerPlayer player
                                    && !player.onGround()
                                    && (player.hasEffect(ModEffects.BREEZE_STEP)
                                            || player.hasEffect(ModEffects.BREEZE_BLESSING))) {
                                CustomEffectTicks.windGust(player);
                            }
                        }));
    }
}
