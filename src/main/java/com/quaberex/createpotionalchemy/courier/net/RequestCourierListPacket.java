/*
 * Asks for the allay list of one Courier Post, identified by block position alone; the request
 * carries no filter or other argument.
 */
package com.quaberex.createpotionalchemy.courier.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: request the allay list for a Courier Post. */
public record RequestCourierListPacket(BlockPos pos) implements CustomPacketPayload {
	/**
	 * The id path is the reply's courier_pc_list with a request_ prefix, so the request and
	 * response use distinct ids.
	 */
	public static final Type<RequestCourierListPacket> TYPE = new Type<>(
		ResourceLocation.fromNamespaceAndPath("create_potioneering", "request_courier_pc_list"));

	public static final StreamCodec<RegistryFriendlyByteBuf, RequestCourierListPacket> CODEC = StreamCodec.composite(
		BlockPos.STREAM_CODEC, RequestCourierListPacket::pos,
		RequestCourierListPacket::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
