/*
 * Defines a sync payload for the patent register. The whole flag tells a full snapshot apart from
 * an incremental change, patents carries Entry wire records, and revoked carries the keys to drop.
 * The factories cover the three cases: everything sets whole and lists all patents, filed sends
 * one entry, and revoke sends one key. Entry converts between PotionPatent and its wire form in
 * both directions.
 */
package com.quaberex.createpotionalchemy.potion.net;

import com.quaberex.createpotionalchemy.potion.PotionPatent;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Patent register sync: the whole register ({@code whole}), newly filed
 *  patents, or revoked keys. */
public record PotionPatentSyncPacket(
        boolean whole,
        List<Entry> patents,
        List<String> revoked
) implements CustomPacketPayload {

    /** One patent as sent over the wire. */
    public record Entry(String key, String name, String description,
                        UUID discoverer, String discovererName,
                        long filedAt) {

        /**
         * Field order is key, name, description, discoverer, discovererName, filedAt. The UUID
         * uses UUIDUtil's stream codec and the timestamp is a VarLong, so small values encode in
         * few bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8,  Entry::key,
                        ByteBufCodecs.STRING_UTF8,  Entry::name,
                        ByteBufCodecs.STRING_UTF8,  Entry::description,
                        UUIDUtil.STREAM_CODEC,      Entry::discoverer,
                        ByteBufCodecs.STRING_UTF8,  Entry::discovererName,
                        ByteBufCodecs.VAR_LONG,     Entry::filedAt,
                        Entry::new);

        /**
         * Copies all six PotionPatent fields; toPatent reverses this, so the two must keep the
         * same six fields in the same constructor order.
         */
        public static Entry of(PotionPatent p) {
            return new Entry(p.key(), p.name(), p.description(), p.discoverer(),
                    p.discovererName(), p.filedAt());
        }

        public PotionPatent toPatent() {
            return new PotionPatent(key, name, description, discoverer, discovererName, filedAt);
        }
    }

    public static final CustomPacketPayload.Type<PotionPatentSyncPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("create_potioneering", "potion_patent_sync"));
    /**
     * Writes the flag first, then the entry list, then the revoked-key list, each list prefixed by
     * its count.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PotionPatentSyncPacket> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, PotionPatentSyncPacket::whole,
                    Entry.CODEC.apply(ByteBufCodecs.<Entry>list()), PotionPatentSyncPacket::patents,
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), PotionPatentSyncPacket::revoked,
                    PotionPatentSyncPacket::new);

    /**
     * An empty collection still produces whole=true with no entries, which the flag marks as a
     * full but empty register, not an incremental update.
     */
    public static PotionPatentSyncPacket everything(Collection<PotionPatent> all) {
        return new PotionPatentSyncPacket(true,
                all.stream().map(Entry::of).toList(), List.of());
    }

    /**
     * Sends an incremental update with exactly one entry and no revocations.
     */
    public static PotionPatentSyncPacket filed(PotionPatent patent) {
        return new PotionPatentSyncPacket(false, List.of(Entry.of(patent)), List.of());
    }

    /**
     * Sends an incremental update with no entries and exactly one revoked key.
     */
    public static PotionPatentSyncPacket revoke(String key) {
        return new PotionPatentSyncPacket(false, List.of(), List.of(key));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
