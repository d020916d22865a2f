/*
 * Describes one Allay as a roster list entry and carries a stream codec that moves it over the
 * network field by field. The codec writes the id, name, assignable flag, post names, post
 * positions and route name in that order, and the reader must read them back in exactly the same
 * order.
 */
package com.quaberex.createpotionalchemy.courier;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** One Allay entry as listed in the post's roster list. */
public record CourierAllayOption(UUID allayId,
                                 String displayName,
                                 boolean assignable,
                                 List<String> postNames,
                                 List<BlockPos> postPositions,
                                 String routeName) {

    /**
     * The two lists are written with separate counts, so nothing here checks that postNames and
     * postPositions have the same length.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CourierAllayOption> STREAM_CODEC =
            StreamCodec.of((buf, o) -> {
                buf.writeUUID(o.allayId());
                buf.writeUtf(o.displayName());
                buf.writeBoolean(o.assignable());
                // Each list is prefixed by its size as a VarInt; for example two post names are
                // written as 2 and then two UTF strings.
                buf.writeVarInt(o.postNames().size());
                for (String name : o.postNames()) buf.writeUtf(name);
                buf.writeVarInt(o.postPositions().size());
                // Each position is packed into one long by asLong and unpacked with BlockPos.of on
                // read, which costs 8 bytes per position.
                for (BlockPos pos : o.postPositions()) buf.writeLong(pos.asLong());
                buf.writeUtf(o.routeName());
            }, buf -> {
                UUID allayId = buf.readUUID();
                String displayName = buf.readUtf();
                boolean assignable = buf.readBoolean();
                int nameCount = buf.readVarInt();
                // The counts read here size the new lists, so the reader rebuilds them in their
                // written order.
                List<String> postNames = new ArrayList<>(nameCount);
                for (int i = 0; i < nameCount; i++) postNames.add(buf.readUtf());
                int posCount = buf.readVarInt();
                List<BlockPos> postPositions = new ArrayList<>(posCount);
                for (int i = 0; i < posCount; i++) postPositions.add(BlockPos.of(buf.readLong()));
                String routeName = buf.readUtf();
                return new CourierAllayOption(allayId, displayName, assignable,
                        postNames, postPositions, routeName);
            });
}
