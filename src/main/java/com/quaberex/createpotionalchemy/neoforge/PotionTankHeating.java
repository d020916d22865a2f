/*
 * Runs one heating pass on the server for a Create fluid tank, using the burners in the layer
 * below it to decide what happens to the fluid inside. Liquid gel becomes a tallow batch and is
 * then distilled step by step. Vapor goes to sinks above the tank, or is smoked out of open ends
 * when there is no sink. Other potion first fills the air gap with steam, then condenses into gas
 * outlets above the tank, or else boils off water and concentrates through pipe vents found by a
 * bounded pipe search. Steam fill, the last seen gas volume and the tick of the last gas rise are
 * stored on the tank through PotionSteamHolder, so these values carry over between passes.
 * gatherHeat's result decides which branch runs, and burnerMultiplier scales how fast it proceeds.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.MixedPotionProcessor;
import com.quaberex.createpotionalchemy.potion.MixedPotionTuning;
import com.simibubi.create.api.boiler.BoilerHeater;
import com.simibubi.create.content.fluids.pipes.AxisPipeBlock;
import com.simibubi.create.content.fluids.pipes.EncasedPipeBlock;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;
import com.simibubi.create.content.fluids.pipes.GlassFluidPipeBlock;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * Heating of potion tanks by the burners under them.
 *
 * <p>A heated tank first fills its air gap with steam, then boils off water
 * and concentrates the potion through open pipe vents on its top, or
 * condenses it into gas outlets above. Heated liquid gel is distilled.
 */
public final class PotionTankHeating {
    /**
     * Pass length in ticks; process multiplies by it so water boil-off matches the interval, e.g.
     * heat level 3 gives 10 * 3 * 5 = 150 passed to reduceWater.
     */
    public static final int INTERVAL = 5;

    /** 10 water boil-off ticks per heat level, scaled to this tick interval. */
    private static final int WATER_SUPPLY_PER_LEVEL = 10;

    /**
     * Upper bound on the heat level in gatherHeat, applied together with a cap of a quarter of the
     * tank's total size.
     */
    private static final int MAX_HEAT_LEVEL = 18;
    /**
     * Divides the per-pass concentrate fraction, e.g. heated 0.02 / 6 is about 0.0033 before the
     * burner multiplier.
     */
    private static final int CONCENTRATE_SLOWDOWN = 6;
    /**
     * Millibuckets of non-gas potion offered to gas outlets per pass, or less when the tank holds
     * less.
     */
    private static final int CONDENSE_MB_PER_STEP = 25;
    /**
     * Game ticks the gas column keeps showing after the stored gas volume last grew.
     */
    private static final int GAS_DRIFT_GRACE_TICKS = 40;
    private static final double HEATED_CONCENTRATE_FRACTION = 0.02;
    private static final double SUPERHEATED_CONCENTRATE_FRACTION = 0.04;
    /**
     * Blocks of air gap the steam front climbs per pass; fractionPerStep turns this into a fill
     * fraction.
     */
    private static final double RISE_BLOCKS_PER_STEP = 0.5;
    /**
     * Blocks of air gap the steam loses per pass when unheated or empty.
     */
    private static final double DECAY_BLOCKS_PER_STEP = 0.5;
    /**
     * Steam inside the tank stops this far below the tank's top.
     */
    private static final double INTERIOR_STEAM_TOP_MARGIN = 0.75;
    /**
     * Share of the burner multiplier's excess over 1 applied to rise speed, e.g. multiplier 3
     * gives 0.5 * (1 + 2 * 0.3) = 0.8 blocks per pass.
     */
    private static final double RISE_CONC_INFLUENCE = 0.3;
    private static final int VENT_CLOUD_BUDGET = 28;
    /**
     * Upper limit on motes per vent per pass, whatever the multiplier.
     */
    private static final int PLUME_PARTICLE_CAP = 12;
    private static final double PLUME_WIDTH = 0.12;
    /**
     * Bounds on the pipe search in openPipeVents: pipes visited, and vents returned.
     */
    private static final int MAX_PIPES = 64;
    private static final int MAX_VENTS = 8;
    /**
     * Downward sides are never followed, so neither a vent nor a pipe step points downward,
     * including back into the tank's top.
     */
    private static final Direction[] NON_DOWN = {Direction.UP, Direction.NORTH,
            Direction.EAST, Direction.SOUTH, Direction.WEST};
    /**
     * Vapor per distillation step in per-mille of the batch's total vapor, i.e. 2.5%; with start
     * 1000 mB and fraction 0.4, a step boils 10 mB.
     */
    private static final int GEL_PROGRESS_STEP = 25;

