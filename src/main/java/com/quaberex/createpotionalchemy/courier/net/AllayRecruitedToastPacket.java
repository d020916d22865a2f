/*
 * Carries the data for a recruitment toast: a display name string and an integer count, encoded
 * name first, then count.
 */
package com.quaberex.createpotionalchemy.courier.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: show a toast that this allay was recruited. */
public record AllayRecruitedToastPacket(String allayName, int count) implements CustomPacketPayload {
    public static final Type<AllayRecruitedToastPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("create_potioneering", "allay_recruited_toast"));

    /**
     * The name goes out as a length-prefixed UTF-8 string and the count as a VarInt, so a small
     * count such as 3 takes one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AllayRecruitedToastPacket> CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, AllayRecruitedToastPacket::allayName,
        ByteBufCodecs.VAR_INT, AllayRecruitedToastPacket::count,
        AllayRecruitedToastPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
