/*
 * Sends a route's leg paths as one ordered list of CourierLegPath values, with no position or
 * other key attached to identify the route.
 */
package com.quaberex.createpotionalchemy.courier.net;

import com.quaberex.createpotionalchemy.courier.CourierLegPath;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: the path of each leg of the route. */
public record CourierRoutePathPacket(List<CourierLegPath> legs) implements CustomPacketPayload {
	public static final Type<CourierRoutePathPacket> TYPE = new Type<>(
		ResourceLocation.fromNamespaceAndPath("create_potioneering", "courier_route_path"));

	/**
	 * The list codec writes a VarInt count followed by each leg through
	 * CourierLegPath.STREAM_CODEC, so leg order is kept across the connection.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, CourierRoutePathPacket> CODEC = StreamCodec.composite(
		CourierLegPath.STREAM_CODEC.apply(ByteBufCodecs.list()), CourierRoutePathPacket::legs,
		CourierRoutePathPacket::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
