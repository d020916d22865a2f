package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.PotionReaction;
import com.quaberex.createpotionalchemy.potion.PotionTrigger;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Server-side discovery tracking for the potion codex.
 *
 * <p>The single source of truth is a persistent per-player attachment
 * holding a map (result potion id -> state), where state is one of:
 * <ul>
 *   <li>{@link #UNDISCOVERED} — unknown.</li>
 *   <li>{@link #SEEN} — an effect it grants was witnessed nearby, or it is an
 *       ingredient of a reaction discovered nearby.</li>
 *   <li>{@link #DISCOVERED} — obtained, or produced nearby.</li>
 * </ul>
 *
 * <p>State only ever increases. Discovering a reaction result nearby also
 * marks as SEEN every codex potion granting an effect used in its recipe.
 *
 * <p>The attachments are copied on death so progress survives respawn.
 */
public final class PotionDiscovery {

    /**
     * Numeric order is the progression order; promote compares with <=, so a new tier must sit
     * between existing values in the order it should win.
     */
    public static final int UNDISCOVERED = 0;
    public static final int SEEN = 1;
    public static final int DISCOVERED = 2;

    /** Radius (blocks) around a net that discovers its potion (+ parent ingredients, promoted to SEEN). */
    private static final double DISCOVER_RADIUS = 30.0;

    /** Radius (blocks, around an effect source) in which players see potions that grant that effect. */
    private static final double WITNESS_SEEN_RADIUS = 16.0;

    /**
     * Both "potion_discovery" and the other attachment names are persisted keys under this
     * namespace; renaming one orphans saved player data.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "create_potioneering");

    /**
     * Stored as a plain id -> int map so unknown ids from removed potions still round-trip through
     * the codec without failing.
     */
    private static final Supplier<AttachmentType<Map<ResourceLocation, Integer>>> STATES =
            ATTACHMENTS.register("potion_discovery",
                    () -> AttachmentType.<Map<ResourceLocation, Integer>>builder(HashMap::new)
                            .serialize(Codec.unboundedMap(ResourceLocation.CODEC, Codec.INT))
                            .copyOnDeath()
                            .build());

    /** Favorites are a separate, explicit set (NOT inferred from discovery). */
    private static final Codec<Set<ResourceLocation>> ID_SET =
            ResourceLocation.CODEC.listOf().xmap(HashSet::new, ArrayList::new);

    /**
     * Favorites and read sets are independent of discovery state, so wipe and unlockAll leave them
     * untouched.
     */
    private static final Supplier<AttachmentType<Set<ResourceLocation>>> FAVORITES =
            ATTACHMENTS.register("potion_favorites",
                    () -> AttachmentType.<Set<ResourceLocation>>builder(HashSet::new)
                            .serialize(ID_SET).copyOnDeath().build());

    /** Result ids already opened (marked read). */
    private static final Supplier<AttachmentType<Set<ResourceLocation>>> READ =
            ATTACHMENTS.register("potion_read",
                    () -> AttachmentType.<Set<ResourceLocation>>builder(HashSet::new)
                            .serialize(ID_SET).copyOnDeath().build());

    /**
     * Catalyst ids are free strings rather than ResourceLocations because they are PotionTrigger
     * ids plus "dissolve".
     */
    private static final Codec<Set<String>> STRING_SET =
            Codec.STRING.listOf().xmap(HashSet::new, ArrayList::new);

    /** Modifier ids known to the player (see {@link PotionTrigger}; "dissolve" is the pot catalyst). */
    private static final Supplier<AttachmentType<Set<String>>> CATALYSTS =
            ATTACHMENTS.register("catalyst_discovery",
                    () -> AttachmentType.<Set<String>>builder(HashSet::new)
                            .serialize(STRING_SET).copyOnDeath().build());

    private PotionDiscovery() {}

    public static void register(IEventBus modBus) {
        ATTACHMENTS.register(modBus);
    }

    // ---- Queries (server) ---------------------------------------------------

    public static Map<ResourceLocation, Integer> states(Player player) {
        // Returns the live attachment map; callers that change it must copy first and call
        // setData, as promote does, or the change is neither marked for saving nor synced.
        return player.getData(STATES.get());
    }

    /** State for one result; {@link #UNDISCOVERED} if unknown. */
    public static int state(Player player, ResourceLocation resultId) {
        return states(player).getOrDefault(resultId, UNDISCOVERED);
    }

    public static Set<ResourceLocation> favorites(Player player) {
        return player.getData(FAVORITES.get());
    }

    public static Set<ResourceLocation> read(Player player) {
        return player.getData(READ.get());
    }

    /** Flip an entry's favorite flag and sync to the client. */
    public static void toggleFavorite(ServerPlayer player, ResourceLocation id) {
        // Copy, modify, then setData, so the attachment gets a new value instead of being mutated
        // in place; the same pattern is used by every mutator here.
        Set<ResourceLocation> updatedFavorites = new HashSet<>(favorites(player));
        // remove returns false when the id was absent, so one call either clears or sets the flag.
        if (!updatedFavorites.remove(id)) updatedFavorites.add(id);
        player.setData(FAVORITES.get(), updatedFavorites);
        PotionDiscoverySync.sendUserData(player);
    }

    /** Mark an entry read (opened). No-op if already read. */
    public static void markRead(ServerPlayer player, ResourceLocation id) {
        // Syncs only when add reports a new id, avoiding a packet on every reopen.
        Set<ResourceLocation> updatedRead = new HashSet<>(read(player));
        if (updatedRead.add(id)) {
            player.setData(READ.get(), updatedRead);
            PotionDiscoverySync.sendUserData(player);
        }
    }

    /**
     * Always a fresh copy; writes reach the player only through a following setData.
     */
    private static HashMap<ResourceLocation, Integer> mutableStates(Player player) {
        return new HashMap<>(states(player));
    }

    // ---- Catalysts (modifier items) ----------------------------------------

    /** Known modifier ids ({@link PotionTrigger} ids, plus the "dissolve" catalyst). */
    public static Set<String> catalysts(Player player) {
        return player.getData(CATALYSTS.get());
    }

    /** Record a catalyst; pushes the set to the client only when it's new. */
    public static void discoverCatalyst(ServerPlayer player, String catalystId) {
        Set<String> known = new HashSet<>(catalysts(player));
        if (known.add(catalystId)) {
            player.setData(CATALYSTS.get(), known);
            PotionDiscoverySync.sendCatalysts(player);
        }
    }

    /** A modifier item was used nearby: mark it discovered for everyone in range. */
    public static void discoverCatalystNearby(ServerLevel level, BlockPos pos, String catalystId) {
        // A cube of 30 blocks in each direction around the block, not a sphere; corner players up
        // to about 52 blocks away still count.
        AABB box = new AABB(pos).inflate(DISCOVER_RADIUS);
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, box)) {
            discoverCatalyst(player, catalystId);
        }
    }

    /** Convenience for a concrete {@link PotionTrigger} modifier. */
    public static void discoverCatalyst(ServerPlayer player, PotionTrigger trigger) {
        discoverCatalyst(player, trigger.id());
    }

    public static void discoverCatalystNearby(ServerLevel level, BlockPos pos, PotionTrigger trigger) {
        discoverCatalystNearby(level, pos, trigger.id());
    }

    // ---- Core mutation ------------------------------------------------------

    /**
     * Promote {@code resultId} to at least {@code tier} for {@code player}, syncing
     * only on change. Returns true if the state actually increased.
     */
    public static boolean promote(ServerPlayer player, ResourceLocation resultId, int tier) {
        Map<ResourceLocation, Integer> stateMap = mutableStates(player);
        int current = stateMap.getOrDefault(resultId, UNDISCOVERED);
        // Equal or lower tiers are ignored, which keeps state monotonic: SEEN never overwrites
        // DISCOVERED.
        if (tier <= current) return false;
        stateMap.put(resultId, tier);
        player.setData(STATES.get(), stateMap);
        PotionDiscoverySync.sendState(player);
        return true;
    }

    /** Dev: unlock every codex potion as DISCOVERED and every catalyst as known. */
    public static void unlockAll(ServerPlayer player) {
        // Existing entries outside the codex, such as vanilla ids, are kept; codex entries are
        // overwritten with DISCOVERED.
        Map<ResourceLocation, Integer> stateMap = mutableStates(player);
        for (ResourceLocation id : codexPotionIds()) stateMap.put(id, DISCOVERED);
        player.setData(STATES.get(), stateMap);
        PotionDiscoverySync.sendState(player);

        // Every physical modifier + the pot catalyst ("dissolve") as known.
        Set<String> allCatalysts = new HashSet<>();
        // Replaces the whole catalyst set rather than merging, which is equivalent here since it
        // holds every known id.
        for (PotionTrigger trigger : PotionTrigger.values()) allCatalysts.add(trigger.id());
        allCatalysts.add("dissolve");
        player.setData(CATALYSTS.get(), allCatalysts);
        PotionDiscoverySync.sendCatalysts(player);
    }

    /** Dev: clear discovery progress (non-vanilla states + catalysts); favorites and read state are kept. */
    public static void wipe(ServerPlayer player) {
        Map<ResourceLocation, Integer> stateMap = mutableStates(player);
        // Only entries in the "minecraft" namespace survive, matching the client's treatment of
        // vanilla potions as always discovered.
        stateMap.keySet().removeIf(id -> !"minecraft".equals(id.getNamespace())); // codex progress goes...
        player.setData(STATES.get(), stateMap);                                    // ...vanilla entries stay
        PotionDiscoverySync.sendState(player);

        player.setData(CATALYSTS.get(), new HashSet<>());
        PotionDiscoverySync.sendCatalysts(player);
    }

    // ---- Observation hooks --------------------------------------------------

    /**
     * Promote to SEEN, for players near {@code entity}, every codex potion that
     * grants {@code effect}.
     */
    public static void onEffectGained(ServerLevel level, LivingEntity entity, MobEffect effect) {
        ResourceLocation effectId = BuiltInRegistries.MOB_EFFECT.getKey(effect);
        // Unregistered effects have no key and so cannot match any codex entry.
        if (effectId == null) return;
        // Effects granted by no codex potion produce no lookup hit and no player scan.
        List<ResourceLocation> results = index().resultsByEffect().get(effectId);
        if (results == null) return;

        // Box grows from the entity's bounding box, so large entities have a slightly wider
        // witness area.
        AABB box = entity.getBoundingBox().inflate(WITNESS_SEEN_RADIUS);
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, box)) {
            for (ResourceLocation resultId : results) {
                promote(player, resultId, SEEN);
            }
        }
    }

    /**
     * An item entered {@code player}'s inventory. If it carries a codex potion,
     * that potion becomes DISCOVERED.
     */
    public static void onObtained(ServerPlayer player, ItemStack stack) {
        reactionResultOf(stack).ifPresent(id -> promote(player, id, DISCOVERED));
    }

    /** Scan {@code player}'s full inventory for discoverable potions. */
    public static void scanInventory(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            // Each stack is checked separately; already-DISCOVERED entries cost a copy of the
            // state map but no sync.
            if (!stack.isEmpty()) onObtained(player, stack);
        }
    }

    /** A nearby net fluid-tank may have mixed/received a fluid; discover its potion. */
    public static void discoveredFromTankFluid(ServerLevel level, BlockPos pos, FluidStack fluid) {
        if (fluid == null || fluid.isEmpty()) return;
        // Mixed potions (custom fluid): the composition decides. Checked first.
        CompoundTag fluidCustomData = NeoForgeFluidStackAdapter.customData(fluid);
        // Mixed potions are checked first because their plain potion contents would not reflect
        // the mixture's reaction.
        if (MixedPotionData.isMixedPotion(fluidCustomData)) {
            MixedPotionData.readComposition(fluidCustomData)
                    .ifPresent(comp -> discoveredFromTank(level, pos, comp));
            // Returns even when no composition can be read, so a mixed fluid never falls through
            // to the plain-potion path.
            return;
        }
        // Plain potion fluid: only codex potions are discovered.
        PotionContents contents = fluid.get(DataComponents.POTION_CONTENTS);
        if (contents == null || contents.potion().isEmpty()) return;
        ResourceLocation id = BuiltInRegistries.POTION.getKey(contents.potion().get().value());
        // Plain potions outside the codex, such as vanilla ones, are ignored.
        if (id != null && isReactionResult(id)) discoverNearby(level, pos, id);
    }

    /** A net just brewed {@code composition}; if it forms a custom reaction, its potion is discovered. */
    public static void discoveredFromTank(ServerLevel level, BlockPos pos, MixedPotionComposition composition) {
        PotionReactionRegistry.match(composition).ifPresent(reaction -> discoverNearby(level, pos, reaction.result()));
    }

    /**
     * Discover one reaction potion nearby: the result -> DISCOVERED, every codex potion granting an
     * effect of its recipe's parts -> SEEN.
     */
    public static void discoverNearby(ServerLevel level, BlockPos pos, ResourceLocation resultId) {
        // Parents are computed once, outside the player loop.
        List<ResourceLocation> parents = parentPotionsOf(resultId);
        AABB box = new AABB(pos).inflate(DISCOVER_RADIUS);
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, box)) {
            // The result is promoted before its parents; a parent that equals the result stays
            // DISCOVERED because promote never lowers.
            promote(player, resultId, DISCOVERED);
            for (ResourceLocation parent : parents) {
                promote(player, parent, SEEN);
            }
        }
    }

    /** Codex potions granting the effects of {@code resultId}'s custom recipe parts, if any. */
    private static List<ResourceLocation> parentPotionsOf(ResourceLocation resultId) {
        // Only the first reaction registered for a result is consulted, so parts of alternative
        // recipes never mark parents.
        PotionReaction reaction = index().reactionByResult().get(resultId);
        if (reaction == null) return List.of();
        List<ResourceLocation> parents = new ArrayList<>();
        for (PotionReaction.Part part : reaction.parts()) {
            // An unparseable effect id yields null and is skipped rather than throwing.
            ResourceLocation effectId = ResourceLocation.tryParse(part.effectId());
            List<ResourceLocation> matches = effectId == null ? null : index().resultsByEffect().get(effectId);
            // May contain duplicates when several parts share an effect; the repeated promote
            // calls are harmless no-ops.
            if (matches != null) parents.addAll(matches);
        }
        return parents;
    }

    // ---- Discovery classifier -----------------------------------------------

    /** Codex potion id if the stack carries one (a codex potion or a mixed bottle matching a reaction). */
    public static Optional<ResourceLocation> reactionResultOf(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return Optional.empty();
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        // A plain codex potion wins over any mixed-bottle data on the same stack.
        if (contents != null && contents.potion().isPresent()) {
            ResourceLocation id = BuiltInRegistries.POTION.getKey(contents.potion().get().value());
            if (id != null && isReactionResult(id)) return Optional.of(id);
        }
        if (MixedPotionBottleData.has(stack)) {
            List<MixedPotionComposition.Entry> entries = MixedPotionBottleData.read(stack);
            if (!entries.isEmpty()) {
                int total = entries.stream().mapToInt(MixedPotionComposition.Entry::amountMb).sum();
                // Math.max keeps the total at least 1, so entries all at 0 mB are not passed a
                // zero total.
                Optional<MixedPotionComposition> comp = MixedPotionComposition.of(entries, Math.max(1, total));
                if (comp.isPresent()) {
                    return PotionReactionRegistry.match(comp.get()).map(PotionReaction::result);
                }
            }
        }
        return Optional.empty();
    }

    // ---- Codex index (lazy, cached) -----------------------------------------

    private record CodexIndex(
            Set<ResourceLocation> potionIds,
            Map<ResourceLocation, List<ResourceLocation>> resultsByEffect,
            Map<ResourceLocation, PotionReaction> reactionByResult) {}

    /**
     * Volatile so a rebuilt index is seen by other threads; two threads may both build it, and the
     * later write wins with an equivalent result.
     */
    private static volatile CodexIndex index;

    /**
     * Must be called when reactions or brew mixes change, or lookups keep the old codex.
     */
    public static void invalidateCache() {
        index = null;
    }

    private static CodexIndex index() {
        // Read once into a local so an invalidate between the check and the return cannot make
        // this return null.
        CodexIndex local = index;
        if (local == null) {
            local = buildIndex();
            index = local;
        }
        return local;
    }

    private static CodexIndex buildIndex() {
        // The codex set = custom reaction results plus the mod's brewing mix results.
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        Map<ResourceLocation, PotionReaction> byResult = new HashMap<>();
        for (PotionReaction reaction : PotionReactionRegistry.all()) {
            ids.add(reaction.result());
            byResult.putIfAbsent(reaction.result(), reaction); // several reactions can yield one result; keep the first
        }
        for (ModBrewing.BrewMix mix : ModBrewing.mixes()) {
            ids.add(mix.resultId());
        }

        Map<ResourceLocation, List<ResourceLocation>> byEffect = new HashMap<>();
        for (ResourceLocation resultId : ids) {
            Potion potion = BuiltInRegistries.POTION.get(resultId);
            // Result ids with no registered potion stay in the codex but map to no effects.
            if (potion == null) continue;
            for (MobEffectInstance inst : potion.getEffects()) {
                ResourceLocation effectId = BuiltInRegistries.MOB_EFFECT.getKey(inst.getEffect().value());
                if (effectId != null) {
                    byEffect.computeIfAbsent(effectId, k -> new ArrayList<>()).add(resultId);
                }
            }
        }
        // byEffect and byResult are not wrapped as unmodifiable; callers here only read them.
        return new CodexIndex(Collections.unmodifiableSet(ids), byEffect, byResult);
    }

    /** All codex potion ids (full grid). Used by the dev unlock command. */
    public static Set<ResourceLocation> codexPotionIds() {
        return index().potionIds();
    }

    /** Whether {@code id} is a codex potion and can therefore be discovered. */
    private static boolean isReactionResult(ResourceLocation id) {
        return codexPotionIds().contains(id);
    }
}
