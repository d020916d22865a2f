/*
 * Encodes one route-editor edit as a block position, an integer action code and an integer
 * argument, so one payload type covers every kind of edit and the receiver must branch on the code
 * to read value.
 */
package com.quaberex.createpotionalchemy.courier.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: one action in the courier route editor for the post at pos. The meaning of
 * value depends on the action.
 */
public record CourierPostActionPacket(BlockPos pos, int action, int value) implements CustomPacketPayload {
	/**
	 * Codes sent in the action field; the numbering skips 4 and 11, so codes must be matched by
	 * constant rather than assumed contiguous.
	 */
	public static final int UNASSIGN = 0;
	public static final int SET_ENABLED = 1;
	public static final int SET_ADVANCE = 2;
	public static final int SET_ROUTE_POINT = 3;
	public static final int CYCLE_JOB = 5;
	public static final int CYCLE_SIDE = 6;
	public static final int SET_CONDITION = 7;
	public static final int CYCLE_COMPARISON = 8;
	public static final int SET_THRESHOLD = 9;
	public static final int CYCLE_DEPOSIT = 10;
	public static final int TOGGLE_FULL_STACK = 12;
	public static final int CYCLE_DEPOSIT_OPT = 13;
	public static final int SET_DEPOSIT_ITEM_AMOUNT = 14;
	public static final int CYCLE_TAKE = 15;
	public static final int CYCLE_TAKE_OPT = 16;
	public static final int SET_TAKE_ITEM_AMOUNT = 17;

	public static final Type<CourierPostActionPacket> TYPE = new Type<>(
		ResourceLocation.fromNamespaceAndPath("create_potioneering", "courier_post_action"));

	/**
	 * Both ints go out as VarInts: codes up to 127 take one byte, while a negative value takes
	 * five, since VarInt encodes the two's-complement bits as unsigned.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, CourierPostActionPacket> CODEC = StreamCodec.composite(
		BlockPos.STREAM_CODEC, CourierPostActionPacket::pos,
		ByteBufCodecs.VAR_INT, CourierPostActionPacket::action,
		ByteBufCodecs.VAR_INT, CourierPostActionPacket::value,
		CourierPostActionPacket::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
