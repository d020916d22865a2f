package com.quaberex.createpotionalchemy.neoforge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * The logic behind the three utility fluids - water, lava and milk.
 *
 * <ul>
 *   <li><b>Water</b> puts out fire, lit campfires and burning entities, and removes oil
 *       slicks.</li>
 *   <li><b>Lava</b> sets entities alight and, with potion griefing allowed, places fire
 *       in air cells next to sturdy faces.</li>
 *   <li><b>Milk</b> douses like water and also clears status effects.</li>
 * </ul>
 */
public enum UtilityAmmo {
    /** Douses fire. */
    WATER(0xFF3F76E4),
    /** Ignites. */
    LAVA(0xFFCF6A0A),
    /** Douses fire and strips effects. */
    MILK(0xFFF0F0F0);

    private static final int SPREAD = 1;

    private final int tint;

    UtilityAmmo(int tint) {
        this.tint = tint;
    }

    public int tint() {
        return tint;
    }

    /** The utility fluid a fluid stack carries, or {@code null} if it isn't one. */
    public static UtilityAmmo of(FluidStack fluid) {
        if (fluid == null || fluid.isEmpty())
            return null;
        if (fluid.getFluid() == Fluids.WATER || fluid.getFluid() == Fluids.FLOWING_WATER)
            return WATER;
        if (fluid.getFluid() == Fluids.LAVA || fluid.getFluid() == Fluids.FLOWING_LAVA)
            return LAVA;
        return isMilk(fluid) ? MILK : null;
    }

    /** Any mod's milk fluid counts, matched by its registry path. */
    private static boolean isMilk(FluidStack fluid) {
        ResourceLocation key = BuiltInRegistries.FLUID.getKey(fluid.getFluid());
        return key != null && key.getPath().equals("milk");
    }

    public static boolean isAmmo(FluidStack fluid) {
        return of(fluid) != null;
    }

    /** The burst particles at full size. */
    public void burst(ServerLevel level, Vec3 at) {
        burst(level, at, 1.0f);
    }

    /** The burst particles, scaled. */
    public void burst(ServerLevel level, Vec3 at, float scale) {
        // Counts scale with the burst but never drop below a floor, so even a tiny burst shows
        // something: at scale 0.05, 40 * 0.05 rounds to 2, and the floor keeps it at 4.
        int core = Math.max(4, Math.round(CORE_DRIPS * scale));
        int spread = Math.max(6, Math.round(SPREAD_DRIPS * scale));
        double wash = 1.6 * scale;

        // Lava gets its own flame, ember and smoke mix and returns early, so it never uses the
        // tinted splash particles below.
        if (this == LAVA) {
            level.sendParticles(ParticleTypes.FLAME, at.x, at.y, at.z, core, 0.15 * scale,
                    0.15 * scale, 0.15 * scale, 0.14);
            level.sendParticles(ParticleTypes.LAVA, at.x, at.y, at.z, Math.max(3, core / 4),
                    0.2 * scale, 0.2 * scale, 0.2 * scale, 0);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y, at.z, Math.max(4, spread / 2),
                    wash, wash * 0.6, wash, 0.02);
            return;
        }

