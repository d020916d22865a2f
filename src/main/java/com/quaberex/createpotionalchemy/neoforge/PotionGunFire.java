package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Firing the {@link PotionGunItem}: a client {@link FirePayload} carries which hand was used, and the
 * server reads that stack and calls {@code PotionGunItem.fire}. Left-clicks on blocks and entities are
 * cancelled while the gun is in the main hand.
 */
@EventBusSubscriber(modid = "create_potioneering")
public final class PotionGunFire {

    private PotionGunFire() {}

    public static void registerPayload(RegisterPayloadHandlersEvent event) {
        // The client sends only which hand fired; the server reads the stack itself, so the packet
        // cannot claim an item the player does not hold.
        event.registrar("1").playToServer(FirePayload.TYPE, FirePayload.CODEC, (payload, ctx) ->
                ctx.enqueueWork(() -> {
                    Player player = ctx.player();
                    if (!(player instanceof ServerPlayer sp)) return;
                    // Firing needs a server level; on any other level the packet is ignored.
                    if (!(sp.level() instanceof ServerLevel level)) return;
                    InteractionHand hand = payload.mainHand() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
                    Item held = sp.getItemInHand(hand).getItem();
                    // If the named hand no longer holds a potion gun, for example after a swap
                    // before the packet arrived, nothing is fired.
                    if (held instanceof PotionGunItem gun) {
                        gun.fire(level, sp, hand);
                    }
                }));
    }

    /** With the gun in the main hand, left-clicking a block does nothing. */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Only the main hand is checked, so a gun held in the off hand does not block mining.
        if (event.getEntity().getMainHandItem().getItem() instanceof PotionGunItem) {
            event.setCanceled(true);
        }
    }

    /** With the gun in the main hand, attacking an entity does nothing. */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // As with blocks, only the main-hand gun cancels the attack; an off-hand gun leaves melee
        // unaffected.
        if (event.getEntity().getMainHandItem().getItem() instanceof PotionGunItem) {
            event.setCanceled(true);
        }
    }

    public record FirePayload(boolean mainHand) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<FirePayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("create_potioneering", "potion_gun_fire"));
        /**
         * Wire layout is a single boolean: true means the main hand, false the off hand.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, FirePayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.BOOL, FirePayload::mainHand,
                        FirePayload::new);

        @Override
        public CustomPacketPayload.Type<FirePayload> type() {
            return TYPE;
        }
    }
}
