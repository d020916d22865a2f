/*
 * Carries a text edit for a Courier Post: its position, an int selector for which name to change,
 * and the new string, encoded in that order.
 */
package com.quaberex.createpotionalchemy.courier.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: set the nickname or route name of the Courier Post at pos.
 * kind 0 = nickname, kind 1 = route name.
 */
public record CourierPostNamePacket(BlockPos pos, int kind, String name) implements CustomPacketPayload {
	/**
	 * Values for kind; other integers can still arrive, since the codec does not limit the
	 * selector to these two.
	 */
	public static final int NICKNAME = 0;
	public static final int ROUTE_NAME = 1;

	public static final Type<CourierPostNamePacket> TYPE = new Type<>(
		ResourceLocation.fromNamespaceAndPath("create_potioneering", "courier_post_name"));

	/**
	 * The name is written as a length-prefixed UTF-8 string after the VarInt kind, so an empty
	 * name encodes as just a zero length.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, CourierPostNamePacket> CODEC = StreamCodec.composite(
		BlockPos.STREAM_CODEC, CourierPostNamePacket::pos,
		ByteBufCodecs.VAR_INT, CourierPostNamePacket::kind,
		ByteBufCodecs.STRING_UTF8, CourierPostNamePacket::name,
		CourierPostNamePacket::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
