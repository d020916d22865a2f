/*
 * Turns one Allay's render state into network bytes and back. The encoder writes the fields in a
 * fixed order, and the decoder reads them in that same order straight into the record constructor.
 * Any change to one side must be mirrored in the other. A path is sent as its point count followed
 * by raw coordinate triples.
 */
package com.quaberex.createpotionalchemy.courier;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** One Allay's body state, streamed to tracking clients for rendering. */
public record CourierVisualState(
    UUID id,
    String species,
    List<String> aspects,
    ItemStack cargo,
    CompoundTag fluid,
    boolean flying,
    List<Vec3> path,
    long startGameTime,
    int durationTicks,
    float yaw
) {
    /**
     * Fields must be read in the order they are written. The decoder's reads also line up with the
     * record's component order, so reordering components means reordering both lambdas.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CourierVisualState> STREAM_CODEC =
        StreamCodec.of(
            (buf, v) -> {
                buf.writeUUID(v.id);
                buf.writeUtf(v.species);
                buf.writeCollection(v.aspects, (b, aspect) -> b.writeUtf(aspect));
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, v.cargo);
                // A null fluid is sent as an empty compound, so the decoded record always carries
                // a non-null tag.
                ByteBufCodecs.TRUSTED_COMPOUND_TAG.encode(buf, v.fluid == null ? new CompoundTag() : v.fluid);
                buf.writeBoolean(v.flying);
                writePath(buf, v.path);
                buf.writeLong(v.startGameTime);
                buf.writeInt(v.durationTicks);
                buf.writeFloat(v.yaw);
            },
            buf -> new CourierVisualState(
                buf.readUUID(),
                buf.readUtf(),
                buf.readList(FriendlyByteBuf::readUtf),
                ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                ByteBufCodecs.TRUSTED_COMPOUND_TAG.decode(buf),
                buf.readBoolean(),
                readPath(buf),
                buf.readLong(),
                buf.readInt(),
                buf.readFloat())
        );

    /**
     * Each point costs 24 bytes after the varint count. For example, three points take 1 + 72 = 73
     * bytes.
     */
    static void writePath(RegistryFriendlyByteBuf buf, List<Vec3> path) {
        buf.writeVarInt(path.size());
        for (Vec3 point : path) {
            buf.writeDouble(point.x);
            buf.writeDouble(point.y);
            buf.writeDouble(point.z);
        }
    }

    static List<Vec3> readPath(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<Vec3> path = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Java evaluates constructor arguments left to right, so x, y and z come back in the
            // order writePath wrote them.
            path.add(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
        }
        return path;
    }
}
