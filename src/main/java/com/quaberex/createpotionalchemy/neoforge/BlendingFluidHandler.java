package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.MixedPotionProcessor;
import com.quaberex.createpotionalchemy.potion.TriggerBlending;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;

import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * A fill-time blending pass wrapped around a single-tank fluid handler.
 *
 * <p>Instead of refusing or overwriting a different incoming fluid, the wrapper
 * merges it with the stored fluid where a merge is defined: the stored stack is
 * drained and replaced by one blended stack holding both amounts.</p>
 *
 * <h3>Routing (decided by the fluids involved)</h3>
 * <ul>
 *   <li>Empty tank or identical fluid: plain fill.</li>
 *   <li>Either side dormant: {@link #fillDormant}.</li>
 *   <li>Liquid gel, distillate and precursor fluids: weighted blend within their family.</li>
 *   <li>Otherwise a reaction via {@link AlchemyFluids#react}, if one exists.</li>
 *   <li>Unfinished potion bodies and water: dilution or a potion blend.</li>
 *   <li>Anything else is passed to the wrapped tank unchanged.</li>
 * </ul>
 */
public final class BlendingFluidHandler implements IFluidHandler {

    private final IFluidHandler delegate;

    /**
     * When true, non-water potion bodies of different bottle types may blend
     * instead of being passed to the wrapped tank unchanged.
     */
    private final boolean blendAcrossBottleTypes;

    /** Wrap {@code delegate}; bottle types must match to blend. */
    public BlendingFluidHandler(IFluidHandler delegate) {
        this(delegate, false);
    }

    /** @param blendAcrossBottleTypes see {@link #blendAcrossBottleTypes}. */
    public BlendingFluidHandler(IFluidHandler delegate, boolean blendAcrossBottleTypes) {
        this.delegate = delegate;
        this.blendAcrossBottleTypes = blendAcrossBottleTypes;
    }

    /** The wrapped tank. */
    public IFluidHandler delegate() {
        return this.delegate;
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        // A mixed potion intake takes the parked pool identity as its custom data:
        // claimed when the fill executes, only peeked when it is simulated.
        if (resource != null && !resource.isEmpty() && delegate.getTanks() > 0
                && CompatFluidsNeoForge.isMixedPotionFluid(resource.getFluid())) {
            // Executing claims the parked identity so a later intake cannot reuse it. Simulating
            // only peeks, so a simulate followed by an execute sees the same identity.
            CompoundTag parked = action.execute() ? PoolIntakeIdentity.claim() : PoolIntakeIdentity.peek();
            if (parked != null) {
                // Copies before setting the component so the caller's stack is not altered by the
                // added custom data.
                resource = resource.copy();
                resource.set(DataComponents.CUSTOM_DATA, CustomData.of(parked));
            }
        }
        // Null, empty or tankless intakes go straight to the wrapped tank; everything after this
        // point reads tank 0 only.
        if (resource == null || resource.isEmpty() || delegate.getTanks() < 1) {
            return delegate.fill(resource, action);
        }
        FluidStack existing = delegate.getFluidInTank(0);
        if (existing.isEmpty()) {
            return delegate.fill(resource, action);
        }
        // An identical fluid uses the wrapped tank's normal stack merge.
        if (FluidStack.isSameFluidSameComponents(existing, resource)) {
            return delegate.fill(resource, action);
        }
        // A dormant body on either side is handled by the dormant blend, before
        // any of the fluid-type routing below.
        if (TriggerBlockData.isDormant(NeoForgeFluidStackAdapter.customData(existing))
                || TriggerBlockData.isDormant(NeoForgeFluidStackAdapter.customData(resource))) {
            return fillDormant(existing, resource, action);
        }
        // Liquid gel blends with liquid gel by weighted average; an unreadable
        // composition refuses.
        if (CompatFluidsNeoForge.isLiquidGelFluid(existing.getFluid())
                && CompatFluidsNeoForge.isLiquidGelFluid(resource.getFluid())) {
            // Space left in tank 0. For example, a 1000 mB tank holding 700 mB leaves 300, so a
            // 500 mB intake is clipped to 300.
            int space = delegate.getTankCapacity(0) - existing.getAmount();
            if (space <= 0) {
                return 0;
            }
            int added = Math.min(resource.getAmount(), space);
            Optional<FluidStack> blend = blendLiquidGel(existing, resource, added);
            if (blend.isEmpty()) {
                return 0;
            }
            // The blend is computed before the simulate return, so a simulated fill refuses in
            // exactly the cases an executed one would.
            if (action.simulate()) {
                return added;
            }
            // The stored stack is drained in full and refilled as one blended stack of existing
            // plus added mB. This relies on the wrapped tank accepting the blend once it is empty.
            delegate.drain(existing.copyWithAmount(existing.getAmount()), FluidAction.EXECUTE);
            delegate.fill(blend.get(), FluidAction.EXECUTE);
            return added;
        }
        // Distillate meets distillate: weighted fusion, refused on mismatched
        // bottle or gas type.
        if (CompatFluidsNeoForge.isDistillateFluid(existing.getFluid())
                && CompatFluidsNeoForge.isDistillateFluid(resource.getFluid())) {
            return fillStill(existing, resource, action, NeoForgeFluidStackAdapter::distillateStack);
        }
        // Precursors fuse the same way.
        if (CompatFluidsNeoForge.isPrecursorFluid(existing.getFluid())
                && CompatFluidsNeoForge.isPrecursorFluid(resource.getFluid())) {
            return fillStill(existing, resource, action, NeoForgeFluidStackAdapter::precursorStack);
        }
        // Two fluids with a defined reaction are replaced by its product.
        // Checked before the bottle-type gate below.
        int room = delegate.getTankCapacity(0) - existing.getAmount();
        if (room > 0) {
            int drop = Math.min(resource.getAmount(), room);
            Optional<FluidStack> product = AlchemyFluids.react(existing, resource, existing.getAmount() + drop);
            if (product.isPresent()) {
                if (action.simulate()) {
                    return drop;
                }
                delegate.drain(existing.copyWithAmount(existing.getAmount()), FluidAction.EXECUTE);
                delegate.fill(product.get(), FluidAction.EXECUTE);
                return drop;
            }
        }
        // A finished brew on either side never blends; the wrapped tank decides.
        if (NeoForgeFluidStackAdapter.isFinished(existing) || NeoForgeFluidStackAdapter.isFinished(resource)) {
            return delegate.fill(resource, action);
        }
        // === Potion body mixing ===
        // Only potion bodies and water blend here; any other pairing is passed
        // to the wrapped tank unchanged.
        Optional<MixedPotionProcessor.Resolved> existingBody = CreatePotionFluidAccess.resolve(existing);
        boolean existingWater = isWater(existing);
        boolean resourceWater = isWater(resource);
        // The stored side must resolve as a potion body or be water; otherwise no potion blend
        // applies.
        if (existingBody.isEmpty() && !existingWater) {
            return delegate.fill(resource, action);
        }
        if (!CreatePotionFluidAccess.isPotionBody(resource) && !resourceWater) {
            return delegate.fill(resource, action);
        }
        // Bottle types must match unless this tank blends across them; water
        // on either side is type-agnostic.
        if (!blendAcrossBottleTypes && !existingWater && !resourceWater
                && SprayPotionFluids.bottleType(existing) != SprayPotionFluids.bottleType(resource)) {
            return delegate.fill(resource, action);
        }
        // Every path after this is a potion-body or water blend, which never exceeds the remaining
        // space.
        int space = delegate.getTankCapacity(0) - existing.getAmount();
        if (space <= 0) {
            return 0;
        }
        int added = Math.min(resource.getAmount(), space);
        // Water dilutes the stored potion by the clipped amount only, and the result holds
        // existing plus added mB.
        if (resourceWater && existingBody.isPresent()) {
            // Incoming water dilutes the stored potion.
            Optional<CompoundTag> baseline = dilute(existingBody.get(), added);
            if (baseline.isEmpty()) {
                return 0;
            }
            if (action.simulate()) {
                return added;
            }
            FluidStack out = NeoForgeFluidStackAdapter.mixedPotionStack(existing.getAmount() + added, baseline.get());
            delegate.drain(existing.copyWithAmount(existing.getAmount()), FluidAction.EXECUTE);
            delegate.fill(out, FluidAction.EXECUTE);
            return added;
        }
        // The incoming body is resolved at the clipped amount so its share of the blend matches
        // what actually enters.
        Optional<MixedPotionProcessor.Resolved> incomingBody = CreatePotionFluidAccess.resolve(resource, added);
        if (incomingBody.isEmpty()) {
            return 0;
        }
        if (existingWater) {
            // Stored water dilutes the incoming potion.
            Optional<CompoundTag> weakened = dilute(incomingBody.get(), existing.getAmount());
            if (weakened.isEmpty()) {
                return 0;
            }
            if (action.simulate()) {
                return added;
            }
            FluidStack out = NeoForgeFluidStackAdapter.mixedPotionStack(existing.getAmount() + added, weakened.get());
            delegate.drain(existing.copyWithAmount(existing.getAmount()), FluidAction.EXECUTE);
            delegate.fill(out, FluidAction.EXECUTE);
            return added;
        }
        // A blend result passes through resolveWithinMix before being sealed into the mixed potion
        // stack.
        Optional<CompoundTag> blended = MixedPotionProcessor.blendWrapped(existingBody.get(), incomingBody.get())
                .map(AlchemyFluids::resolveWithinMix);
        if (blended.isEmpty()) {
            return 0; // no blend: refuse the intake, tank untouched
        }
        if (action.simulate()) {
            return added;
        }
        FluidStack out = NeoForgeFluidStackAdapter.mixedPotionStack(existing.getAmount() + added, blended.get());
        delegate.drain(existing.copyWithAmount(existing.getAmount()), FluidAction.EXECUTE);
        delegate.fill(out, FluidAction.EXECUTE);
        return added;
    }

    /**
     * Intake where either side is dormant, composed with {@link TriggerBlending}:
     * water dilutes the dormant body, and two bodies of the same bottle and gas
     * type blend by amount. Wildcards and mismatched types refuse.
     */
    private int fillDormant(FluidStack existing, FluidStack resource, FluidAction action) {
        // Water on either side dilutes the dormant body.
        if (isWater(resource)) {
            // Stored dormant body with incoming water: the water is the side clipped to the free
            // space.
            return dormantDilute(existing, existing.getAmount(), resource.getAmount(), true, action);
        }
        if (isWater(existing)) {
            // Stored water with an incoming dormant body: the body is the side clipped, and the
            // water is counted whole.
            return dormantDilute(resource, resource.getAmount(), existing.getAmount(), false, action);
        }
        // Dormant bodies blend only on equal bottle type. Unlike the main path,
        // blendAcrossBottleTypes is not consulted.
        if (SprayPotionFluids.bottleType(existing) != SprayPotionFluids.bottleType(resource)) {
            return 0;
        }
        CompoundTag eTag = NeoForgeFluidStackAdapter.customData(existing);
        CompoundTag iTag = NeoForgeFluidStackAdapter.customData(resource);
        GasType gas = MixedPotionData.readGasType(eTag);
        if (gas != MixedPotionData.readGasType(iTag)) {
            return 0;
        }
        // A wildcard never blends with a dormant body.
        if (AlchemyFluids.containsWildcard(iTag) || AlchemyFluids.containsWildcard(eTag)) {
            return 0;
        }
        int space = delegate.getTankCapacity(0) - existing.getAmount();
        if (space <= 0) {
            return 0;
        }
        int added = Math.min(resource.getAmount(), space);
        // The stored side enters at its full amount and the incoming side at the clipped amount,
        // so the parts weigh what the tank will hold.
        Optional<TriggerBlending.Part> a = dormantPart(existing, eTag, existing.getAmount());
        Optional<TriggerBlending.Part> b = dormantPart(resource, iTag, added);
        if (a.isEmpty() || b.isEmpty()) {
            return 0;
        }
        BottleType bottle = SprayPotionFluids.bottleType(existing);
        Optional<CompoundTag> tag = TriggerBlending.blend(a.get(), b.get(), bottle, gas);
        if (tag.isEmpty()) {
            return 0; // no blend: the tank stays untouched
        }
        if (action.simulate()) {
            return added;
        }
        FluidStack out = NeoForgeFluidStackAdapter.mixedPotionStack(
                existing.getAmount() + added, MixedPotionData.wrap(tag.get()));
        delegate.drain(existing.copyWithAmount(existing.getAmount()), FluidAction.EXECUTE);
        delegate.fill(out, FluidAction.EXECUTE);
        return added;
    }

    /** Water meets a dormant body: the body's plain part takes the water and
     * keeps its trigger blocks. {@code dormantStored} names which side already
     * sits in the tank: the arriving side is bounded by the tank space left by
     * the stored one. */
    private int dormantDilute(FluidStack body, int bodyMb, int waterMb, boolean dormantStored,
                              FluidAction action) {
        CompoundTag tag = NeoForgeFluidStackAdapter.customData(body);
        // The stored side's amount decides the free space. For example, in a 1000 mB tank with 800
        // mB stored, at most 200 mB is taken.
        int space = delegate.getTankCapacity(0) - (dormantStored ? bodyMb : waterMb);
        if (space <= 0) {
            return 0;
        }
        int added = Math.min(dormantStored ? waterMb : bodyMb, space);
        int rawWater = dormantStored ? added : waterMb;
        int rawBody = dormantStored ? bodyMb : added;
        Optional<TriggerBlending.Part> part = TriggerBlending.decompose(tag, rawBody);
        // A body with no plain part has nothing for the water to dilute, so the intake is refused.
        if (part.isEmpty() || part.get().plain() == null) {
            return 0;
        }
        MixedPotionComposition diluted = part.get().plain().addWater(rawWater);
        // With no trigger blocks left, the result is sealed as a plain payload rather than a mix.
        CompoundTag next = part.get().blocks().isEmpty()
                ? TriggerBlending.buildPlain(MixedPotionData.readBottleType(tag),
                        MixedPotionData.readGasType(tag), diluted)
                : TriggerBlending.buildMix(MixedPotionData.readBottleType(tag),
                        MixedPotionData.readGasType(tag), diluted, part.get().blocks());
        if (action.simulate()) {
            return added;
        }
        // The amount is re-read from the tank instead of taken from bodyMb or waterMb, whichever
        // side is stored.
        FluidStack have = delegate.getFluidInTank(0);
        FluidStack out = NeoForgeFluidStackAdapter.mixedPotionStack(
                have.getAmount() + added, MixedPotionData.wrap(next));
        delegate.drain(have.copyWithAmount(have.getAmount()), FluidAction.EXECUTE);
        delegate.fill(out, FluidAction.EXECUTE);
        return added;
    }

    /** A blendable part of a stack: mixed or dormant payloads are decomposed;
     * any other potion body enters as a plain part at the given amount. */
    private static Optional<TriggerBlending.Part> dormantPart(FluidStack stack, CompoundTag tag, int amountMb) {
        // Mixed and dormant payloads can carry trigger blocks, so they are decomposed; any other
        // body is only resolved as a plain composition.
        if (MixedPotionData.isMixedPotion(tag) || TriggerBlockData.isDormant(tag)) {
            return TriggerBlending.decompose(tag, amountMb);
        }
        return CreatePotionFluidAccess.resolve(stack, amountMb)
                .map(r -> TriggerBlending.Part.ofPlain(r.composition()));
    }

    /** The weighted merge shared by distillate and precursor fluids, re-sealed via {@code build}. */
    private int fillStill(FluidStack existing, FluidStack resource, FluidAction action,
                          BiFunction<Integer, CompoundTag, FluidStack> build) {
        int space = delegate.getTankCapacity(0) - existing.getAmount();
        if (space <= 0) {
            return 0;
        }
        int added = Math.min(resource.getAmount(), space);
        Optional<FluidStack> blend = blendStill(existing, resource, added, build);
        if (blend.isEmpty()) {
            return 0;
        }
        if (action.simulate()) {
            return added;
        }
        delegate.drain(existing.copyWithAmount(existing.getAmount()), FluidAction.EXECUTE);
        delegate.fill(blend.get(), FluidAction.EXECUTE);
        return added;
    }

    /** A plain vanilla water source (excludes flowing water and other water-flagged fluids). */
    private static boolean isWater(FluidStack stack) {
        // This is an identity check, so only the Fluids.WATER instance matches.
        return stack != null && !stack.isEmpty() && stack.getFluid() == Fluids.WATER;
    }

    /** The liquid gel blend: {@code existing + added} mB of combined liquid gel, or empty if either composition is unreadable. */
    public static Optional<FluidStack> blendLiquidGel(FluidStack existing, FluidStack resource, int added) {
        Optional<MixedPotionComposition> a = MixedPotionData.readComposition(NeoForgeFluidStackAdapter.customData(existing));
        Optional<MixedPotionComposition> b = MixedPotionData.readComposition(NeoForgeFluidStackAdapter.customData(resource));
        if (a.isEmpty() || b.isEmpty()) {
            return Optional.empty();
        }
        // Weights are the stored amount and the clipped intake. The result is always sealed as
        // REGULAR bottle type with no gas type set.
        return MixedPotionComposition.combineWeighted(a.get(), existing.getAmount(), b.get(), added)
                .map(c -> NeoForgeFluidStackAdapter.liquidGelStack(existing.getAmount() + added,
                        MixedPotionData.wrap(MixedPotionData.createPayload(BottleType.REGULAR, c))));
    }

    /** The shared weighted blend: equal bottle and gas types required, compositions combined by amount. */
    private static Optional<FluidStack> blendStill(FluidStack existing, FluidStack resource, int added,
                                                   BiFunction<Integer, CompoundTag, FluidStack> build) {
        CompoundTag et = NeoForgeFluidStackAdapter.customData(existing);
        CompoundTag it = NeoForgeFluidStackAdapter.customData(resource);
        BottleType bottle = MixedPotionData.readBottleType(et);
        if (bottle != MixedPotionData.readBottleType(it)) {
            return Optional.empty();
        }
        // Gas type gates the merge exactly like bottle type does.
        GasType gas = MixedPotionData.readGasType(et);
        if (gas != MixedPotionData.readGasType(it)) {
            return Optional.empty();
        }
        // Compositions combine weighted by their amounts.
        Optional<MixedPotionComposition> a = MixedPotionData.readComposition(et);
        Optional<MixedPotionComposition> b = MixedPotionData.readComposition(it);
        if (a.isEmpty() || b.isEmpty()) {
            return Optional.empty();
        }
        return MixedPotionComposition.combineWeighted(a.get(), existing.getAmount(), b.get(), added)
                .map(c -> build.apply(existing.getAmount() + added,
                        MixedPotionData.wrap(MixedPotionData.createPayload(bottle, c, gas))));
    }

    /** Dilute a body with {@code waterAmount} mB of water, keeping its bottle and gas types. */
    private static Optional<CompoundTag> dilute(MixedPotionProcessor.Resolved body, int waterAmount) {
        MixedPotionComposition low = body.composition().addWater(waterAmount);
        // Always present. The Optional return lets dilution share the same refusal handling as the
        // blend paths.
        return Optional.of(MixedPotionData.wrap(MixedPotionData.createPayload(
                body.bottleType(), low, body.gasType())));
    }

    /**
     * The remaining methods pass through unchanged; only fill blends.
     */
    @Override public int getTanks() { return delegate.getTanks(); }
    @Override public FluidStack getFluidInTank(int tank) { return delegate.getFluidInTank(tank); }
    @Override public int getTankCapacity(int tank) { return delegate.getTankCapacity(tank); }
    @Override public boolean isFluidValid(int tank, FluidStack stack) { return delegate.isFluidValid(tank, stack); }
    @Override public FluidStack drain(FluidStack resource, FluidAction action) { return delegate.drain(resource, action); }
    @Override public FluidStack drain(int maxDrain, FluidAction action) { return delegate.drain(maxDrain, action); }
}
