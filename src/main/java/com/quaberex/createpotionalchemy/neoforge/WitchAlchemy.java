/*
 * Reads witch throw and drink tables from JSON data into one immutable Data snapshot, then uses it
 * to add throws and potion drinking to witches. Loader.apply builds a fresh snapshot on each
 * reload and swaps it into a volatile static field. tryCurseThrow and onWitchTick each read that
 * field once into a local, so a single call works from one snapshot. A throw first tries the gas
 * table at long range, then the close or far table chosen by distance. pickThrow makes the
 * weighted choice for both throws and drinks; the chosen potion id becomes a thrown bottle or a
 * bottle held for drinking. Each witch's drink cooldown is kept in its persistent data.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionInstantEffects;
import com.quaberex.createpotionalchemy.potion.PotionIntake;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.slf4j.Logger;

/**
 * Data-driven witch throws and drinks. The throws are only used when vanilla-only
 * unstable recipes are off; the drinking is always on.
 *
 * <p>Data at {@code data/<ns>/witch_alchemy/*.json}:
 *
 * <pre>
 * {
 *   "curse_chance": 0.30,        // chance a throw comes from the throw tables
 *   "gas_chance": 0.03,          // chance of a gas bottle at gas_min_distance or more
 *   "gas_min_distance": 16.0,
 *   "drink_chance": 0.25,
 *   "drink_cooldown_ticks": 300,
 *   "throws": [
 *     // band: "close" (default), "far" (beyond 8 blocks) or "gas"
 *     {"potion": "minecraft:poison", "weight": 3, "band": "far"}
 *   ],
 *   "drinks": [
 *     {"potion": "minecraft:healing", "health_below": 0.5},
 *     {"potion": "minecraft:swiftness", "health_below": 1.0}
 *   ]
 * }
 * </pre>
 *
 * Malformed files are logged and skipped.
 */
public final class WitchAlchemy {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Key in the witch's persistent data holding the game time before which it may not drink
     * again.
     */
    private static final String DRINK_UNTIL = "create_potioneering_witch_drink_until";
    /** Squared distance up to which the close throw table is used. */
    private static final double CLOSE_BAND_SQ = 8.0 * 8.0;

    /**
     * A weight below 1 counts as 1 in pickThrow.
     */
    private record ThrowEntry(ResourceLocation potion, int weight) {
    }

    /**
     * healthBelow is a fraction of max health, compared with <=, so 1.0 allows any health.
     */
    private record DrinkEntry(ResourceLocation potion, int weight, float healthBelow) {
    }

    private record Data(float curseChance, float gasChance, double gasMinDistance,
                        float drinkChance, int drinkCooldownTicks,
                        List<ThrowEntry> close, List<ThrowEntry> far, List<ThrowEntry> gas,
                        List<DrinkEntry> drinks) {
        /**
         * Defaults for any value no file sets. The tables are empty, so with no data files nothing
         * is thrown or drunk.
         */
        static final Data EMPTY = new Data(0.30f, 0.03f, 16.0, 0.25f, 300,
                List.of(), List.of(), List.of(), List.of());
    }

    /**
     * volatile, so ticking code sees a newly published snapshot as a whole.
     */
    private static volatile Data data = Data.EMPTY;

    private WitchAlchemy() {
    }

    /**
     * Reload listener for every JSON file under the witch_alchemy folder in each namespace.
     */
    public static final class Loader extends SimpleJsonResourceReloadListener {
        private static final Gson GSON = new Gson();

