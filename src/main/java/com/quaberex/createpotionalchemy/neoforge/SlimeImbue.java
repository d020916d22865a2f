/*
 * Attaches a potion payload to slimes and drives everything that payload does. The payload is one
 * compound in the entity's persistent data, holding effect entries, a volume in mB, an opaque ARGB
 * color and a bottle type. It is written by feeding, natural spawn swaps, oil slicks, breeding and
 * splitting. `imbue` writes it and sends a tint packet, which the client handler keeps in a map
 * read by `clientColor`. Tick, hurt, attack, effect and drop handlers read the compound back to
 * draw particles, spray or sting, block effects and turn drops into gel. Split inheritance needs
 * `recordPop` to run before the children join, because `onEntityJoin` matches them against the
 * static pending list by time and distance.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.ImpactEffect;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.MixedPotionInstantEffects;
import com.quaberex.createpotionalchemy.potion.PotionIntake;
import com.quaberex.createpotionalchemy.potion.PotionReaction;
import com.quaberex.createpotionalchemy.potion.SprayStage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class SlimeImbue {
    /**
     * Key of the payload compound. Its mere presence is what `isImbued` tests, so every reader
     * treats a slime without it as plain.
     */
    private static final String ROOT = "create_potioneering_slime_imbue";

    /**
     * Kept on the victim, not the slime: the game time before which no slime may sting that entity
     * again.
     */
    private static final String STING_UNTIL = "create_potioneering_slime_sting_until";
    /**
     * Kept on the slime: the game time before which `onSlimeHurt` will not spray again.
     */
    private static final String EMIT_CD_UNTIL = "create_potioneering_slime_emit_cd";

    /**
     * Airborne state from the previous sampled tick, kept on the slime so a change from air to
     * ground can be seen as a landing.
     */
    private static final String AIRBORNE = "create_potioneering_slime_airborne";
    /**
     * Radius in blocks for `hasNearbyAlivePlayer`; with no living player this close, no particles
     * are sent at all.
     */
    private static final double PARTICLE_VIEW_DIST = 24.0;
    /**
     * Ticks between hurt sprays from one slime.
     */
    private static final int EMIT_COOLDOWN = 20;
    /**
     * Ticks during which a victim is immune to further stings.
     */
    private static final int STING_COOLDOWN = 60;

    /**
     * Lifetime in game ticks of a pending split record, counted from the pop.
     */
    private static final int SPLIT_WINDOW_TICKS = 40;
    /**
     * Shared by every level, which is why each record carries its dimension. Records are only
     * added in `recordPop` and only removed when an `onEntityJoin` scan finds them expired.
     */
    private static final List<PendingSplit> PENDING_SPLITS = new java.util.ArrayList<>();

    /**
     * Client-side map from entity id to ARGB tint. An entry is removed when a zero color arrives
     * or when that entity leaves a client level.
     */
    private static final Map<Integer, Integer> CLIENT_TINT = new java.util.concurrent.ConcurrentHashMap<>();

    /** Render-thread bridge so the renderer layer can read the slime's tint. */
    public static int currentRenderTint;

    /** render-thread bridge: outer body alpha. */
    public static int currentOuterAlpha = 255;

    /**
     * Duration in ticks passed as the held area dose when a non-magma slime stings.
     */
    private static final int SLIME_DOSE_TICKS = 200;

    /**
     * Static helpers and event handlers only; never instantiated.
     */
    private SlimeImbue() {}

    /**
     * Registers the tint payload under protocol version "1", so it only goes from server to
     * client.
     */
    public static void registerPayload(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(TintPayload.TYPE, TintPayload.CODEC, (payload, ctx) -> {
            // Zero is the "no tint" value: it clears the entry rather than storing it, and
            // `clientColor` reports 0 for missing ids anyway.
            if (payload.color() == 0) CLIENT_TINT.remove(payload.entityId());
            else CLIENT_TINT.put(payload.entityId(), payload.color());
        });
    }

    /**
     * Magic slimes carry their own baked color, so the synced map is only consulted for other
     * slime entities. The result is 0 when no tint is known.
     */
    public static int clientColor(Entity entity) {
        if (entity instanceof MagicSlimeAccess magic) return magic.colorArgb();
        Integer tint = CLIENT_TINT.get(entity.getId());
        return tint == null ? 0 : tint;
    }

    /**
     * Covers players who were not tracking the slime when `imbue` broadcast its tint. A slime that
     * is not imbued reads color 0, because a missing compound and key both read as zero, so
     * nothing is sent for it.
     */
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof Slime slime
                && event.getEntity() instanceof ServerPlayer player) {
            int color = color(slime);
            if (color != 0) PacketDistributor.sendToPlayer(player, new TintPayload(slime.getId(), color));
        }
    }

    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        // Only the client map is cleared; server-side leaves have nothing to clean up here.
        if (event.getLevel().isClientSide) CLIENT_TINT.remove(event.getEntity().getId());
    }

    // ---------- data access ----------

    public static boolean isImbued(net.minecraft.world.entity.LivingEntity entity) {
        // True even for an empty payload compound; callers that need entries decode them
        // separately.
        return entity.getPersistentData().contains(ROOT);
    }

    private static int color(Slime slime) {
        // A missing compound or key yields 0, so this is 0 for a slime that was never imbued.
        // Otherwise it is the ARGB value forced opaque by `imbue`.
        return slime.getPersistentData().getCompound(ROOT).getInt("Color");
    }

    private static int volumeMb(Slime slime) {
        // Zero when not imbued, by the same rule as `color`.
        return slime.getPersistentData().getCompound(ROOT).getInt("VolumeMb");
    }

    public static BottleType bottleType(Slime slime) {
        // An absent string reads as "", which maps to REGULAR.
        String stored = slime.getPersistentData().getCompound(ROOT).getString("Type");
        try {
            // `valueOf` throws on names no longer in the enum; such payloads fall back to REGULAR
            // rather than failing.
            return stored.isEmpty() ? BottleType.REGULAR : BottleType.valueOf(stored);
        } catch (IllegalArgumentException e) {
            return BottleType.REGULAR;
        }
    }

    private static ListTag entryTags(Slime slime) {
        // Returns the stored list itself when present, not a copy, so callers that hand it to
        // another slime must copy it (`inherit` and `onEntityJoin` do). Yields an empty list when
        // the slime is not imbued.
        return slime.getPersistentData().getCompound(ROOT).getList("Entries", Tag.TAG_COMPOUND);
    }

    /**
     * Five fields are written per entry. The sixth Entry component is not stored, and `decode`
     * always rebuilds it as false.
     */
    private static ListTag encode(List<MixedPotionComposition.Entry> entries) {
        ListTag list = new ListTag();
        for (MixedPotionComposition.Entry entry : entries) {
            CompoundTag t = new CompoundTag();
            t.putString("Id", entry.effectId());
            t.putInt("Amp", entry.amplifier());
            t.putLong("Dur", entry.durationTicks());
            t.putInt("Mb", entry.amountMb());
            t.putLong("BaseDur", entry.baseDurationTicks());
            list.add(t);
        }
        return list;
    }

    /**
     * Missing keys read as "" or zero, so a malformed tag still yields an entry. Its effect id may
     * then fail to parse and be skipped by later readers.
     */
    private static List<MixedPotionComposition.Entry> decode(ListTag list) {
        List<MixedPotionComposition.Entry> entries = new java.util.ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            entries.add(new MixedPotionComposition.Entry(t.getString("Id"), t.getInt("Amp"),
                    t.getLong("Dur"), t.getInt("Mb"), t.getLong("BaseDur"), false));
        }
        return entries;
    }

    // ---------- apply ----------

    private static void imbue(Slime slime, ListTag entries, int volumeMb, int rgbColor,
                              BottleType type) {
        // Builds a fresh compound, so any earlier payload on the slime is replaced whole rather
        // than merged.
        CompoundTag root = new CompoundTag();
        root.put("Entries", entries);
        root.putInt("VolumeMb", volumeMb);
        // Forces full alpha, so an imbued slime never stores color 0, even for black. For example,
        // RGB 0x385DC6 is stored as 0xFF385DC6, and 0x000000 as 0xFF000000.
        int argb = 0xFF000000 | (rgbColor & 0xFFFFFF);
        root.putInt("Color", argb);
        root.putString("Type", type.name());
        slime.getPersistentData().put(ROOT, root);
        // Broadcasts only to players already tracking the slime; players who start tracking later
        // get the tint from `onStartTracking`.
        PacketDistributor.sendToPlayersTrackingEntity(slime,
                new TintPayload(slime.getId(), argb));
        // Magic slimes also receive one color per effect, which plain slimes have nowhere to keep.
        if (slime instanceof MagicSlimeAccess magic) magic.setMixColors(effectColorsCsv(entries));
    }

    /** Per-effect RGB colors in entry order, comma-separated. */
    private static String effectColorsCsv(ListTag entries) {
        // Entries whose id does not parse, or is not a registered effect, are skipped, so the list
        // can be shorter than the entry list. Each color is a decimal RGB int without alpha; for
        // example, 0x385DC6 is appended as 3694022.
        StringBuilder sb = new StringBuilder();
        for (MixedPotionComposition.Entry entry : decode(entries)) {
            ResourceLocation id = ResourceLocation.tryParse(entry.effectId());
            if (id == null) continue;
            java.util.Optional<net.minecraft.core.Holder.Reference<net.minecraft.world.effect.MobEffect>> holder =
                    BuiltInRegistries.MOB_EFFECT.getHolder(net.minecraft.resources.ResourceKey.create(
                            net.minecraft.core.registries.Registries.MOB_EFFECT, id));
            if (holder.isEmpty()) continue;
            if (sb.length() > 0) sb.append(',');
            // Uses amplifier 0 for every effect, so the same effect always contributes the same
            // color whatever its stored amplifier.
            sb.append(singleEffectColor(holder.get(), 0) & 0xFFFFFF);
        }
        return sb.toString();
    }

    /** captures a copy of the full imbue payload (effects, color, bottle type). */
    public static CompoundTag imbueRoot(Slime slime) {
        // Copied so callers can keep or edit the capture without touching the live slime. A slime
        // that is not imbued gives an empty compound.
        return slime.getPersistentData().getCompound(ROOT).copy();
    }

    /** reattaches a captured payload to a slime (copies in). */
    public static void restoreImbue(Slime slime, CompoundTag root) {
        // A null or empty capture is ignored, so restoring the capture of a plain slime leaves the
        // target plain.
        if (root == null || root.isEmpty()) return;
        // Copied again so one captured compound can be restored onto several slimes without them
        // sharing a tag.
        slime.getPersistentData().put(ROOT, root.copy());
        // Sends the stored Color as is. Mix colors on a magic slime are not set here;
        // `onSlimeTick` fills them in when they are empty.
        PacketDistributor.sendToPlayersTrackingEntity(slime,
                new TintPayload(slime.getId(), root.getInt("Color")));
    }

    /** the imbue payload as a liquid gel fluid stack carrying mixed potion data. */
    public static Optional<FluidStack> imbueFluid(CompoundTag root, int mb) {
        // A null or empty root, or a non-positive amount, gives no fluid.
        if (root == null || root.isEmpty() || mb <= 0) return Optional.empty();
        // `mb` is handed to the composition builder; an empty result, such as no entries, means no
        // fluid.
        Optional<MixedPotionComposition> composition =
                MixedPotionComposition.of(decode(root.getList("Entries", Tag.TAG_COMPOUND)), mb);
        if (composition.isEmpty()) return Optional.empty();
        BottleType type;
        try {
            String stored = root.getString("Type");
            // Same fallback as `bottleType`, but read from the detached root, since no slime is
            // involved.
            type = stored.isEmpty() ? BottleType.REGULAR : BottleType.valueOf(stored);
        } catch (IllegalArgumentException e) {
            type = BottleType.REGULAR;
        }
        var base = MixedPotionData.wrap(MixedPotionData.createPayload(type, composition.get()));
        // The fluid amount is the composition's total volume, which is what the builder produced
        // rather than necessarily `mb`.
        return Optional.of(NeoForgeFluidStackAdapter.liquidGelStack(composition.get().totalVolumeMb(), base));
    }

    /** the composition formula for display names, or "" when there is nothing to show. */
    public static String imbueFormula(CompoundTag root) {
        // Empty string is the "nothing to show" value that `slimeDisplayName` tests for.
        if (root == null || root.isEmpty()) return "";
        Optional<MixedPotionComposition> composition =
                MixedPotionComposition.of(decode(root.getList("Entries", Tag.TAG_COMPOUND)), 1000);
        return composition.map(MixedPotionComposition::formula)
                .filter(formula -> !formula.isEmpty() && !"Mixed".equals(formula))
                .orElse("");
    }

    /**
     * The magic-slime display name: the composition formula (or "Magic"), then
     * the slime type. Shiny variants get their name as a colored prefix.
     */
    public static Component slimeDisplayName(Slime slime) {
        // Builds the name from up to three words. For example, a COSMIC magma cube with no formula
        // becomes "Cosmic Magic Magma Slime", and a plain slime with formula F becomes "F Slime".
        boolean magma = slime instanceof net.minecraft.world.entity.monster.MagmaCube;
        ShinyVariant shiny = slime instanceof MagicSlimeAccess access ? access.shiny() : ShinyVariant.NONE;
        StringBuilder name = new StringBuilder();
        if (shiny.isShiny()) {
            String shinyName = shiny.name();
            // Turns the enum constant name into title case, such as COSMIC to "Cosmic". It uses
            // `Locale.ROOT` so the lowercasing does not depend on the system locale.
            name.append(shinyName.charAt(0)).append(shinyName.substring(1).toLowerCase(java.util.Locale.ROOT)).append(' ');
        }
        String formula = imbueFormula(imbueRoot(slime));
        name.append(formula.isEmpty() ? "Magic " : formula + " ").append(magma ? "Magma Slime" : "Slime");
        net.minecraft.network.chat.MutableComponent component = Component.literal(name.toString());
        // Variants without a name color leave the text unstyled.
        return shiny.nameColor() != null ? component.withStyle(shiny.nameColor()) : component;
    }

    /** per-effect tooltip lines with each effect's share, e.g.
     * " • 80% Mining Fatigue". */
    public static List<Component> imbueTooltip(CompoundTag root) {
        // Always returns a fresh list; it is empty for a null or empty root.
        List<Component> lines = new java.util.ArrayList<>();
        if (root == null || root.isEmpty()) return lines;
        List<MixedPotionComposition.Entry> entries =
                decode(root.getList("Entries", Tag.TAG_COMPOUND));
        int total = 0;
        // The total includes every entry, including ones skipped below for an unparsable id, so
        // the shown shares can sum to under 100.
        for (MixedPotionComposition.Entry entry : entries) total += entry.amountMb();
        for (MixedPotionComposition.Entry entry : entries) {
            ResourceLocation id = ResourceLocation.tryParse(entry.effectId());
            if (id == null) continue;
            String name = BuiltInRegistries.MOB_EFFECT.getHolder(net.minecraft.resources.ResourceKey.create(
                            net.minecraft.core.registries.Registries.MOB_EFFECT, id))
                    .map(h -> Component.translatable(h.value().getDescriptionId()).getString())
                    .orElse(entry.effectId());
            // Each share is rounded separately. For example, 200 and 50 mB give 80% and 20%, while
            // three equal entries give 33% each. A zero total shows 0% rather than dividing by
            // zero.
            int pct = total > 0 ? Math.round(entry.amountMb() * 100f / total) : 0;
            lines.add(Component.literal(" • " + pct + "% " + name)
                    .withStyle(net.minecraft.ChatFormatting.BLUE));
        }
        return lines;
    }

    /**
     * Copies the parent's payload as is: same volume, color and type. The entry list is copied so
     * the two slimes do not share one tag, and a plain parent leaves the child untouched.
     */
    public static void inherit(Slime child, Slime parent) {
        if (!isImbued(parent)) return;
        // `color(parent)` is already ARGB; `imbue` masks it to RGB and re-adds full alpha, so the
        // value is unchanged.
        imbue(child, entryTags(parent).copy(), volumeMb(parent), color(parent), bottleType(parent));
    }

    /**
     * Blends two parents' payloads into the baby: both compositions are scaled to one bottle
     * and combined, volume is their average, and a magma baby whose mix matches a reaction
     * adopts the result potion's effects. Falls back to whole-payload inheritance from a
     * randomly chosen parent when composition fails.
     */
    public static void blendInherit(Slime baby, Slime a, Slime b, RandomSource rng) {
        // Four outcomes: neither parent imbued, both imbued (blend, or fall back to one parent),
        // or exactly one imbued. Every path ends in `finishMagicBaby`.
        boolean aImbued = isImbued(a), bImbued = isImbued(b);
        // neither parent imbued: only the magic-slime traits are set.
        if (!aImbued && !bImbued) {
            finishMagicBaby(baby, a, b, rng, 0);
            return;
        }
        if (aImbued && bImbued) {
            // Each parent's entries are composed at 250 mB before blending.
            Optional<MixedPotionComposition> compA = MixedPotionComposition.of(decode(entryTags(a)), 250);
            Optional<MixedPotionComposition> compB = MixedPotionComposition.of(decode(entryTags(b)), 250);
            // If either parent's payload cannot be composed, one parent is chosen by coin flip and
            // copied whole. That parent's generation passes on without increment.
            if (compA.isEmpty() || compB.isEmpty()) {
                Slime source = rng.nextBoolean() ? a : b;
                inherit(baby, source);
                finishMagicBaby(baby, a, b, rng, generationOf(source));
                return;
            }
            // Both parents are scaled to one 250 mB bottle before combining, so each weighs
            // equally regardless of stored volume. A parent with 83 mB counts as much as one with
            // 250 mB.
            int bottle = 250;
            Optional<MixedPotionComposition> blended = MixedPotionComposition.combine(List.of(
                    compA.get().scaleToAmount(bottle), compB.get().scaleToAmount(bottle)));
            // Same coin-flip fallback when the two compositions cannot be combined.
            if (blended.isEmpty()) {
                Slime source = rng.nextBoolean() ? a : b;
                inherit(baby, source);
                finishMagicBaby(baby, a, b, rng, generationOf(source));
                return;
            }
            MixedPotionComposition mix = blended.get();
            // The bottle type comes from one parent at random, never from a mix of both.
            BottleType type = rng.nextBoolean() ? bottleType(a) : bottleType(b);
            // One above the older parent, capped at 3. For example, parents of generation 1 and 2
            // give 3, and parents of 0 and 0 give 1.
            int generation = Math.min(3, Math.max(generationOf(a), generationOf(b)) + 1);
            // magma babies follow the potion reaction registry.
            if (baby instanceof net.minecraft.world.entity.monster.MagmaCube) {
                Optional<PotionReaction> reaction = PotionReactionRegistry.match(mix);
                if (reaction.isPresent() && imbueFromResultPotion(baby, reaction.get().result(), type)) {
                    finishMagicBaby(baby, a, b, rng, generation);
                    return;
                }
            }
            // Entries are taken for the blend's full volume, not rescaled to the stored volume set
            // below.
            List<MixedPotionComposition.Entry> entries = mix.effectsForBottle(mix.totalVolumeMb());
            // Integer average with a floor of 1. For example, 250 and 83 give 166, and two parents
            // with 0 mB give 1.
            int volume = Math.max(1, (volumeMb(a) + volumeMb(b)) / 2);
            imbue(baby, encode(entries), volume, mix.color(), type);
            finishMagicBaby(baby, a, b, rng, generation);
            return;
        }
        // only one parent imbued -> baby inherits that parent's whole payload.
        Slime source = aImbued ? a : b;
        inherit(baby, source);
        finishMagicBaby(baby, a, b, rng, generationOf(source));
    }

    private static int generationOf(Slime slime) {
        // Slimes without magic traits count as generation 0.
        return slime instanceof MagicSlimeAccess magic ? magic.generation() : 0;
    }

    /** sets baked color (0 when not imbued), generation, and the rolled shiny. */
    private static void finishMagicBaby(Slime baby, Slime a, Slime b, RandomSource rng, int generation) {
        // Babies that are not magic slimes keep only the payload; color, generation and shiny
        // apply to magic slimes alone.
        if (baby instanceof MagicSlimeAccess magic) {
            // A baby whose parents were both plain gets baked color 0, matching the "no tint"
            // value used elsewhere.
            magic.setColorArgb(isImbued(baby) ? color(baby) : 0);
            magic.setGeneration(generation);
            magic.setShiny(rollShiny(rng, a, b));
        }
    }

    /**
     * Shiny roll on birth: inheritance chance from a shiny parent (config tunable), then
     * per-tier random rolls (config tunable).
     */
    public static ShinyVariant rollShiny(RandomSource rng, Slime a, Slime b) {
        List<ShinyVariant> shinyParents = new java.util.ArrayList<>();
        if (a instanceof MagicSlimeAccess ma && ma.shiny().isShiny()) shinyParents.add(ma.shiny());
        if (b instanceof MagicSlimeAccess mb && mb.shiny().isShiny()) shinyParents.add(mb.shiny());
        // The inheritance roll happens only if at least one parent is shiny. With two shiny
        // parents, each variant is equally likely; a failed roll falls through to the random
        // tiers.
        if (!shinyParents.isEmpty()
                && rng.nextDouble() < CreatePotionAlchemyConfig.shinyInheritChance()) {
            return shinyParents.get(rng.nextInt(shinyParents.size()));
        }
        // One uniform draw is tested against stacked bands, rarest first. With chances 0.01, 0.04
        // and 0.10, a draw of 0.03 misses ultra, becomes 0.02 and lands in rare. Any draw at or
        // above the sum gives NONE.
        double r = rng.nextDouble();
        double ultra = CreatePotionAlchemyConfig.shinyUltraRareChance();
        double rare = CreatePotionAlchemyConfig.shinyRareChance();
        double uncommon = CreatePotionAlchemyConfig.shinyUncommonChance();
        if (r < ultra) return randomOfTier(rng, ShinyVariant.RarityTier.ULTRA_RARE);
        r -= ultra;
        if (r < rare) return randomOfTier(rng, ShinyVariant.RarityTier.RARE);
        r -= rare;
        if (r < uncommon) return randomOfTier(rng, ShinyVariant.RarityTier.UNCOMMON);
        return ShinyVariant.NONE;
    }

    /**
     * Picks uniformly among shiny variants of that tier; a tier with no variants gives NONE.
     */
    private static ShinyVariant randomOfTier(RandomSource rng, ShinyVariant.RarityTier tier) {
        List<ShinyVariant> pool = new java.util.ArrayList<>();
        for (ShinyVariant variant : ShinyVariant.values()) {
            if (variant.isShiny() && variant.tier() == tier) pool.add(variant);
        }
        return pool.isEmpty() ? ShinyVariant.NONE : pool.get(rng.nextInt(pool.size()));
    }

    /** spawns a fully imbued magic slime with explicit payload + color. */
    public static Slime spawnImbuedMagic(Level level, double x, double y, double z, boolean magma,
                                          List<MixedPotionComposition.Entry> entries, int volumeMb,
                                          int rgbColor, BottleType type, ShinyVariant shiny,
                                          int generation, int size) {
        // Magma or plain magic type depending on the flag. The payload is written before the
        // entity joins the level.
        EntityType<? extends net.minecraft.world.entity.monster.Slime> newType = magma
                ? ModEntities.MAGIC_MAGMA_SLIME.get() : ModEntities.MAGIC_SLIME.get();
        net.minecraft.world.entity.monster.Slime magic = newType.create(level);
        // Returns null if the entity type cannot be created; `convert` and callers that ignore the
        // result then leave things as they were.
        if (magic == null) return null;
        // Random yaw, zero pitch.
        magic.moveTo(x, y, z, level.random.nextFloat() * 360f, 0f);
        // Size is floored at 1, and the second argument resets health to the new size's maximum.
        magic.setSize(Math.max(1, size), true);
        imbue(magic, encode(entries), volumeMb, rgbColor, type);
        if (magic instanceof MagicSlimeAccess acc) {
            // Same opaque ARGB that `imbue` stored, so the baked color and the payload color
            // agree.
            acc.setColorArgb(0xFF000000 | (rgbColor & 0xFFFFFF));
            // A null shiny is treated as NONE.
            acc.setShiny(shiny == null ? ShinyVariant.NONE : shiny);
            acc.setGeneration(generation);
        }
        level.addFreshEntity(magic);
        return magic;
    }

    /** a random baby: a random implemented effect at amp 0. */
    public static Slime spawnRandomBaby(ServerLevel level, double x, double y, double z, boolean magma) {
        // The pool holds every registered effect that `ImplementedPotionEffects` accepts and that
        // yields a non-empty single-effect payload. If none qualifies, no slime is spawned and
        // null is returned.
        List<Holder<MobEffect>> pool = new java.util.ArrayList<>();
        for (Holder.Reference<MobEffect> holder : BuiltInRegistries.MOB_EFFECT.holders().toList()) {
            if (ImplementedPotionEffects.effectWorks(holder.key().location())
                    && !singleEffectEntries(holder, 0).isEmpty()) pool.add(holder);
        }
        if (pool.isEmpty()) return null;
        var effect = pool.get(level.random.nextInt(pool.size()));
        // Fixed shape: 250 mB, amplifier 0, REGULAR bottle, not shiny, generation 0, size 1.
        return spawnImbuedMagic(level, x, y, z, magma, singleEffectEntries(effect, 0), 250,
                singleEffectColor(effect, 0), BottleType.REGULAR, ShinyVariant.NONE, 0, 1);
    }

    /** replaces a slime with an imbued magic slime at the same spot and size. */
    public static Slime convert(Slime old, List<MixedPotionComposition.Entry> entries, int volumeMb,
                                 int rgbColor, BottleType type, ShinyVariant shiny, int generation) {
        // Position, size, yaw and the persistence flag carry over; the old slime's payload does
        // not, since the new one is passed in.
        boolean magma = old instanceof net.minecraft.world.entity.monster.MagmaCube;
        Slime magic = spawnImbuedMagic(old.level(), old.getX(), old.getY(), old.getZ(), magma,
                entries, volumeMb, rgbColor, type, shiny, generation, old.getSize());
        // The old slime is only discarded after the replacement exists, so a failed create leaves
        // it in place.
        if (magic == null) return null;
        magic.setYRot(old.getYRot());
        if (old.isPersistenceRequired()) magic.setPersistenceRequired();
        old.discard();
        return magic;
    }

    /** reaction result potion -> the result potion's effect payload. */
    private static boolean imbueFromResultPotion(Slime slime,
                                                  ResourceLocation potionId, BottleType type) {
        // Returns false when the potion id is not registered or yields no entries. The caller then
        // falls back to its own blend.
        Optional<Holder.Reference<Potion>> holder = BuiltInRegistries.POTION.getHolder(
                ResourceKey.create(Registries.POTION, potionId));
        if (holder.isEmpty()) return false;
        PotionContents contents = new PotionContents(holder.get());
        Optional<MixedPotionComposition> composition = PotionIntake.fromPotionContents(contents, 250);
        if (composition.isEmpty()) return false;
        List<MixedPotionComposition.Entry> entries = composition.get().effectsForBottle(250);
        if (entries.isEmpty()) return false;
        // The result potion's own color is used, not the blend's, and volume is fixed at 250 mB.
        imbue(slime, encode(entries), 250, contents.getColor(), type);
        return true;
    }

    /** single-effect entries at the requested amplifier. */
    public static List<MixedPotionComposition.Entry> singleEffectEntries(
            Holder<MobEffect> effect, int amplifier) {
        // Instant effects get a 1-tick duration and others 3600 ticks. The result is read back as
        // a 250 mB bottle, which is empty if the intake yields nothing.
        int duration = effect.value().isInstantenous() ? 1 : 3600;
        MobEffectInstance inst = new MobEffectInstance(effect, duration, amplifier);
        PotionContents contents = new PotionContents(Optional.empty(), Optional.empty(), List.of(inst));
        return PotionIntake.fromPotionContents(contents, 250)
                .map(c -> c.effectsForBottle(250)).orElse(List.of());
    }

    /** effect instances built from the slime's imbued entries. */
    public static List<MobEffectInstance> effectInstances(Slime slime) {
        // Entries whose id does not parse, or is not registered, are skipped.
        List<MobEffectInstance> out = new java.util.ArrayList<>();
        for (MixedPotionComposition.Entry entry : decode(entryTags(slime))) {
            ResourceLocation id = ResourceLocation.tryParse(entry.effectId());
            if (id == null) continue;
            Optional<Holder.Reference<MobEffect>> holder = BuiltInRegistries.MOB_EFFECT.getHolder(
                    ResourceKey.create(Registries.MOB_EFFECT, id));
            if (holder.isEmpty()) continue;
            // Instant effects get 1 tick. Others use the stored duration, floored at 1 and
            // narrowed from long to int.
            int duration = holder.get().value().isInstantenous() ? 1
                    : (int) Math.max(1, entry.durationTicks());
            out.add(new MobEffectInstance(holder.get(), duration, entry.amplifier()));
        }
        return out;
    }

    /** flat potion color for a single effect. */
    public static int singleEffectColor(Holder<MobEffect> effect, int amplifier) {
        // Only the color is read, from a one-effect `PotionContents`.
        MobEffectInstance inst = new MobEffectInstance(effect, 3600, amplifier);
        return new PotionContents(Optional.empty(), Optional.empty(), List.of(inst)).getColor();
    }

    // ---------- natural spawn swap ----------

    // weighted toward low generations.
    private static int rollGeneration(RandomSource rng) {
        // The bands give generation 0 at 45%, 1 at 30%, 2 at 15% and 3 at 10%.
        double r = rng.nextDouble();
        if (r < 0.45) return 0;
        if (r < 0.75) return 1;
        if (r < 0.90) return 2;
        return 3;
    }

    private static Holder<MobEffect> randomEffect(RandomSource rng) {
        // Any registered effect can be picked here, with no filter for implemented effects. The
        // result is null only when the registry gives nothing.
        return BuiltInRegistries.MOB_EFFECT.getRandom(rng).map(h -> (Holder<MobEffect>) h).orElse(null);
    }

    /** Natural, chunk-generation and spawner spawns may roll the magic variant: magma cubes
     * in the nether, slimes elsewhere. */
    public static void onNaturalSpawn(FinalizeSpawnEvent event) {
        // Plain slimes and magma cubes only; magic slimes are never swapped again.
        if (!(event.getEntity() instanceof net.minecraft.world.entity.monster.Slime slime)) return;
        if (slime instanceof MagicSlimeAccess) return;
        MobSpawnType type = event.getSpawnType();
        // Spawn eggs, breeding, commands and other spawn types are left alone.
        if (type != MobSpawnType.NATURAL && type != MobSpawnType.CHUNK_GENERATION
                && type != MobSpawnType.SPAWNER) return;
        if (!(slime.level() instanceof ServerLevel level)) return;
        // The chance check runs before the dimension check, so magma cubes outside the Nether use
        // up a roll but are still skipped.
        if (level.random.nextDouble() >= CreatePotionAlchemyConfig.magicSlimeSpawnChance()) return;
        boolean magma = slime instanceof net.minecraft.world.entity.monster.MagmaCube;
        boolean nether = level.dimension() == Level.NETHER;
        // Magma cubes swap only in the Nether and slimes only outside it. For example, a magma
        // cube spawning in the overworld is kept as it is.
        if (magma != nether) return;
        // replaced by a magic slime carrying one random effect.
        var effect = randomEffect(level.random);
        if (effect == null) return;
        List<MixedPotionComposition.Entry> entries = singleEffectEntries(effect, 0);
        // Effects that yield no payload keep the original spawn rather than cancelling it.
        if (entries.isEmpty()) return;
        // The original spawn is cancelled and a magic slime takes its place at the same spot and
        // size, with a rolled generation.
        event.setSpawnCancelled(true);
        spawnImbuedMagic(level, slime.getX(), slime.getY(), slime.getZ(), magma, entries, 250,
                singleEffectColor(effect, 0), BottleType.REGULAR, ShinyVariant.NONE,
                rollGeneration(level.random), slime.getSize());
    }

    // ---------- feeding ----------

    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // Recognised items are the three vanilla potion items and the two modded ones; anything
        // else falls through to vanilla handling.
        if (!(event.getTarget() instanceof net.minecraft.world.entity.monster.Slime slime)) return;
        ItemStack held = event.getItemStack();
        BottleType type;
        if (held.is(Items.POTION)) type = BottleType.REGULAR;
        else if (held.is(Items.SPLASH_POTION)) type = BottleType.SPLASH;
        else if (held.is(Items.LINGERING_POTION)) type = BottleType.LINGERING;
        else if (held.getItem() == ModItems.GAS_POTION.get()) type = BottleType.GAS;
        else if (held.getItem() == ModItems.OIL_POTION.get()) type = BottleType.OIL;
        else return;
        // A bottle with no usable entries is ignored, so the vanilla interaction proceeds.
        if (bottleEntries(held).isEmpty()) return;
        // already imbued slimes refuse further feeding.
        if (isImbued(slime)) {
            // Cancelling with FAIL stops the interaction, so an imbued slime cannot be fed again.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }
        // Cancelled on both sides so client and server agree; the conversion itself runs only on
        // the server.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getLevel().isClientSide) return;
        // the slime takes the bottle's color, falling back to water blue.
        PotionContents contents = held.get(DataComponents.POTION_CONTENTS);
        // The potion's contents color if present, otherwise the fixed water-blue fallback.
        int color = contents != null ? contents.getColor() : 0x385DC6;
        // Replaces the slime with a new magic slime, so the `slime` reference below points at a
        // discarded entity. Only its level and position are still read.
        convert(slime, bottleEntries(held), 250, color, type, ShinyVariant.NONE, 0);

        Player player = event.getEntity();
        // Creative players keep the potion and get no glass bottle.
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
            ItemStack bottle = new ItemStack(Items.GLASS_BOTTLE);
            // If the inventory is full, the bottle is dropped at the player instead.
            if (!player.getInventory().add(bottle)) player.drop(bottle, false);
        }
        slime.level().playSound(null, slime.blockPosition(), SoundEvents.GENERIC_DRINK,
                SoundSource.NEUTRAL, 1.0f, 0.8f);
    }

    /**
     * Three sources are tried in order: a named potion, mixed bottle data, then any other potion
     * contents, such as custom effects only.
     */
    private static List<MixedPotionComposition.Entry> bottleEntries(ItemStack stack) {
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        if (contents != null && contents.potion().isPresent()) {
            return PotionIntake.fromPotionContents(contents, 250)
                    .map(composition -> composition.effectsForBottle(250)).orElse(List.of());
        }
        if (MixedPotionBottleData.has(stack)) {
            // Mixed bottles use their base duration, floored at 1, for both the current and base
            // duration of each entry.
            return MixedPotionBottleData.read(stack).stream()
                    .map(entry -> new MixedPotionComposition.Entry(
                            entry.effectId(), entry.amplifier(),
                            Math.max(1L, entry.baseDurationTicks()), entry.amountMb(),
                            Math.max(1L, entry.baseDurationTicks()), false))
                    .toList();
        }
        // No contents at all means no entries.
        if (contents == null) return List.of();
        return PotionIntake.fromPotionContents(contents, 250)
                .map(composition -> composition.effectsForBottle(250)).orElse(List.of());
    }

    // ---------- passive effects ----------

    public static void onSlimeTick(EntityTickEvent.Post event) {
        // Runs on the server for living slimes every fifth tick only; every timing below is a
        // multiple of that.
        if (!(event.getEntity() instanceof net.minecraft.world.entity.monster.Slime slime)
                || slime.level().isClientSide || !slime.isAlive() || slime.tickCount % 5 != 0) return;

        // an oil slick underfoot imbues a plain slime with the slick's payload.
        if (!isImbued(slime)
                && slime.level().getBlockState(slime.blockPosition()).is(ModBlocks.OIL_SLICK.get())
                && slime.level().getBlockEntity(slime.blockPosition())
                        instanceof OilSlickBlockEntity slick) {
            List<MixedPotionComposition.Entry> slickEntries = slick.getEntries();
            if (!slickEntries.isEmpty()) {
                imbue(slime, encode(slickEntries), 250, slick.getColor(), BottleType.OIL);
                slime.level().playSound(null, slime.blockPosition(), SoundEvents.GENERIC_DRINK,
                        SoundSource.NEUTRAL, 0.8f, 0.7f);
            }
        }

        // Checked again because the slick step above may have just imbued the slime.
        if (!isImbued(slime)) return;

        // fill in the mix colors once when they are missing.
        if (slime instanceof MagicSlimeAccess magicSlime && magicSlime.mixColors().isEmpty()) {
            magicSlime.setMixColors(effectColorsCsv(entryTags(slime)));
        }

        // particles are only sent while a living player is within view distance.
        if (slime.level() instanceof ServerLevel particleLevel
                && particleLevel.hasNearbyAlivePlayer(slime.getX(), slime.getY(), slime.getZ(),
                        PARTICLE_VIEW_DIST)) {
            BottleType type = bottleType(slime);
            int argb = color(slime);

            // Combined with the 5-tick gate, this fires every 20 ticks.
            if (slime.tickCount % 20 == 0) {
                ambientAura(particleLevel, slime, type, argb);
                shinyAmbientParticles(particleLevel, slime);
            }

            // burst on landing (server only; particles sent to nearby players).
            CompoundTag data = slime.getPersistentData();
            // Air and ground are only compared on sampled ticks, so a landing counts when the
            // sampled state changes from airborne to grounded.
            boolean airborne = !slime.onGround();
            // A missing key reads as false, so a slime first sampled in the air records that and
            // bursts on its next grounded sample.
            boolean wasAirborne = data.getBoolean(AIRBORNE);
            if (airborne != wasAirborne) {
                data.putBoolean(AIRBORNE, airborne);
                if (!airborne) {
                    landingBurst(particleLevel, slime, type, argb);
                    // glyphic lands in two colored particle bursts.
                    if (slime instanceof MagicSlimeAccess m
                            && m.shiny() == ShinyVariant.GLYPHIC) {
                        // Two green-yellow bursts whose counts grow with size. For example, size 2
                        // gives 16 and 9 particles.
                        particleLevel.sendParticles(net.minecraft.core.particles.ColorParticleOption.create(
                                        net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT,
                                        0xFF80FF20), slime.getX(), slime.getY() + 0.2, slime.getZ(),
                                8 + slime.getSize() * 4, slime.getBbWidth() * 0.5,
                                0.15, slime.getBbWidth() * 0.5, 0.1);
                        particleLevel.sendParticles(net.minecraft.core.particles.ColorParticleOption.create(
                                        net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT,
                                        0xFFE8FF4A), slime.getX(), slime.getY() + 0.25, slime.getZ(),
                                5 + slime.getSize() * 2, slime.getBbWidth() * 0.4,
                                0.12, slime.getBbWidth() * 0.4, 0.08);
                    }
                    // sculk turns a replaceable block under the landing point into sculk.
                    if (slime instanceof MagicSlimeAccess sc
                            && sc.shiny() == ShinyVariant.SCULK) {
                        // Only the block directly below is changed, and only if it is
                        // sculk-replaceable. Flag 3 updates neighbours and sends the change to
                        // clients.
                        BlockPos below = slime.blockPosition().below();
                        if (particleLevel.getBlockState(below).is(BlockTags.SCULK_REPLACEABLE)) {
                            particleLevel.setBlock(below, Blocks.SCULK.defaultBlockState(), 3);
                        }
                    }
                    // shiny landing rings: cosmic portal, nether colored effect,
                    // sculk soul, glyphic enchant.
                    if (slime instanceof MagicSlimeAccess ms) {
                        // Ring radius is the body width times the given scale; variants not listed
                        // draw no ring.
                        switch (ms.shiny()) {
                            case COSMIC -> landingRing(particleLevel, slime,
                                    net.minecraft.core.particles.ParticleTypes.PORTAL, 1.4);
                            case NETHER -> landingRing(particleLevel, slime,
                                    net.minecraft.core.particles.ColorParticleOption.create(
                                            net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT, 0xFFB43CFF), 1.3);
                            case SCULK -> landingRing(particleLevel, slime,
                                    net.minecraft.core.particles.ParticleTypes.SCULK_SOUL, 0.85);
                            case GLYPHIC -> landingRing(particleLevel, slime,
                                    net.minecraft.core.particles.ParticleTypes.ENCHANT, 1.25);
                            default -> {
                            }
                        }
                    }
                }
            }
        }

        // sting touching non-slime living entities (per-victim cooldown).
        List<MixedPotionComposition.Entry> entries = null;
        // The box is grown by 0.15 so touching counts. All slimes, magma cubes included, are
        // excluded as victims.
        for (LivingEntity victim : slime.level().getEntitiesOfClass(LivingEntity.class,
                slime.getBoundingBox().inflate(0.15),
                e -> !(e instanceof net.minecraft.world.entity.monster.Slime) && e.isAlive())) {
            // Decoded at most once per tick, and only if some victim is found.
            if (entries == null) entries = decode(entryTags(slime));
            sting(slime, victim, entries);
        }
    }

    /**
     * Scales each channel and truncates, then forces full alpha. For example, 0xFF385DC6 at 0.4
     * gives 22, 37, 79, which is 0xFF16254F.
     */
    private static int darken(int argb, double factor) {
        int r = (int) (((argb >> 16) & 0xFF) * factor);
        int g = (int) (((argb >> 8) & 0xFF) * factor);
        int b = (int) ((argb & 0xFF) * factor);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** ambient particles per shiny variant: portal swirl for cosmic, portal motes and
     * soul fire for nether, sculk souls for sculk, enchant orbit for glyphic,
     * end rod sparks for glowing. */
    private static void shinyAmbientParticles(ServerLevel level, net.minecraft.world.entity.monster.Slime slime) {
        // Only magic slimes have a shiny variant.
        if (!(slime instanceof MagicSlimeAccess magic)) return;
        double x = slime.getX(), z = slime.getZ();
        double w = slime.getBbWidth(), h = slime.getBbHeight();
        int size = slime.getSize();
        switch (magic.shiny()) {
            case COSMIC -> {
                // portal motion cloud, plus occasional reverse portal twinkles.
                double y = slime.getY() + h * 0.5;
                var random = level.random;
                // Count grows with size: 6 + 3 × size, so size 4 sends 18.
                for (int i = 0; i < 6 + size * 3; i++) {
                    // With count 0, the three offsets act as a motion vector and 1.0 as its speed,
                    // so each portal particle flies in a random direction scaled to the body.
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.PORTAL,
                            x, y, z, 0,
                            (random.nextDouble() - 0.5) * w * 3.2,
                            (random.nextDouble() - 0.5) * h * 2.6,
                            (random.nextDouble() - 0.5) * w * 3.2, 1.0);
                }
                // Because the caller already runs every 20 ticks, this fires every 60 ticks.
                if (slime.tickCount % 60 == 0) {
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.REVERSE_PORTAL,
                            x, y, z, 2 + size, w * 0.3, h * 0.4, w * 0.3, 0.05);
                }
            }
            case NETHER -> {
                // portal motion cloud plus soul fire flames.
                double y = slime.getY() + h * 0.5;
                var random = level.random;
                // 5 + 2 × size portal particles, using the same count-0 motion trick as COSMIC.
                for (int i = 0; i < 5 + size * 2; i++) {
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.PORTAL,
                            x, y, z, 0,
                            (random.nextDouble() - 0.5) * w * 3.0,
                            (random.nextDouble() - 0.5) * h * 2.4,
                            (random.nextDouble() - 0.5) * w * 3.0, 1.0);
                }
                // A normal spread burst of 1 + size flames around the body.
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME,
                        x, y, z, 1 + size, w * 0.45, h * 0.4, w * 0.45, 0.005);
            }
            case SCULK -> {
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.SCULK_SOUL,
                        x, slime.getY() + h * 0.4, z, 2 + size,
                        w * 0.5, h * 0.4, w * 0.5, 0.01);
            }
            case GLYPHIC -> {
                // enchant glyphs drawn in from a ring around the body, plus witch sparkles.
                double y = slime.getY() + h * 0.6;
                var random = level.random;
                // Each particle's motion vector points out to a ring of 1.1 to 2.0 body widths at
                // a random height.
                for (int i = 0; i < 8 + size * 3; i++) {
                    double angle = random.nextDouble() * Math.PI * 2;
                    double radius = w * (1.1 + random.nextDouble() * 0.9);
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.ENCHANT,
                            x, y, z, 0,
                            Math.cos(angle) * radius, h * (0.1 + random.nextDouble() * 0.9),
                            Math.sin(angle) * radius, 1.0);
                }
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.WITCH,
                        x, y + h * 0.3, z, 2 + size, w * 0.5, h * 0.45, w * 0.5, 0.02);
            }
            case GLOWING -> {
                var random = level.random;
                // 2 + size end rod sparks placed on a ring of 0.7 to 1.1 body widths, each with a
                // slow upward motion.
                for (int i = 0; i < 2 + size; i++) {
                    double angle = random.nextDouble() * Math.PI * 2;
                    double radius = w * (0.7 + random.nextDouble() * 0.4);
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                            x + Math.cos(angle) * radius,
                            slime.getY() + h * (0.2 + random.nextDouble() * 0.9),
                            z + Math.sin(angle) * radius, 0,
                            0.0, 0.015, 0.0, 1.0);
                }
            }
            default -> {
            }
        }
    }

    /** a flat ring of particles around the slime at ground level. */
    private static void landingRing(ServerLevel level, net.minecraft.world.entity.monster.Slime slime,
                                     net.minecraft.core.particles.ParticleOptions particle, double radiusScale) {
        // At least 10 points, otherwise 12 per block of radius. For example, width 2.0 at scale
        // 1.4 gives radius 2.8 and 33 points.
        double radius = slime.getBbWidth() * radiusScale;
        int points = Math.max(10, (int) (radius * 12));
        double y = slime.getY() + 0.05;
        for (int p = 0; p < points; p++) {
            // Points are evenly spaced in angle, so the ring has no gaps or doubles.
            double a = (double) p / points * Math.PI * 2;
            double px = slime.getX() + Math.cos(a) * radius;
            double pz = slime.getZ() + Math.sin(a) * radius;
            // Count 1 with zero spread and speed places each particle exactly on the ring.
            level.sendParticles(particle, px, y, pz, 1, 0, 0, 0, 0);
        }
    }

    /** per-type ambient aura (server particles): splash=falling drop, lingering=low mist,
        gas=rising smoke, oil=occasional dark drip, none for regular. */
    private static void ambientAura(ServerLevel level, net.minecraft.world.entity.monster.Slime slime,
                                    BottleType type, int argb) {
        double x = slime.getX(), y = slime.getY(), z = slime.getZ();
        double h = slime.getBbHeight(), w = slime.getBbWidth();
        // Uses the slime's own random source, not the level's.
        RandomSource rng = slime.getRandom();
        switch (type) {
            case SPLASH -> {
                var drop = net.minecraft.core.particles.ColorParticleOption.create(
                        net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT, argb);
                // Count 0 makes the offsets a velocity: the drop starts high on the body and falls
                // at 0.14 per tick with slight sideways drift.
                level.sendParticles(drop, x + (rng.nextDouble() - 0.5) * w, y + h * 0.7,
                        z + (rng.nextDouble() - 0.5) * w, 0, (rng.nextDouble() - 0.5) * 0.08,
                        -0.14, (rng.nextDouble() - 0.5) * 0.08, 1.0);
            }
            case LINGERING -> {
                var mist = net.minecraft.core.particles.ColorParticleOption.create(
                        net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT, argb);
                double ang = rng.nextDouble() * Math.PI * 2;
                // One mist particle at a random angle around the body, near the bottom.
                level.sendParticles(mist, x + Math.cos(ang) * w * 0.6, y + h * 0.25,
                        z + Math.sin(ang) * w * 0.6, 1, 0.05, 0.04, 0.05, 0.0);
            }
            case GAS -> {
                var smoke = net.minecraft.core.particles.ColorParticleOption.create(
                        ModParticles.GAS_SMOKE.get(), argb);
                // Smoke starts at the top of the body and rises at 0.045 per tick.
                level.sendParticles(smoke, x + (rng.nextDouble() - 0.5) * w, y + h,
                        z + (rng.nextDouble() - 0.5) * w, 0, 0, 0.045, 0, 1.0);
            }
            case OIL -> {
                // About 35% of calls drip, so oil slimes drip roughly once every 57 ticks on
                // average.
                if (rng.nextFloat() < 0.35f) {
                    var drip = net.minecraft.core.particles.ColorParticleOption.create(
                            net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT,
                            darken(argb, 0.4));
                    level.sendParticles(drip, x + (rng.nextDouble() - 0.5) * w, y + h * 0.5,
                            z + (rng.nextDouble() - 0.5) * w, 0, 0, -0.05, 0, 1.0);
                }
            }
            default -> {
            }
        }
    }

    /** one-shot landing splash burst. */
    private static void landingBurst(ServerLevel level, net.minecraft.world.entity.monster.Slime slime,
                                     BottleType type, int argb) {
        double x = slime.getX(), y = slime.getY(), z = slime.getZ();
        double w = slime.getBbWidth();
        switch (type) {
            case SPLASH -> {
                var drop = net.minecraft.core.particles.ColorParticleOption.create(
                        net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT, argb);
                // Six drops in a spread burst at ground level; REGULAR slimes have no burst.
                level.sendParticles(drop, x, y + 0.1, z, 6, w * 0.5, 0.05, w * 0.5, 0.12);
            }
            case LINGERING -> {
                var mist = net.minecraft.core.particles.ColorParticleOption.create(
                        net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT, argb);
                level.sendParticles(mist, x, y + 0.1, z, 4, w * 0.6, 0.02, w * 0.6, 0.0);
            }
            case GAS -> {
                var smoke = net.minecraft.core.particles.ColorParticleOption.create(
                        ModParticles.GAS_SMOKE.get(), argb);
                level.sendParticles(smoke, x, y + 0.15, z, 3, w * 0.4, 0.05, w * 0.4, 0.02);
            }
            case OIL -> {
                var slick = net.minecraft.core.particles.ColorParticleOption.create(
                        net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT,
                        darken(argb, 0.4));
                // Uses the same 0.4 darkening as the ambient drip, spread wide and flat.
                level.sendParticles(slick, x, y + 0.05, z, 5, w * 0.7, 0.01, w * 0.7, 0.0);
            }
            default -> {
            }
        }
    }

    /** imbued slimes spray their payload when hurt, shaped by their bottle type
     * (regular slimes emit nothing), with a short cooldown. */
    public static void onSlimeHurt(LivingDamageEvent.Post event) {
        // Server only, for imbued slimes that actually took damage.
        if (!(event.getEntity() instanceof net.minecraft.world.entity.monster.Slime slime)) return;
        if (!(slime.level() instanceof ServerLevel level)) return;
        if (!isImbued(slime) || event.getNewDamage() <= 0f) return;
        CompoundTag data = slime.getPersistentData();
        long now = level.getGameTime();
        // Still on cooldown. For example, a spray at tick 1000 blocks sprays until tick 1020, and
        // one is allowed again at 1020.
        if (data.getLong(EMIT_CD_UNTIL) > now) return;

        ImpactEffect effect;
        double radius;
        int cloudTicks = 0;
        // REGULAR and any other type return here before the cooldown is set, so regular slimes
        // never spray.
        switch (bottleType(slime)) {
            case SPLASH -> {
                effect = ImpactEffect.SPLASH;
                radius = 3;
            }
            case LINGERING -> {
                effect = ImpactEffect.LINGERING;
                radius = 2;
                cloudTicks = 200;
            }
            case GAS -> {
                effect = ImpactEffect.GAS;
                radius = 120;
                cloudTicks = 200;
            }
            case OIL -> {
                effect = ImpactEffect.SLAB;
                radius = 2;
            }
            default -> {
                return;
            }
        }

        // The cooldown is written before the spray is applied.
        data.putLong(EMIT_CD_UNTIL, now + EMIT_COOLDOWN);
        SprayImpact.apply(level, slime.position(), emissionBottle(slime),
                color(slime), new SprayStage(
                        1, effect, radius, cloudTicks, 0, 0, 0.0));
    }

    /** a bottle of the slime's type carrying its color and mixed payload for the spray. */
    private static ItemStack emissionBottle(net.minecraft.world.entity.monster.Slime slime) {
        // The item matches the bottle type, with a plain potion for REGULAR.
        ItemStack bottle = new ItemStack(switch (bottleType(slime)) {
            case SPLASH -> Items.SPLASH_POTION;
            case LINGERING -> Items.LINGERING_POTION;
            case GAS -> ModItems.GAS_POTION.get();
            case OIL -> ModItems.OIL_POTION.get();
            default -> Items.POTION;
        });
        List<MixedPotionComposition.Entry> entries = decode(entryTags(slime));
        // The contents hold only a custom color, with no base potion or effects; the payload
        // itself travels in the mixed bottle data written next.
        bottle.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.empty(),
                Optional.of(color(slime) & 0xFFFFFF), List.of()));
        MixedPotionBottleData.write(bottle, entries);
        // Instant effects are derived from the same entries and stored alongside them.
        MixedPotionInstantEffects.write(bottle, MixedPotionInstantEffects.fromBottleEntries(entries));
        return bottle;
    }

    /** imbued slimes are immune to potion effects. */
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        if (event.getEntity() instanceof net.minecraft.world.entity.monster.Slime slime
                && isImbued(slime)) {
            // The check is on the payload compound, so it covers any imbued slime, not just magic
            // slimes.
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /** imbued slimes also sting whatever non-slime they damage. */
    public static void onSlimeAttack(LivingIncomingDamageEvent event) {
        // Only damage whose source entity is a slime counts. Client side, plain slimes and slime
        // victims are skipped.
        if (!(event.getSource().getEntity() instanceof net.minecraft.world.entity.monster.Slime slime)) return;
        if (slime.level().isClientSide || !isImbued(slime)) return;
        if (event.getEntity() instanceof net.minecraft.world.entity.monster.Slime) return;
        // Shares the per-victim cooldown with contact stings, so one hit and a touch in the same
        // window sting once.
        sting(slime, event.getEntity(), decode(entryTags(slime)));
    }

    private static void sting(net.minecraft.world.entity.monster.Slime slime,
                              LivingEntity victim, List<MixedPotionComposition.Entry> entries) {
        // The cooldown lives on the victim, so after any slime stings it, every slime waits. For
        // example, a sting at tick 500 blocks all stings on that entity until tick 560.
        long now = slime.level().getGameTime();
        CompoundTag victimData = victim.getPersistentData();
        if (victimData.getLong(STING_UNTIL) > now) return;
        victimData.putLong(STING_UNTIL, now + STING_COOLDOWN);

        // magma slimes deliver as an impact; others as a held area dose.
        if (slime instanceof net.minecraft.world.entity.monster.MagmaCube) {
            // Magma cubes deliver the payload as an impact; other slimes deliver a held area dose
            // of 200 ticks.
            MixedPotionSprayEffects.applyImpact(victim, entries, slime, slime);
        } else {
            MixedPotionSprayEffects.applyHeldArea(victim, entries, SLIME_DOSE_TICKS, slime, slime);
        }
        // Played at the victim's position, heard by all nearby players.
        slime.level().playSound(null, victim.blockPosition(), SoundEvents.PUFFER_FISH_STING,
                SoundSource.NEUTRAL, 0.6f, 1.3f);
    }

    /** the slime's gel data built from its imbued entries. */
    public static GelData gelDataOf(net.minecraft.world.entity.monster.Slime slime) {
        // Decodes the slime's entries and converts them; a plain slime gives whatever `GelData`
        // makes of an empty list.
        return GelData.fromEntries(decode(entryTags(slime)));
    }

    /** one random implemented effect as gel data. */
    public static GelData randomGelData(RandomSource random) {
        // Same pool rule as `spawnRandomBaby`; with no qualifying effect, an empty `GelData` is
        // returned.
        List<Holder.Reference<MobEffect>> pool = new ArrayList<>();
        for (Holder.Reference<MobEffect> holder : BuiltInRegistries.MOB_EFFECT.holders().toList()) {
            if (ImplementedPotionEffects.effectWorks(holder.key().location())
                    && !singleEffectEntries(holder, 0).isEmpty()) pool.add(holder);
        }
        if (pool.isEmpty()) return new GelData(List.of());
        return GelData.fromEntries(singleEffectEntries(pool.get(random.nextInt(pool.size())), 0));
    }

    /** imbued slimes drop gel in place of slime balls / magma cream; a size-1 slime
     * with no such drop (and no froglight) still drops one gel. */
    public static void onSlimeDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof net.minecraft.world.entity.monster.Slime slime)) return;
        // Server only, for imbued slimes.
        if (slime.level().isClientSide || !isImbued(slime)) return;
        GelData data = GelData.fromEntries(decode(entryTags(slime)));
        // A payload that converts to no gel entries leaves the drops untouched.
        if (data.entries().isEmpty()) return;

        boolean magma = slime instanceof net.minecraft.world.entity.monster.MagmaCube;
        // The vanilla drop to replace: magma cream for magma cubes, slime balls for other slimes.
        Item residue = magma ? Items.MAGMA_CREAM : Items.SLIME_BALL;
        GelItem gelItem = magma ? (GelItem) ModItems.MAGMA_GEL.get() : (GelItem) ModItems.GEL.get();

        int gelCount = 0;
        boolean froglightDropped = false;
        for (ItemEntity drop : event.getDrops()) {
            ItemStack stack = drop.getItem();
            // Each stack of that drop becomes the same number of gel items carrying the payload,
            // and the count is tallied.
            if (stack.is(residue)) {
                ItemStack gel = new ItemStack(gelItem, stack.getCount());
                gel.set(ModDataComponents.GEL_DATA.get(), data);
                drop.setItem(gel);
                gelCount += stack.getCount();
            } else if (magma && (stack.is(Items.OCHRE_FROGLIGHT) || stack.is(Items.VERDANT_FROGLIGHT)
                    || stack.is(Items.PEARLESCENT_FROGLIGHT))) {
                // froglight drops become colored froglights in the slime's color.
                ItemStack tinted = new ItemStack(ModItems.COLORED_FROGLIGHT.get(), stack.getCount());
                tinted.set(ModDataComponents.FROGLIGHT_COLOR.get(), data.colorArgb());
                drop.setItem(tinted);
                froglightDropped = true;
            }
        }
        // Only a size-1 slime that produced no residue and no froglight gets one gel at body
        // height. Larger slimes with no residue get none.
        if (gelCount == 0 && slime.getSize() == 1 && !froglightDropped) {
            ItemStack gel = new ItemStack(gelItem, 1);
            gel.set(ModDataComponents.GEL_DATA.get(), data);
            event.getDrops().add(new ItemEntity(slime.level(),
                    slime.getX(), slime.getY() + 0.5, slime.getZ(), gel));
        }
    }

    // ---------- slime-on-slime inheritance ----------

    /** records a split so children joining nearby shortly after inherit a share of the payload. */
    public static void recordPop(net.minecraft.world.entity.monster.Slime slime) {
        // Only server-side imbued slimes larger than size 1 are recorded.
        if (slime.level().isClientSide || !isImbued(slime) || slime.getSize() <= 1) return;
        // Each child gets a third of the parent's volume, at least 1. For example, 250 gives 83
        // and 2 gives 1.
        int share = Math.max(1, volumeMb(slime) / 3);
        // The shiny is stored by ordinal and read back through `ShinyVariant.byId`.
        int shiny = slime instanceof MagicSlimeAccess acc ? acc.shiny().ordinal() : 0;
        int generation = slime instanceof MagicSlimeAccess acc ? acc.generation() : 0;
        // The entry list is stored without copying; `onEntityJoin` copies it before imbuing each
        // child.
        PENDING_SPLITS.add(new PendingSplit(slime.level().dimension().location(),
                slime.getX(), slime.getY(), slime.getZ(), entryTags(slime), share, color(slime),
                bottleType(slime).name(), shiny, generation,
                slime.level().getGameTime() + SPLIT_WINDOW_TICKS));
    }

    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Client joins, or an empty pending list, cost nothing.
        if (event.getLevel().isClientSide || PENDING_SPLITS.isEmpty()) return;
        // Only plain slimes match. Once a child is imbued it is skipped, so each child takes at
        // most one share.
        if (!(event.getEntity() instanceof net.minecraft.world.entity.monster.Slime child)
                || isImbued(child)) return;
        long now = event.getLevel().getGameTime();
        ResourceLocation dimension = event.getLevel().dimension().location();
        // The first live record in the same dimension and range wins, and the scan stops there.
        // That record stays in the list, so every child of the pop within the window gets the same
        // share.
        for (java.util.Iterator<PendingSplit> it = PENDING_SPLITS.iterator(); it.hasNext(); ) {
            PendingSplit pending = it.next();
            // Expiry is strict. For example, a record made at tick 1000 expires at 1040, still
            // matches at 1040 and is removed at 1041. Expired records after a match stay until a
            // later scan reaches them.
            if (now > pending.expiresAt()) {
                it.remove();
                continue;
            }
            if (!pending.dimension().equals(dimension)) continue;
            double dx = child.getX() - pending.x(), dy = child.getY() - pending.y(),
                    dz = child.getZ() - pending.z();
            // Compares squared distance against 16, which is a radius of 4 blocks.
            if (dx * dx + dy * dy + dz * dz > 16) continue; // children scatter within ~4 blocks
            BottleType type;
            try {
                type = BottleType.valueOf(pending.type());
            } catch (IllegalArgumentException e) {
                type = BottleType.REGULAR;
            }
            // The child gets the split share, not the parent's full volume.
            imbue(child, pending.entries().copy(), pending.shareMb(), pending.color(), type);
            if (child instanceof MagicSlimeAccess acc) {
                acc.setColorArgb(pending.color());
                acc.setShiny(ShinyVariant.byId(pending.shiny()));
                acc.setGeneration(pending.generation());
            }
            // Set only on split children; bred, fed or spawned slimes never get this flag here.
            child.getPersistentData().putBoolean("create_potioneering_slime_no_grow", true);
            return;
        }
    }

    /**
     * A snapshot of the parent at the moment it splits, so children can inherit after the parent
     * is gone.
     */
    private record PendingSplit(ResourceLocation dimension, double x, double y, double z,
                                ListTag entries, int shareMb, int color, String type,
                                int shiny, int generation, long expiresAt) {}

    // ---------- client tint sync ----------

    public record TintPayload(int entityId, int color) implements CustomPacketPayload {
        /**
         * Packet id under the "create_potioneering" namespace.
         */
        public static final Type<TintPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("create_potioneering", "slime_imbue"));
        /**
         * Two var-ints. Opaque ARGB colors are negative ints, so the color takes five bytes on the
         * wire.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, TintPayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, TintPayload::entityId,
                        ByteBufCodecs.VAR_INT, TintPayload::color,
                        TintPayload::new);

        /**
         * Returns the shared type constant so the network layer can match this payload to its
         * registered handler.
         */
        @Override
        public Type<TintPayload> type() {
            return TYPE;
        }
    }
}
