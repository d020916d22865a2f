package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.PotionTrigger;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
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
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Server-side breadth-first spread of catalysts through potion pools, capped per
 *  tick. A catalyst item dropped into an agitated pool is consumed and a wave
 *  walks the connected source cells, sealing each filled cell with the
 *  catalyst's trigger (merging with an existing seal of the same trigger). A
 *  milk bucket strips the seals instead. */
public final class PoolCatalysis {

    /**
     * Marks an item entity that has already been used, so the same drop is not counted again on
     * later ticks.
     */
    private static final String SPENT_TAG = "create_potioneering_pool_catalyst_spent";
    /**
     * Limits block-entity updates per wave per tick; a wave of MAX_CELLS cells takes about 342
     * ticks to finish.
     */
    private static final int CELLS_PER_TICK = 6;
    private static final int MAX_CELLS = 2048;

    /**
     * Static and only touched from the server tick thread; waves are not saved, so they are lost
     * when the server stops.
     */
    private static final List<Wave> WAVES = new ArrayList<>();

    private PoolCatalysis() {}

    /** Called when an item sits inside a potion pool. */
    public static void onItemInPool(ServerLevel level, BlockPos pos, ItemEntity item) {
        if (item.getPersistentData().getBoolean(SPENT_TAG)) return;
        final ItemStack stack = item.getItem();
        String stackId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // Milk bucket: removes seals instead of adding one.
        boolean milk = "minecraft:milk_bucket".equals(stackId);
        Optional<PotionTrigger> hit = stack.is(ItemTags.WOOL)
                ? Optional.of(PotionTrigger.SNEAKING)
                : PotionTrigger.byCatalystItem(stackId);
        // Any item other than milk needs a trigger that is supported; wool always maps to
        // SNEAKING.
        if (!milk && (hit.isEmpty() || !hit.get().onSupported())) return;
        final PotionTrigger trigger = milk ? null : hit.get(); // null ⇒ milk's un-seal mode
        // Only an agitated pool carries the catalyst through.
        if (!PotionLiquidBlock.agitated(level, pos)) return;
        PotionSourceBlockEntity origin = PotionLiquidBlock.findCarrier(level, pos);
        if (origin == null || origin.getPayload().isEmpty()) return;
        // Milk needs a seal to strip; a catalyst won't act on a different or while-mode seal.
        var topSeal = TriggerBlockData.readSeal(
                MixedPotionData.unwrap(origin.getPayload()));
        // Milk only acts when the origin cell is sealed. A catalyst is refused when the origin's
        // seal has a different trigger or is in while-mode, so an unsealed or matching pool is
        // needed.
        if (milk) { if (topSeal.isEmpty()) return; }
        else if (topSeal.isPresent()
                && (topSeal.get().trigger() != trigger || topSeal.get().whileMode())) return;
        // Spend one item; milk leaves an empty bucket behind.
        item.getPersistentData().putBoolean(SPENT_TAG, true);
        if (milk) {
            item.setItem(new ItemStack(Items.BUCKET));
        } else {
            stack.shrink(1);
            if (stack.isEmpty()) item.discard();
            else item.setItem(stack);
        }

        Wave wave = new Wave(level, trigger);
        // Positions are made immutable before storage, since mutable positions would corrupt the
        // hashed visited set.
        wave.frontier.add(origin.getBlockPos().immutable());
        wave.visited.add(origin.getBlockPos().immutable());
        WAVES.add(wave);
        level.playSound(null, pos, SoundEvents.BREWING_STAND_BREW,
                SoundSource.BLOCKS, 0.6f, 1.2f);
        // Observation: a catalyst used in a pool. Milk logs as "dissolve".
        PotionDiscovery.discoverCatalystNearby(level, pos, milk ? "dissolve" : trigger.id());
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (WAVES.isEmpty()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Iterator<Wave> iter = WAVES.iterator();
        while (iter.hasNext()) {
            Wave wave = iter.next();
            // The static list holds waves from every dimension; each level's tick only advances
            // its own waves.
            if (wave.level != level) continue;
            if (!wave.advance()) iter.remove();
        }
    }

    private static final class Wave {
        private final ServerLevel level;
        private final PotionTrigger trigger; // null ⇒ milk mode (strip seals)
        private final ArrayDeque<BlockPos> frontier = new ArrayDeque<>();
        private final Set<BlockPos> visited = new HashSet<>();

        private Wave(ServerLevel level, PotionTrigger trigger) {
            this.level = level;
            this.trigger = trigger;
        }

        /** @return false when the wave is finished. */
        private boolean advance() {
            int budget = CELLS_PER_TICK;
            // Skipped cells still use up the budget, so each tick polls at most CELLS_PER_TICK
            // positions.
            while (budget-- > 0 && !frontier.isEmpty()) {
                BlockPos cellPos = frontier.poll();
                if (!(level.getBlockEntity(cellPos) instanceof PotionSourceBlockEntity cell)
                        || !level.getFluidState(cellPos).isSource() || cell.getPayload().isEmpty()) {
                    continue; // not a filled source cell: the wave doesn't spread past it
                }
                sealCell(cell);
                for (Direction dir : Direction.values()) {
                    BlockPos next = cellPos.relative(dir);
                    // Added to visited before the block test, so a non-carrier neighbour is never
                    // checked again. Once MAX_CELLS positions are visited, growth stops and the
                    // wave finishes on what is already queued.
                    if (visited.size() < MAX_CELLS && visited.add(next.immutable())
                            && level.getBlockEntity(next) instanceof PotionSourceBlockEntity
                            && level.getFluidState(next).isSource()) {
                        frontier.add(next.immutable());
                    }
                }
            }
            return !frontier.isEmpty();
        }

        private void sealCell(PotionSourceBlockEntity cell) {
            CompoundTag payload = MixedPotionData
                    .unwrap(cell.getPayload()).copy();
            var existing = TriggerBlockData.readSeal(payload);
            if (trigger == null) {
                // Milk strips the seals off a sealed cell; an unsealed cell is left alone.
                if (existing.isEmpty()) return;
                CompoundTag cured = TriggerBlockData
                        .stripSeals(payload);
                cell.setPayload(cured);
                // A tick is scheduled 8 ticks later on the cell's own block, so it reacts to its
                // changed payload.
                level.scheduleTick(cell.getBlockPos(),
                        level.getBlockState(cell.getBlockPos()).getBlock(), 8);
                puff(cell.getBlockPos(), cured.getInt("color"));
                return;
            }
            CompoundTag next;
            if (existing.isPresent()) {
                var seal = existing.get();
                // A seal of another trigger, or one in while-mode, is left as it is, so the wave
                // passes through such a cell unchanged.
                if (seal.trigger() != trigger || seal.whileMode()) return; // different condition stays
                CompoundTag inner = TriggerBlockData
                        .readInner(payload).orElse(null);
                if (inner == null) return;
                // A quantity-taking condition gains one more charge per catalyst.
                int count = seal.count();
                // Only quantity-parameter triggers stack: example, a count of 2 plus one catalyst
                // gives 3; other triggers are re-sealed with the same count.
                if (trigger.quantityRole() == PotionTrigger.QuantityRole.PARAM) {
                    count += 1;
                }
                next = TriggerBlockData.seal(inner,
                        trigger, count, seal.whileMode(), seal.bankSeconds());
            } else {
                next = TriggerBlockData.seal(payload, trigger, 1, false, 0);
            }
            cell.setPayload(next);
            puff(cell.getBlockPos(), next.getInt("color"));
        }

        private void puff(BlockPos pos, int color) {
            double x = pos.getX() + 0.5, y = pos.getY() + 1.0, z = pos.getZ() + 0.5;
            ColorParticleOption tint =
                    ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT,
                            0xff000000 | (color & 0xffffff));
            level.sendParticles(tint, x, y, z, 6, 0.25, 0.1, 0.25, 0.0);
            level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, x, y, z, 1, 0.1, 0.05, 0.1, 0.01);
        }
    }
}
