// Stand-in for Minecraft's UUIDUtil: the UUID stream codec.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import java.util.UUID;

public final class UUIDUtil {
    /**
     * Writes the string form; Minecraft's CODEC writes four ints.
     */
    public static final Codec<UUID> CODEC = Codec.of(UUID::toString, o -> UUID.fromString((String) o));
    public static final Codec<UUID> STRING_CODEC = CODEC;
    public static final StreamCodec<FriendlyByteBuf, UUID> STREAM_CODEC = StreamCodec.of(FriendlyByteBuf::writeUUID, FriendlyByteBuf::readUUID);

    private UUIDUtil() {}
}
