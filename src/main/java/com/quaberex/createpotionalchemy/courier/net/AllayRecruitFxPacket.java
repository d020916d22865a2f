/*
 * Carries a recruit visual-effect update as two values, the target entity's network id and a float
 * progress, which the codec below writes in that fixed order.
 */
package com.quaberex.createpotionalchemy.courier.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: recruit effect for the allay with this entity id at the given progress. */
public record AllayRecruitFxPacket(int entityId, float progress) implements CustomPacketPayload {
    public static final Type<AllayRecruitFxPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("create_potioneering", "allay_recruit_fx"));

    /**
     * Writes entityId as a VarInt, then progress as a 4-byte float; decoding reads them back in
     * the same order and rebuilds the record through its canonical constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AllayRecruitFxPacket> CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, AllayRecruitFxPacket::entityId,
        ByteBufCodecs.FLOAT, AllayRecruitFxPacket::progress,
        AllayRecruitFxPacket::new);

    /**
     * Returns the shared TYPE, so every instance reports the same payload id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
