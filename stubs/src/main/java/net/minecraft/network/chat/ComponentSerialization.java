// Stand-in for Minecraft's ComponentSerialization: how chat text travels (over the in-memory buffer, as a copy).
package net.minecraft.network.chat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC =
            StreamCodec.of((buf, component) -> buf.writeValue(component.copy()), buf -> buf.<Component>readValue());

    private ComponentSerialization() {}
}
