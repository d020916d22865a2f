package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.PotionEffects;
import com.quaberex.createpotionalchemy.potion.TriggerBlending;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Gear coating state for the oiling jar: entries plus tint and charges stored on the item.
 */
public final class OilCoating {
    /**
     * Weapons, shields and arrows get this many charges; armor gets its count from armorUsesFor
     * instead when a jar is applied.
     */
    public static final int DEFAULT_CHARGES = 8;
    public static final int DEFAULT_ARMOR_CHARGES = 16;
    /** How often (ticks) a worn oiled armor piece refreshes its effect burst. */
    public static final int ARMOR_REFRESH_INTERVAL = 40;
    /** Effect length on armor applications and refreshes — longer than the refresh interval, so the toggle holds. */
    private static final int ARMOR_REFRESH_TICKS = 60;
    /** Seconds of average timed-effect duration that make up one armor use. */
    private static final double ARMOR_SECONDS_PER_USE = 30.0;
    /**
     * Clamp range for armorUsesFor, so a short brew still gives one use and a very long one stops
     * at 32.
     */
    private static final int MIN_ARMOR_USES = 1;
    private static final int MAX_ARMOR_USES = 32;

    /**
     * Keys inside the oil_coating compound; renaming any of them leaves coats already stored on
     * items unreadable.
     */
    private static final String ENTRIES = "entries";
    private static final String COLOR = "color";
    private static final String CHARGES = "charges";
    private static final String MAX_CHARGES = "max_charges";
    private static final String KIND = "kind";
    /** Nested compound (when present): a dormant trigger recipe sealed into this coat. */
    private static final String SEAL = "seal";

    private static final DeferredRegister<DataComponentType<?>> COMPONENTS = DeferredRegister.create(BuiltInRegistries.DATA_COMPONENT_TYPE, "create_potioneering");
    /**
     * Persistent so the coat survives saves, and synchronized so the client can draw the meter and
     * tooltip. The stream codec casts to RegistryFriendlyByteBuf because COMPOUND_TAG is typed for
     * that buffer.
     */
    private static final DeferredHolder<DataComponentType<?>, DataComponentType<CompoundTag>> OIL_COATING = COMPONENTS.register("oil_coating", () -> DataComponentType.<CompoundTag>builder().persistent(CompoundTag.CODEC).networkSynchronized(StreamCodec.of((buf, tag) -> ByteBufCodecs.COMPOUND_TAG.encode((RegistryFriendlyByteBuf) buf, tag), buf -> ByteBufCodecs.COMPOUND_TAG.decode((RegistryFriendlyByteBuf) buf))).build());

    private OilCoating() {
    }

    public static void register(IEventBus modBus) {
        COMPONENTS.register(modBus);
    }

    public static DataComponentType<CompoundTag> component() {
        return OIL_COATING.get();
    }

    /**
     * How a coat is consumed. The kind is decided from the item when the coat is applied: a
     * weapon's charges are spent by hits, a shield's by blocks, armor's by activations.
     */
    public enum CoatKind {WEAPON, SHIELD, ARROW, ARMOR}

    /** What kind of coat an item can receive, or null for items that can't be coated. */
    public static CoatKind kindOf(ItemStack stack) {
        // Empty or null stacks are treated like any other uncoatable item, so callers need no
        // separate check.
        if (stack == null || stack.isEmpty()) return null;
        Item item = stack.getItem();
        // Swords, axes, tridents, and maces are weapons; shields, arrows, and armor have their
        // own kinds; anything else can't be coated.
        if (item instanceof SwordItem || item instanceof AxeItem || item instanceof TridentItem
                || item instanceof MaceItem) return CoatKind.WEAPON;
        if (item instanceof ShieldItem) return CoatKind.SHIELD;
        if (item instanceof ArrowItem) return CoatKind.ARROW;
        if (item instanceof ArmorItem) return CoatKind.ARMOR;
        return null;
    }

    /** True for anything we can put an oil coat on (weapon, shield, arrows, or armor). */
    public static boolean canCoat(ItemStack stack) {
        return kindOf(stack) != null;
    }

    /** Default per-item charges for each coat kind (armor gets the bigger number). */
    public static int defaultChargesFor(CoatKind kind) {
        if (kind == CoatKind.ARMOR) return DEFAULT_ARMOR_CHARGES;
        return DEFAULT_CHARGES;
    }

