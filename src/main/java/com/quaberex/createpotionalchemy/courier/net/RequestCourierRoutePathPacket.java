/*
 * Asks for the route path of one Courier Post, sending just its block position.
 */
package com.quaberex.createpotionalchemy.courier.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: request the route path of the Courier Post at pos. */
public record RequestCourierRoutePathPacket(BlockPos pos) implements CustomPacketPayload {
	/**
	 * The id path differs from the reply's courier_route_path only by the request_ prefix, so the
	 * two directions stay distinct.
	 */
	public static final Type<RequestCourierRoutePathPacket> TYPE = new Type<>(
		ResourceLocation.fromNamespaceAndPath("create_potioneering", "request_courier_route_path"));

	/**
	 * A single-field composite: decoding reads one BlockPos and passes it to the record
	 * constructor.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, RequestCourierRoutePathPacket> CODEC = StreamCodec.composite(
		BlockPos.STREAM_CODEC, RequestCourierRoutePathPacket::pos,
		RequestCourierRoutePathPacket::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