        ColorParticleOption drips = ColorParticleOption.create(ModParticles.POTION_SPLASH.get(),
                tint);
        // Tight cluster with speed that grows with scale, for the core of the burst.
        level.sendParticles(drips, at.x, at.y, at.z, core, 0.12, 0.12, 0.12, BURST_SPEED * scale);
        // Wide, slow cloud for the spread, whose offsets grow with scale through wash.
        level.sendParticles(drips, at.x, at.y, at.z, spread, wash, wash, wash, 0.06);
        level.sendParticles(ColorParticleOption.create(ModParticles.TINTED_CLOUD.get(), tint),
                at.x, at.y, at.z, Math.max(4, spread / 3), wash * 0.6, wash * 0.5, wash * 0.6, 0.02);
    }

    /** A small hit: living entities nearby are wetted, other entities are set alight by
     *  lava, and the cell at the point is lit (lava, with griefing allowed) or washed. */
    public void spark(ServerLevel level, Vec3 at, Entity owner) {
        // Excludes the owner, so a spark never wets or ignites whoever fired it.
        for (Entity caught : level.getEntities(owner,
                new AABB(at, at).inflate(SPARK_RADIUS))) {
            // Only living entities get the fluid's effect; for other entities only lava does
            // anything, by setting them alight.
            if (caught instanceof LivingEntity living)
                wet(living);
            else if (this == LAVA)
                caught.igniteForSeconds(SPARK_SECONDS);
        }
        BlockPos cell = BlockPos.containing(at);
        if (this == LAVA) {
            if (CreatePotionAlchemyConfig.potionGriefing())
                light(level, cell);
        } else {
            washCell(level, cell);
        }
    }

    private static final double SPARK_RADIUS = 1.5;

    /** How long a spark sets a non-living entity alight. */
    private static final float SPARK_SECONDS = 4f;

    /** The particles for a spark. */
    public void sparkBurst(ServerLevel level, Vec3 at) {
        if (this == LAVA) {
            level.sendParticles(ParticleTypes.FLAME, at.x, at.y, at.z, 5, 0.12, 0.12, 0.12, 0.02);
            level.sendParticles(ParticleTypes.SMOKE, at.x, at.y, at.z, 2, 0.1, 0.1, 0.1, 0.01);
        } else {
            level.sendParticles(ColorParticleOption.create(ModParticles.POTION_SPLASH.get(), tint),
                    at.x, at.y, at.z, 10, 0.1, 0.1, 0.1, 0.05);
        }
    }

    /** Tags a stack as carrying this fluid and colours its potion contents with the tint. */
    public void mark(ItemStack stack) {
        // The custom data is copied and written back, so any keys already on the stack are kept
        // and only the marker is added.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag();
        tag.putString(MARK, name());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // The alpha byte is masked off, so the potion colour takes only the RGB of the tint.
        stack.set(DataComponents.POTION_CONTENTS,
                new PotionContents(java.util.Optional.empty(), java.util.Optional.of(tint & 0xFFFFFF),
                        List.of()));
    }

    /** The fluid a marked stack carries, or {@code null} if it isn't marked. */
    public static UtilityAmmo of(ItemStack stack) {
        if (stack == null || stack.isEmpty())
            return null;
        // A stack with no custom data reads as an empty tag, so it falls through to the
        // missing-marker check.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(MARK))
            return null;
        // A marker naming no current constant gives null rather than an exception.
        try {
            return UtilityAmmo.valueOf(tag.getString(MARK));
        } catch (IllegalArgumentException wrongName) {
            return null;
        }
    }

    /**
     * The stored value is the constant's name(), so renaming a constant stops older marked stacks
     * from being recognised.
     */
    private static final String MARK = "create_potioneering_fluid";

    private static final int MINE_DRIPS = 40;

    // ---- Detonation ---------------------------------------------------------

    /** A full impact: the fluid's strike, the burst particles, then a splash and sound
     *  specific to the fluid. */
    public void detonate(ServerLevel level, Vec3 at, Entity owner) {
        // The effect is applied before any particles or sound are sent.
        strike(level, at, owner);
        burst(level, at);

        double wide = 1.2;
        ColorParticleOption drips = ColorParticleOption.create(ModParticles.POTION_SPLASH.get(),
                tint);
        level.sendParticles(drips, at.x, at.y + 0.3, at.z, 40, wide, 0.35, wide, 0.55);
        switch (this) {
        case WATER -> {
            level.sendParticles(ParticleTypes.SPLASH, at.x, at.y + 0.3, at.z, 45, wide, 0.25,
                    wide, 0.3);
            level.sendParticles(ParticleTypes.CLOUD, at.x, at.y + 0.3, at.z, 40, wide * 0.6,
                    0.2, wide * 0.6, 0.12);
            level.playSound(null, BlockPos.containing(at), SoundEvents.GENERIC_SPLASH,
                    SoundSource.BLOCKS, 1.2f, 0.8f);
        }
        case LAVA -> {
            level.sendParticles(ParticleTypes.FLAME, at.x, at.y + 0.3, at.z, 40, wide * 0.7,
                    0.25, wide * 0.7, 0.16);
            level.sendParticles(ParticleTypes.LAVA, at.x, at.y + 0.3, at.z, 30, wide * 0.5, 0.2,
                    wide * 0.5, 0);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y + 0.5, at.z, 40, wide * 0.6,
                    0.3, wide * 0.6, 0.06);
            level.playSound(null, BlockPos.containing(at), SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.BLOCKS, 1.3f, 0.9f);
        }
        case MILK -> {
            level.sendParticles(ParticleTypes.CLOUD, at.x, at.y + 0.3, at.z, 55, wide * 0.7,
                    0.25, wide * 0.7, 0.16);
            level.playSound(null, BlockPos.containing(at), SoundEvents.GENERIC_DRINK,
                    SoundSource.BLOCKS, 1.2f, 0.6f);
        }
        }
    }

    // ---- Impact effects -----------------------------------------------------

    /** Applies the fluid around a point at the default radius. */
    public void strike(ServerLevel level, Vec3 at, Entity owner) {
        strike(level, at, owner, 1f);
    }

    /** Applies the fluid around a point, with both radii multiplied by {@code scale}. */
    public void strike(ServerLevel level, Vec3 at, Entity owner, float scale) {
        double bodies = ENTITY_RADIUS * scale;
        // The block radius never goes below 1, so even a tiny scale reaches the neighbouring
        // cells. With scale 0.2, 2 * 0.2 rounds to 0 and is raised to 1.
        int blocks = Math.max(1, Math.round(BLOCK_RADIUS * scale));
        switch (this) {
        case WATER -> douse(level, at, bodies, blocks);
        case LAVA -> kindle(level, at, owner, bodies, blocks);
        case MILK -> milk(level, at, bodies, blocks);
        }
    }

    private static final double ENTITY_RADIUS = 4;
    private static final int BLOCK_RADIUS = 2;

    private static final int CORE_DRIPS = 40;
    private static final int SPREAD_DRIPS = 60;

    private static final double BURST_SPEED = 0.42;

    /** Squared distance test, so the reach is a ball rather than the queried box. */
    private static boolean inBall(Entity entity, Vec3 at, double radius) {
        // The distance is measured from the centre of the bounding box, so a tall entity counts
        // from its middle, not its feet.
        return entity.getBoundingBox().getCenter().distanceToSqr(at) <= radius * radius;
    }

    /** Applies the fluid to a single cell: water and milk douse it, lava does nothing. */
    public boolean washCell(ServerLevel level, BlockPos pos) {
        return switch (this) {
        case WATER, MILK -> douseCell(level, pos);
        case LAVA -> false;
        };
    }

    /** Applies the fluid to a single living thing: water puts out fire, lava sets it
     *  alight, milk puts out fire and clears all effects. */
    public void wet(LivingEntity target) {
        switch (this) {
        case WATER -> target.clearFire();
        case LAVA -> target.igniteForSeconds(5f);
        case MILK -> {
            target.clearFire();
            target.removeAllEffects();
        }
        }
    }

    private static void douse(ServerLevel level, Vec3 at, double bodies, int blocks) {
        boolean any = false;
        for (BlockPos pos : cells(at, blocks)) {
            // Non-short-circuit |= makes every cell get both quench and strip, even after
            // something has already been put out.
            any |= quench(level, pos);
            any |= strip(level, pos);
        }
        // Passing a null owner means no entity is excluded, so whoever fired it is doused too.
        for (Entity burning : level.getEntities((Entity) null, reach(at, bodies), Entity::isOnFire)) {
            if (!inBall(burning, at, bodies))
                continue;
            burning.clearFire();
            any = true;
        }
        // The hiss plays only when something was actually put out.
        if (any)
            level.playSound(null, BlockPos.containing(at), SoundEvents.FIRE_EXTINGUISH,
                    SoundSource.BLOCKS, 0.6f, 1.1f);
    }

    private static void kindle(ServerLevel level, Vec3 at, Entity owner, double bodies,
            int blocks) {
        // The owner is excluded here too, so a lava strike never sets the shooter alight.
        for (Entity target : level.getEntities(owner, reach(at, bodies))) {
            if (inBall(target, at, bodies))
                target.igniteForSeconds(5f);
        }
        // Placing fire in the world is gated by the potion-griefing config.
        if (CreatePotionAlchemyConfig.potionGriefing()) {
            for (BlockPos pos : cells(at, blocks))
                light(level, pos);
        }
        // Unlike douse, this sound plays every time, even when nothing caught fire.
        level.playSound(null, BlockPos.containing(at), SoundEvents.FIRECHARGE_USE,
                SoundSource.BLOCKS, 0.6f, 1.2f);
    }

    private static void milk(ServerLevel level, Vec3 at, double bodies, int blocks) {
        for (BlockPos pos : cells(at, blocks))
            douseCell(level, pos);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, reach(at, bodies))) {
            if (!inBall(target, at, bodies))
                continue;
            target.clearFire();
            // The drink sound plays only for entities that actually had effects to clear.
            if (!target.getActiveEffects().isEmpty()) {
                target.removeAllEffects();
                level.playSound(null, target.blockPosition(), SoundEvents.GENERIC_DRINK,
                        SoundSource.NEUTRAL, 0.5f, 1.4f);
            }
        }
    }

    /** Puts out fire and removes an oil slick in one cell. */
    public static boolean douseCell(ServerLevel level, BlockPos pos) {
        // Non-short-circuit | so both fire and oil slick are handled in the same cell.
        return quench(level, pos) | strip(level, pos);
    }

    /** Puts out one cell: a fire block, or a lit campfire. */
    private static boolean quench(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof BaseFireBlock) {
            // Removing a fire block is what puts it out; the false flag asks for no drops.
            level.removeBlock(pos, false);
            return true;
        }
        // The LIT check is guarded by hasProperty, so a campfire state without that property is
        // left alone.
        if (state.getBlock() instanceof CampfireBlock
                && state.hasProperty(BlockStateProperties.LIT) && state.getValue(BlockStateProperties.LIT)) {
            // The campfire stays in place and is only unlit. Flag 3 notifies neighbours and sends
            // the change to clients.
            level.setBlock(pos.immutable(), state.setValue(BlockStateProperties.LIT, false), 3);
            return true;
        }
        return false;
    }

    /** Removes an oil slick block from one cell. */
    private static boolean strip(ServerLevel level, BlockPos pos) {
        if (level.getBlockState(pos).getBlock() instanceof OilSlickBlock) {
            level.removeBlock(pos, false);
            return true;
        }
        return false;
    }

    /** Lights one air cell if it backs onto anything sturdy. */
    private static boolean light(ServerLevel level, BlockPos pos) {
        if (!level.getBlockState(pos).isAir())
            return false;
        for (Direction face : Direction.values()) {
            BlockPos beside = pos.relative(face);
            // The face checked is the neighbour's side facing this cell, so fire appears only
            // against a solid surface.
            if (level.getBlockState(beside).isFaceSturdy(level, beside, face.getOpposite())) {
                // The first sturdy neighbour is enough, and BaseFireBlock.getState picks the right
                // fire type for the spot.
                level.setBlock(pos.immutable(), BaseFireBlock.getState(level, pos), 3);
                return true;
            }
        }
        return false;
    }

    private static List<BlockPos> cells(Vec3 at, int radius) {
        BlockPos centre = BlockPos.containing(at);
        List<BlockPos> out = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Keeps the offsets that fall within the sphere. With radius 2 this is 33 of
                    // the 125 cells in the cube.
                    if (dx * dx + dy * dy + dz * dz <= radius * radius)
                        out.add(centre.offset(dx, dy, dz));
                }
            }
        }
        return out;
    }

    /** A box spanning the radius in every direction. */
    private static AABB reach(Vec3 at, double radius) {
        return new AABB(at.x - radius, at.y - radius, at.z - radius, at.x + radius,
                at.y + radius, at.z + radius);
    }

    // ---- Off-hand mapping ---------------------------------------------------

    /** A plain potion item coloured with this fluid's tint. */
    public ItemStack colouredRound() {
        ItemStack marker = new ItemStack(Items.POTION);
        marker.set(DataComponents.POTION_CONTENTS,
                new PotionContents(java.util.Optional.empty(), java.util.Optional.of(tint & 0xFFFFFF),
                        java.util.List.of()));
        return marker;
    }

    /** The fluid this ammo stands for; milk falls back to water if no milk fluid is
     *  registered. */
    public net.minecraft.world.level.material.Fluid fluid() {
        return switch (this) {
        case WATER -> Fluids.WATER;
        case LAVA -> Fluids.LAVA;
        // Finds a milk fluid from any mod by its registry path. With several, the first in
        // registry order wins; with none, water is used.
        case MILK -> BuiltInRegistries.FLUID.stream()
                .filter(f -> {
                    ResourceLocation key = BuiltInRegistries.FLUID.getKey(f);
                    return key != null && key.getPath().equals("milk");
                })
                .findFirst().orElse(Fluids.WATER);
        };
    }

    /** The utility fluid a bottle carries, or {@code null}: a water potion (drinkable,
     *  splash or lingering) is water, a Create or Farmer's Delight milk bottle is milk. */
    public static UtilityAmmo inBottle(ItemStack held) {
        if (held.is(Items.POTION) || held.is(Items.SPLASH_POTION)
                || held.is(Items.LINGERING_POTION)) {
            PotionContents contents = held.get(DataComponents.POTION_CONTENTS);
            // Only an exact water potion counts; other potions in a bottle return null.
            return contents != null && contents.is(Potions.WATER) ? WATER : null;
        }
        // Modded milk bottles are matched by their full registry id string.
        String id = BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
        if (id.equals("create:milk_bottle") || id.equals("farmersdelight:milk_bottle"))
            return MILK;
        return null;
    }

    /** A bucket's worth of a fluid, in millibuckets. */
    public static final int BUCKET_MB = 1000;

    /** The utility fluid a vanilla bucket carries, or {@code null}. */
    public static UtilityAmmo inBucket(ItemStack held) {
        if (held.is(Items.WATER_BUCKET))
            return WATER;
        if (held.is(Items.LAVA_BUCKET))
            return LAVA;
        if (held.is(Items.MILK_BUCKET))
            return MILK;
        return null;
    }
}
