package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.PatentPage;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * A player's own private patent notebook — the brews *they* have noted, kept
 * or discarded at will, and the keys they have starred. Kept in the player's
 * attachment data, one page per key.
 */
public final class PotionPatentNotebook {
    /**
     * This must be attached to the mod bus through register(), or the attachment suppliers below
     * will fail when resolved.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "create_potioneering");

    /**
     * Pages are saved as a list; duplicate keys are avoided by note() rather than by the codec.
     */
    private static final Codec<List<PatentPage>> PAGES = PatentPage.CODEC.listOf();

    /** The notebook: copied on death, so the pages survive like any other kept thing. */
    private static final Supplier<AttachmentType<List<PatentPage>>> NOTED =
            ATTACHMENTS.register("patent_notebook", () -> AttachmentType
                    .builder(() -> new ArrayList<PatentPage>())
                    .serialize(PAGES)
                    .copyOnDeath()
                    .build());

    /**
     * Stars are saved as a list and loaded back into a set, so duplicates collapse on load and
     * order is not kept.
     */
    private static final Codec<Set<String>> KEY_SET =
            Codec.STRING.listOf().xmap(HashSet::new, ArrayList::new);

    /** The keys the player has starred, also copied on death. */
    private static final Supplier<AttachmentType<Set<String>>> STARRED =
            ATTACHMENTS.register("patent_favorites", () -> AttachmentType
                    .builder(() -> new HashSet<String>())
                    .serialize(KEY_SET)
                    .copyOnDeath()
                    .build());

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private PotionPatentNotebook() {
    }

    public static void register(IEventBus modBus) {
        ATTACHMENTS.register(modBus);
    }

    /** This player's own pages, in the order they were first written. */
    public static List<PatentPage> noted(Player player) {
        // Returns the live attachment list; writers here copy it and call setData rather than
        // changing it in place.
        return player.getData(NOTED.get());
    }

    public static Set<String> starred(Player player) {
        return player.getData(STARRED.get());
    }

    /** Note {@code page} in this player's book, replacing any page already on the same key in its place.
     * Returns whether the key was not already there. */
    public static boolean note(ServerPlayer player, PatentPage page) {
        // A LinkedHashMap keeps first-written order while letting a later page on the same key
        // replace the earlier one in its original position.
        Map<String, PatentPage> kept = new LinkedHashMap<>();
        noted(player).forEach(had -> kept.put(had.key(), had));
        boolean fresh = kept.put(page.key(), page) == null;
        // Storing the whole list through setData is what marks the attachment changed.
        player.setData(NOTED.get(), new ArrayList<>(kept.values()));
        return fresh;
    }

    /** Tear {@code key}'s page out, and its star with it. Returns false if there was no such page. */
    public static boolean forget(ServerPlayer player, String key) {
        List<PatentPage> kept = new ArrayList<>(noted(player));
        // A key with no page returns false and leaves the stars untouched.
        if (!kept.removeIf(page -> page.key().equals(key))) {
            return false;
        }
        player.setData(NOTED.get(), kept);
        Set<String> stars = new HashSet<>(starred(player));
        // Stars are only rewritten when one was actually removed.
        if (stars.remove(key)) {
            player.setData(STARRED.get(), stars);
        }
        return true;
    }

    /** Star {@code key}, or unstar it if already starred. */
    public static void star(ServerPlayer player, String key) {
        Set<String> stars = new HashSet<>(starred(player));
        // Toggles the star: a present key is removed, and an absent key is added.
        if (!stars.remove(key)) {
            stars.add(key);
        }
        player.setData(STARRED.get(), stars);
    }
}
