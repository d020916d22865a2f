/*
 * Defines one payload type that covers several patent operations. The int action selects the
 * operation, and key, text and color hold its arguments. Each factory method sets an action code
 * and fills the fields it does not use with empty strings or zero, so every field always has a
 * value to encode. The receiver can then dispatch on action and read only the fields that action
 * uses.
 */
package com.quaberex.createpotionalchemy.potion.net;

import com.quaberex.createpotionalchemy.potion.PatentPage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** One patent action; {@code action} is one of the constants below and
 *  the other fields carry that action's arguments. */
public record PotionPatentActionPacket(int action, String key, String text, int color)
        implements CustomPacketPayload {

    /**
     * The codes travel as plain numbers, so changing a value breaks agreement between encoder and
     * decoder.
     */
    public static final int FILE_NAME        = 0;
    public static final int FILE_DESCRIPTION = 1;
    public static final int NOTE_HELD        = 2;
    public static final int FORGET           = 3;
    public static final int STAR             = 4;
    /** Carries the whole page: key, chemical in {@code text}, and color. */
    public static final int NOTE_PAGE        = 5;

    public static final CustomPacketPayload.Type<PotionPatentActionPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("create_potioneering", "potion_patent_action"));
    /**
     * Encodes action, key, text, color in that order. Color is a VarInt here, unlike the fixed int
     * in the notebook page codec, so a negative ARGB value such as 0xFF336699 takes five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PotionPatentActionPacket> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT,     PotionPatentActionPacket::action,
                    ByteBufCodecs.STRING_UTF8, PotionPatentActionPacket::key,
                    ByteBufCodecs.STRING_UTF8, PotionPatentActionPacket::text,
                    ByteBufCodecs.VAR_INT,     PotionPatentActionPacket::color,
                    PotionPatentActionPacket::new);

    /**
     * The new name travels in text, and color is unused, so it is zero.
     */
    public static PotionPatentActionPacket fileName(String key, String name) {
        return new PotionPatentActionPacket(FILE_NAME, key, name, 0);
    }

    /**
     * The description travels in text, the same slot fileName uses for the name.
     */
    public static PotionPatentActionPacket describe(String key, String description) {
        return new PotionPatentActionPacket(FILE_DESCRIPTION, key, description, 0);
    }

    /**
     * Carries no arguments: key and text are empty strings and color is zero, because the codec
     * always writes all four fields.
     */
    public static PotionPatentActionPacket noteHeld() {
        return new PotionPatentActionPacket(NOTE_HELD, "", "", 0);
    }

    /**
     * Splits the page into key, chemical (in text) and color, which is enough to rebuild a
     * PatentPage on decode.
     */
    public static PotionPatentActionPacket notePage(PatentPage page) {
        return new PotionPatentActionPacket(NOTE_PAGE, page.key(), page.chemical(), page.color());
    }

    /**
     * Only key is meaningful; text is empty and color is zero.
     */
    public static PotionPatentActionPacket forget(String key) {
        return new PotionPatentActionPacket(FORGET, key, "", 0);
    }

    /**
     * Same shape as forget, differing only in the action code.
     */
    public static PotionPatentActionPacket star(String key) {
        return new PotionPatentActionPacket(STAR, key, "", 0);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
