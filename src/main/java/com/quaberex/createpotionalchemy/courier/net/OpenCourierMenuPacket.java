/*
 * Holds a single block position naming the Courier Post whose menu is wanted; the payload has no
 * other field.
 */
package com.quaberex.createpotionalchemy.courier.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: open the courier menu for the Courier Post at pos. */
public record OpenCourierMenuPacket(BlockPos pos) implements CustomPacketPayload {
	public static final Type<OpenCourierMenuPacket> TYPE = new Type<>(
		ResourceLocation.fromNamespaceAndPath("create_potioneering", "open_courier_menu"));

	/**
	 * Encodes only the position through the vanilla BlockPos codec, which packs it into a single
	 * long.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, OpenCourierMenuPacket> CODEC = StreamCodec.composite(
		BlockPos.STREAM_CODEC, OpenCourierMenuPacket::pos,
		OpenCourierMenuPacket::new
	);

	/**
	 * Returns the shared TYPE, so every instance reports the same payload id.
	 */
	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