        public Loader() {
            super(GSON, "witch_alchemy");
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resources, ProfilerFiller profiler) {
            // Each reload starts from the defaults, so values from files that were removed do not
            // linger.
            float curseChance = Data.EMPTY.curseChance();
            float gasChance = Data.EMPTY.gasChance();
            double gasMinDistance = Data.EMPTY.gasMinDistance();
            float drinkChance = Data.EMPTY.drinkChance();
            int drinkCooldown = Data.EMPTY.drinkCooldownTicks();
            List<ThrowEntry> close = new ArrayList<>();
            List<ThrowEntry> far = new ArrayList<>();
            List<ThrowEntry> gas = new ArrayList<>();
            List<DrinkEntry> drinks = new ArrayList<>();
            // Files are merged: a scalar set by several files takes the value from the one read
            // last in the map's order, while throw and drink entries from all files are appended
            // together.
            for (var entry : files.entrySet()) {
                // When a file fails partway, the values and entries it set before the exception
                // are kept.
                try {
                    JsonObject json = entry.getValue().getAsJsonObject();
                    if (json.has("curse_chance")) curseChance = json.get("curse_chance").getAsFloat();
                    if (json.has("gas_chance")) gasChance = json.get("gas_chance").getAsFloat();
                    if (json.has("gas_min_distance")) gasMinDistance = json.get("gas_min_distance").getAsDouble();
                    if (json.has("drink_chance")) drinkChance = json.get("drink_chance").getAsFloat();
                    if (json.has("drink_cooldown_ticks")) drinkCooldown = json.get("drink_cooldown_ticks").getAsInt();
                    if (json.has("throws")) {
                        for (JsonElement element : json.getAsJsonArray("throws")) {
                            JsonObject throwJson = element.getAsJsonObject();
                            var throwEntry = new ThrowEntry(
                                    ResourceLocation.parse(throwJson.get("potion").getAsString()),
                                    throwJson.has("weight") ? throwJson.get("weight").getAsInt() : 1);
                            // An unknown band name falls into the close table, the same as no
                            // band.
                            String band = throwJson.has("band") ? throwJson.get("band").getAsString() : "close";
                            switch (band) {
                                case "far" -> far.add(throwEntry);
                                case "gas" -> gas.add(throwEntry);
                                default -> close.add(throwEntry);
                            }
                        }
                    }
                    if (json.has("drinks")) {
                        for (JsonElement element : json.getAsJsonArray("drinks")) {
                            JsonObject drinkJson = element.getAsJsonObject();
                            // Drink defaults are weight 1 and health_below 1.0, so the entry
                            // applies at any health.
                            drinks.add(new DrinkEntry(
                                    ResourceLocation.parse(drinkJson.get("potion").getAsString()),
                                    drinkJson.has("weight") ? drinkJson.get("weight").getAsInt() : 1,
                                    drinkJson.has("health_below") ? drinkJson.get("health_below").getAsFloat() : 1.0f));
                        }
                    }
                } catch (Exception exception) {
                    LOGGER.warn("Skipping malformed witch_alchemy file {}: {}", entry.getKey(), exception.toString());
                }
            }
            // The tables are made unmodifiable before the snapshot is published.
            data = new Data(curseChance, gasChance, gasMinDistance, drinkChance, drinkCooldown,
                    List.copyOf(close), List.copyOf(far), List.copyOf(gas), List.copyOf(drinks));
        }
    }

    /** Tries to throw a bottle from the data tables at the target; returns whether one was thrown. */
    public static boolean tryCurseThrow(Witch witch, LivingEntity target) {
        // Returns false on the client.
        if (!(witch.level() instanceof ServerLevel)) return false;
        // With vanilla-only unstable recipes the witch keeps its vanilla throws.
        if (CreatePotionAlchemyConfig.vanillaOnlyUnstableRecipes()) return false;
        // Reads the snapshot once so that a reload during this call cannot mix old and new tables.
        Data data = WitchAlchemy.data;
        RandomSource random = witch.getRandom();
        double distanceSq = witch.distanceToSqr(target);
        // The gas attempt needs a non-empty gas table, a distance of at least gasMinDistance
        // (compared squared, so 16 blocks means 256), and a roll under gasChance. If no gas bottle
        // is thrown, the normal roll follows.
        if (!data.gas().isEmpty()
                && distanceSq >= data.gasMinDistance() * data.gasMinDistance()
                && random.nextFloat() < data.gasChance()) {
            ThrowEntry entry = pickThrow(data.gas(), random);
            if (entry != null && throwBottle(witch, target, entry.potion(), true)) return true;
        }
        // This is a second roll, independent of the gas roll.
        if (random.nextFloat() >= data.curseChance()) return false;
        // Only distances strictly beyond 8 blocks (64 squared) use the far table; exactly 8 blocks
        // still counts as close.
        List<ThrowEntry> band = distanceSq > CLOSE_BAND_SQ ? data.far() : data.close();
        ThrowEntry entry = pickThrow(band, random);
        // An empty band table makes pickThrow return null, so the result is false.
        return entry != null && throwBottle(witch, target, entry.potion(), false);
    }

