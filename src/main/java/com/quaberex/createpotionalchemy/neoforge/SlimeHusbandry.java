package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.neoforge.mixin.MobGoalsAccessor;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.CakeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.slf4j.Logger;

/**
 * The magic-slime husbandry loop: courting, growth by feeding, a hunger state, and a
 * per-level population cap. Custom state lives in entity persistent data; growth and hunger
 * are game-time based, and every check is gated to every 10th tick per slime.
 */
public final class SlimeHusbandry {
    private SlimeHusbandry() {}

    private static boolean isAlbino(Slime slime) {
        return slime instanceof MagicSlimeAccess m && m.shiny() == ShinyVariant.ALBINO;
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String LOVE_UNTIL = "create_potioneering_slime_love_until";
    private static final String BREED_CD_UNTIL = "create_potioneering_slime_breed_cd";
    private static final String HUNGRY_AT = "create_potioneering_slime_hungry_at";
    /** Legacy field: only cleared, never written anymore. */
    private static final String LEGACY_GROW_AT = "create_potioneering_slime_grow_at";
    private static final String FOOD_EATEN = "create_potioneering_slime_food";
    private static final String SATISFIED_UNTIL = "create_potioneering_slime_satisfied";
    /** Marks a slime born from a split; such slimes are culled first by the population cap. */
    public static final String SPLIT_BORN = "create_potioneering_slime_no_grow";

    /**
     * 30 seconds at 20 ticks per second, i.e. 600 ticks.
     */
    private static final int LOVE_WINDOW_TICKS = 30 * 20;
    /**
     * 20 minutes of 1200 ticks each, 24,000 ticks.
     */
    private static final int BREED_COOLDOWN_TICKS = 20 * 60 * 20; // a full day
    private static final int MAX_SIZE = 4;
    private static final int POPULATION_CAP = 20;
    /**
     * Squared distances, compared against distanceToSqr without a square root: 16.0 is 4 blocks,
     * 2.56 is 1.6 blocks.
     */
    private static final double BREED_RANGE_SQ = 16.0;
    private static final double POPULATION_RADIUS = 24.0;
    private static final int SATISFIED_BURST_TICKS = 60;
    private static final double EAT_RANGE_SQ = 2.56;
    private static final int CAKE_SEARCH_RADIUS = 6;

    /** Feeding a honey bottle to a full-grown slime starts a court. */
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getTarget() instanceof Slime slime) || !slime.isAlive()) return;
        ItemStack held = event.getItemStack();
        Player player = event.getEntity();
        if (held.is(Items.HONEY_BOTTLE)) {
            court(slime, player, held);
            // Cancel the interaction so the bottle isn't also used normally.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        } 
    }

    /** Begin a court, spending the honey (the bottle becomes drained glass). */
    private static void court(Slime slime, Player player, ItemStack honey) {
        // Game time, not wall time, so the love window and cooldown pause with the server and
        // survive saves through persistent data.
        long now = slime.level().getGameTime();
        // Only a size-4 slime can court; smaller slimes take no honey and the event is still
        // cancelled.
        if (slime.getSize() < MAX_SIZE) return;
        // An absent cooldown key reads as 0, so a slime that never bred is always off cooldown.
        if (slime.getPersistentData().getLong(BREED_CD_UNTIL) > now) return;
        slime.getPersistentData().putLong(LOVE_UNTIL, now + LOVE_WINDOW_TICKS);
        // A courting slime must not despawn while the window runs.
        slime.setPersistenceRequired();
        if (!player.getAbilities().instabuild) {
            honey.shrink(1);
            ItemStack glass = new ItemStack(Items.GLASS_BOTTLE);
            // With a full inventory the empty bottle is dropped rather than lost.
            if (!player.getInventory().add(glass)) player.drop(glass, false);
        }
        slime.level().playSound(null, slime.blockPosition(), SoundEvents.HONEY_DRINK,
                SoundSource.NEUTRAL, 1f, 1f);
        hearts(slime, 4);
    }

    /** Food points one growth stage needs, per current size (tiny 4 + small 8 + medium 20 = 32 over three stages). */
    private static int foodNeeded(Slime slime) {
        return switch (slime.getSize()) {
            case 1 -> 4;
            case 2 -> 8;
            // Size 3 and any larger size fall through to 20.
            default -> 20;
        };
    }

    /** Game ticks after reaching a size before the slime gets hungry again. */
    private static long hungerDelayTicks(int size) {
        return switch (size) {
            case 1 -> 48_000L;
            case 2 -> 96_000L;
            // At 20 ticks per second, 48,000 ticks is 40 minutes, 96,000 is 80 and 144,000 is 120.
            default -> 144_000L;
        };
    }

    private static boolean isHungry(Slime slime, long now) {
        // Full-grown and ordinary slimes are never hungry, whatever their tags hold.
        if (!(slime instanceof MagicSlimeAccess) || slime.getSize() >= MAX_SIZE) return false;
        CompoundTag tag = slime.getPersistentData();
        return tag.contains(HUNGRY_AT)
                && tag.getLong(HUNGRY_AT) <= now
                && tag.getInt(FOOD_EATEN) < foodNeeded(slime);
    }

    private static boolean isSweet(ItemStack stack) {
        return stack.is(Items.COOKIE) || stack.is(Items.PUMPKIN_PIE);
    }

    /** A pie counts as two food points, a cookie as one. */
    private static int foodPoints(ItemStack stack) {
        return stack.is(Items.PUMPKIN_PIE) ? 2 : 1;
    }

    /** Grows a fed, hungry magic slime by one size once it has eaten enough and has room. */
    private static void growthTick(Slime slime, ServerLevel level, long now) {
        CompoundTag tag = slime.getPersistentData();
        // Runs before the size check so every slime sheds the old key on its next gated tick.
        tag.remove(LEGACY_GROW_AT);
        if (slime.getSize() >= MAX_SIZE) {
            // A slime that reaches full size by other means drops its hunger state.
            tag.remove(HUNGRY_AT);
            tag.remove(FOOD_EATEN);
            return;
        }
        if (!(slime instanceof MagicSlimeAccess)) return; // not magic
        if (!tag.contains(HUNGRY_AT)) {
            // First sighting: grant a full grace period.
            tag.putLong(HUNGRY_AT, now + hungerDelayTicks(slime.getSize()));
            return;
        }
        if (tag.getLong(HUNGRY_AT) > now) return; // still within the grace period
        if (tag.getInt(FOOD_EATEN) >= foodNeeded(slime)) {
            // Fed enough: grow one stage and restart the hunger clock.
            int newSize = slime.getSize() + 1;
            // Width grows 0.52 per size, e.g. size 3 needs a 1.56-block cube before it can grow.
            double newWidth = 0.52 * newSize;
            AABB grownBox = new AABB(slime.getX() - newWidth / 2, slime.getY(), slime.getZ() - newWidth / 2,
                    slime.getX() + newWidth / 2, slime.getY() + newWidth, slime.getZ() + newWidth / 2);
            // Food stays counted, so the slime grows on a later tick once space frees up.
            if (!slime.level().noCollision(slime, grownBox)) return; // no room to grow; try again later
            slime.setSize(newSize, true);
            tag.remove(FOOD_EATEN);
            tag.putLong(HUNGRY_AT, now + hungerDelayTicks(newSize));
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, slime.getX(), slime.getY() + newWidth / 2, slime.getZ(),
                    8, newWidth / 3, newWidth / 3, newWidth / 3, 0.0);
            level.playSound(null, slime.blockPosition(), SoundEvents.SLIME_SQUISH, SoundSource.NEUTRAL, 0.7f, 0.9f);
            return;
        }
    }

    /** Satisfaction particles after a full meal, and eating a nearby sweet or cake while hungry. */
    private static void feedTick(Slime slime, ServerLevel level, long now) {
        CompoundTag tag = slime.getPersistentData();
        // While satisfied, particles show on every gated tick, so 60 ticks give about six bursts.
        if (tag.getLong(SATISFIED_UNTIL) > now) {
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, slime.getX(), slime.getY() + slime.getBbHeight() * 0.6,
                    slime.getZ(), 3, slime.getBbWidth() * 0.5, slime.getBbHeight() * 0.4, slime.getBbWidth() * 0.5, 0.0);
        } else if (tag.contains(SATISFIED_UNTIL)) {
            tag.remove(SATISFIED_UNTIL);
        }
        if (!isHungry(slime, now)) return;

        ItemEntity sweet = nearestSweet(slime, level);
        if (sweet != null && sweet.distanceToSqr(slime) <= EAT_RANGE_SQ) {
            // The stack is copied and set back, so the dropped entity only ever loses one item per
            // bite.
            ItemStack stack = sweet.getItem().copy();
            int points = foodPoints(stack);
            stack.shrink(1);
            if (stack.isEmpty()) sweet.discard();
            else sweet.setItem(stack);
            swallow(slime, level, now, points);
            return;
        }

        // With no sweet in reach, cake is the fallback, but only where mob griefing is allowed.
        if (level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
            biteNearbyCake(slime, level, now);
        }
    }

    /** One bite off the first cake block within eating range. */
    private static void biteNearbyCake(Slime slime, ServerLevel level, long now) {
        BlockPos origin = slime.blockPosition();
        // Only the 3x3x3 block around the slime is checked, then filtered to 1.6 blocks from the
        // cake's centre.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-1, -1, -1), origin.offset(1, 1, 1))) {
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof CakeBlock)) continue;
            if (slime.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) > EAT_RANGE_SQ) continue;
            int bites = state.getValue(CakeBlock.BITES);
            // The last bite removes the cake instead of raising BITES past its maximum.
            if (bites < CakeBlock.MAX_BITES) {
                level.setBlock(pos, state.setValue(CakeBlock.BITES, bites + 1), 3);
            } else {
                level.removeBlock(pos, false);
            }
            swallow(slime, level, now, 1);
            return;
        }
    }

    /** Swallow one mouthful: add food points, play feedback, and mark the slime satisfied once fed enough. */
    private static void swallow(Slime slime, ServerLevel level, long now, int points) {
        CompoundTag tag = slime.getPersistentData();
        int eaten = tag.getInt(FOOD_EATEN) + points;
        tag.putInt(FOOD_EATEN, eaten);
        level.playSound(null, slime.blockPosition(), SoundEvents.GENERIC_EAT, SoundSource.NEUTRAL, 0.8f, 0.9f + level.random.nextFloat() * 0.3f);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, slime.getX(), slime.getY() + slime.getBbHeight() * 0.5, slime.getZ(),
                4, slime.getBbWidth() * 0.4, slime.getBbHeight() * 0.3, slime.getBbWidth() * 0.4, 0.0);
        // Food can overshoot the need, e.g. a pie at 3 of 4 gives 5; the surplus is cleared on
        // growth.
        if (eaten >= foodNeeded(slime)) tag.putLong(SATISFIED_UNTIL, now + SATISFIED_BURST_TICKS);
    }

    private static ItemEntity nearestSweet(Slime slime, ServerLevel level) {
        ItemEntity best = null;
        double bestSq = Double.MAX_VALUE;
        for (ItemEntity candidate : level.getEntitiesOfClass(ItemEntity.class, slime.getBoundingBox().inflate(8.0),
                item -> item.isAlive() && isSweet(item.getItem()))) {
            double sq = candidate.distanceToSqr(slime);
            if (sq < bestSq) {
                bestSq = sq;
                best = candidate;
            }
        }
        return best;
    }

    private static BlockPos nearestCake(Slime slime, ServerLevel level) {
        BlockPos origin = slime.blockPosition();
        BlockPos best = null;
        double bestSq = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-CAKE_SEARCH_RADIUS, -2, -CAKE_SEARCH_RADIUS),
                origin.offset(CAKE_SEARCH_RADIUS, 2, CAKE_SEARCH_RADIUS))) {
            if (!(level.getBlockState(pos).getBlock() instanceof CakeBlock)) continue;
            // Distance is measured between block positions, not from the slime's exact location.
            double sq = pos.distSqr(origin);
            if (sq < bestSq) {
                bestSq = sq;
                // betweenClosed reuses one mutable position, so the kept result must be made
                // immutable.
                best = pos.immutable();
            }
        }
        return best;
    }

    public static void onSlimeTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Slime slime)) return;
        if (!(slime.level() instanceof ServerLevel level) || !slime.isAlive()) return;
        // Every check runs on every 10th tick of the slime's own tickCount, not the level's.
        if (slime.tickCount % 10 != 0) return;

        long now = level.getGameTime();
        // Feeding runs before growth, so a mouthful that completes the meal lets the slime grow on
        // this same tick.
        feedTick(slime, level, now);
        growthTick(slime, level, now);
        if (slime instanceof MagicSlimeAccess magic) {
            // Full-grown slimes are tired while on breed cooldown; smaller ones are tired while
            // hungry.
            magic.setTired(slime.getSize() >= MAX_SIZE
                    ? slime.getPersistentData().getLong(BREED_CD_UNTIL) > now
                    : isHungry(slime, now));
        }

        // Visible hunger: an occasional angry-villager particle over a hungry slime.
        if (isHungry(slime, now) && slime.getRandom().nextInt(12) == 0) {
            level.sendParticles(ParticleTypes.ANGRY_VILLAGER, slime.getX(),
                    slime.getY() + slime.getBbHeight() + 0.3, slime.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        }

        if (slime.getPersistentData().getLong(LOVE_UNTIL) <= now) {
            // A full-grown slime off cooldown drinks a dropped honey bottle on its own.
            if (slime.getSize() >= MAX_SIZE && slime.getPersistentData().getLong(BREED_CD_UNTIL) <= now) seekDroppedHoney(slime, level, now);
            return; // not in love
        }
        hearts(slime, 1);

        Slime partner = nearestPartner(slime, level, now);
        // Both slimes run this tick, but the first to breed clears both love keys, so a pair
        // breeds once.
        if (partner == null || slime.distanceToSqr(partner) > BREED_RANGE_SQ) return;
        // Local population cap: no breeding in a crowded area.
        if (level.getEntitiesOfClass(Slime.class, slime.getBoundingBox().inflate(POPULATION_RADIUS)).size() > POPULATION_CAP) return;

        Slime baby = (Slime) slime.getType().create(level);
        if (baby == null) return;
        baby.setSize(1, true);
        baby.moveTo((slime.getX() + partner.getX()) / 2, slime.getY(), (slime.getZ() + partner.getZ()) / 2,
                level.random.nextFloat() * 360, 0.0F);
        baby.setPersistenceRequired();
        // A newborn gets a full first grace period instead of an immediate first sighting.
        baby.getPersistentData().putLong(HUNGRY_AT, now + hungerDelayTicks(1));
        SlimeImbue.blendInherit(baby, slime, partner, level.random);
        level.addFreshEntityWithPassengers(baby);

        // An albino parent gives a 10% chance of a twin.
        if ((isAlbino(slime) || isAlbino(partner)) && level.random.nextFloat() < 0.1f) {
            Slime birthTwin = (Slime) slime.getType().create(level);
            if (birthTwin != null) {
                birthTwin.setSize(1, true);
                birthTwin.moveTo(baby.getX(), baby.getY(), baby.getZ(), level.random.nextFloat() * 360, 0.0F);
                birthTwin.setPersistenceRequired();
                birthTwin.getPersistentData().putLong(HUNGRY_AT, now + hungerDelayTicks(1));
                SlimeImbue.blendInherit(birthTwin, slime, partner, level.random);
                level.addFreshEntityWithPassengers(birthTwin);
            }
        }

        for (Slime parent : new Slime[]{slime, partner}) {
            parent.getPersistentData().remove(LOVE_UNTIL);
            parent.getPersistentData().putLong(BREED_CD_UNTIL, now + BREED_COOLDOWN_TICKS);
        }
        level.playSound(null, baby.blockPosition(), SoundEvents.SLIME_SQUISH, SoundSource.NEUTRAL, 1f, 1.2f);
        hearts(slime, 6);
        hearts(partner, 6);
    }

    /** Drinks the nearest dropped honey bottle if it is close enough, starting a court. */
    private static void seekDroppedHoney(Slime slime, ServerLevel level, long now) {
        ItemEntity bottle = null;
        double best = Double.MAX_VALUE;
        for (ItemEntity candidate : level.getEntitiesOfClass(ItemEntity.class, slime.getBoundingBox().inflate(8.0),
                item -> item.isAlive() && item.getItem().is(Items.HONEY_BOTTLE))) {
            double sq = candidate.distanceToSqr(slime);
            if (sq < best) { best = sq; bottle = candidate; }
        }
        // 1.6 is compared to a squared distance, so the bottle must be within about 1.26 blocks.
        if (bottle == null || best > 1.6) return;
        ItemStack stack = bottle.getItem().copy();
        stack.shrink(1);
        if (stack.isEmpty()) bottle.discard(); else bottle.setItem(stack);
        // The empty bottle is dropped at the honey's spot, as there is no player to receive it.
        level.addFreshEntity(new ItemEntity(level, bottle.getX(), bottle.getY(), bottle.getZ(), new ItemStack(Items.GLASS_BOTTLE)));
        slime.getPersistentData().putLong(LOVE_UNTIL, now + LOVE_WINDOW_TICKS);
        slime.setPersistenceRequired();
        level.playSound(null, slime.blockPosition(), SoundEvents.HONEY_DRINK, SoundSource.NEUTRAL, 1f, 1f);
        hearts(slime, 4);
    }

    /** Turn the slime to face a point and hop toward it. */
    private static void hopToward(Slime slime, double x, double z) {
        if (!(slime.getMoveControl() instanceof SlimeHopControl hops)) return;
        double dx = x - slime.getX(), dz = z - slime.getZ();
        // The atan2 angle in degrees minus 90 converts it to the entity yaw convention.
        hops.createPotionAlchemy$hopToward((float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F);
    }

    private static void hearts(Slime slime, int count) {
        if (slime.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.HEART, slime.getX(), slime.getY() + slime.getBbHeight() + 0.3, slime.getZ(),
                    count, 0.4, 0.3, 0.4, 0.0);
        }
    }

    private static Slime nearestPartner(Slime slime, ServerLevel level, long now) {
        Slime best = null;
        double bestSq = Double.MAX_VALUE;
        for (Slime candidate : level.getEntitiesOfClass(Slime.class, slime.getBoundingBox().inflate(8.0),
                s -> s != slime && s.isAlive() && s.getType() == slime.getType()
                        && s.getPersistentData().getLong(LOVE_UNTIL) > now)) {
            double sq = candidate.distanceToSqr(slime);
            if (sq < bestSq) {
                bestSq = sq;
                best = candidate;
            }
        }
        return best;
    }

    private static ItemEntity nearestHoney(Slime slime, ServerLevel level) {
        ItemEntity best = null;
        double bestSq = Double.MAX_VALUE;
        for (ItemEntity candidate : level.getEntitiesOfClass(ItemEntity.class, slime.getBoundingBox().inflate(8.0),
                item -> item.isAlive() && item.getItem().is(Items.HONEY_BOTTLE))) {
            double sq = candidate.distanceToSqr(slime);
            if (sq < bestSq) {
                bestSq = sq;
                best = candidate;
            }
        }
        return best;
    }

    /** When a level's magic-slime count exceeds the configured cap, discard the excess. */
    public static void populationGovernor(MinecraftServer server) {
        int cap = CreatePotionAlchemyConfig.magicSlimePerLevelCap();
        // Zero or a negative cap turns the governor off.
        if (cap <= 0) return;
        for (ServerLevel level : server.getAllLevels()) {
            List<Slime> magicSlimes = new ArrayList<>();
            for (Slime slime : level.getEntities(EntityTypeTest.forClass(Slime.class),
                    (Predicate<Slime>) s -> s instanceof MagicSlimeAccess && s.isAlive())) {
                magicSlimes.add(slime);
            }
            if (magicSlimes.size() <= cap) continue;
            // Cull split-born slimes first, then smaller slimes.
            magicSlimes.sort(Comparator.<Slime, Boolean>comparing(s -> !s.getPersistentData().getBoolean(SPLIT_BORN))
                    .thenComparingInt(Slime::getSize));
            int excess = magicSlimes.size() - cap;
            // The first excess entries after sorting are discarded; the rest are left untouched.
            for (int i = 0; i < excess; i++) magicSlimes.get(i).discard();
            LOGGER.warn("Magic-slime population cap ({}) exceeded in {}: discarded {} excess slime(s).",
                    cap, level.dimension().location(), excess);
        }
    }

    /** Makes a sub-maximum-size magic slime hungry right now. */
    public static void openHungerNow(Slime slime) {
        if (!(slime instanceof MagicSlimeAccess) || slime.getSize() >= MAX_SIZE) return;
        // Setting HUNGRY_AT to now does not clear eaten food, so a partly fed slime keeps its
        // progress.
        slime.getPersistentData().putLong(HUNGRY_AT, slime.level().getGameTime());
    }

    /** Makes every sub-maximum-size magic slime near a point hungry right now. Returns how many it touched. */
    public static int openHunger(ServerLevel level, Vec3 center, double radius) {
        long now = level.getGameTime();
        int touched = 0;
        for (Slime slime : level.getEntitiesOfClass(Slime.class, new AABB(center, center).inflate(radius),
                s -> s instanceof MagicSlimeAccess && s.isAlive() && s.getSize() < MAX_SIZE)) {
            slime.getPersistentData().putLong(HUNGRY_AT, now);
            touched++;
        }
        return touched;
    }

    public static void onSlimeJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof Slime slime)) return;
        ((MobGoalsAccessor) slime).createPotionAlchemy$goalSelector().addGoal(2, new CourtGoal(slime));
    }

    /**
     * Moves a slime toward its partner while in love, toward dropped honey while ready to court,
     * and toward sweets or (with mob griefing on) cake while hungry.
     */
    public static final class CourtGoal extends Goal {
        private final Slime slime;
        private double targetX, targetZ;
        private int searchCooldown, idleCheckCooldown;
        /** A throttled cake search's result, re-validated cheaply instead of rescanning. */
        private BlockPos cachedCake;
        private long cakeSearchAt;

        public CourtGoal(Slime slime) {
            this.slime = slime;
            // Only the LOOK flag is claimed, so slime movement goals are not blocked while it
            // runs.
            this.setFlags(EnumSet.of(Flag.LOOK));
        }

        /** Point at the nearest partner/honey/sweet/cake; true when a target exists. */
        private boolean findTarget() {
            if (!(slime.level() instanceof ServerLevel level)) return false;
            long now = level.getGameTime();
            // Priority is partner, then honey, then sweets, then cake; the first that applies
            // wins.
            if (slime.getPersistentData().getLong(LOVE_UNTIL) > now) {
                Slime partner = nearestPartner(slime, level, now);
                if (partner == null) return false;
                targetX = partner.getX();
                targetZ = partner.getZ();
                return true;
            }
            if (slime.getSize() >= MAX_SIZE && slime.getPersistentData().getLong(BREED_CD_UNTIL) <= now) {
                ItemEntity honey = nearestHoney(slime, level);
                if (honey != null) {
                    targetX = honey.getX();
                    targetZ = honey.getZ();
                    return true;
                }
            }
            if (isHungry(slime, now)) {
                ItemEntity sweet = nearestSweet(slime, level);
                if (sweet != null) {
                    targetX = sweet.getX();
                    targetZ = sweet.getZ();
                    return true;
                }
                // Cake hunting is gated like the bite itself, so a slime doesn't chase cake it can't eat.
                if (!level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) return false;
                if (now >= cakeSearchAt) {
                    // The cake scan covers a 13x5x13 block area, so it is repeated at most once
                    // every 40 ticks.
                    cakeSearchAt = now + 40L;
                    cachedCake = nearestCake(slime, level);
                }
                if (cachedCake != null) {
                    // Eaten or broken since the search? Drop it.
                    if (!(level.getBlockState(cachedCake).getBlock() instanceof CakeBlock)) {
                        cachedCake = null;
                        // A vanished cake makes the goal stop now; the next scan comes only after
                        // the 40-tick throttle.
                        return false;
                    }
                    targetX = cachedCake.getX() + 0.5;
                    targetZ = cachedCake.getZ() + 0.5;
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean canUse() {
            long now = slime.level().getGameTime();
            boolean wandering = slime.getPersistentData().getLong(LOVE_UNTIL) > now
                    || (slime.getSize() >= MAX_SIZE
                    && slime.getPersistentData().getLong(BREED_CD_UNTIL) <= now)
                    || isHungry(slime, now);
            if (!wandering) return false;
            // canUse runs on every free goal-selector tick per slime; throttle the target search.
            if (--idleCheckCooldown > 0) return false;
            idleCheckCooldown = 8;
            return findTarget();
        }

        @Override
        public boolean canContinueToUse() {
            // Between searches the goal keeps hopping toward the old target, for up to 5 calls.
            if (--searchCooldown <= 0) {
                searchCooldown = 5;
                return findTarget(); // re-evaluate: a slime out of love (or well-fed) stops wandering
            }
            return true;
        }

        @Override
        public void tick() {
            hopToward(slime, targetX, targetZ);
        }
    }
}