    private PotionTankHeating() {
    }

    public static void tick(FluidTankBlockEntity tank) {
        // Client levels and tanks without the steam-holder state are skipped.
        if (!(tank.getLevel() instanceof ServerLevel server)
                || !(tank instanceof PotionSteamHolder holder)) {
            return;
        }
        // Heat is read before any branch because both the gel start and the gel boil step depend
        // on it.
        Heat heat = gatherHeat(server, tank);

        FluidTank inventory = tank.getTankInventory();
        FluidStack stored = inventory.getFluid();

        // Liquid gel starts distilling once it is heated.
        if (!stored.isEmpty() && heat.active()
                && CompatFluidsNeoForge.isLiquidGelFluid(stored.getFluid())) {
            startGelBatch(tank, inventory, stored);
            return; // one process per pass; distillation begins next pass
        }

        // A gel batch in progress only boils off vapor, and only while heated.
        if (!stored.isEmpty() && GelTallowFluid.isProcessing(stored)) {
            // An unheated batch stays unchanged but still returns, so no steam or venting logic
            // sees tallow.
            if (heat.active()) {
                gelBoilStep(server, tank, inventory, stored);
            }
            return;
        }

        // Gas held in the tank shows a rising column while its volume grows.
        Optional<MixedPotionProcessor.Resolved> body = stored.isEmpty()
                ? Optional.empty()
                : CreatePotionFluidAccess.resolve(stored);
        // Only gas potions track volume growth; any other contents reset the tracker below.
        if (body.isPresent() && body.get().bottleType() == BottleType.GAS) {
            long now = server.getGameTime();
            int volume = stored.getAmount();
            // A stored value of -1 means no gas was seen last pass, so the first gas pass only
            // records the volume and does not count as a rise.
            if (holder.createPotionAlchemy$getSeenGasMb() >= 0
                    && volume > holder.createPotionAlchemy$getSeenGasMb()) {
                holder.createPotionAlchemy$setLastGasRiseTick(now);
            }
            holder.createPotionAlchemy$setSeenGasMb(volume);
            // The column keeps going for a short while after the last rise.
            if (now - holder.createPotionAlchemy$getLastGasRiseTick() <= GAS_DRIFT_GRACE_TICKS) {
                emitGasColumn(server, tank, body.get().composition());
            }
        } else {
            // Resetting to -1 keeps gas that arrives later from counting as a rise on its first
            // pass.
            holder.createPotionAlchemy$setSeenGasMb(-1);
        }

        if (!heat.active() || body.isEmpty()) {
            // Unheated or empty tanks lose their steam.
            holder.createPotionAlchemy$setSteamFill(
                    holder.createPotionAlchemy$getSteamFill()
                    - fractionPerStep(tank, DECAY_BLOCKS_PER_STEP));
            return;
        }

        MixedPotionComposition composition = body.get().composition();
        // Computed once and shared by steam rise, concentration and plume density.
        double multiplier = burnerMultiplier(heat.burnerCount(), tank.getWidth());
        float fill = holder.createPotionAlchemy$getSteamFill();

        if (fill < 1f) {
            // Steam first fills the air gap above the liquid; more burners
            // fill it faster.
            double riseBlocks = RISE_BLOCKS_PER_STEP
                    * (1.0 + (multiplier - 1.0) * RISE_CONC_INFLUENCE);
            // Clamped at 1; returning here means nothing condenses or vents until the air gap is
            // fully steamed.
            float next = Math.min(1f, fill + fractionPerStep(tank, riseBlocks));
            holder.createPotionAlchemy$setSteamFill(next);
            emitInterior(server, tank, composition, next);
            return;
        }
        emitInterior(server, tank, composition, 1f);

        // Non-gas potion condenses into gas outlets above the tank when it can.
        if (condensePotionToGas(server, tank, inventory, stored, body.get())) {
            return;
        }

        List<Vent> vents = openPipeVents(server, tank);
        if (vents.isEmpty()) {
            return; // sealed dome: steam fills the tank, nothing vents
        }
        // process returns null when concentration cannot proceed; only a real drop in volume is
        // written back, rebuilt with the same bottle type, gas type and impure flag.
        MixedPotionComposition concentrated = process(composition, heat, multiplier);
        if (concentrated != null
                && concentrated.totalVolumeMb() < composition.totalVolumeMb()) {
            FluidStack remaining = NeoForgeFluidStackAdapter.mixedPotionStack(
                    concentrated.totalVolumeMb(),
                    MixedPotionData.wrap(MixedPotionData.createPayload(
                            body.get().bottleType(), concentrated,
                            body.get().gasType(), body.get().impure())));
            inventory.setFluid(remaining);
            tank.notifyUpdate();
        }
        // Plumes are shown at every vent even in passes where nothing was concentrated.
        for (Vent vent : vents) {
            ventPlume(server, vent, composition, multiplier,
                    GasType.fromBottleType(body.get().bottleType()));
        }
    }