    /**
     * Weighted pick. For example, weights 3 and 1 give a total of 4: rolls 0 to 2 pick the first
     * entry and a roll of 3 picks the second.
     */
    private static ThrowEntry pickThrow(List<ThrowEntry> table, RandomSource random) {
        int total = 0;
        for (ThrowEntry entry : table) total += Math.max(1, entry.weight());
        // An empty table gives a total of 0 and a null result.
        if (total <= 0) return null;
        int roll = random.nextInt(total);
        for (ThrowEntry entry : table) {
            roll -= Math.max(1, entry.weight());
            if (roll < 0) return entry;
        }
        return null;
    }

    /**
     * Throws a splash or gas bottle of the potion at the target; returns false if the
     * potion is unknown.
     */
    private static boolean throwBottle(Witch witch, LivingEntity target, ResourceLocation potionId, boolean gas) {
        // The potion id is looked up in the built-in potion registry.
        Optional<Holder.Reference<Potion>> potion = BuiltInRegistries.POTION.getHolder(
                ResourceKey.create(Registries.POTION, potionId));
        if (potion.isEmpty()) {
            LOGGER.warn("witch_alchemy references unknown potion {}", potionId);
            return false;
        }
        // A gas throw uses this mod's gas potion item; any other throw is a vanilla splash potion.
        ItemStack stack = gas
                ? gasStack(potion.get())
                : PotionContents.createItemStack(Items.SPLASH_POTION, potion.get());
        // Lead the target by its velocity and arc upward with horizontal distance; gas
        // bottles are thrown faster.
        Vec3 vel = target.getDeltaMovement();
        // Aims at where the target will be after one tick of its current motion, horizontally.
        double dx = target.getX() + vel.x - witch.getX();
        // Aims at 1.1 below the target's eye height, measured from the witch's feet.
        double dy = target.getEyeY() - 1.1 - witch.getY();
        double dz = target.getZ() + vel.z - witch.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        ThrownPotion thrown = new ThrownPotion(witch.level(), witch);
        thrown.setItem(stack);
        // Pitch is raised 20 degrees before shoot sets the flight direction.
        thrown.setXRot(thrown.getXRot() + 20.0f);
        // The upward aim grows by 0.2 per block of horizontal distance; for example, 10 blocks
        // adds 2. Speed is 1.0 for gas and 0.75 for splash, and inaccuracy is 8.
        thrown.shoot(dx, dy + horizontal * 0.2, dz, gas ? 1.0f : 0.75f, 8.0f);
        if (!witch.isSilent()) {
            // Pitch varies randomly between 0.8 and 1.2.
            witch.level().playSound(null, witch.getX(), witch.getY(), witch.getZ(),
                    SoundEvents.WITCH_THROW, witch.getSoundSource(), 1.0f,
                    0.8f + witch.getRandom().nextFloat() * 0.4f);
        }
        // The bottle only enters the world here, after its item and motion are set.
        witch.level().addFreshEntity(thrown);
        return true;
    }

    /** A gas potion bottle of the potion, carrying its mixed-bottle effect data. */
    private static ItemStack gasStack(Holder<Potion> potion) {
        // The stack always carries the potion contents, even when no intake can be derived.
        PotionContents contents = new PotionContents(potion);
        ItemStack stack = new ItemStack(ModItems.GAS_POTION.get());
        stack.set(DataComponents.POTION_CONTENTS, contents);
        // The same amount, 250, is passed to every intake call, so the bottle's effects and water
        // come from one size. When fromPotionContents gives nothing, no mixed-bottle data is
        // written.
        PotionIntake.fromPotionContents(contents, 250).ifPresent(intake -> {
            List<MixedPotionComposition.Entry> entries = intake.effectsForBottle(250);
            MixedPotionBottleData.write(stack, entries, intake.waterForBottle(250));
            MixedPotionInstantEffects.write(stack, MixedPotionInstantEffects.fromBottleEntries(entries));
        });
        return stack;
    }

