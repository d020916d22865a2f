/*
 * Sends a batch of CourierVisualState entries in one payload, keeping list order; each state must
 * carry its own data, since nothing else rides alongside the list.
 */
package com.quaberex.createpotionalchemy.courier.net;

import com.quaberex.createpotionalchemy.courier.CourierVisualState;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: the visual states of the couriers for client-side rendering. */
public record CourierVisualStatePacket(List<CourierVisualState> states) implements CustomPacketPayload {
	public static final Type<CourierVisualStatePacket> TYPE = new Type<>(
		ResourceLocation.fromNamespaceAndPath("create_potioneering", "courier_visual_states"));

	/**
	 * Each state is written with CourierVisualState.STREAM_CODEC after a VarInt element count; a
	 * batch with no states still sends that count of zero.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, CourierVisualStatePacket> CODEC = StreamCodec.composite(
		CourierVisualState.STREAM_CODEC.apply(ByteBufCodecs.list()), CourierVisualStatePacket::states,
		CourierVisualStatePacket::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