    /**
     * Moves up to one step's worth of non-gas potion out of the top of the
     * tank as gas, when something there accepts it.
     *
     * @return true if any left the tank this pass
     */
    private static boolean condensePotionToGas(ServerLevel server,
            FluidTankBlockEntity tank, FluidTank inventory, FluidStack stored,
            MixedPotionProcessor.Resolved body) {
        // Gas is not condensed again.
        if (body.bottleType() == BottleType.GAS) {
            return false;
        }
        MixedPotionComposition composition = body.composition();
        GasType subtype = GasType.fromBottleType(body.bottleType());
        int batch = Math.min(CONDENSE_MB_PER_STEP, stored.getAmount());
        // deliver is given the tank's top layer, the batch size and a factory that builds gas for
        // whatever amount was consumed; removed() reports the millibuckets taken.
        GasDelivery.Result result = GasDelivery.deliver(server, topCells(tank),
                batch,
                consumed -> buildCondensedGas(composition, subtype, consumed),
                composition.color());
        if (result.removed() <= 0) {
            return false;
        }
        int remaining = stored.getAmount() - result.removed();
        // All potion taken leaves an empty stack rather than a zero-amount copy.
        inventory.setFluid(remaining <= 0
                ? FluidStack.EMPTY
                : stored.copyWithAmount(remaining));
        tank.notifyUpdate();
        return true;
    }

    private static FluidStack buildCondensedGas(MixedPotionComposition composition,
            GasType subtype, int amountMb) {
        // The composition is scaled to the delivered amount so the gas keeps the potion's
        // proportions; this payload carries no impure flag.
        MixedPotionComposition scaled = composition.scaleToAmount(amountMb);
        return NeoForgeFluidStackAdapter.mixedPotionStack(amountMb,
                MixedPotionData.wrap(MixedPotionData.createPayload(
                        BottleType.GAS, scaled, subtype)));
    }

    /** A pass's worth of processing: boiling off water, or concentrating. */
    private static MixedPotionComposition process(MixedPotionComposition composition,
            Heat heat, double multiplier) {
        // While any water remains, a pass only removes water and concentration waits.
        if (composition.waterMb() > 0) {
            // Heat level 0 is treated as 1, e.g. 10 * 1 * 5 = 50.
            int supply = Math.max(1,
                    WATER_SUPPLY_PER_LEVEL * Math.max(1, heat.level()) * INTERVAL);
            return composition.reduceWater(supply);
        }
        // e.g. superheated with multiplier 2: 0.04 / 6 * 2, about 0.0133 of the volume this pass.
        double fraction = (heat.superheated()
                        ? SUPERHEATED_CONCENTRATE_FRACTION
                        : HEATED_CONCENTRATE_FRACTION)
                / CONCENTRATE_SLOWDOWN * multiplier;
        double efficiency = heat.superheated()
                ? MixedPotionTuning.superheatedConcentrationEfficiency()
                : MixedPotionTuning.heatedConcentrationEfficiency();
        // Null tells tick to leave the fluid unchanged.
        if (!composition.canConcentrate(fraction)) {
            return null;
        }
        return composition.concentrate(fraction, efficiency,
                MixedPotionTuning.maxConcentrationMultiplier());
    }

