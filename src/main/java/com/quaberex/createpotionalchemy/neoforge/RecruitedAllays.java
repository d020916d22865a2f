package com.quaberex.createpotionalchemy.neoforge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.UUIDUtil;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The player's roster of recruited allays, by UUID, with a display name for
 * each. Stored as a player attachment that is kept on death.
 *
 * <p>Insertion order is kept. Recruiting is idempotent: a UUID already on the
 * roster stays at its original position. Blank or missing names fall back to
 * "Allay".
 */
public final class RecruitedAllays {

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "create_potioneering");

    private static final Supplier<AttachmentType<Roster>> ROSTER = ATTACHMENTS.register("recruited_allays",
            () -> AttachmentType.builder(Roster::empty).serialize(Roster.CODEC).copyOnDeath().build());

    private RecruitedAllays() {}

    public static void register(IEventBus modBus) {
        ATTACHMENTS.register(modBus);
    }

    /** The allay UUIDs on this player's roster, in insertion order. */
    public static List<UUID> list(Player player) {
        // A copy, so callers can't change the stored order.
        return new ArrayList<>(player.getData(ROSTER.get()).order());
    }

    public static boolean isRecruited(Player player, UUID allayId) {
        return player.getData(ROSTER.get()).names().containsKey(allayId);
    }

    /** The remembered display name for a recruited allay (or "Allay"). */
    public static String nameOf(Player player, UUID allayId) {
        return player.getData(ROSTER.get()).names().getOrDefault(allayId, "Allay");
    }

    /** Adds an allay to the roster. An allay already on the roster keeps its
     *  original position and name. */
    public static void recruit(Player player, UUID allayId, String displayName) {
        Roster current = player.getData(ROSTER.get());
        // Membership is decided by the names map; order is assumed to stay in step with it.
        if (current.names().containsKey(allayId)) return;
        List<UUID> order = new ArrayList<>(current.order());
        Map<UUID, String> names = new LinkedHashMap<>(current.names());
        order.add(allayId);
        names.put(allayId, (displayName == null || displayName.isBlank()) ? "Allay" : displayName);
        // Fresh copies are built and set as a new Roster rather than changed in place, so the
        // attachment gets the update.
        player.setData(ROSTER.get(), new Roster(order, names));
    }

    public record Roster(List<UUID> order, Map<UUID, String> names) {
        public static final Codec<Roster> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                UUIDUtil.STRING_CODEC.listOf().fieldOf("order").forGetter(Roster::order),
                Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.STRING).fieldOf("names").forGetter(Roster::names)
        ).apply(instance, Roster::new));

        public static Roster empty() {
            // Mutable, insertion-ordered containers for a fresh roster.
            return new Roster(new ArrayList<>(), new LinkedHashMap<>());
        }
    }
}
