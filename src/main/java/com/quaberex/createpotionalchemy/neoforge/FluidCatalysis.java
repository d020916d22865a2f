package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.PotionTrigger;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Catalysis by fluid contact: an item entity lying in mixed-potion fluid
 * reacts with the connected body of that payload. Milk strips existing
 * seals; wool adds a sneaking seal; other catalyst items add their own
 * seal. A reacting item is consumed.
 *
 * <p>Checked every {@link #CHECK_EVERY} ticks per item entity.
 */
public final class FluidCatalysis {

    private static final int BODY_BUDGET = 512;
    private static final int CHECK_EVERY = 10;

    private FluidCatalysis() {
    }

    public static void onItemTick(ItemEntity item) {
        // Server only, every tenth tick of the item's own age, so items are checked at staggered
        // times.
        if (!(item.level() instanceof ServerLevel level) || item.tickCount % CHECK_EVERY != 0
                || item.getItem().isEmpty())
            return;

        BlockPos at = item.blockPosition();
        // Tests the block under the item too, since an item floating on the surface can sit in the
        // block above the fluid.
        if (!CompatFluidsNeoForge.isMixedPotionFluid(level.getFluidState(at).getType())) {
            at = at.below();
            if (!CompatFluidsNeoForge.isMixedPotionFluid(level.getFluidState(at).getType()))
                return;
        }

        PotionSourceBlockEntity carrier = PotionLiquidBlock.findCarrier(level, at);
        // No carrier, or one with no payload, means there is nothing to react with.
        if (carrier == null || carrier.getPayload().isEmpty())
            return;
        ItemStack stack = item.getItem();
        if (!apply(level, at, carrier.getPayload(), stack))
            return;
        // Discarded as a whole, so a whole stack is used up in one reaction; its count only
        // matters for PARAM triggers.
        item.discard(); // consumed by the brew
    }

    /**
     * The catalysis transform, separated out so it can be tested without
     * a fluid body: the payload a stack turns the given payload into, or
     * empty when the stack does not react. Milk strips all seals (only if
     * one is present); a catalyst item nests its seal over the payload, or
     * adds to the count of the same top seal when its quantity is a
     * parameter.
     */
    public static Optional<CompoundTag> seal(CompoundTag payload, ItemStack stack) {
        // Works on a copy so the carrier's stored tag is never altered.
        CompoundTag inner = MixedPotionData.isMixedPotion(payload)
                ? MixedPotionData.unwrap(payload).copy()
                : payload.copy();
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();

        CompoundTag result;
        if ("minecraft:milk_bucket".equals(itemId)) {
            // Milk dissolves existing seals; without one there is nothing to do.
            if (TriggerBlockData.readSeal(inner).isEmpty())
                return Optional.empty();
            result = TriggerBlockData.stripSeals(inner);
        } else if ("minecraft:dragon_breath".equals(itemId)) {
            // Dragon breath never reacts by contact.
            return Optional.empty();
        } else {
            // Any wool acts as the sneaking catalyst.
            Optional<PotionTrigger> match = stack.is(ItemTags.WOOL)
                    ? Optional.of(PotionTrigger.SNEAKING)
                    : PotionTrigger.byCatalystItem(itemId);
            if (match.isEmpty() || !match.get().onSupported())
                return Optional.empty();
            PotionTrigger trigger = match.get();
            // For a PARAM trigger the stack size becomes the count; 3 items give count 3,
            // otherwise the count is 1.
            int count = trigger.quantityRole() == PotionTrigger.QuantityRole.PARAM ? stack.getCount() : 1;
            Optional<TriggerBlockData.Seal> top = TriggerBlockData.readSeal(inner);
            // A while-mode seal on top is never merged; a new seal is nested over it.
            if (top.isPresent() && top.get().trigger() == trigger && !top.get().whileMode()) {
                if (trigger.quantityRole() != PotionTrigger.QuantityRole.PARAM)
                    return Optional.empty(); // same seal already on top, nothing to change
                // re-seal the same trigger at the combined count
                CompoundTag over = TriggerBlockData.readInner(inner).orElse(inner);
                result = TriggerBlockData.seal(over, trigger, top.get().count() + count, false, 0);
            } else {
                // Otherwise nest a new seal over the current payload.
                result = TriggerBlockData.seal(inner, trigger, count, false, 0);
            }
        }
        return Optional.of(MixedPotionData.wrap(result));
    }

    /** The discovery id a fluid exposure of this stack reveals, if any. */
    public static Optional<String> discoveryId(ItemStack stack) {
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        if ("minecraft:milk_bucket".equals(itemId))
            return Optional.of("dissolve");
        if (stack.is(ItemTags.WOOL))
            return Optional.of(PotionTrigger.SNEAKING.id());
        return PotionTrigger.byCatalystItem(itemId).map(PotionTrigger::id);
    }

    /**
     * Applies the {@link #seal} to the connected body sharing the anchor
     * payload and discovers the catalyst nearby. Returns false when the
     * stack does not react or no body was found.
     */
    private static boolean apply(ServerLevel level, BlockPos start, CompoundTag anchorPayload, ItemStack stack) {
        Optional<CompoundTag> sealed = seal(anchorPayload, stack);
        if (sealed.isEmpty())
            return false;
        CompoundTag wrapped = sealed.get();

        // Matched against the unsealed anchor payload, so only cells that shared the old payload
        // change, and all receive the same new tag.
        List<PotionSourceBlockEntity> body = bodyOf(level, start, anchorPayload);
        if (body.isEmpty())
            return false;
        for (PotionSourceBlockEntity cell : body)
            cell.setPayload(wrapped);
        // Takes its colour from the first carrier found, which is the start cell when it carries
        // the payload.
        puff(level, start, body.get(0).color(3694022));
        discoveryId(stack).ifPresent(id -> PotionDiscovery.discoverCatalystNearby(level, start, id));
        return true;
    }

    /** Carriers in the fluid connected to {@code start} with that payload, within a search budget. */
    private static List<PotionSourceBlockEntity> bodyOf(ServerLevel level, BlockPos start, CompoundTag match) {
        List<PotionSourceBlockEntity> found = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        seen.add(start);
        int budget = BODY_BUDGET;
        // Caps the search at 512 polled positions, so a very large body is only partly resealed.
        while (!queue.isEmpty() && budget-- > 0) {
            BlockPos cursor = queue.poll();
            // Fluid cells with a different payload still extend the search but are not changed.
            if (level.getBlockEntity(cursor) instanceof PotionSourceBlockEntity carrier
                    && carrier.getPayload().equals(match)) {
                found.add(carrier);
            }
            for (Direction dir : Direction.values()) {
                BlockPos next = cursor.relative(dir);
                if (seen.add(next)
                        && CompatFluidsNeoForge.isMixedPotionFluid(level.getFluidState(next).getType()))
                    queue.add(next);
            }
        }
        return found;
    }

    private static void puff(ServerLevel level, BlockPos pos, int color) {
        double x = pos.getX() + 0.5, y = pos.getY() + 1.0, z = pos.getZ() + 0.5;
        // Forces full alpha, since the particle needs an opaque ARGB colour.
        ColorParticleOption tinted = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0xFF000000 | (color & 0xFFFFFF));
        level.sendParticles(tinted, x, y, z, 18, 0.4, 0.2, 0.4, 0.0);
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, x, y + 0.1, z, 4, 0.2, 0.05, 0.2, 0.01);
        level.playSound(null, x, y, z, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 0.8f, 1.1f);
    }
}
