/*
 * Names a Courier Post by block position and an allay by UUID, so the receiver can pair the two
 * for assignment; both values are always sent, position first.
 */
package com.quaberex.createpotionalchemy.courier.net;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: assign this allay as courier to the post at pos. */
public record AssignCourierPacket(BlockPos pos, UUID allayId) implements CustomPacketPayload {
	public static final Type<AssignCourierPacket> TYPE = new Type<>(
		ResourceLocation.fromNamespaceAndPath("create_potioneering", "assign_courier"));

	/**
	 * Reuses the vanilla codecs for BlockPos and UUID, so both keep the standard wire layout;
	 * reordering these pairs changes the encoding both sides rely on.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, AssignCourierPacket> CODEC = StreamCodec.composite(
		BlockPos.STREAM_CODEC, AssignCourierPacket::pos,
		UUIDUtil.STREAM_CODEC, AssignCourierPacket::allayId,
		AssignCourierPacket::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
