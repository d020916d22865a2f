package com.quaberex.createpotionalchemy.neoforge;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Potion-active abilities: any effect may register one with a priority.
 * Pressing the ability key fires the highest-priority ability whose effect
 * the player currently has.
 */
public final class PotionAbilities {
    private PotionAbilities() {
    }

    /** Registered abilities, keyed by effect, in registration order. */
    private static final Map<Holder<MobEffect>, Ability> HANDLERS = new LinkedHashMap<>();

    public static void register(Holder<MobEffect> effect, int priority, Consumer<ServerPlayer> action) {
        // Registering the same effect again replaces its ability but keeps its original position
        // in iteration order.
        HANDLERS.put(effect, new Ability(priority, action));
    }

    private record Ability(int priority, Consumer<ServerPlayer> action) {
    }

    public static void registerPayload(RegisterPayloadHandlersEvent event) {
        // The payload carries no data; the server decides which ability runs from the sender's
        // current effects.
        event.registrar("1").playToServer(UsePayload.TYPE, UsePayload.CODEC, (payload, context) -> {
            // Handler work is deferred to the main server thread, where reading effects and
            // running the action are done.
            context.enqueueWork(() -> {
                Player player = context.player();
                if (player instanceof ServerPlayer serverPlayer) {
                    fire(serverPlayer);
                }
            });
        });
    }

    /** The ability key: the highest-priority held effect wins (ties keep the
     *  earliest registered), with the oiled-armor toggle as the fallback when
     *  no registered effect is held. */
    public static void fire(ServerPlayer player) {
        Ability best = null;
        for (var entry : HANDLERS.entrySet()) {
            if (player.hasEffect(entry.getKey())
                    && (best == null || entry.getValue().priority() > best.priority())) {
                best = entry.getValue();
            }
        }
        if (best != null) {
            best.action().accept(player);
        } else {
            // Reached when no registered effect is held, including when nothing is registered at
            // all.
            OilCoating.toggleArmor(player);
        }
    }

    public record UsePayload() implements CustomPacketPayload {
        public static final Type<UsePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "create_potioneering", "potion_ability"));
        public static final StreamCodec<RegistryFriendlyByteBuf, UsePayload> CODEC =
                StreamCodec.unit(new UsePayload());

        @Override
        public Type<UsePayload> type() {
            return TYPE;
        }
    }
}