    /** Armor uses for a brew, derived from the average duration of its timed effects. */
    public static int armorUsesFor(List<MixedPotionComposition.Entry> entries) {
        // Instant effects carry no useful duration, so only timed entries count toward the
        // average. Negative durations count as zero.
        long totalTicks = 0;
        int timed = 0;
        for (MixedPotionComposition.Entry entry : entries) {
            if (PotionEffects.isInstant(entry.effectId())) continue;
            totalTicks += Math.max(0L, entry.durationTicks());
            timed++;
        }
        // A brew made only of instant effects has no average, so armor falls back to the default
        // count.
        if (timed == 0) return DEFAULT_ARMOR_CHARGES;
        // Ticks to seconds at 20 per second. For example, two timed entries of 3600 and 2400 ticks
        // average 3000 ticks, which is 150 s, and round(150 / 30) gives 5 uses.
        double avgSeconds = (totalTicks / (double) timed) / 20.0;
        int uses = (int) Math.round(avgSeconds / ARMOR_SECONDS_PER_USE);
        return Math.max(MIN_ARMOR_USES, Math.min(MAX_ARMOR_USES, uses));
    }

    public static boolean isCoated(ItemStack stack) {
        return stack != null && stack.has(OIL_COATING.get());
    }

    /** How a coat is consumed (null when uncoated; a coat without a stored kind reads as weapon). */
    public static CoatKind kind(ItemStack stack) {
        CompoundTag tag = stack == null ? null : stack.get(OIL_COATING.get());
        if (tag == null) return null;
        // A missing or unrecognised kind reads as WEAPON, so old or hand-edited coats still behave
        // as weapon coats.
        if (tag.contains(KIND, Tag.TAG_STRING)) {
            try {
                return CoatKind.valueOf(tag.getString(KIND));
            } catch (IllegalArgumentException ignored) {
                // unknown value: treat as weapon
            }
        }
        return CoatKind.WEAPON;
    }

    /** Whether the charge meter applies (arrows don't show a count). */
    public static boolean hasMeter(ItemStack stack) {
        return isCoated(stack) && kind(stack) != CoatKind.ARROW;
    }

    /**
     * The potion a coated arrow carries: the brew's timed effects are applied when the arrow
     * impales a target (vanilla potion-arrow mechanics). Instant effects apply instantly.
     */
    public static PotionContents arrowContents(List<MixedPotionComposition.Entry> entries, int color) {
        List<net.minecraft.world.effect.MobEffectInstance> effects = new ArrayList<>();
        for (MixedPotionComposition.Entry entry : entries) {
            var holder = PotionEffects.holder(entry.effectId());
            if (holder.isEmpty()) continue;
            // Instant effects get a 1-tick duration. Timed ones are clamped to at least 1 and at
            // most Integer.MAX_VALUE, because the stored duration is a long.
            int duration = PotionEffects.isInstant(entry.effectId()) ? 1
                    : (int) Math.min(Integer.MAX_VALUE, Math.max(1L, entry.durationTicks()));
            effects.add(new net.minecraft.world.effect.MobEffectInstance(holder.get(), duration, entry.amplifier()));
        }
        // The alpha bits are masked off because the potion colour is plain RGB.
        return new PotionContents(java.util.Optional.empty(), java.util.Optional.of(color & 0xFFFFFF), effects);
    }

    public static void coat(ItemStack weapon, List<MixedPotionComposition.Entry> entries, int color, int charges) {
        coat(weapon, entries, color, charges, null);
    }

