package com.quaberex.createpotionalchemy.neoforge;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class CloakContraption {
    // search radius around a cloaked entity for contraptions it may be aboard.
    private static final double RESOLVE_RADIUS = 3.0;
    // how often (in ticks) a cloaked entity is checked; a contraption stays cloaked for TTL ticks
    // after its last check, so it does not lapse between checks.
    private static final int RESOLVE_INTERVAL = 10;
    /**
     * Four check intervals (40 ticks), so a contraption stays cloaked even if a few checks miss.
     */
    private static final int TTL = RESOLVE_INTERVAL * 4;
    // dimension id -> (contraption network id -> ticks until its cloak lapses).
    private static final Map<String, Map<Integer, Integer>> CLOAKED = new HashMap<>();
    private static Map<String, List<Integer>> lastSent = Map.of();

    private CloakContraption() {}

    public static void init() {
        NeoForge.EVENT_BUS.addListener(CloakContraption::onEntityTick);
        NeoForge.EVENT_BUS.addListener(CloakContraption::onServerTick);
        NeoForge.EVENT_BUS.addListener(CloakContraption::onLogin);
    }

    // an entity is aboard if it's riding the contraption, or within its AABB inflated
    // sideways by half a block and vertically by two.
    public static boolean aboard(Entity e, AbstractContraptionEntity contraption) {
        // Walks the whole vehicle chain, so a passenger of a seat mounted on the contraption also
        // counts.
        for (Entity v = e.getVehicle(); v != null; v = v.getVehicle()) {
            if (v == contraption) return true;
        }
        return contraption.getBoundingBox().inflate(0.5, 2.0, 0.5).contains(e.position());
    }

    private static void onEntityTick(EntityTickEvent.Post event) {
        // we only detect and record; onServerTick decrements the TTLs and broadcasts.
        if (!(event.getEntity() instanceof LivingEntity e)) return;
        if (e.level().isClientSide) return;
        // Staggered by each entity's own tickCount, so checks spread across ticks.
        if (!(e.tickCount % RESOLVE_INTERVAL == 0 && e.hasEffect(ModEffects.CLOAK))) return;
        AbstractContraptionEntity found = null;
        for (AbstractContraptionEntity candidate : e.level().getEntitiesOfClass(
                AbstractContraptionEntity.class, e.getBoundingBox().inflate(RESOLVE_RADIUS))) {
            // The first aboard candidate wins; other overlapping contraptions are not cloaked by
            // this entity.
            if (aboard(e, candidate)) { found = candidate; break; }
        }
        if (found == null) return; // not near any contraption: leave it be.
        String dim = e.level().dimension().location().toString();
        // Refreshing resets the TTL to full; the key is the entity network id, which the client
        // side matches on.
        CLOAKED.computeIfAbsent(dim, k -> new HashMap<>()).put(found.getId(), TTL);
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        // Skips work when nothing is cloaked and the empty state has already been sent.
        if (CLOAKED.isEmpty() && lastSent.isEmpty()) return;
        for (Map<Integer, Integer> perDim : CLOAKED.values()) {
            perDim.replaceAll((id, ttl) -> ttl - 1);
            perDim.values().removeIf(ttl -> ttl <= 0); // entry lapses once its TTL runs out.
        }
        CLOAKED.values().removeIf(Map::isEmpty);
        Map<String, List<Integer>> next = new HashMap<>();
        for (var de : CLOAKED.entrySet()) next.put(de.getKey(), new ArrayList<>(de.getValue().keySet()));
        // A packet goes out only when the set of ids changes, not on every TTL countdown.
        if (!next.equals(lastSent)) {
            // An immutable snapshot, so later edits to CLOAKED do not change what lastSent
            // records.
            lastSent = Map.copyOf(next);
            CloakContraptionSync.broadcast(lastSent);
        }
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // send the current cloak set to a player who just joined.
        if (event.getEntity() instanceof ServerPlayer sp && !lastSent.isEmpty()) {
            CloakContraptionSync.sendTo(sp, lastSent);
        }
    }
}