    /**
     * Every 10 ticks a witch whose path leads into an active gas cloud stops; every 20
     * ticks a witch with a target may drink a potion from the drink table, gated by its
     * health and a cooldown.
     */
    public static void onWitchTick(EntityTickEvent.Post event) {
        // Only living witches on the server are handled.
        if (!(event.getEntity() instanceof Witch witch)) return;
        if (!(witch.level() instanceof ServerLevel level)) return;
        if (!witch.isAlive()) return;
        // The timing uses the witch's own tickCount, so different witches run these checks on
        // different ticks.
        if (witch.tickCount % 10 == 0) {
            PathNavigation navigation = witch.getNavigation();
            Path path = navigation.getPath();
            // Stop when the next path node or the witch's surroundings touch an active cloud.
            if (path != null && !path.isDone()) {
                // The next path node's cell, grown by half a block, is tested along with the
                // witch's own box grown by one block.
                AABB ahead = new AABB(path.getNextNodePos()).inflate(0.5);
                if (LingeringGasManager.touchesActiveCloud(level, ahead)
                        || LingeringGasManager.touchesActiveCloud(level, witch.getBoundingBox().inflate(1.0))) {
                    navigation.stop();
                }
            }
        }
        // Every multiple of 20 is also a multiple of 10, so on those ticks both the path check and
        // the drink check run.
        if (witch.tickCount % 20 != 0) return;
        // A witch already drinking, or one without a target, is skipped.
        if (witch.isDrinkingPotion() || witch.getTarget() == null) return;
        Data data = WitchAlchemy.data;
        if (data.drinks().isEmpty()) return;
        long now = level.getGameTime();
        // A missing key reads as 0, so a witch that has never drunk has no cooldown.
        if (witch.getPersistentData().getLong(DRINK_UNTIL) > now) return;
        if (witch.getRandom().nextFloat() >= data.drinkChance()) return;
        // For example, 13 of 26 health gives 0.5, which qualifies for an entry with health_below
        // 0.5 and for one with 1.0.
        float health = witch.getHealth() / witch.getMaxHealth();
        // Drink entries are reused as ThrowEntry so that pickThrow can weight them too.
        List<ThrowEntry> pool = new ArrayList<>();
        for (DrinkEntry entry : data.drinks()) {
            if (health <= entry.healthBelow()) pool.add(new ThrowEntry(entry.potion(), entry.weight()));
        }
        ThrowEntry entry = pickThrow(pool, witch.getRandom());
        // null when no drink entry allows the current health.
        if (entry == null) return;
        Optional<Holder.Reference<Potion>> potion = BuiltInRegistries.POTION.getHolder(
                ResourceKey.create(Registries.POTION, entry.potion()));
        if (potion.isEmpty()) {
            LOGGER.warn("witch_alchemy references unknown potion {}", entry.potion());
            return;
        }
        // The cooldown is set only after the potion has been found, so an unknown id leaves no
        // cooldown and a later tick can roll again.
        witch.getPersistentData().putLong(DRINK_UNTIL, now + data.drinkCooldownTicks());
        // The bottle in hand plus the using-item flag makes the witch drink it.
        witch.setItemSlot(EquipmentSlot.MAINHAND, PotionContents.createItemStack(Items.POTION, potion.get()));
        // Sets the flag that makes the witch drink the bottle it now holds.
        witch.setUsingItem(true);
        if (!witch.isSilent()) {
            level.playSound(null, witch.getX(), witch.getY(), witch.getZ(),
                    SoundEvents.WITCH_DRINK, witch.getSoundSource(), 1.0f, 0.8f + witch.getRandom().nextFloat() * 0.4f);
        }
    }
}