    /**
     * A few clouds of the gas's own tint between the tank floor and the
     * underside of the gas.
     */
    private static void emitGasColumn(ServerLevel server, FluidTankBlockEntity tank,
            MixedPotionComposition composition) {
        float fill = tank.getFillState();
        if (fill <= 0f) {
            return;
        }
        BlockPos base = tank.getBlockPos();
        int width = tank.getWidth();
        int height = tank.getHeight();
        double min = base.getY() + 0.1;
        // The band runs from just above the floor up to the empty height, height * (1 - fill);
        // e.g. a 3-high tank at fill 0.25 gets clouds up to 2.25 blocks above its base.
        double max = base.getY() + height * (1.0 - fill);
        // Skipped when the band is thinner than 0.1 block, as in an almost full tank.
        if (max - min < 0.1) {
            return;
        }
        // Alpha is forced opaque and the potion's RGB is kept.
        int color = 0xFF000000 | (composition.color() & 0xFFFFFF);
        var cloud = ColorParticleOption.create(ModParticles.TINTED_CLOUD.get(), color);
        var random = server.random;
        int count = 1 + random.nextInt(3);
        for (int index = 0; index < count; index++) {
            double x = base.getX() + 0.2 + random.nextDouble() * (width - 0.4);
            double z = base.getZ() + 0.2 + random.nextDouble() * (width - 0.4);
            double y = min + random.nextDouble() * (max - min);
            // A count of 0 makes the offset (0, 0.02, 0) the particle's velocity, scaled by the
            // last argument.
            server.sendParticles(cloud, x, y, z, 0, 0.0, 0.02, 0.0, 1.0);
        }
    }