    public static void coat(ItemStack weapon, List<MixedPotionComposition.Entry> entries, int color, int charges, CompoundTag seal) {
        // An empty brew never writes a coat, so every stored coat has at least one entry.
        if (weapon == null || weapon.isEmpty() || entries == null || entries.isEmpty()) {
            return;
        }
        CoatKind kind = kindOf(weapon);
        if (kind == null) return; // coating only applies to weapons, shields, arrows, and armor
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (MixedPotionComposition.Entry entry : entries) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putString("effect", entry.effectId());
            entryTag.putInt("amplifier", entry.amplifier());
            entryTag.putLong("duration_ticks", entry.durationTicks());
            entryTag.putInt("amount_mb", entry.amountMb());
            list.add(entryTag);
        }
        tag.put(ENTRIES, list);
        tag.putInt(COLOR, color);
        // MAX_CHARGES is fixed at the starting value and is used as the meter's denominator, while
        // CHARGES counts down from it.
        tag.putInt(CHARGES, charges);
        tag.putInt(MAX_CHARGES, charges);
        tag.putString(KIND, kind.name());
        // Only a dormant trigger recipe is sealed into the coat.
        if (seal != null && TriggerBlockData.isDormant(seal)) {
            // The seal is copied so that later changes to the jar's tag cannot reach the coat.
            tag.put(SEAL, seal.copy());
        }
        // This replaces any earlier coat completely, including its charges and seal.
        weapon.set(OIL_COATING.get(), tag);
    }

    /** The sealed trigger recipe on this coat, or null. */
    public static CompoundTag seal(ItemStack weapon) {
        CompoundTag tag = weapon == null ? null : weapon.get(OIL_COATING.get());
        return tag != null && tag.contains(SEAL, Tag.TAG_COMPOUND) ? tag.getCompound(SEAL) : null;
    }

    /**
     * Applies a coat to the target. A sealed coat splits one dose of its recipe: the plain part
     * hits the target and the trigger is armed on it. Unsealed coats get the plain instruments only.
     */
    private static void deliver(ItemStack stack, LivingEntity target,
                                List<MixedPotionComposition.Entry> entries, Runnable plainInstruments) {
        CompoundTag sealRecipe = seal(stack);
        if (sealRecipe == null) {
            plainInstruments.run();
            return;
        }
        // One fixed dose of 250 is split per delivery. The same dose goes both to decompose and to
        // arm, so the two parts stay in step.
        int dose = 250;
        TriggerBlending.decompose(sealRecipe, dose)
                .map(TriggerBlending.Part::plain)
                .ifPresent(plain -> {
                    if (plain != null && !plain.entries().isEmpty()) {
                        MixedPotionSprayEffects.applyImpact(target, plain.entries());
                    }
                });
        // A sealed coat always arms the trigger, even when decompose finds no plain part to apply.
        TriggerRuntime.arm(target, sealRecipe, dose);
    }

    public static List<MixedPotionComposition.Entry> entries(ItemStack weapon) {
        CompoundTag tag = weapon == null ? null : weapon.get(OIL_COATING.get());
        if (tag == null || !tag.contains(ENTRIES, Tag.TAG_LIST)) return List.of();
        ListTag list = tag.getList(ENTRIES, Tag.TAG_COMPOUND);
        List<MixedPotionComposition.Entry> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entryTag = list.getCompound(i);
            result.add(new MixedPotionComposition.Entry(
                    entryTag.getString("effect"),
                    entryTag.getInt("amplifier"),
                    entryTag.getLong("duration_ticks"),
                    entryTag.getInt("amount_mb")));
        }
        return result;
    }

    /** A weapon-coated weapon struck a living target: settle the oil and spend one charge. */
    public static boolean applyHitAndConsume(ItemStack weapon, LivingEntity target, LivingEntity attacker) {
        return applyImpactAndConsume(weapon, target, attacker, CoatKind.WEAPON);
    }

    /** A shield-coated shield blocked an attack from {@code attacker}: the attacker gets the oil, one charge is spent. */
    public static boolean applyBlockAndConsume(ItemStack shield, LivingEntity attacker, LivingEntity blocker) {
        return applyImpactAndConsume(shield, attacker, blocker, CoatKind.SHIELD);
    }

    /**
     * An oiled armor piece activated: apply its oil around the wearer (or let a sealed trigger
     * arm on the wearer) and spend one use.
     */
    public static boolean applyArmorActivation(ItemStack armor, LivingEntity wearer) {
        if (wearer == null || kind(armor) != CoatKind.ARMOR) return false;
        List<MixedPotionComposition.Entry> entries = entries(armor);
        if (!entries.isEmpty()) {
            deliver(armor, wearer, entries,
                    () -> MixedPotionSprayEffects.applyHeldArea(wearer, entries, ARMOR_REFRESH_TICKS, wearer, wearer));
        }
        // A charge is spent even when the entry list is empty, so a malformed coat still wears
        // out.
        consumeOne(armor);
        return true;
    }

    /** Periodic refresh from the worn aura (it doesn't spend a charge). */
    public static void refreshArmor(ItemStack armor, LivingEntity wearer) {
        if (wearer == null || kind(armor) != CoatKind.ARMOR) return;
        List<MixedPotionComposition.Entry> entries = entries(armor);
        if (!entries.isEmpty()) {
            MixedPotionSprayEffects.refreshTimed(wearer, entries, ARMOR_REFRESH_TICKS);
        }
    }

    /** The field-oil duration for a brew, by its average timed-effect duration. */
    public static int armorOilTicksFor(List<MixedPotionComposition.Entry> entries) {
        long total = 0;
        int timed = 0;
        for (MixedPotionComposition.Entry entry : entries) {
            if (PotionEffects.isInstant(entry.effectId())) continue;
            total += Math.max(0L, entry.durationTicks());
            timed++;
        }
        // At least 10s; instant-only brews get 60s.
        return timed == 0 ? 20 * 60 : (int) Math.max(20 * 10L, total / timed);
    }

    /** Remaining field-oil ticks on an armor piece (derived from its entries when not yet stored). */
    public static int oilTicks(ItemStack armor) {
        CompoundTag tag = armor == null ? null : armor.get(OIL_COATING.get());
        if (tag == null) return 0;
        return tag.contains("oil_ticks") ? tag.getInt("oil_ticks") : armorOilTicksFor(entries(armor));
    }

    public static final String ARMOR_TOGGLE = "create_potioneering_armor_oil_on";
    private static final String OIL_TICKS = "oil_ticks";
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /**
     * The Potion Ability key toggles the whole loadout: off→on gives one effect burst per oiled
     * piece, on→off switches it off. Nothing spends per toggle; the field oil is eaten by worn
     * time while the toggle is on.
     */
    public static void toggleArmor(net.minecraft.server.level.ServerPlayer player) {
        net.minecraft.nbt.CompoundTag data = player.getPersistentData();
        // The toggle lives in the player's persistent data, so it carries across ticks and relogs
        // for as long as that data is kept.
        if (data.getBoolean(ARMOR_TOGGLE)) {
            data.putBoolean(ARMOR_TOGGLE, false);
            player.level().playSound(null, player.blockPosition(),
                    net.minecraft.sounds.SoundEvents.BOTTLE_FILL,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 0.7f);
            return;
        }
        boolean bursted = false;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack piece = player.getItemBySlot(slot);
            // Pieces with no field oil left are skipped. If none qualify, the toggle stays off and
            // no sound plays.
            if (kind(piece) != CoatKind.ARMOR || oilTicks(piece) <= 0) continue;
            List<MixedPotionComposition.Entry> entries = entries(piece);
            if (!entries.isEmpty()) {
                MixedPotionSprayEffects.applyHeldArea(player, entries, ARMOR_REFRESH_TICKS, player, player);
            }
            bursted = true;
        }
        if (!bursted) return;
        data.putBoolean(ARMOR_TOGGLE, true);
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.BOTTLE_EMPTY,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    /**
     * While toggled on: refresh the slots' effects and tick each oiled piece's field oil down by
     * one per tick. A piece whose oil runs out loses its coat; with no oil left anywhere the
     * toggle clears.
     */
    public static void tickArmorToggle(net.minecraft.world.entity.player.Player player) {
        CompoundTag data = player.getPersistentData();
        if (!data.getBoolean(ARMOR_TOGGLE)) return;
        // Effects refresh every 40 ticks while lasting 60, so each refresh lands before the
        // previous burst expires.
        boolean refresh = player.tickCount % ARMOR_REFRESH_INTERVAL == 0;
        boolean anyAlive = false;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack piece = player.getItemBySlot(slot);
            if (kind(piece) != CoatKind.ARMOR) continue;
            CompoundTag tag = piece.get(OIL_COATING.get());
            if (tag == null) continue;
            // The first tick derives the starting oil from the entries; after that the stored
            // value counts down by one each tick.
            int remaining = (tag.contains(OIL_TICKS) ? tag.getInt(OIL_TICKS) : armorOilTicksFor(entries(piece))) - 1;
            // A coat that reaches zero is removed, not stored at zero, so oilTicks never reports a
            // zero on a coated piece.
            if (remaining <= 0) {
                // The piece runs dry: drop the coat with a glass-break sound.
                piece.remove(OIL_COATING.get());
                player.level().playSound(null, player.blockPosition(),
                        net.minecraft.sounds.SoundEvents.GLASS_BREAK,
                        net.minecraft.sounds.SoundSource.PLAYERS, 0.4f, 1.4f);
                continue;
            }
            // The tag is copied before editing because the component value must not be changed in
            // place; set stores the new copy.
            CompoundTag updated = tag.copy();
            updated.putInt(OIL_TICKS, remaining);
            piece.set(OIL_COATING.get(), updated);
            anyAlive = true;
            if (refresh) refreshArmor(piece, player);
        }
        // No oiled piece left: switch the toggle off.
        if (!anyAlive) {
            // With no live oiled piece, the toggle clears, so re-enabling it needs a fresh
            // toggleArmor burst.
            data.putBoolean(ARMOR_TOGGLE, false);
        }
    }

    private static boolean applyImpactAndConsume(ItemStack weapon, LivingEntity target, LivingEntity source, CoatKind required) {
        if (target == null || kind(weapon) != required) {
            return false;
        }
        List<MixedPotionComposition.Entry> entries = entries(weapon);
        if (!entries.isEmpty()) {
            deliver(weapon, target, entries,
                    () -> MixedPotionSprayEffects.applyImpact(target, entries, source, source));
        }
        consumeOne(weapon);
        return true;
    }

    private static void consumeOne(ItemStack weapon) {
        // This assumes the stack is coated; callers check kind() first, which is non-null only
        // when the component exists.
        CompoundTag tag = weapon.get(OIL_COATING.get()).copy();
        int remaining = tag.getInt(CHARGES) - 1;
        // The last charge removes the whole coat, seal included, so a coat never sits at zero
        // charges.
        if (remaining <= 0) {
            weapon.remove(OIL_COATING.get());
        } else {
            tag.putInt(CHARGES, remaining);
            weapon.set(OIL_COATING.get(), tag);
        }
    }

    public static int charges(ItemStack weapon) {
        CompoundTag tag = weapon == null ? null : weapon.get(OIL_COATING.get());
        return tag == null ? 0 : tag.getInt(CHARGES);
    }

    public static int maxCharges(ItemStack weapon) {
        CompoundTag tag = weapon == null ? null : weapon.get(OIL_COATING.get());
        // The floor of 1 keeps chargeFraction from dividing by zero when MAX_CHARGES is missing or
        // zero.
        return tag == null ? 0 : Math.max(1, tag.getInt(MAX_CHARGES));
    }

    public static float chargeFraction(ItemStack weapon) {
        int max = maxCharges(weapon);
        return max <= 0 ? 0f : Math.max(0f, Math.min(1f, (float) charges(weapon) / (float) max));
    }

    public static int meterColor(ItemStack weapon) {
        CompoundTag tag = weapon == null ? null : weapon.get(OIL_COATING.get());
        int rgb = tag == null ? 0x6FB3FF : tag.getInt(COLOR);
        // An opaque alpha channel is forced, so a stored colour without alpha still draws.
        return 0xFF000000 | (rgb & 0xFFFFFF);
    }

    public static void appendTooltip(ItemStack gear, java.util.List<Component> lines) {
        CoatKind kind = kind(gear);
        if (kind == null) return;
        String summary = switch (kind) {
            case SHIELD -> "Oiled · " + charges(gear) + "/" + maxCharges(gear) + " blocks";
            case ARROW -> "Oiled arrows · effects applied on hit";
            // Armor shows remaining field oil in seconds (ticks divided by 20) instead of a charge
            // count.
            case ARMOR -> "Oiled · " + (oilTicks(gear) / 20) + "s · Potion Ability key toggles";
            default -> "Oiled · " + charges(gear) + "/" + maxCharges(gear) + " hits";
        };
        lines.add(Component.literal(summary).withStyle(net.minecraft.ChatFormatting.GOLD));
        lines.addAll(com.quaberex.createpotionalchemy.potion.MixedPotionBottleData.tooltipLines(entries(gear)));
    }
}
