/*
 * Pairs a Courier Post position with a list of CourierAllayOption entries offered for assignment
 * there; the list may be empty and is sent whole in one payload.
 */
package com.quaberex.createpotionalchemy.courier.net;

import com.quaberex.createpotionalchemy.courier.CourierAllayOption;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: list of allays that can be assigned as courier to the post at pos. */
public record CourierListPacket(BlockPos pos, List<CourierAllayOption> options) implements CustomPacketPayload {
	public static final Type<CourierListPacket> TYPE = new Type<>(
		ResourceLocation.fromNamespaceAndPath("create_potioneering", "courier_pc_list"));

	/**
	 * ByteBufCodecs.list() wraps the per-option codec, writing a VarInt element count and then
	 * each option in order, so an empty list costs one byte after the position.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, CourierListPacket> CODEC = StreamCodec.composite(
		BlockPos.STREAM_CODEC, CourierListPacket::pos,
		CourierAllayOption.STREAM_CODEC.apply(ByteBufCodecs.list()), CourierListPacket::options,
		CourierListPacket::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