    /**
     * Tinted steam filling the air gap above the liquid up to the given
     * fill, plus a few faster risers.
     */
    private static void emitInterior(ServerLevel server, FluidTankBlockEntity tank,
            MixedPotionComposition composition, float fill) {
        int color = 0xFF000000 | (composition.color() & 0xFFFFFF);
        var cloud = ColorParticleOption.create(ModParticles.TINTED_CLOUD.get(), color);
        BlockPos base = tank.getBlockPos();
        int width = tank.getWidth();
        int height = tank.getHeight();
        double surface = base.getY() + tank.getFillState() * height;
        double interiorTop = base.getY() + Math.max(0.0, height - INTERIOR_STEAM_TOP_MARGIN);
        // The steam top lies between the liquid surface and the interior top according to fill;
        // e.g. base Y 64, height 4, fill state 0.5 and steam fill 0.5 give surface 66, interior
        // top 67.25 and steam top 66.625.
        double steamTop = surface + fill * Math.max(0.0, interiorTop - surface);
        // No visible gap, so no interior steam and no risers.
        if (steamTop - surface < 0.1) {
            return;
        }
        var random = server.random;
        // 3 clouds with an empty gap, up to 8 when it is full.
        int count = 3 + (int) (fill * 5);
        for (int index = 0; index < count; index++) {
            double x = base.getX() + 0.1 + random.nextDouble() * (width - 0.2);
            double z = base.getZ() + 0.1 + random.nextDouble() * (width - 0.2);
            double y = surface + random.nextDouble() * (steamTop - surface);
            server.sendParticles(cloud, x, y, z, 0, 0.0, 0.01, 0.0, 1.0);
        }
        // Faster risers, aimed at pipes sitting on the tank's top if any.
        List<BlockPos> shafts = new ArrayList<>();
        // Scans the layer directly above the tank for fluid pipes or retort pipes to aim risers
        // at.
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < width; z++) {
                BlockPos above = base.offset(x, height, z);
                BlockState state = server.getBlockState(above);
                if (isFluidPipe(state) || state.getBlock() instanceof RetortPipeBlock) {
                    shafts.add(above);
                }
            }
        }
        // One or two faster risers per pass.
        int shafted = 1 + random.nextInt(2);
        for (int index = 0; index < shafted; index++) {
            double x;
            double z;
            if (shafts.isEmpty()) {
                x = base.getX() + 0.2 + random.nextDouble() * (width - 0.4);
                z = base.getZ() + 0.2 + random.nextDouble() * (width - 0.4);
            } else {
                BlockPos shaft = shafts.get(random.nextInt(shafts.size()));
                // Risers under a pipe start within the middle 0.3 of that block's column.
                x = shaft.getX() + 0.35 + random.nextDouble() * 0.3;
                z = shaft.getZ() + 0.35 + random.nextDouble() * 0.3;
            }
            // Risers start in the lower 60% of the space up to the interior top, with at least 0.2
            // blocks of range.
            double y = surface + random.nextDouble() * Math.max(0.2, interiorTop - surface) * 0.6;
            server.sendParticles(cloud, x, y, z, 0, 0.0, 0.06 + random.nextDouble() * 0.04, 0.0, 1.0);
        }
    }

    /**
     * Smoke motes at one vent's mouth, and lingering gas fed into the cell
     * beyond it.
     */
    private static void ventPlume(ServerLevel server, Vent vent,
            MixedPotionComposition composition, double multiplier, GasType gasType) {
        int color = 0xFF000000 | (composition.color() & 0xFFFFFF);
        ColorParticleOption.create(ModParticles.GAS_SMOKE.get(), color);
        var random = server.random;
        Direction dir = vent.dir();
        BlockPos pipe = vent.pipe();
        boolean sideways = dir.getAxis().isHorizontal();
        // Plumes start at the pipe's face in the vent direction.
        double baseX = pipe.getX() + 0.5 + dir.getStepX() * 0.5;
        double baseY = pipe.getY() + 0.5 + dir.getStepY() * 0.5;
        double baseZ = pipe.getZ() + 0.5 + dir.getStepZ() * 0.5;
        // A slow wave between 0.2 and 1.0 gives perVent 1 to 3 over game time.
        double wave = 0.6 + 0.4 * Math.sin(server.getGameTime() * 0.2);
        int perVent = 1 + (int) Math.round(wave * 2.0);
        // e.g. perVent 3 and multiplier 3: round(4.5) = 5 motes, always between 1 and
        // PLUME_PARTICLE_CAP.
        int particles = Math.min(PLUME_PARTICLE_CAP,
                Math.max(1, (int) Math.round(perVent * multiplier * 0.5)));
        for (int index = 0; index < particles; index++) {
            double x = baseX + (random.nextDouble() - 0.5) * PLUME_WIDTH;
            // Vertical spread is wide only for sideways vents; upward vents stay in a flat 0.05
            // band.
            double y = baseY + (random.nextDouble() - 0.5)
                    * (sideways ? PLUME_WIDTH : 0.05);
            double z = baseZ + (random.nextDouble() - 0.5) * PLUME_WIDTH;
            double speed = 0.09 + random.nextDouble() * 0.05;
            // Sideways vents give motes a small horizontal push along the vent direction.
            double forward = sideways ? dir.getStepX() * 0.05 : 0.0;
            double forwardZ = sideways ? dir.getStepZ() * 0.05 : 0.0;
            // Cosmetic drifting motes along the column.
            GasMotes.spawn(server, composition, color, x, y, z,
                    forward, speed, forwardZ);
        }
        // Gas left hanging in the cell past the vent.
        BlockPos mouthCell = pipe.relative(dir);
        // Gas is fed into the open cell beyond the vent, pointing along the vent's direction.
        LingeringGasManager.feed(server, mouthCell, composition, color,
                VENT_CLOUD_BUDGET, new Vec3(
                        dir.getStepX(), dir.getStepY(), dir.getStepZ()),
                gasType, true);
    }

    /**
     * A pipe position and the open side of that pipe whose neighbour block is passable.
     */
    private record Vent(BlockPos pipe, Direction dir) {
    }

    /**
     * Breadth-first search over connected pipes, starting with those sitting on the tank's top;
     * open sides that lead to a pipe extend the search, and open sides that lead to a block with
     * no collision shape become vents.
     */
    private static List<Vent> openPipeVents(Level level, FluidTankBlockEntity tank) {
        BlockPos base = tank.getBlockPos();
        int width = tank.getWidth();
        int aboveTop = tank.getHeight();
        Set<BlockPos> pipes = new HashSet<>();
        ArrayDeque<BlockPos> frontier = new ArrayDeque<>();
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < width; z++) {
                BlockPos seed = base.offset(x, aboveTop, z);
                // The set removes duplicate seeds and records each pipe as visited.
                if (isFluidPipe(level.getBlockState(seed)) && pipes.add(seed)) {
                    frontier.add(seed);
                }
            }
        }
        Set<Vent> vents = new LinkedHashSet<>();
        // Stops when the frontier is empty, the pipe budget is exceeded or MAX_VENTS vents are
        // found.
        while (!frontier.isEmpty() && pipes.size() <= MAX_PIPES && vents.size() < MAX_VENTS) {
            BlockPos pipe = frontier.poll();
            BlockState state = level.getBlockState(pipe);
            for (Direction dir : NON_DOWN) {
                if (vents.size() >= MAX_VENTS) {
                    break;
                }
                // Only sides that the pipe's block state opens are followed.
                if (!pipeOpenToward(state, dir)) {
                    continue;
                }
                BlockPos next = pipe.relative(dir);
                BlockState nextState = level.getBlockState(next);
                if (isFluidPipe(nextState)) {
                    // A new pipe is added before the size check, so going past MAX_PIPES leaves it
                    // off the frontier and also ends the outer loop.
                    if (pipes.add(next) && pipes.size() <= MAX_PIPES) {
                        frontier.add(next);
                    }
                } else if (nextState.getCollisionShape(level, next).isEmpty()) {
                    vents.add(new Vent(pipe, dir));
                }
            }
        }
        // The LinkedHashSet keeps discovery order and drops duplicate vents.
        return new ArrayList<>(vents);
    }

    /**
     * Checks the six-way connection property first, then an axis property (open at both ends of
     * that axis); any other state counts as closed.
     */
    static boolean pipeOpenToward(BlockState state, Direction dir) {
        BooleanProperty property = PipeBlock.PROPERTY_BY_DIRECTION.get(dir);
        if (property != null && state.hasProperty(property)) {
            return state.getValue(property);
        }
        if (state.hasProperty(BlockStateProperties.AXIS)) {
            return dir.getAxis() == state.getValue(BlockStateProperties.AXIS);
        }
        return false;
    }

    /**
     * Any of the four Create pipe block classes counts as a fluid pipe.
     */
    static boolean isFluidPipe(BlockState state) {
        return state.getBlock() instanceof FluidPipeBlock
                || state.getBlock() instanceof GlassFluidPipeBlock
                || state.getBlock() instanceof EncasedPipeBlock
                || state.getBlock() instanceof AxisPipeBlock;
    }

    /**
     * Turns heated liquid gel into a tallow batch in progress, remembering
     * its starting volume and color.
     */
    private static void startGelBatch(FluidTankBlockEntity tank,
            FluidTank inventory, FluidStack stored) {
        // Gel without readable composition data is left as it is, so the same check runs again on
        // each heated pass.
        Optional<MixedPotionComposition> composition =
                MixedPotionData.readComposition(
                        NeoForgeFluidStackAdapter.customData(stored));
        if (composition.isEmpty()) {
            return;
        }
        int volume = stored.getAmount();
        // The batch records its start volume (equal to the current volume) and its color, with
        // progress 0.
        inventory.setFluid(GelTallowFluid.inProgress(volume,
                NeoForgeFluidStackAdapter.customData(stored), 0, volume,
                composition.get().color()));
        tank.notifyUpdate();
    }

    /**
     * One distillation step: the vapor goes to a pure vapor sink above the
     * tank if there is one, otherwise to an impure one; with neither, it
     * smokes out of open ends instead. The batch finishes once the
     * configured vapor fraction has boiled off.
     */
    private static void gelBoilStep(ServerLevel server,
            FluidTankBlockEntity tank, FluidTank inventory, FluidStack stored) {
        CompoundTag customData = NeoForgeFluidStackAdapter.customData(stored);
        Optional<MixedPotionComposition> composition =
                MixedPotionData.readComposition(customData);
        if (composition.isEmpty()) {
            return;
        }
        int startVolume = GelTallowFluid.startVolume(stored);
        int startColor = GelTallowFluid.startColor(stored);
        BottleType bottleType = MixedPotionData.readBottleType(customData);
        double fraction = CreatePotionAlchemyConfig.gelVaporFraction();
        int volume = stored.getAmount();
        // e.g. start volume 1000 and vapor fraction 0.4 give an end volume of 600.
        int endVolume = (int) Math.round(startVolume * (1.0 - fraction));
        int boilable = volume - endVolume;
        // The batch is already at or below its end volume, so it is finished without boiling
        // anything.
        if (boilable <= 0) {
            inventory.setFluid(GelTallowFluid.finished(endVolume));
            tank.notifyUpdate();
            return;
        }
        // At least 1 mB and never more than what is left to boil; e.g. 0.4 * 1000 * 25 / 1000 = 10
        // mB.
        int vaporVolume = Math.max(1, Math.min(boilable,
                (int) Math.round(
                        fraction * startVolume * GEL_PROGRESS_STEP / 1000.0)));
        IFluidHandler sink = null;
        boolean impure = false;
        // Pure vapor sinks above any top cell take priority; impure ones are searched only when
        // none are found.
        for (BlockPos top : topCells(tank)) {
            sink = RetortNetwork.pureVaporSinkAbove(server, top);
            if (sink != null) {
                break;
            }
        }
        if (sink == null) {
            for (BlockPos top : topCells(tank)) {
                sink = RetortNetwork.vaporSinkAbove(server, top);
                if (sink != null) {
                    impure = true;
                    break;
                }
            }
        }
        if (sink != null) {
            FluidStack offer = buildGelVapor(bottleType, composition.get(),
                    vaporVolume, impure);
            // A simulated fill finds how much the sink accepts; if it accepts nothing, the step
            // waits and does not fall back to smoking.
            int taken = sink.fill(offer, IFluidHandler.FluidAction.SIMULATE);
            if (taken <= 0) {
                return;
            }
            // The real fill, the flow mark and the volume drop all use the accepted amount, each
            // with a freshly built stack.
            sink.fill(buildGelVapor(bottleType, composition.get(), taken,
                    impure),
                    IFluidHandler.FluidAction.EXECUTE);
            RetortNetwork.markFlow(server, buildGelVapor(bottleType,
                    composition.get(), taken, impure));
            settleGelVolume(tank, inventory, customData, startVolume,
                    startColor, fraction, endVolume, volume - taken);
            return;
        }
        // Nowhere to send the vapor: it smokes out of open pipe ends, or out
        // of a retort's open end when there are none.
        List<Vent> vents = openPipeVents(server, tank);
        BlockPos mouth = null;
        // A retort's open end is searched only when no pipe vent exists.
        if (vents.isEmpty()) {
            for (BlockPos top : topCells(tank)) {
                mouth = RetortNetwork.openEndAbove(server, top);
                if (mouth != null) {
                    break;
                }
            }
        }
        // With neither a sink nor an outlet the batch stalls at its current volume.
        if (vents.isEmpty() && mouth == null) {
            return;
        }
        int tint = sootTint(composition.get().color());
        if (mouth != null) {
            sootPuff(server, mouth.getX() + 0.5, mouth.getY() + 0.5,
                    mouth.getZ() + 0.5, tint);
        }
        for (Vent vent : vents) {
            BlockPos cell = vent.pipe().relative(vent.dir());
            sootPuff(server, cell.getX() + 0.5, cell.getY() + 0.5,
                    cell.getZ() + 0.5, tint);
        }
        // Smoked vapor removes the full step amount.
        settleGelVolume(tank, inventory, customData, startVolume,
                startColor, fraction, endVolume, volume - vaporVolume);
    }

    private static void settleGelVolume(FluidTankBlockEntity tank,
            FluidTank inventory, CompoundTag customData,
            int startVolume, int startColor, double fraction,
            int endVolume, int volume) {
        // Finishing clamps the tallow to exactly the end volume.
        if (volume <= endVolume) {
            inventory.setFluid(GelTallowFluid.finished(endVolume));
        } else {
            double totalVapor = fraction * startVolume;
            // Progress is per-mille of total vapor; e.g. start 1000, fraction 0.4 and volume 900
            // give 100 / 400, which is 250. A non-positive total counts as complete.
            int progress = totalVapor <= 0
                    ? 1000
                    : (int) Math.round(Math.min(1.0,
                            (startVolume - volume) / totalVapor) * 1000);
            inventory.setFluid(GelTallowFluid.inProgress(volume, customData,
                    progress, startVolume, startColor));
        }
        tank.notifyUpdate();
    }

    /** Gel vapor of the given amount, carrying the batch's scaled composition. */
    private static FluidStack buildGelVapor(BottleType bottleType,
            MixedPotionComposition composition, int amountMb, boolean impure) {
        // Vapor carries the composition scaled to its amount, with the regular gas type.
        MixedPotionComposition scaled = composition.scaleToAmount(amountMb);
        return NeoForgeFluidStackAdapter.vaporStack(amountMb,
                MixedPotionData.wrap(MixedPotionData.createPayload(
                        bottleType, scaled, GasType.REGULAR, impure)));
    }

    /**
     * Cells of the tank's own top layer (height - 1), width by width.
     */
    private static List<BlockPos> topCells(FluidTankBlockEntity tank) {
        BlockPos base = tank.getBlockPos();
        int width = tank.getWidth();
        int topY = tank.getHeight() - 1;
        List<BlockPos> cells = new ArrayList<>();
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < width; z++) {
                cells.add(base.offset(x, topY, z));
            }
        }
        return cells;
    }

    /** Soot color: the potion color at half brightness. */
    private static int sootTint(int rgb) {
        // Halves each channel, e.g. 0xFF8040 becomes 0x7F4020; alpha is dropped here and added
        // back in sootPuff.
        int r = ((rgb >> 16) & 0xFF) / 2;
        int g = ((rgb >> 8) & 0xFF) / 2;
        int b = (rgb & 0xFF) / 2;
        return (r << 16) | (g << 8) | b;
    }

    private static void sootPuff(ServerLevel server, double x, double y,
            double z, int rgb) {
        var soot = ColorParticleOption.create(ModParticles.GAS_SMOKE.get(),
                0xFF000000 | rgb);
        var random = server.random;
        // Six rising motes, spread 0.4 block around the point.
        for (int index = 0; index < 6; index++) {
            server.sendParticles(soot,
                    x + (random.nextDouble() - 0.5) * 0.4,
                    y + random.nextDouble() * 0.4,
                    z + (random.nextDouble() - 0.5) * 0.4,
                    0, 0.0, 0.08 + random.nextDouble() * 0.06, 0.0, 1.0);
        }
    }

    private static Heat gatherHeat(Level level, FluidTankBlockEntity tank) {
        BlockPos base = tank.getBlockPos();
        int width = tank.getWidth();
        float total = 0f;
        boolean unheated = false;
        boolean superheated = false;
        int burners = 0;
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < width; z++) {
                BlockPos below = base.offset(x, -1, z);
                BlockState state = level.getBlockState(below);
                // A zero reading marks the cell as unheated; positive readings add to the total
                // and count as a burner; negative readings are ignored.
                float heat = BoilerHeater.findHeat(level, below, state);
                if (heat == 0f) {
                    unheated = true;
                } else if (heat > 0f) {
                    total += heat;
                    burners++;
                    // One cell reading 2 or more makes the whole tank superheated.
                    if (heat >= 2f) {
                        superheated = true;
                    }
                }
            }
        }
        // e.g. a total tank size of 8 caps the level at 2.
        int cap = Math.min(MAX_HEAT_LEVEL, tank.getTotalTankSize() / 4);
        int level0;
        if (total > 0f) {
            // e.g. burners reading 1 and 2 give a total of 3, then the cap of 2 gives level 2.
            level0 = Math.min((int) total, cap);
        } else {
            // Zero-reading cells alone give level 1 but active stays false, so tick still treats
            // the tank as unheated.
            level0 = unheated && cap > 0 ? 1 : 0;
        }
        return new Heat(level0, superheated, total > 0f, burners);
    }

    /** Fraction of the tank's air gap that one step of travel represents. */
    private static float fractionPerStep(FluidTankBlockEntity tank, double blocks) {
        // The gap height has a floor of 0.5 block; e.g. height 4 at fill 0.75 leaves 1 block, so
        // half a block of travel is a fraction of 0.5.
        double capacity = Math.max(0.5,
                tank.getHeight() * (1.0 - tank.getFillState()));
        return (float) (blocks / capacity);
    }

    /**
     * Speed-up from burners under a wide tank: 1 with a single burner, up to
     * the tank's width with every cell below it lit.
     */
    private static double burnerMultiplier(int burners, int tankWidth) {
        // A one-wide tank has a single cell, so it always gets multiplier 1.
        if (tankWidth <= 1) {
            return 1.0;
        }
        int cells = tankWidth * tankWidth;
        int burnersCapped = Math.max(0, Math.min(burners, cells) - 1);
        // e.g. width 3 has 9 cells: 9 burners give 1 + 8 * 2 / 8 = 3, and 5 burners give 2.
        return 1.0 + burnersCapped * (double) (tankWidth - 1) / (cells - 1);
    }

    /**
     * Active means some cell below gave positive heat; the level may be nonzero even when active
     * is false.
     */
    private record Heat(int level, boolean superheated, boolean active, int burnerCount) {
    }
}
