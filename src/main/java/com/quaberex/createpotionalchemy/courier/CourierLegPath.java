/*
 * Wraps one leg's path points and sends them over the network with the same path format that
 * CourierVisualState uses.
 */
package com.quaberex.createpotionalchemy.courier;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

/** One route leg's path as a list of world points. */
public record CourierLegPath(List<Vec3> points) {

    /**
     * Both directions delegate to CourierVisualState, so the point encoding is defined once there
     * and this codec stays in step with it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CourierLegPath> STREAM_CODEC =
            StreamCodec.of(
                    (buf, v) -> CourierVisualState.writePath(buf, v.points()),
                    buf -> new CourierLegPath(CourierVisualState.readPath(buf)));
}
