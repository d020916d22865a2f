/*
 * Defines a network payload holding a list of patent pages and a list of starred key strings, both
 * encoded through Minecraft's StreamCodec composition. PAGE encodes one page, and CODEC wraps it
 * in a list codec, then adds a string list for the starred keys.
 */
package com.quaberex.createpotionalchemy.potion.net;

import com.quaberex.createpotionalchemy.potion.PatentPage;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The whole notebook: every noted page and the starred keys. */
public record PotionNotebookPacket(List<PatentPage> noted, List<String> starred)
        implements CustomPacketPayload {

    /**
     * Writes key, chemical, then color as a fixed four-byte int, and decodes in that same order
     * through the record constructor, so reordering these pairs changes the wire format.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, PatentPage> PAGE = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, PatentPage::key,
            ByteBufCodecs.STRING_UTF8, PatentPage::chemical,
            ByteBufCodecs.INT,         PatentPage::color,
            PatentPage::new);

    public static final CustomPacketPayload.Type<PotionNotebookPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("create_potioneering", "potion_notebook"));
    /**
     * Noted pages are written before starred keys, and each list carries its own element count
     * ahead of its items.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PotionNotebookPacket> CODEC =
            StreamCodec.composite(
                    PAGE.apply(ByteBufCodecs.<PatentPage>list()),     PotionNotebookPacket::noted,
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()),      PotionNotebookPacket::starred,
                    PotionNotebookPacket::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
