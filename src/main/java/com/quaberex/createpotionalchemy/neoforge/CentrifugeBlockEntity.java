/*
 * Runs a two-block kinetic centrifuge whose lower half holds a single 1500 mB tank and whose upper
 * half forwards tank and handler requests to the block below. On the server, the lower half's tick
 * moves through four phases: idle, a settle countdown, a powered spin and dispensing. A full tank
 * of a mixed or impure potion, or a rising redstone edge on a spinnable one, starts a spin, while
 * any other full tank is dispensed as it is once powered. While dispensing, only the front
 * component is offered: computeFrontFull picks it, drainComponent removes it under a shared
 * per-tick budget, and finishServe writes back the rest, adds sludge or ends the phase. The static
 * helpers turn composition entries and source lots back into Create potion fluids, reusing a
 * registered potion where its effects match exactly.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.MixedPotionProcessor;
import com.quaberex.createpotionalchemy.potion.TriggerBlending;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;
import com.simibubi.create.content.fluids.potion.PotionFluid;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class CentrifugeBlockEntity extends KineticBlockEntity {

    /**
     * Tank size in mB; the full-tank checks compare against it, and computeFrontFull offers at
     * most this much at once.
     */
    public static final int CAPACITY = 1500;
    /**
     * Minimum absolute shaft speed for spinning, dispensing and draining; below it the spin pauses
     * and the front component reads empty.
     */
    private static final float MIN_RPM = 128f;
    /**
     * Length of a spin in ticks; getSpinProgress divides by it, so 50 ticks in shows 0.5.
     */
    private static final int SPIN_TICKS = 100;
    /**
     * Ticks a full mixed tank waits before a spin may start; a redstone pulse skips this wait.
     */
    private static final int SETTLE_TICKS = 40;
    /**
     * Cap on the mB leaving the tank in one game tick, shared by native pushes and outside drains.
     */
    private static final int MAX_DRAIN_PER_TICK = 15;

    private SmartFluidTankBehaviour tank;
    private OutputFluidHandler outputHandler;

    /**
     * Remaining spin ticks, or -1 when not spinning.
     */
    private int spin = -1;
    /**
     * Settle countdown, -1 when no full mixed tank is waiting; it reaches 0 and stays there until
     * power arrives.
     */
    private int settle = -1;
    /**
     * Game time at which the spin started, or -1; it is moved forward on unpowered ticks so the
     * progress freezes.
     */
    private long spinStart = -1L;
    private boolean dispensing = false;
    /**
     * True when the tank is dispensed whole instead of by component, which skips the composition
     * lookups.
     */
    private boolean passthrough = false;
    /**
     * Sludge in mB to put into the tank once it empties, measured when a spin finishes.
     */
    private int sludgePending = 0;
    /**
     * Copy of the component last given to the router, so a change of front component forces a new
     * route.
     */
    private net.neoforged.neoforge.fluids.FluidStack lastRoutedComponent = net.neoforged.neoforge.fluids.FluidStack.EMPTY;
    /**
     * Ticks left before an unchanged route is pinned again.
     */
    private int routeRefresh = 0;
    /**
     * Whether the last routing check found no target for the front component; drives the red
     * tooltip lines.
     */
    private boolean outputHeld = false;

    /**
     * Game tick the drain budget belongs to; a new tick resets drainedThisTick.
     */
    private long budgetTick = -1L;
    private int drainedThisTick = 0;
    /**
     * Held stack the cached front was computed for; the cache is reused while amount, fluid and
     * components all match.
     */
    private net.neoforged.neoforge.fluids.FluidStack cachedFrontHeld = net.neoforged.neoforge.fluids.FluidStack.EMPTY;
    private net.neoforged.neoforge.fluids.FluidStack cachedFrontFull = net.neoforged.neoforge.fluids.FluidStack.EMPTY;

    /**
     * Client-side smoothed fill level and the render time of its last update; -1 means not yet
     * set.
     */
    private float clientLevel = -1f;
    private float clientLevelTime = -1f;

    /**
     * Set by a rising redstone edge and kept until a spin starts or the fluid stops being
     * spinnable.
     */
    private boolean manualTrigger = false;
    private boolean redstoneLatched = false;
    /**
     * False until the first server tick records the current signal, so a block that is loaded or
     * placed already powered does not count as a rising edge.
     */
    private boolean redstoneInit = false;

    public CentrifugeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.CENTRIFUGE_ENTITY.get(), pos, state);
    }

    /**
     * A state without the HALF property counts as the lower half, which is the half that owns the
     * tank.
     */
    private boolean isLower() {
        BlockState state = getBlockState();
        return !state.hasProperty(CentrifugeBlock.HALF)
                || state.getValue(CentrifugeBlock.HALF) == DoubleBlockHalf.LOWER;
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
        // Only the lower half gets a tank; the upper half's tank stays null and its handler
        // lookups go downward.
        if (!isLower())
            return;
        // Extraction is forbidden on the behaviour; in this class fluid is removed through
        // drainComponent on the primary handler.
        tank = SmartFluidTankBehaviour.single(this, CAPACITY)
                .forbidExtraction();
        behaviours.add(tank);
    }

    /**
     * Returns the raw tank handler, reached through the block below for the upper half, or null
     * when neither has one. The lower != this check stops a block from forwarding to itself.
     */
    public IFluidHandler getTank() {
        if (tank != null)
            return tank.getPrimaryHandler();
        if (level != null
                && level.getBlockEntity(worldPosition.below()) instanceof CentrifugeBlockEntity lower
                && lower != this)
            return lower.getTank();
        return null;
    }

    /**
     * Returns the filtered OutputFluidHandler rather than the raw tank; it is created lazily on
     * the lower half and reached through the upper half.
     */
    public IFluidHandler getExternalFluidHandler() {
        if (tank != null) {
            if (outputHandler == null)
                outputHandler = new OutputFluidHandler();
            return outputHandler;
        }
        if (level != null
                && level.getBlockEntity(worldPosition.below()) instanceof CentrifugeBlockEntity lower
                && lower != this)
            return lower.getExternalFluidHandler();
        return null;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        boolean added = super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        IFluidHandler handler = getTank();
        if (handler == null)
            return added;

        if (containedFluidTooltip(tooltip, isPlayerSneaking, handler))
            added = true;

        FluidStack fluid = handler.getFluidInTank(0);
        // When its own tank reads empty, the first tank exposed by the block capability at the
        // lower position is used instead, so the mix lines can still be drawn.
        if (fluid.isEmpty() && level != null) {
            BlockPos lower = isLower() ? worldPosition : worldPosition.below();
            IFluidHandler cap = level.getCapability(Capabilities.FluidHandler.BLOCK, lower, null);
            if (cap != null && cap.getTanks() > 0)
                fluid = cap.getFluidInTank(0);
        }

        List<Component> mix = NeoForgeFluidStackAdapter.goggleLines(fluid);
        if (!mix.isEmpty()) {
            tooltip.addAll(mix);
            added = true;
        }
        // Shown only while dispensing and only after the last routing check found no target.
        if (dispensing && outputHeld) {
            tooltip.add(Component.literal("  Output held: nothing reachable can accept")
                    .withStyle(ChatFormatting.RED));
            tooltip.add(Component.literal("  the current component (add or empty a tank)")
                    .withStyle(ChatFormatting.RED));
            added = true;
        }
        return added;
    }

    /**
     * Example: 30 ticks into a spin gives 0.3. Outside a spin, a dispensing centrifuge reads as
     * fully spun and an idle one as 0.
     */
    public float getSpinProgress() {
        if (spinStart >= 0L && level != null)
            return Mth.clamp((level.getGameTime() - spinStart) / (float) SPIN_TICKS, 0f, 1f);
        return dispensing ? 1f : 0f;
    }

    public boolean isDispensing() {
        return dispensing;
    }

    public boolean isSpinning() {
        return spin >= 0;
    }

    /**
     * Eases the displayed level toward target exponentially over render time, snapping on the
     * first call. With dt of 1 each step covers 1 - e^-0.35, about 0.30 of the gap, so going from
     * 0 toward 1 reads about 0.30, then about 0.51.
     */
    public float smoothedFillFraction(float target) {
        float now = AnimationTickHolder.getRenderTime(level);
        if (clientLevel < 0f) {
            clientLevel = target;
            clientLevelTime = now;
            return target;
        }
        float dt = Math.max(0f, now - clientLevelTime);
        clientLevelTime = now;
        clientLevel += (target - clientLevel) * (1f - (float) Math.exp(-dt * 0.35f));
        return clientLevel;
    }

    public float calculateStressApplied() {
        // The upper half adds no stress, so the pair is counted once.
        return isLower() ? 8f : 0f;
    }

    @Override
    public void tick() {
        super.tick();
        // All state changes run on the server and in the lower half only.
        if (level == null || level.isClientSide || !isLower())
            return;
        boolean powered = Math.abs(getSpeed()) >= MIN_RPM;
        boolean signal = hasRedstoneSignal();
        // A rising redstone edge requests a manual spin.
        if (!redstoneInit) {
            redstoneLatched = signal;
            redstoneInit = true;
        } else if (signal && !redstoneLatched) {
            manualTrigger = true;
        }
        // Refreshed every tick so a signal held high fires only once.
        redstoneLatched = signal;

        // Dispensing phase: it ends as soon as the tank is empty; otherwise, while powered, it
        // keeps the front component routed or pushes it.
        if (dispensing) {
            FluidStack held = getTank().getFluidInTank(0);
            // The reset clears everything tied to this batch, including the pinned route, so the
            // next fill starts idle.
            if (held.isEmpty()) {
                dispensing = false;
                passthrough = false;
                outputHeld = false;
                sludgePending = 0;
                lastRoutedComponent = net.neoforged.neoforge.fluids.FluidStack.EMPTY;
                PnpCentrifugeRouting.clearRoute(worldPosition);
                notifyUpdate();
                return;
            }
            if (!powered)
                return;
            net.neoforged.neoforge.fluids.FluidStack front = frontComponent(CAPACITY);
            // With PnpCentrifugeRouting available this tick only keeps the route current. The
            // routeRefresh decrement runs only when the front is unchanged, so a new component is
            // pinned at once and an unchanged one every 40 ticks.
            if (PnpCentrifugeRouting.available()) {
                if (!front.isEmpty()
                        && (!net.neoforged.neoforge.fluids.FluidStack.isSameFluidSameComponents(front, lastRoutedComponent)
                        || --routeRefresh <= 0))
                    pinFrontRoute(front);
                boolean heldNow = !PnpCentrifugeRouting.hasTargetFor(worldPosition, front);
                if (heldNow != outputHeld) {
                    outputHeld = heldNow;
                    notifyUpdate();
                }
            } else {
                // Without the router, this block pushes up to 15 mB a tick itself.
                pushFrontNatively(front);
            }
            return;
        }

        // Idle phase. Powered ticks first unseal a dormant trigger mix, which can change what the
        // checks below see.
        if (spin < 0) {
            if (powered)
                unsealDormant();
            FluidStack held = getTank().getFluidInTank(0);
            // A full tank that does not need separating, such as a single-effect pure mix or a
            // plain Create potion, skips the spin and is dispensed whole.
            if (powered && isFullPassthrough(held)) {
                dispensing = true;
                passthrough = true;
                spinStart = -1L;
                pinFrontRouteNow();
                notifyUpdate();
                return;
            }
            // A pending trigger counts only while the fluid is spinnable; otherwise a tank that is
            // not full and mixed clears both the trigger and the settle countdown.
            boolean pulsed = manualTrigger && isSpinnable(held);
            if (!isFullMixed(held) && !pulsed) {
                manualTrigger = false;
                settle = -1;
            } else {
                // A full mixed tank waits 40 ticks, counting down even without power; a pulse
                // starts the spin at once if powered.
                if (!pulsed) {
                    if (settle < 0)
                        settle = SETTLE_TICKS;
                    if (settle > 0) {
                        settle--;
                        return;
                    }
                }
                if (powered) {
                    settle = -1;
                    manualTrigger = false;
                    spin = SPIN_TICKS;
                    spinStart = level.getGameTime();
                    notifyUpdate();
                }
            }
            return;
        }
        // Unpowered ticks keep the spin count and push spinStart forward by one, so
        // getSpinProgress holds its value until power returns.
        if (!powered) {
            if (spinStart >= 0L)
                spinStart++;
            return;
        }
        // Spin finished: sludge is measured from the tank before anything drains, then dispensing
        // by component begins.
        if (--spin <= 0) {
            spin = -1;
            spinStart = -1L;
            dispensing = true;
            passthrough = false;
            captureSludge();
            pinFrontRouteNow();
            notifyUpdate();
        }
    }

    /**
     * Replaces a dormant trigger mix in the tank with its flattened composition, keeping amount,
     * bottle type and gas type, and puffs smoke above the block. A non-mixed fluid, data that is
     * not dormant or a failed flatten leave the tank untouched.
     */
    private void unsealDormant() {
        if (tank == null)
            return;
        FluidStack held = tank.getPrimaryHandler().getFluidInTank(0);
        if (held.isEmpty() || !CompatFluidsNeoForge.isMixedPotionFluid(held.getFluid()))
            return;
        CompoundTag data = NeoForgeFluidStackAdapter.customData(held);
        if (!TriggerBlockData.isDormant(data))
            return;
        Optional<MixedPotionComposition> flattened = TriggerBlending.flatten(data, held.getAmount());
        if (flattened.isEmpty())
            return;
        CompoundTag unsealed = MixedPotionData.createPayload(
                MixedPotionData.readBottleType(data), flattened.get(),
                MixedPotionData.readGasType(data));
        tank.getPrimaryHandler().setFluid(NeoForgeFluidStackAdapter.mixedPotionStack(
                held.getAmount(), MixedPotionData.wrap(unsealed)));
        if (level instanceof ServerLevel server)
            server.sendParticles(ParticleTypes.SMOKE,
                    worldPosition.getX() + 0.5, worldPosition.getY() + 1.2,
                    worldPosition.getZ() + 0.5, 8, 0.2, 0.1, 0.2, 0.01);
        notifyUpdate();
    }

    /**
     * Sets the sludge for this batch from the config fraction and the amount held when the spin
     * ends; only impure mixes get any. Example: a fraction of 0.1 on 1500 mB gives 150 mB, and a
     * fraction that rounds to 0 still gives 1 mB.
     */
    private void captureSludge() {
        sludgePending = 0;
        if (tank == null)
            return;
        double fraction = CreatePotionAlchemyConfig.sludgeFraction();
        if (fraction <= 0)
            return;
        FluidStack held = tank.getPrimaryHandler().getFluidInTank(0);
        if (held.isEmpty())
            return;
        CreatePotionFluidAccess.resolve(held).ifPresent(body -> {
            if (!body.impure())
                return;
            sludgePending = Math.max(1, (int) Math.round(fraction * held.getAmount()));
        });
    }

    /**
     * Puts the pending sludge into the emptied tank and clears the count, returning true when
     * there was some, so the caller keeps dispensing instead of ending the phase.
     */
    private boolean emitSludge(IFluidHandler raw) {
        if (sludgePending <= 0)
            return false;
        int mb = sludgePending;
        sludgePending = 0;
        raw.fill(new net.neoforged.neoforge.fluids.FluidStack(CompatFluidsNeoForge.sludgeSource(), mb),
                IFluidHandler.FluidAction.EXECUTE);
        return true;
    }

    /**
     * Pins a route as soon as dispensing begins, without waiting for the next dispensing tick.
     */
    private void pinFrontRouteNow() {
        if (!PnpCentrifugeRouting.available())
            return;
        net.neoforged.neoforge.fluids.FluidStack front = frontComponent(CAPACITY);
        if (!front.isEmpty())
            pinFrontRoute(front);
    }

    /**
     * Starts a new 40-tick refresh window; the route is registered from this block and the one
     * above.
     */
    private void pinFrontRoute(net.neoforged.neoforge.fluids.FluidStack front) {
        lastRoutedComponent = front.copy();
        routeRefresh = 40;
        PnpCentrifugeRouting.updateRoute(level, worldPosition, worldPosition.above(), front);
    }

    /**
     * Asks NativeCentrifugeRouting for a target from both halves, simulates a fill of at most 15
     * mB to learn the room, drains that much of the front component and fills the target with what
     * was served. Output counts as held only when there is no target or no room; a used-up tick
     * budget gives an empty serve without marking it held.
     */
    private void pushFrontNatively(net.neoforged.neoforge.fluids.FluidStack front) {
        boolean heldNow = false;
        if (!front.isEmpty() && level != null) {
            IFluidHandler target = NativeCentrifugeRouting.findTarget(
                    level, worldPosition, worldPosition.above(), front);
            if (target == null) {
                heldNow = true;
            } else {
                int cap = Math.min(MAX_DRAIN_PER_TICK, front.getAmount());
                int room = target.fill(front.copyWithAmount(cap), IFluidHandler.FluidAction.SIMULATE);
                if (room <= 0) {
                    heldNow = true;
                } else {
                    net.neoforged.neoforge.fluids.FluidStack served =
                            drainComponent(room, IFluidHandler.FluidAction.EXECUTE);
                    if (!served.isEmpty())
                        target.fill(served, IFluidHandler.FluidAction.EXECUTE);
                }
            }
        }
        if (heldNow != outputHeld) {
            outputHeld = heldNow;
            notifyUpdate();
        }
    }

    /**
     * Only spin, spin start, dispensing, passthrough, the held flag and pending sludge are saved;
     * settle, trigger, redstone latch, route and caches are not.
     */
    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putInt("Spin", spin);
        tag.putLong("SpinStart", spinStart);
        tag.putBoolean("Dispensing", dispensing);
        tag.putBoolean("Passthrough", passthrough);
        tag.putBoolean("OutputHeld", outputHeld);
        tag.putInt("SludgePending", sludgePending);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Missing spin keys fall back to -1, the idle value; the booleans and sludge default to
        // false and 0.
        spin = tag.contains("Spin") ? tag.getInt("Spin") : -1;
        spinStart = tag.contains("SpinStart") ? tag.getLong("SpinStart") : -1L;
        dispensing = tag.getBoolean("Dispensing");
        passthrough = tag.getBoolean("Passthrough");
        outputHeld = tag.getBoolean("OutputHeld");
        sludgePending = tag.getInt("SludgePending");
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (level != null && !level.isClientSide)
            PnpCentrifugeRouting.clearRoute(worldPosition);
    }

    /**
     * Spinnable means a resolvable fluid that is not a Create potion, with more than one effect
     * entry or an impure flag, at any amount; the manual trigger uses this instead of the
     * full-tank check.
     */
    private boolean isSpinnable(FluidStack fluid) {
        if (fluid.isEmpty() || CreatePotionFluidAccess.isCreatePotion(fluid))
            return false;
        return CreatePotionFluidAccess.resolve(fluid)
                .map(resolved -> resolved.composition().entries().size() > 1 || resolved.impure())
                .orElse(false);
    }

    /**
     * A signal at either half counts.
     */
    private boolean hasRedstoneSignal() {
        return level != null && (level.hasNeighborSignal(worldPosition)
                || level.hasNeighborSignal(worldPosition.above()));
    }

    private boolean isFullMixed(FluidStack fluid) {
        if (fluid.isEmpty() || fluid.getAmount() < CAPACITY)
            return false;
        if (CreatePotionFluidAccess.isCreatePotion(fluid))
            return false;
        return CreatePotionFluidAccess.resolve(fluid)
                .map(resolved -> resolved.composition().entries().size() > 1 || resolved.impure())
                .orElse(false);
    }

    /**
     * A full tank that does not qualify for separation, including fluids that do not resolve at
     * all.
     */
    private boolean isFullPassthrough(FluidStack fluid) {
        return !fluid.isEmpty() && fluid.getAmount() >= CAPACITY && !isFullMixed(fluid);
    }

    private boolean hasDrainPower() {
        return Math.abs(getSpeed()) >= MIN_RPM;
    }

    /**
     * Fills are refused while spinning or dispensing; a settling tank still takes fluid.
     */
    private boolean acceptsInput() {
        return spin < 0 && !dispensing;
    }

    /**
     * Returns the component an outside drain would get next, capped at max, or EMPTY when not
     * dispensing, unpowered or empty. frontFull lets repeated calls reuse one computation.
     */
    private net.neoforged.neoforge.fluids.FluidStack frontComponent(int max) {
        if (!dispensing || !hasDrainPower() || max <= 0 || tank == null)
            return net.neoforged.neoforge.fluids.FluidStack.EMPTY;
        FluidStack held = tank.getPrimaryHandler().getFluidInTank(0);
        if (held.isEmpty())
            return net.neoforged.neoforge.fluids.FluidStack.EMPTY;
        net.neoforged.neoforge.fluids.FluidStack full = frontFull(held);
        return full.isEmpty()
                ? net.neoforged.neoforge.fluids.FluidStack.EMPTY
                : full.copyWithAmount(Math.min(max, full.getAmount()));
    }

    /**
     * A cache hit needs the same amount and the same fluid and components; any drain changes the
     * amount and forces a recompute.
     */
    private net.neoforged.neoforge.fluids.FluidStack frontFull(FluidStack held) {
        if (!cachedFrontHeld.isEmpty()
                && cachedFrontHeld.getAmount() == held.getAmount()
                && net.neoforged.neoforge.fluids.FluidStack.isSameFluidSameComponents(cachedFrontHeld, held))
            return cachedFrontFull;
        net.neoforged.neoforge.fluids.FluidStack computed = computeFrontFull(held);
        cachedFrontHeld = held.copy();
        cachedFrontFull = computed;
        return computed;
    }

    /**
     * A passthrough or unresolvable fluid is offered whole, up to 1500 mB. Otherwise the
     * composition is scaled to the held amount; a draw from the front source lot wins if it yields
     * a fluid, then the first entry of separationOrder becomes a single-effect component. With no
     * entries the fluid is offered whole, and a component that cannot be built gives EMPTY.
     */
    private net.neoforged.neoforge.fluids.FluidStack computeFrontFull(FluidStack held) {
        Optional<MixedPotionProcessor.Resolved> body = passthrough
                ? Optional.empty()
                : CreatePotionFluidAccess.resolve(held);
        if (passthrough || body.isEmpty())
            return held.copyWithAmount(Math.min(CAPACITY, held.getAmount()));
        MixedPotionComposition comp = body.get().composition().scaleToAmount(held.getAmount());
        Optional<MixedPotionComposition.SourceDraw> draw = comp.frontSourceDraw(CAPACITY);
        if (draw.isPresent()) {
            net.neoforged.neoforge.fluids.FluidStack out = sourceFluid(draw.get(), comp, body.get());
            if (!out.isEmpty())
                return out;
        }
        List<MixedPotionComposition.Entry> order = separationOrder(comp);
        if (order.isEmpty())
            return held.copyWithAmount(Math.min(CAPACITY, held.getAmount()));
        MixedPotionComposition.Entry front = order.get(0);
        net.neoforged.neoforge.fluids.FluidStack out =
                componentOf(front, Math.min(CAPACITY, front.amountMb()), body.get());
        return out == null ? net.neoforged.neoforge.fluids.FluidStack.EMPTY : out;
    }

    /**
     * Removes up to max mB of the front component and returns it; SIMULATE returns the same stack
     * without changing anything. The budget is shared, so a pump asking for 100 mB after 10 mB
     * already left this tick gets at most 5.
     */
    private net.neoforged.neoforge.fluids.FluidStack drainComponent(int max,
                                                                    IFluidHandler.FluidAction action) {
        if (!dispensing || !hasDrainPower() || max <= 0 || tank == null)
            return net.neoforged.neoforge.fluids.FluidStack.EMPTY;
        net.neoforged.neoforge.fluids.FluidStack offered = frontComponent(max);
        // With the router present, a component that has no route target is not handed out.
        if (!offered.isEmpty() && PnpCentrifugeRouting.available()
                && !PnpCentrifugeRouting.hasTargetFor(worldPosition, offered))
            return net.neoforged.neoforge.fluids.FluidStack.EMPTY;
        if (level != null) {
            long now = level.getGameTime();
            if (now != budgetTick) {
                budgetTick = now;
                drainedThisTick = 0;
            }
            max = Math.min(max, MAX_DRAIN_PER_TICK - drainedThisTick);
            if (max <= 0)
                return net.neoforged.neoforge.fluids.FluidStack.EMPTY;
        }
        IFluidHandler raw = tank.getPrimaryHandler();
        // A copy: the tank's live stack would read 0 mB once drained, and the leftover below needs the amount held.
        FluidStack held = raw.getFluidInTank(0).copy();
        if (held.isEmpty())
            return net.neoforged.neoforge.fluids.FluidStack.EMPTY;
        Optional<MixedPotionProcessor.Resolved> body = passthrough
                ? Optional.empty()
                : CreatePotionFluidAccess.resolve(held);
        // Whole-fluid drain: the tank just shrinks, and once it is empty pending sludge takes its
        // place or dispensing ends.
        if (passthrough || body.isEmpty()) {
            net.neoforged.neoforge.fluids.FluidStack out =
                    held.copyWithAmount(Math.min(max, held.getAmount()));
            if (action.execute()) {
                drainedThisTick += out.getAmount();
                raw.drain(out, IFluidHandler.FluidAction.EXECUTE);
                if (raw.getFluidInTank(0).isEmpty() && !emitSludge(raw)) {
                    dispensing = false;
                    passthrough = false;
                }
                notifyUpdate();
            }
            return out;
        }
        // For mixes the tank is emptied and refilled: the served part comes off the scaled
        // composition, and finishServe writes back the rest with heldLeft as held minus served,
        // for example 1500 - 15 = 1485.
        MixedPotionComposition comp = body.get().composition().scaleToAmount(held.getAmount());
        Optional<MixedPotionComposition.SourceDraw> draw = comp.frontSourceDraw(max);
        if (draw.isPresent()) {
            net.neoforged.neoforge.fluids.FluidStack out = sourceFluid(draw.get(), comp, body.get());
            if (!out.isEmpty()) {
                if (action.execute()) {
                    drainedThisTick += out.getAmount();
                    Optional<MixedPotionComposition> remaining = comp.reduceFrontSource(max);
                    raw.drain(held.getAmount(), IFluidHandler.FluidAction.EXECUTE);
                    finishServe(raw, body.get(), remaining, held.getAmount() - out.getAmount());
                }
                return out;
            }
        }
        // With no source draw, the first entry of the composition is served on its own, limited by
        // max and by that entry's amount.
        List<MixedPotionComposition.Entry> order = separationOrder(comp);
        if (order.isEmpty())
            return net.neoforged.neoforge.fluids.FluidStack.EMPTY;
        MixedPotionComposition.Entry front = order.get(0);
        net.neoforged.neoforge.fluids.FluidStack out =
                componentOf(front, Math.min(max, front.amountMb()), body.get());
        if (out == null)
            return net.neoforged.neoforge.fluids.FluidStack.EMPTY;
        if (action.execute()) {
            drainedThisTick += out.getAmount();
            // reduceComponent takes the served mB off that effect entry.
            Optional<MixedPotionComposition> remaining =
                    comp.reduceComponent(front.effectId(), out.getAmount());
            raw.drain(held.getAmount(), IFluidHandler.FluidAction.EXECUTE);
            finishServe(raw, body.get(), remaining, held.getAmount() - out.getAmount());
        }
        return out;
    }

    /**
     * Refills the emptied tank. A remaining composition goes back as a mixed potion of its total
     * volume, keeping bottle type, gas type and impurity. With no composition but volume left,
     * such as 1485 mB after a 15 mB serve, that volume returns as water. With nothing left,
     * pending sludge is added or dispensing ends.
     */
    private void finishServe(IFluidHandler raw, MixedPotionProcessor.Resolved body,
                             Optional<MixedPotionComposition> remaining, int heldLeft) {
        if (remaining.isPresent()) {
            CompoundTag payload = MixedPotionData.wrap(MixedPotionData.createPayload(
                    body.bottleType(), remaining.get(), body.gasType(),
                    body.impure()));
            raw.fill(NeoForgeFluidStackAdapter.mixedPotionStack(remaining.get().totalVolumeMb(), payload),
                    IFluidHandler.FluidAction.EXECUTE);
        } else if (heldLeft > 0) {
            raw.fill(new net.neoforged.neoforge.fluids.FluidStack(Fluids.WATER, heldLeft),
                    IFluidHandler.FluidAction.EXECUTE);
        } else if (!emitSludge(raw)) {
            dispensing = false;
            passthrough = false;
        }
        notifyUpdate();
    }

    /**
     * Gas mixes are served as single-entry gas mixed potions; other bottle types become Create
     * potion fluids of the matching bottle.
     */
    private static net.neoforged.neoforge.fluids.FluidStack componentOf(MixedPotionComposition.Entry e,
                                                                        int mb,
                                                                        MixedPotionProcessor.Resolved body) {
        if (body.bottleType() == BottleType.GAS)
            return gasComponent(e, mb, body.gasType());
        return componentFluid(e, mb, toCreate(body.bottleType()));
    }

    /**
     * The lot composition uses lotMb as its total, at least 1, with no water, and is then scaled
     * to the served mb before being wrapped as a gas mixed potion.
     */
    private static net.neoforged.neoforge.fluids.FluidStack gasSource(
            List<MixedPotionComposition.Entry> parts,
            int lotMb, int mb, GasType gasType) {
        Optional<MixedPotionComposition> lot = MixedPotionComposition.of(parts, Math.max(1, lotMb), 0);
        if (lot.isEmpty())
            return net.neoforged.neoforge.fluids.FluidStack.EMPTY;
        return NeoForgeFluidStackAdapter.mixedPotionStack(mb, MixedPotionData.wrap(
                MixedPotionData.createPayload(BottleType.GAS, lot.get().scaleToAmount(mb), gasType)));
    }

    /**
     * Returns null for a non-positive amount or when the single-entry composition cannot be built;
     * the entry keeps its effect data but its amount becomes mb.
     */
    private static net.neoforged.neoforge.fluids.FluidStack gasComponent(MixedPotionComposition.Entry e,
                                                                         int mb, GasType gasType) {
        if (mb <= 0)
            return null;
        MixedPotionComposition.Entry sized = new MixedPotionComposition.Entry(
                e.effectId(), e.amplifier(), e.durationTicks(),
                mb, e.baseDurationTicks(), e.capped());
        Optional<MixedPotionComposition> single = MixedPotionComposition.of(List.of(sized), mb, 0);
        if (single.isEmpty())
            return null;
        return NeoForgeFluidStackAdapter.mixedPotionStack(mb,
                MixedPotionData.wrap(MixedPotionData.createPayload(BottleType.GAS, single.get(), gasType)));
    }

    /**
     * Returns null for a non-positive mb or an unknown effect id, and the duration is at least 1
     * tick. A registered potion with exactly this one effect is reused; otherwise the effect is
     * stored as a custom effect.
     */
    private static net.neoforged.neoforge.fluids.FluidStack componentFluid(MixedPotionComposition.Entry e,
                                                                           int mb,
                                                                           PotionFluid.BottleType bottle) {
        if (mb <= 0)
            return null;
        ResourceLocation id = ResourceLocation.tryParse(e.effectId());
        Holder<MobEffect> effect = id == null ? null : BuiltInRegistries.MOB_EFFECT.getHolder(id).<Holder<MobEffect>>map(h -> h).orElse(null);
        if (effect == null)
            return null;
        MobEffectInstance inst = new MobEffectInstance(effect,
                (int) Math.max(1, e.durationTicks()), e.amplifier());
        PotionContents contents = vanillaPotionFor(inst)
                .map(potion -> new PotionContents(Optional.of(potion), Optional.empty(), List.of()))
                .orElseGet(() -> new PotionContents(Optional.empty(), Optional.empty(), List.of(inst)));
        return PotionFluid.of(mb, contents, bottle);
    }

    /**
     * Scans the whole potion registry and takes the first potion, in iteration order, whose only
     * effect matches; potions with several effects never match.
     */
    private static Optional<Holder.Reference<Potion>> vanillaPotionFor(MobEffectInstance instance) {
        return BuiltInRegistries.POTION.holders()
                .filter(holder -> {
                    List<MobEffectInstance> effects = holder.value().getEffects();
                    return effects.size() == 1 && samePotionEffect(effects.get(0), instance);
                })
                .findFirst();
    }

    /**
     * Compares effect, amplifier and duration; other instance properties are not compared.
     */
    private static boolean samePotionEffect(MobEffectInstance a, MobEffectInstance b) {
        return a.getEffect().equals(b.getEffect())
                && a.getAmplifier() == b.getAmplifier()
                && a.getDuration() == b.getDuration();
    }

    /**
     * Turns a front-source draw into a fluid. Each component's duration is scaled by its potency
     * multiplier, so 3600 ticks at 0.5 becomes 1800; instantaneous effects get a 1-tick instance
     * while the part keeps the scaled value. One unknown effect id makes the whole result EMPTY.
     * multipliers is indexed by component position, so it must be at least as long as the
     * component list.
     */
    private static net.neoforged.neoforge.fluids.FluidStack sourceFluid(
            MixedPotionComposition.SourceDraw draw, MixedPotionComposition comp,
            MixedPotionProcessor.Resolved body) {
        MixedPotionComposition.SourceLot source = draw.source();
        int mb = draw.amountMb();
        if (source == null || mb <= 0)
            return net.neoforged.neoforge.fluids.FluidStack.EMPTY;
        PotionFluid.BottleType bottle = toCreate(body.bottleType());
        boolean modified = false;
        double[] multipliers = comp.drawPotencyMultipliers(draw);
        List<MobEffectInstance> adjusted = new ArrayList<>();
        List<MixedPotionComposition.Entry> parts = new ArrayList<>();
        for (int i = 0; i < source.components().size(); i++) {
            MixedPotionComposition.Entry component = source.components().get(i);
            double multiplier = multipliers[i];
            // A multiplier within 0.01 of 1, such as 0.995, does not count as modified.
            if (Math.abs(multiplier - 1.0) > 0.01)
                modified = true;
            ResourceLocation effectId = ResourceLocation.tryParse(component.effectId());
            Holder<MobEffect> effect = effectId == null
                    ? null
                    : BuiltInRegistries.MOB_EFFECT.getHolder(effectId)
                    .<Holder<MobEffect>>map(h -> h).orElse(null);
            if (effect == null)
                return net.neoforged.neoforge.fluids.FluidStack.EMPTY;
            long duration = Math.max(1L, Math.round(component.durationTicks() * multiplier));
            int instanceDuration = effect.value().isInstantenous()
                    ? 1
                    : (int) Math.min(Integer.MAX_VALUE, duration);
            adjusted.add(new MobEffectInstance(effect, instanceDuration, component.amplifier()));
            parts.add(new MixedPotionComposition.Entry(component.effectId(),
                    component.amplifier(), duration, component.amountMb(),
                    component.baseDurationTicks(), component.capped()));
        }
        // Gas output keeps the scaled parts as a mixed potion.
        if (body.bottleType() == BottleType.GAS)
            return gasSource(parts, source.amountMb(), mb, body.gasType());
        ResourceLocation id = ResourceLocation.tryParse(source.potionId());
        Optional<Holder.Reference<Potion>> potion = id == null
                ? Optional.empty() : BuiltInRegistries.POTION.getHolder(id);
        // The plain registered potion is used only when nothing was modified and its effects match
        // the adjusted ones; otherwise custom effects are written, and the origin potion is tagged
        // on the fluid when the id resolves.
        if (!modified && potion.isPresent() && effectsMatchPotion(potion.get().value(), adjusted))
            return PotionFluid.of(mb, new PotionContents(Optional.of(potion.get()), Optional.empty(), List.of()), bottle);
        PotionContents contents = new PotionContents(Optional.empty(), Optional.empty(), List.copyOf(adjusted));
        net.neoforged.neoforge.fluids.FluidStack out = PotionFluid.of(mb, contents, bottle);
        if (potion.isPresent())
            NeoForgeFluidStackAdapter.withOriginPotion(out, source.potionId());
        return out;
    }

    /**
     * Order-insensitive multiset comparison: sizes must be equal and each registered effect must
     * consume a distinct matching outgoing effect. [speed, regen] matches [regen, speed], but
     * registered [speed, speed] against [speed, regen] fails on the second speed.
     */
    private static boolean effectsMatchPotion(Potion potion, List<MobEffectInstance> outgoing) {
        List<MobEffectInstance> registered = potion.getEffects();
        if (registered.size() != outgoing.size())
            return false;
        List<MobEffectInstance> pool = new ArrayList<>(outgoing);
        for (MobEffectInstance expected : registered) {
            boolean found = false;
            for (int i = 0; i < pool.size(); i++) {
                if (samePotionEffect(expected, pool.get(i))) {
                    pool.remove(i);
                    found = true;
                    break;
                }
            }
            if (!found)
                return false;
        }
        return true;
    }

    /**
     * Splits a fluid into one Create potion fluid per source lot, plus water for the composition's
     * water share; an unresolvable fluid gives an empty list. Only when no lot yields a band does
     * it fall back to one single-effect fluid per entry, skipping empty amounts and unknown
     * effects, without reusing registered potions.
     */
    public static List<net.neoforged.neoforge.fluids.FluidStack> splitToComponents(
            net.neoforged.neoforge.fluids.FluidStack fluid) {
        Optional<MixedPotionProcessor.Resolved> body = CreatePotionFluidAccess.resolve(fluid);
        if (body.isEmpty())
            return List.of();
        MixedPotionComposition comp = body.get().composition().scaleToAmount(fluid.getAmount());
        PotionFluid.BottleType bottle = toCreate(body.get().bottleType());
        List<net.neoforged.neoforge.fluids.FluidStack> out = new ArrayList<>();
        for (MixedPotionComposition.SourceLot source : comp.sources()) {
            net.neoforged.neoforge.fluids.FluidStack band = sourceBand(source, bottle);
            if (band != null)
                out.add(band);
        }
        if (out.isEmpty()) {
            for (MixedPotionComposition.Entry entry : separationOrder(comp)) {
                if (entry.amountMb() <= 0)
                    continue;
                ResourceLocation id = ResourceLocation.tryParse(entry.effectId());
                Holder<MobEffect> effect = id == null ? null : BuiltInRegistries.MOB_EFFECT.getHolder(id).<Holder<MobEffect>>map(h -> h).orElse(null);
                if (effect == null)
                    continue;
                MobEffectInstance inst = new MobEffectInstance(effect,
                        (int) Math.max(1, entry.durationTicks()), entry.amplifier());
                PotionContents contents = new PotionContents(Optional.empty(), Optional.empty(),
                        List.of(inst));
                out.add(PotionFluid.of(entry.amountMb(), contents, bottle));
            }
        }
        if (comp.waterMb() > 0)
            out.add(new net.neoforged.neoforge.fluids.FluidStack(Fluids.WATER, comp.waterMb()));
        return out;
    }

    /**
     * A lot whose potion id is registered becomes that plain potion at the lot's full amount,
     * whatever its component durations; otherwise its known effects become custom effects. Returns
     * null for an empty lot or when no effect id resolves.
     */
    private static net.neoforged.neoforge.fluids.FluidStack sourceBand(
            MixedPotionComposition.SourceLot source, PotionFluid.BottleType bottle) {
        if (source.amountMb() <= 0)
            return null;
        ResourceLocation id = ResourceLocation.tryParse(source.potionId());
        Optional<Holder.Reference<Potion>> potion = id == null
                ? Optional.empty() : BuiltInRegistries.POTION.getHolder(id);
        if (potion.isPresent()) {
            return PotionFluid.of(source.amountMb(),
                    new PotionContents(Optional.of(potion.get()), Optional.empty(), List.of()), bottle);
        }
        List<MobEffectInstance> effects = new ArrayList<>();
        for (MixedPotionComposition.Entry component : source.components()) {
            ResourceLocation effectId = ResourceLocation.tryParse(component.effectId());
            Holder<MobEffect> effect = effectId == null ? null : BuiltInRegistries
                    .MOB_EFFECT.getHolder(effectId).<Holder<MobEffect>>map(h -> h).orElse(null);
            if (effect != null) {
                effects.add(new MobEffectInstance(effect,
                        (int) Math.min(Integer.MAX_VALUE, Math.max(1L, component.durationTicks())),
                        component.amplifier()));
            }
        }
        if (effects.isEmpty())
            return null;
        return PotionFluid.of(source.amountMb(),
                new PotionContents(Optional.empty(), Optional.empty(), effects), bottle);
    }

    /**
     * The composition's own entry order decides which component leaves first.
     */
    private static List<MixedPotionComposition.Entry> separationOrder(MixedPotionComposition comp) {
        return comp.entries();
    }

    /**
     * Fills pass through blending only while idle, and drains hand out only the current front
     * component. Built only when tank is set, since the field initializer reads it.
     */
    private final class OutputFluidHandler implements IFluidHandler {
        private final BlendingFluidHandler blend =
                new BlendingFluidHandler(tank.getPrimaryHandler());

        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int t) {
            // The tank index is ignored; while dispensing the front component is reported, falling
            // back to the raw contents when it is empty.
            FluidStack result = tank.getPrimaryHandler().getFluidInTank(0);
            if (dispensing) {
                net.neoforged.neoforge.fluids.FluidStack front = frontComponent(CAPACITY);
                if (!front.isEmpty())
                    result = front;
            }
            return result;
        }

        @Override
        public int getTankCapacity(int t) {
            return CAPACITY;
        }

        @Override
        public boolean isFluidValid(int t, net.neoforged.neoforge.fluids.FluidStack stack) {
            return acceptsInput() && tank.getPrimaryHandler().isFluidValid(0, stack);
        }

        @Override
        public int fill(net.neoforged.neoforge.fluids.FluidStack resource, FluidAction action) {
            if (!acceptsInput())
                return 0;
            return blend.fill(resource, action);
        }

        @Override
        public net.neoforged.neoforge.fluids.FluidStack drain(
                net.neoforged.neoforge.fluids.FluidStack resource, FluidAction action) {
            if (resource == null || resource.isEmpty())
                return net.neoforged.neoforge.fluids.FluidStack.EMPTY;
            // A drain by resource succeeds only for the exact front fluid and components; any
            // other fluid gets EMPTY.
            net.neoforged.neoforge.fluids.FluidStack front = frontComponent(resource.getAmount());
            boolean match = !front.isEmpty()
                    && net.neoforged.neoforge.fluids.FluidStack.isSameFluidSameComponents(front, resource);
            return match
                    ? drainComponent(Math.min(resource.getAmount(), front.getAmount()), action)
                    : net.neoforged.neoforge.fluids.FluidStack.EMPTY;
        }

        @Override
        public net.neoforged.neoforge.fluids.FluidStack drain(int maxDrain, FluidAction action) {
            return drainComponent(maxDrain, action);
        }

        private String pumpTarget() {
            if (!PnpCentrifugeRouting.available())
                return "unknown (vanilla/Create extraction)";
            return PnpCentrifugeRouting.routeDescription(worldPosition);
        }
    }

    /**
     * GAS and every other type without a Create counterpart map to REGULAR.
     */
    private static PotionFluid.BottleType toCreate(BottleType t) {
        return switch (t) {
            case SPLASH -> PotionFluid.BottleType.SPLASH;
            case LINGERING -> PotionFluid.BottleType.LINGERING;
            default -> PotionFluid.BottleType.REGULAR;
        };
    }
}
