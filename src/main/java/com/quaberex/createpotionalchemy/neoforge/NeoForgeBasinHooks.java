/*
 * Runs the NeoForge side of basin processing for potion fluids, gel items, liquid gel and carried
 * baby slimes. canResolve and apply try the same stages in the same order: distillate enhancement,
 * catalyst precursor, plain precursor, and then resolve(), which picks a reaction, an additive
 * upgrade or a plain wrapped mix. Each stage first builds a plan from the input tanks and
 * inventory without changing anything. It then checks that the whole result fits the output tank,
 * and only after that drains inputs and fills. The gel and slime operations come in can/apply
 * pairs that share the same plan builders, so the check and the action agree. Heat is read fresh
 * from the block below the basin on each call instead of being stored.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.neoforge.mixin.BasinOutputTankAccessor;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.CatalystKind;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.MixedPotionProcessor;
import com.quaberex.createpotionalchemy.potion.MixedPotionTuning;
import com.quaberex.createpotionalchemy.potion.PotionReaction;
import com.quaberex.createpotionalchemy.potion.SplashLingeringRules;
import com.simibubi.create.content.fluids.potion.PotionFluid;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;
import com.simibubi.create.foundation.fluid.SmartFluidTank;
import com.simibubi.create.foundation.item.SmartInventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * NeoForge basin processing for mixed potions: distillate enhancement,
 * precursors, reactions, additive upgrades and plain mixes, plus gel melting,
 * compacting, condensing and baby-slime crushing.
 */
public final class NeoForgeBasinHooks {
    private NeoForgeBasinHooks() {}

    /**
     * Walks the same stage order as apply() and returns true at the first stage that has both a
     * plan and room for its full output. A stage with a plan but no room does not stop the search,
     * which matches apply(), where such a stage returns false and the next stage is tried.
     */
    public static boolean canResolve(BasinBlockEntity basin) {
        Optional<DistillPlan> distill = distillatePlan(basin);
        if (distill.isPresent() && hasOutputRoom(basin, distill.get().output())) return true;
        Optional<PrecursorPlan> catalystPrecursor = catalystPrecursorPlan(basin);
        if (catalystPrecursor.isPresent() && hasOutputRoom(basin, catalystPrecursor.get().output())) return true;
        Optional<PrecursorPlan> precursor = precursorPlan(basin);
        if (precursor.isPresent() && hasOutputRoom(basin, precursor.get().output())) return true;
        return resolve(basin).map(outcome -> hasOutputRoom(basin, outcome)).orElse(false);
    }

    /**
     * Pushes a potion body held in the output tank into the basin directly
     * below and the basins horizontally adjacent to that one.
     */
    public static void drainDown(BasinBlockEntity basin) {
        // Only the server level moves fluid, so client calls return without doing anything.
        if (!(basin.getLevel() instanceof ServerLevel level)) return;
        IFluidHandler outCap = ((BasinOutputTankAccessor) basin).createPotionAlchemy$outputTank().getCapability();
        // Draining everything in SIMULATE mode shows what the output tank holds without removing
        // it. Only potion bodies are pushed down, so any other fluid stays in the output tank.
        FluidStack held = outCap.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
        if (held.isEmpty() || !CreatePotionFluidAccess.isPotionBody(held)) return;
        BlockPos below = basin.getBlockPos().below();
        // The basin directly below is tried first, then its four horizontal neighbours. Each push
        // simulates the drain again, so fluid already moved by an earlier push is no longer
        // offered to later targets.
        int moved = pushDownInto(level, outCap, below);
        for (Direction dir : Direction.Plane.HORIZONTAL)
            moved += pushDownInto(level, outCap, below.relative(dir));
        // The source basin is marked changed only when at least 1 mB actually left it.
        if (moved > 0) basin.notifyChangeOfContents();
    }

    /** Moves as much of the output as the target basin accepts; returns the amount moved. */
    private static int pushDownInto(Level level, IFluidHandler outCap, BlockPos targetPos) {
        // The target must be a basin block entity with a fluid capability; the capability is
        // looked up with no side.
        if (!(level.getBlockEntity(targetPos) instanceof BasinBlockEntity target)) return 0;
        IFluidHandler targetIn = level.getCapability(Capabilities.FluidHandler.BLOCK, targetPos, null);
        if (targetIn == null) return 0;
        FluidStack avail = outCap.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
        if (avail.isEmpty()) return 0;
        // The target is filled first, and then exactly the accepted amount is drained from the
        // output. For example, with 600 mB held and a target that takes 400 mB, 400 mB is drained
        // and 200 mB stays for the next neighbour.
        int filled = targetIn.fill(avail, IFluidHandler.FluidAction.EXECUTE);
        if (filled <= 0) return 0;
        outCap.drain(filled, IFluidHandler.FluidAction.EXECUTE);
        // Only the receiving basin is notified here; the source basin is notified once by
        // drainDown after all pushes.
        target.notifyChangeOfContents();
        return filled;
    }

    /**
     * Output-room check matching what apply() actually produces: the direct
     * output, else the wrapped mixed body.
     */
    private static boolean hasOutputRoom(BasinBlockEntity basin, Outcome outcome) {
        // Reaction outcomes carry a ready-made fluid stack. Every other outcome is rebuilt as a
        // mixed potion stack from volumeMb and the wrapped data, which is the same choice apply()
        // makes.
        FluidStack output = outcome.directOutput() != null
                ? outcome.directOutput()
                : NeoForgeFluidStackAdapter.mixedPotionStack(outcome.volumeMb(), outcome.wrappedData());
        return hasOutputRoom(basin, output);
    }

    private static boolean hasOutputRoom(BasinBlockEntity basin, FluidStack output) {
        // An empty result never counts as having room, so a plan that produces nothing cannot pass
        // the check.
        if (output.isEmpty()) return false;
        IFluidHandler cap = ((BasinOutputTankAccessor) basin).createPotionAlchemy$outputTank().getCapability();
        // Room exists only when the output handler supports forceFill and a simulated forceFill
        // accepts the full amount. A partial fit counts as no room.
        return cap instanceof SmartFluidTankBehaviour.InternalFluidHandler handler
                && handler.forceFill(output.copy(), IFluidHandler.FluidAction.SIMULATE) >= output.getAmount();
    }

    public static boolean apply(BasinBlockEntity basin) {
        // Each of the first three stages drains its own 250 mB pair and returns on success.
        // resolve() is reached only when none of them applied.
        if (applyDistillate(basin)) return true;
        if (applyCatalystPrecursor(basin)) return true;
        if (applyPrecursor(basin)) return true;
        Optional<Outcome> resolved = resolve(basin);
        if (resolved.isEmpty()) return false;
        Outcome outcome = resolved.get();

        FluidStack output = outcome.directOutput() != null
                ? outcome.directOutput()
                : NeoForgeFluidStackAdapter.mixedPotionStack(outcome.volumeMb(), outcome.wrappedData());
        IFluidHandler outCap = ((BasinOutputTankAccessor) basin).createPotionAlchemy$outputTank().getCapability();
        // resolve() does not check capacity itself, so the check is made here before any input is
        // touched.
        if (!(outCap instanceof SmartFluidTankBehaviour.InternalFluidHandler outTank)
                || outTank.forceFill(output.copy(), IFluidHandler.FluidAction.SIMULATE) < output.getAmount())
            return false;

        // Inputs are drained only after the simulated fill above has passed. This drains every
        // input tank completely, so the whole combined volume becomes the single output.
        drainInputFluids(basin);
        consumeAdditive(basin, outcome.appliedAdditive());
        outTank.forceFill(output.copy(), IFluidHandler.FluidAction.EXECUTE);
        // Discovery runs only for reaction outcomes on the server, and uses the reaction's result
        // id.
        if (outcome.reactionResult() != null && basin.getLevel() instanceof ServerLevel serverLevel)
            PotionDiscovery.discoverNearby(serverLevel, basin.getBlockPos(), outcome.reactionResult());
        basin.notifyChangeOfContents();
        return true;
    }

    public static boolean canMeltGel(BasinBlockEntity basin) {
        // Melting needs a heated or superheated basin.
        if (basinHeatLevel(basin) <= 0) return false;
        SmartInventory inventory = basin.getInputInventory();
        // Returns true if any slot holds a gel that melts into a fluid the output tank can take or
        // blend.
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            Optional<FluidStack> melted = MixedPotionBottleEmptying.gelFluid(inventory.getStackInSlot(slot));
            if (melted.isEmpty()) continue;
            SmartFluidTank tank = outputTank(basin);
            if (canAcceptGel(tank, melted.get())) return true;
        }
        return false;
    }

    /** The trickle fits as-is, or blends into liquid gel already in the tank. */
    private static boolean canAcceptGel(SmartFluidTank tank, FluidStack trickle) {
        // A plain fill is tried first. When the tank refuses it, for example because it holds a
        // fluid with different components, blending is allowed only if both fluids are liquid gel,
        // the combined amount fits the capacity, and blendLiquidGel yields a result.
        if (tank.fill(trickle, IFluidHandler.FluidAction.SIMULATE) >= trickle.getAmount()) return true;
        FluidStack existing = tank.getFluid();
        return CompatFluidsNeoForge.isLiquidGelFluid(existing.getFluid())
                && CompatFluidsNeoForge.isLiquidGelFluid(trickle.getFluid())
                && existing.getAmount() + trickle.getAmount() <= tank.getCapacity()
                && BlendingFluidHandler.blendLiquidGel(existing, trickle, trickle.getAmount()).isPresent();
    }

    private static boolean putGel(SmartFluidTank tank, FluidStack trickle) {
        // Uses the same tests as canAcceptGel, but performs them. When blending, the tank's
        // contents are replaced as a whole by the blended stack through setFluid.
        if (tank.fill(trickle, IFluidHandler.FluidAction.SIMULATE) >= trickle.getAmount()) {
            tank.fill(trickle, IFluidHandler.FluidAction.EXECUTE);
            return true;
        }
        FluidStack existing = tank.getFluid();
        if (!CompatFluidsNeoForge.isLiquidGelFluid(existing.getFluid())
                || !CompatFluidsNeoForge.isLiquidGelFluid(trickle.getFluid())
                || existing.getAmount() + trickle.getAmount() > tank.getCapacity()) return false;
        Optional<FluidStack> blended = BlendingFluidHandler.blendLiquidGel(existing, trickle, trickle.getAmount());
        if (blended.isEmpty()) return false;
        tank.setFluid(blended.get());
        return true;
    }

    /** Liquid-gel compacting needs 1000 mB in an unheated basin; anything less waits. */
    public static boolean canCompactLiquidGel(BasinBlockEntity basin) {
        return gelBlockFromFluid(basin).isPresent();
    }

    /** Gel condensing is valid only for nine or more matching gel items. */
    public static boolean canCondenseGel(BasinBlockEntity basin) {
        return condensedGelFromItems(basin).isPresent();
    }

    public static boolean applyGelMelt(BasinBlockEntity basin) {
        Level level = basin.getLevel();
        // Melting runs only on the server with heat. Only the first meltable slot is handled per
        // call, and one item is removed from it.
        if (level == null || level.isClientSide || basinHeatLevel(basin) <= 0) return false;

        SmartInventory inventory = basin.getInputInventory();
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            Optional<FluidStack> melted = MixedPotionBottleEmptying.gelFluid(inventory.getStackInSlot(slot));
            if (melted.isEmpty()) continue;
            SmartFluidTank tank = outputTank(basin);
            // If the first meltable gel does not fit, the call returns false without trying later
            // slots.
            if (!putGel(tank, melted.get())) return false;
            inventory.extractItem(slot, 1, false);
            basin.notifyChangeOfContents();
            level.playSound(null, basin.getBlockPos(), SoundEvents.HONEY_DRINK,
                    SoundSource.BLOCKS, 0.5f, 0.7f);
            return true;
        }
        return false;
    }

    /** Compacts 1000 mB of liquid gel from an unheated basin into a Gel Block. */
    public static boolean applyLiquidGelCompact(BasinBlockEntity basin) {
        Optional<GelBlockPlan> plan = gelBlockFromFluid(basin);
        if (plan.isEmpty()) return false;
        // The first acceptOutputs call only simulates. The liquid gel is drained only after the
        // basin has confirmed it can store the block, and then the second call actually inserts
        // it.
        if (!basin.acceptOutputs(List.of(plan.get().block()), List.of(), true)) return false;
        IFluidHandler handler = basin.inputTank.getCapability();
        // Drains exactly 1000 mB of the fluid recorded in the plan, so only the tank that
        // qualified loses fluid.
        handler.drain(plan.get().source().copyWithAmount(1000), IFluidHandler.FluidAction.EXECUTE);
        basin.acceptOutputs(List.of(plan.get().block()), List.of(), false);
        basin.notifyChangeOfContents();
        return true;
    }

    /** Compact nine matching gel items into one condensed-gel item. */
    public static boolean applyGelCondense(BasinBlockEntity basin) {
        Optional<CondensePlan> plan = condensedGelFromItems(basin);
        if (plan.isEmpty()) return false;
        // The output item is built once, so the simulated insert and the real insert use the same
        // stack and gel data.
        ItemStack out = new ItemStack(ModItems.CONDENSED_GEL.get());
        out.set(ModDataComponents.GEL_DATA.get(), plan.get().data());
        if (!basin.acceptOutputs(List.of(out), List.of(), true)) return false;
        SmartInventory inventory = basin.getInputInventory();
        // condensedGelFromItems has already ensured that every non-empty slot matches and that the
        // total is at least nine. Items are taken across slots until nine are gone: with stacks of
        // 5 and 7, five are taken from the first and four from the second, leaving 3.
        int remaining = 9;
        for (int slot = 0; slot < inventory.getSlots() && remaining > 0; slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (stack.getItem() != plan.get().item()) continue;
            if (!plan.get().data().equals(stack.get(ModDataComponents.GEL_DATA.get()))) continue;
            int take = Math.min(remaining, stack.getCount());
            inventory.extractItem(slot, take, false);
            remaining -= take;
        }
        basin.acceptOutputs(List.of(out), List.of(), false);
        basin.notifyChangeOfContents();
        return true;
    }

    /** Gel Block made from the first tank holding 1000 mB or more of liquid gel, in an unheated basin. */
    private static Optional<GelBlockPlan> gelBlockFromFluid(BasinBlockEntity basin) {
        // Compacting requires an unheated basin, which is the opposite of melting, so a basin
        // never both melts and compacts in the same heat state.
        if (basinHeatLevel(basin) > 0) return Optional.empty();
        IFluidHandler handler = basin.inputTank.getCapability();
        for (int tank = 0; tank < handler.getTanks(); tank++) {
            FluidStack stack = handler.getFluidInTank(tank);
            if (stack.getAmount() < 1000
                    || !CompatFluidsNeoForge.isLiquidGelFluid(stack.getFluid())) continue;
            // The composition stored in the fluid's custom data is scaled to 1000 mB, the amount
            // one block consumes. A tank whose composition cannot be read is skipped.
            Optional<MixedPotionComposition> composition = MixedPotionData.readComposition(
                    NeoForgeFluidStackAdapter.customData(stack))
                    .map(comp -> comp.scaleToAmount(1000));
            if (composition.isEmpty()) continue;
            GelData data = GelData.fromEntries(composition.get().entries());
            // Gel data with no entries is skipped, so a block is never made without effects.
            if (data.entries().isEmpty()) continue;
            ItemStack block = new ItemStack(ModItems.GEL_BLOCK.get());
            block.set(ModDataComponents.GEL_DATA.get(), data);
            // The source stack is kept in the plan so the apply step drains the same fluid that
            // qualified.
            return Optional.of(new GelBlockPlan(block, stack));
        }
        return Optional.empty();
    }

    /**
     * Every non-empty slot must be GEL or MAGMA_GEL carrying gel data. All slots must share one
     * item and equal data; any other item or any mismatch cancels the plan. For example, 4 GEL
     * with data D plus 5 GEL with data D gives a plan, while adding a single MAGMA_GEL gives none.
     */
    private static Optional<CondensePlan> condensedGelFromItems(BasinBlockEntity basin) {
        SmartInventory inventory = basin.getInputInventory();
        GelData data = null;
        Item item = null;
        int count = 0;
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (stack.isEmpty()) continue;
            if (!stack.is(ModItems.GEL.get()) && !stack.is(ModItems.MAGMA_GEL.get()))
                return Optional.empty();
            GelData found = stack.get(ModDataComponents.GEL_DATA.get());
            if (found == null) return Optional.empty();
            if (data != null && !data.equals(found)) return Optional.empty();
            if (item != null && stack.getItem() != item) return Optional.empty();
            data = found;
            item = stack.getItem();
            count += stack.getCount();
        }
        // Fewer than nine matching items in total gives no plan.
        return data == null || item == null || count < 9
                ? Optional.empty() : Optional.of(new CondensePlan(data, item));
    }

    /**
     * Fluid a carried baby slime presses into. Non-magma babies need a heated
     * basin; blank stacks give nothing.
     */
    private static Optional<FluidStack> crushableFluid(BasinBlockEntity basin, ItemStack stack) {
        CarriedSlimeData data = stack.get(ModDataComponents.CARRIED_SLIME.get());
        if (data == null || (!data.magma() && basinHeatLevel(basin) <= 0)) return Optional.empty();
        // The pressed amount comes from the tier of the slime's shiny variant. imbueFluid may
        // return empty, and such a slime is treated as not crushable.
        return SlimeImbue.imbueFluid(data.imbue(), data.shinyVariant().tier().pressMb());
    }

    public static boolean canCrushBaby(BasinBlockEntity basin) {
        // Returns true if any slot holds a crushable baby whose fluid the output tank can take or
        // blend, using the same rule as gel melting.
        SmartInventory inventory = basin.getInputInventory();
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            Optional<FluidStack> crushed = crushableFluid(basin, inventory.getStackInSlot(slot));
            if (crushed.isEmpty()) continue;
            SmartFluidTank tank = outputTank(basin);
            if (canAcceptGel(tank, crushed.get())) return true;
        }
        return false;
    }

    /**
     * Status lines for a carried baby slime, gel items and liquid gel in the
     * basin, in that order; empty when none of them is present.
     */
    public static List<Component> diagnostics(BasinBlockEntity basin) {
        List<Component> lines = new ArrayList<>();
        SmartInventory inv = basin.getInputInventory();
        // A basin without an input inventory reports nothing.
        if (inv == null) return lines;
        int heat = basinHeatLevel(basin);

        // Only the first carried baby slime found is reported.
        for (int slot = 0; slot < inv.getSlots(); slot++) {
            ItemStack stack = inv.getStackInSlot(slot);
            if (!stack.isEmpty() && stack.is(ModItems.CARRIED_BABY_SLIME.get())) {
                lines.add(babyDiagnostic(basin, stack, heat));
                break;
            }
        }

        // Only the first GEL or MAGMA_GEL stack is examined, even if later stacks differ.
        ItemStack gel = firstGel(inv);
        if (!gel.isEmpty()) lines.add(gelDiagnostic(basin, inv, gel, heat));

        FluidStack liquidGel = inputLiquidGel(basin);
        if (!liquidGel.isEmpty()) lines.add(liquidGelDiagnostic(liquidGel, heat));
        return lines;
    }

    private static Component blocked(String text) {
        return Component.literal(text).withStyle(ChatFormatting.RED);
    }

    private static Component ready(String text) {
        return Component.literal(text).withStyle(ChatFormatting.GREEN);
    }

    private static Component babyDiagnostic(BasinBlockEntity basin, ItemStack baby, int heat) {
        CarriedSlimeData data = baby.get(ModDataComponents.CARRIED_SLIME.get());
        // The checks follow the order used by crushableFluid, so the message names the same reason
        // the crush is refused.
        if (data == null) return blocked("Baby slime is blank — no captured effect to crush");
        if (!data.magma() && heat <= 0) return blocked("Baby slime needs a heated basin (magma babies press cold)");
        Optional<FluidStack> fluid = SlimeImbue.imbueFluid(data.imbue(), data.shinyVariant().tier().pressMb());
        if (fluid.isEmpty()) return blocked("Baby slime carries no imbuable effect");
        return outputDiagnostic("Baby slime", basin, fluid.get());
    }

    private static Component gelDiagnostic(BasinBlockEntity basin, SmartInventory inv, ItemStack gel, int heat) {
        // Condensing is reported before melting.
        if (condensedGelFromItems(basin).isPresent()) {
            return ready("Gels ready to condense (9+ matching)");
        }
        // Melting is reported only when the gels cannot condense.
        Optional<FluidStack> melted = MixedPotionBottleEmptying.gelFluid(gel);
        if (melted.isEmpty()) return blocked("Gel carries no potion data — nothing to melt");
        if (heat <= 0) {
            // The count in this message uses countMatching, so only stacks with the same item and
            // gel data as the first gel are included.
            return blocked("Gel needs a heated basin to melt (or 9+ matching to condense — have "
                    + countMatching(inv, gel) + ")");
        }
        return outputDiagnostic("Gel melt", basin, melted.get());
    }

    private static Component liquidGelDiagnostic(FluidStack liquidGel, int heat) {
        // The checks follow gelBlockFromFluid: heat first, then the 1000 mB minimum, then a
        // readable composition.
        if (heat > 0) return blocked("Liquid gel compacts to a Gel Block only in an unheated basin");
        if (liquidGel.getAmount() < 1000) {
            return blocked("Liquid gel needs 1000 mB to compact (have " + liquidGel.getAmount() + ")");
        }
        if (MixedPotionData.readComposition(NeoForgeFluidStackAdapter.customData(liquidGel)).isEmpty()) {
            return blocked("Liquid gel carries no composition");
        }
        return ready("Liquid gel ready to compact into a Gel Block");
    }

    /** Reports whether the trickle fits the output tank, and why not if it doesn't. */
    private static Component outputDiagnostic(String label, BasinBlockEntity basin, FluidStack trickle) {
        SmartFluidTank tank = outputTank(basin);
        // Reports ready as soon as a plain fill of the whole trickle would succeed.
        if (tank.fill(trickle, IFluidHandler.FluidAction.SIMULATE) >= trickle.getAmount()) {
            return ready(label + " ready (" + trickle.getAmount() + " mB)");
        }
        FluidStack held = tank.getFluidInTank(0);
        // When the fill fails and the first tank holds a fluid with different components, that
        // reason is given; otherwise the tank is treated as full.
        if (!held.isEmpty() && !FluidStack.isSameFluidSameComponents(held, trickle)) {
            return blocked(label + ": output tank holds a different fluid — can't blend into it");
        }
        return blocked(label + ": output tank is full");
    }

    private static ItemStack firstGel(SmartInventory inv) {
        for (int slot = 0; slot < inv.getSlots(); slot++) {
            ItemStack stack = inv.getStackInSlot(slot);
            // Returns the first GEL or MAGMA_GEL stack, or ItemStack.EMPTY when there is none.
            if (stack.is(ModItems.GEL.get()) || stack.is(ModItems.MAGMA_GEL.get())) return stack;
        }
        return ItemStack.EMPTY;
    }

    /** Same item and gel data, summed over all slots. */
    private static int countMatching(SmartInventory inv, ItemStack ref) {
        // Objects.equals lets a reference without gel data match other stacks without data. For
        // example, with reference GEL carrying data D and slots of GEL D ×4, MAGMA_GEL D ×3 and
        // GEL D ×2, the result is 6.
        GelData data = ref.get(ModDataComponents.GEL_DATA.get());
        int count = 0;
        for (int slot = 0; slot < inv.getSlots(); slot++) {
            ItemStack stack = inv.getStackInSlot(slot);
            if (stack.getItem() == ref.getItem()
                    && Objects.equals(data, stack.get(ModDataComponents.GEL_DATA.get())))
                count += stack.getCount();
        }
        return count;
    }

    private static FluidStack inputLiquidGel(BasinBlockEntity basin) {
        IFluidHandler handler = basin.inputTank.getCapability();
        for (int tank = 0; tank < handler.getTanks(); tank++) {
            FluidStack stack = handler.getFluidInTank(tank);
            // Returns the first non-empty liquid gel tank, whatever its amount, so the diagnostic
            // can report a shortfall.
            if (!stack.isEmpty() && CompatFluidsNeoForge.isLiquidGelFluid(stack.getFluid())) return stack;
        }
        return FluidStack.EMPTY;
    }

    /**
     * Crushes one carried baby slime into the output tank as imbued fluid,
     * only when the whole amount fits or blends.
     */
    public static boolean applyBabyCrush(BasinBlockEntity basin) {
        Level level = basin.getLevel();
        // Crushing changes the inventory, so it runs only on the server.
        if (level == null || level.isClientSide) return false;
        SmartInventory inventory = basin.getInputInventory();
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            // The slime data is read here as well, because its colour is needed for the particles
            // after the item is removed.
            CarriedSlimeData data = stack.get(ModDataComponents.CARRIED_SLIME.get());
            Optional<FluidStack> crushed = crushableFluid(basin, stack);
            if (data == null || crushed.isEmpty()) continue;

            SmartFluidTank tank = outputTank(basin);
            // Only the first crushable slot is tried. If its fluid neither fits nor blends, the
            // call returns false and no item is removed.
            if (!putGel(tank, crushed.get())) return false;
            inventory.extractItem(slot, 1, false);
            basin.notifyChangeOfContents();
            crushParticles(basin, data.color());
            level.playSound(null, basin.getBlockPos(), SoundEvents.SLIME_SQUISH,
                    SoundSource.BLOCKS, 0.6f, 0.9f);
            return true;
        }
        return false;
    }

    private static void crushParticles(BasinBlockEntity basin, int color) {
        if (!(basin.getLevel() instanceof ServerLevel server)) return;

        // The alpha is forced fully opaque and the low 24 RGB bits are kept. For example,
        // 0x12345678 becomes 0xFF345678.
        ColorParticleOption particle = ColorParticleOption.create(
                ParticleTypes.ENTITY_EFFECT, 0xFF000000 | (color & 0xFFFFFF));
        BlockPos pos = basin.getBlockPos();
        // Sixteen particles are spawned just above the centre of the basin, spread 0.28
        // horizontally and 0.08 vertically, with speed 0.10.
        server.sendParticles(particle,
                pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5,
                16, 0.28, 0.08, 0.28, 0.10);
    }

    private static SmartFluidTank outputTank(BasinBlockEntity basin) {
        // The primary handler is taken as a SmartFluidTank because the gel paths need getFluid,
        // getCapacity and setFluid, not just the capability interface.
        SmartFluidTankBehaviour behaviour = ((BasinOutputTankAccessor) basin).createPotionAlchemy$outputTank();
        return behaviour.getPrimaryHandler();
    }

    /** One side holds >=250 mB Distillate, the other >=250 mB Awkward body. */
    private static Optional<DistillPlan> distillatePlan(BasinBlockEntity basin) {
        // Enhancement needs a heated or superheated basin.
        if (basinHeatLevel(basin) <= 0) return Optional.empty();
        IFluidHandler handler = basin.inputTank.getCapability();
        FluidStack distillate = FluidStack.EMPTY;
        FluidStack awkward = FluidStack.EMPTY;
        // Only tanks holding 250 mB or more qualify. If several distillate or Awkward tanks
        // qualify, the last one scanned is used.
        for (int tank = 0; tank < handler.getTanks(); tank++) {
            FluidStack stack = handler.getFluidInTank(tank);
            if (stack.getAmount() < 250) continue;
            if (CompatFluidsNeoForge.isDistillateFluid(stack.getFluid())) distillate = stack;
            else if (isAwkwardPotion(stack)) awkward = stack;
        }
        if (distillate.isEmpty() || awkward.isEmpty()) return Optional.empty();

        // The effects, bottle type, catalyst kind and gas type are all read from the distillate.
        // The Awkward potion is only consumed.
        CompoundTag data = NeoForgeFluidStackAdapter.customData(distillate);
        Optional<MixedPotionComposition> composition = MixedPotionData.readComposition(data);
        if (composition.isEmpty()) return Optional.empty();
        BottleType bottleType = MixedPotionData.readBottleType(data);
        CatalystKind kind = MixedPotionData.readCatalystKind(data);
        // An EXTENDED catalyst lengthens durations. Any other kind raises each effect's amplifier
        // by one instead.
        boolean extend = kind == CatalystKind.EXTENDED;
        // The composition is scaled to 250 mB because one step consumes 250 mB of distillate.
        MixedPotionComposition scaled = composition.get().scaleToAmount(250);
        List<MixedPotionComposition.Entry> enhanced = new ArrayList<>();
        for (MixedPotionComposition.Entry entry : scaled.entries()) {
            if (extend) {
                // The base duration is added once more. For example, 3600 ticks with a base of
                // 1800 becomes 5400, and a base of 0 still adds 1 tick because of Math.max.
                long extended = entry.durationTicks() + Math.max(1L, entry.baseDurationTicks());
                enhanced.add(new MixedPotionComposition.Entry(entry.effectId(), entry.amplifier(), extended,
                        entry.amountMb(), entry.baseDurationTicks(), entry.capped()));
            } else {
                enhanced.add(new MixedPotionComposition.Entry(entry.effectId(), entry.amplifier() + 1,
                        entry.durationTicks(), entry.amountMb(), entry.baseDurationTicks(), entry.capped()));
            }
        }
        Optional<MixedPotionComposition> result = MixedPotionComposition.of(enhanced,
                250, 0);
        if (result.isEmpty()) return Optional.empty();
        // The 250 mB output keeps the distillate's bottle type and gas type.
        FluidStack output = NeoForgeFluidStackAdapter.mixedPotionStack(
                250,
                MixedPotionData.wrap(MixedPotionData.createPayload(bottleType, result.get(),
                        MixedPotionData.readGasType(data))));
        return Optional.of(new DistillPlan(output, distillate, awkward));
    }

    private static boolean applyDistillate(BasinBlockEntity basin) {
        Optional<DistillPlan> plan = distillatePlan(basin);
        // Room is checked before either input is drained, so a full output tank leaves both fluids
        // in place.
        if (plan.isEmpty() || !hasOutputRoom(basin, plan.get().output())) return false;
        DistillPlan distill = plan.get();
        IFluidHandler input = basin.inputTank.getCapability();
        // Each drain matches the stack recorded in the plan and removes exactly 250 mB of it.
        input.drain(distill.distillate().copyWithAmount(250), IFluidHandler.FluidAction.EXECUTE);
        input.drain(distill.awkward().copyWithAmount(250), IFluidHandler.FluidAction.EXECUTE);
        // This uses forceFill on the combined output handler, matching the forceFill that
        // hasOutputRoom simulated.
        forceFillOutput(basin, distill.output());
        basin.notifyChangeOfContents();
        return true;
    }

    private static boolean isAwkwardPotion(FluidStack stack) {
        return isPotionFluidOf(stack, Potions.AWKWARD.value());
    }

    private static boolean isPotionFluidOf(FluidStack stack, Potion potion) {
        // The fluid must be a Create potion fluid whose contents name exactly the given potion. A
        // missing component or a potion-less contents fails the check.
        if (!CreatePotionFluidAccess.isCreatePotion(stack)) return false;
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        return contents != null && contents.potion().map(holder -> holder.value() == potion).orElse(false);
    }

    /** One side holds >=250 mB Mundane or Thick, the other a resolvable potion body. */
    private static Optional<PrecursorPlan> precursorPlan(BasinBlockEntity basin) {
        // Precursors need a heated or superheated basin.
        if (basinHeatLevel(basin) <= 0) return Optional.empty();
        IFluidHandler handler = basin.inputTank.getCapability();
        FluidStack base = FluidStack.EMPTY;
        FluidStack bodyStack = FluidStack.EMPTY;
        MixedPotionProcessor.Resolved body = null;
        for (int tank = 0; tank < handler.getTanks(); tank++) {
            FluidStack stack = handler.getFluidInTank(tank);
            if (stack.getAmount() < 250) continue;
            // A Mundane or Thick tank of 250 mB or more becomes the base. Any other qualifying
            // tank that resolves at 250 mB becomes the body, and the last such tank wins.
            if (isPotionFluidOf(stack, Potions.MUNDANE.value()) || isPotionFluidOf(stack, Potions.THICK.value()))
                base = stack;
            else {
                Optional<MixedPotionProcessor.Resolved> resolved = CreatePotionFluidAccess.resolve(stack, 250);
                if (resolved.isPresent()) {
                    body = resolved.get();
                    bodyStack = stack;
                }
            }
        }
        if (base.isEmpty() || body == null || bodyStack.isEmpty()) return Optional.empty();
        // The 250 mB precursor carries the body's bottle type, composition, gas type and impurity
        // flag. The base contributes only its volume.
        FluidStack output = NeoForgeFluidStackAdapter.precursorStack(250,
                MixedPotionData.wrap(MixedPotionData.createPayload(
                        body.bottleType(), body.composition(), body.gasType(), body.impure())));
        return Optional.of(new PrecursorPlan(output, base, bodyStack));
    }

    private static boolean applyPrecursor(BasinBlockEntity basin) {
        Optional<PrecursorPlan> plan = precursorPlan(basin);
        if (plan.isEmpty() || !hasOutputRoom(basin, plan.get().output())) return false;
        PrecursorPlan precursor = plan.get();
        IFluidHandler input = basin.inputTank.getCapability();
        input.drain(precursor.base().copyWithAmount(250), IFluidHandler.FluidAction.EXECUTE);
        input.drain(precursor.body().copyWithAmount(250), IFluidHandler.FluidAction.EXECUTE);
        forceFillOutput(basin, precursor.output());
        basin.notifyChangeOfContents();
        return true;
    }

    /**
     * base holds either the Mundane or Thick stack or the catalyst stack; both are drained by 250
     * mB. The output is built at plan time, so the room check and the fill use the same stack.
     */
    private record PrecursorPlan(FluidStack output, FluidStack base, FluidStack body) {}

    /**
     * Turns a 250 mB body into a catalyst precursor. A Luminous catalyst fluid gives POTENT and a
     * Temporal one gives EXTENDED. The body must resolve with no catalyst kind of its own, so a
     * body that already carries one cannot take a second. The method needs heat and tanks of 250
     * mB or more, and the last qualifying catalyst or body wins.
     */
    private static Optional<PrecursorPlan> catalystPrecursorPlan(BasinBlockEntity basin) {
        if (basinHeatLevel(basin) <= 0) return Optional.empty();
        IFluidHandler handler = basin.inputTank.getCapability();
        FluidStack catalyst = FluidStack.EMPTY;
        CatalystKind kind = CatalystKind.NONE;
        FluidStack bodyStack = FluidStack.EMPTY;
        MixedPotionProcessor.Resolved body = null;
        for (int tank = 0; tank < handler.getTanks(); tank++) {
            FluidStack stack = handler.getFluidInTank(tank);
            if (stack.getAmount() < 250) continue;
            if (CompatFluidsNeoForge.isLuminousCatalystFluid(stack.getFluid())) {
                catalyst = stack;
                kind = CatalystKind.POTENT;
            } else if (CompatFluidsNeoForge.isTemporalCatalystFluid(stack.getFluid())) {
                catalyst = stack;
                kind = CatalystKind.EXTENDED;
            } else {
                Optional<MixedPotionProcessor.Resolved> resolved = CreatePotionFluidAccess.resolve(stack, 250);
                if (resolved.isPresent() && resolved.get().catalystKind() == CatalystKind.NONE) {
                    body = resolved.get();
                    bodyStack = stack;
                }
            }
        }
        if (catalyst.isEmpty() || body == null || bodyStack.isEmpty() || kind == CatalystKind.NONE) return Optional.empty();
        // This is the same payload as a plain precursor, with the catalyst kind added.
        // distillatePlan later reads that kind from the distillate.
        FluidStack output = NeoForgeFluidStackAdapter.precursorStack(250,
                MixedPotionData.wrap(MixedPotionData.createPayload(
                        body.bottleType(), body.composition(), body.gasType(), body.impure(), kind)));
        return Optional.of(new PrecursorPlan(output, catalyst, bodyStack));
    }

    private static boolean applyCatalystPrecursor(BasinBlockEntity basin) {
        Optional<PrecursorPlan> plan = catalystPrecursorPlan(basin);
        // Draining happens only after a plan exists and its output fits.
        if (plan.isEmpty() || !hasOutputRoom(basin, plan.get().output())) return false;
        PrecursorPlan precursor = plan.get();
        IFluidHandler input = basin.inputTank.getCapability();
        // Here base() is the catalyst stack, drained by 250 mB together with the body.
        input.drain(precursor.base().copyWithAmount(250), IFluidHandler.FluidAction.EXECUTE);
        input.drain(precursor.body().copyWithAmount(250), IFluidHandler.FluidAction.EXECUTE);
        forceFillOutput(basin, precursor.output());
        basin.notifyChangeOfContents();
        return true;
    }

    private static void forceFillOutput(BasinBlockEntity basin, FluidStack output) {
        // The fill is made only when the handler supports forceFill. Every caller has already
        // passed hasOutputRoom, which requires that same handler type.
        IFluidHandler cap = ((BasinOutputTankAccessor) basin).createPotionAlchemy$outputTank().getCapability();
        if (cap instanceof SmartFluidTankBehaviour.InternalFluidHandler handler)
            handler.forceFill(output.copy(), IFluidHandler.FluidAction.EXECUTE);
    }

    /** Resolves the input potion bodies into a reaction, an additive upgrade or a plain wrapped mix. */
    private static Optional<Outcome> resolve(BasinBlockEntity basin) {
        // Bodies are collected from every input tank. If no tank holds a resolvable potion body,
        // nothing is resolved.
        List<MixedPotionProcessor.Resolved> bodies = potionBodies(basin);
        if (bodies.isEmpty()) return Optional.empty();

        // All bodies must share a bottle type, and gas bodies must also share a gas type. Any
        // mismatch means no outcome. Non-gas mixes use REGULAR as the gas type.
        BottleType sharedType = bodies.get(0).bottleType();
        for (MixedPotionProcessor.Resolved body : bodies)
            if (body.bottleType() != sharedType) return Optional.empty();
        GasType sharedGas = GasType.REGULAR;
        if (sharedType == BottleType.GAS) {
            sharedGas = bodies.get(0).gasType();
            for (MixedPotionProcessor.Resolved body : bodies)
                if (body.gasType() != sharedGas) return Optional.empty();
        }

        Optional<MixedPotionComposition> combined = MixedPotionComposition.combine(bodies.stream()
                .map(MixedPotionProcessor.Resolved::composition).toList());
        if (combined.isEmpty()) return Optional.empty();
        MixedPotionComposition combinedMix = combined.get();
        int totalMb = combinedMix.totalVolumeMb();

        int heat = basinHeatLevel(basin);
        Optional<PotionReaction> reaction = PotionReactionRegistry.match(combinedMix);
        // A reaction needs heat, at least 250 mB in total and a matching reaction whose result id
        // is a registered potion. If that potion is missing, the additive path is tried next.
        if (heat > 0 && totalMb >= MIN_SET_MB && reaction.isPresent()) {
            Optional<FluidStack> reacted = reactionOutput(reaction.get(), totalMb);
            if (reacted.isPresent()) return Optional.of(Outcome.reaction(reacted.get(), reaction.get().result()));
        }
        if (heat > 0 && totalMb >= MIN_SET_MB) {
            // An additive applies only if it actually changes the shared bottle type. The gas type
            // is kept only when the upgrade lands on GAS, and is reset to REGULAR otherwise.
            Optional<String> additive = appliedAdditive(sharedType, additiveItemIds(basin));
            if (additive.isPresent()) {
                BottleType upgraded = SplashLingeringRules.upgradeFor(additive.get(), sharedType).orElse(sharedType);
                if (upgraded != sharedType) {
                    CompoundTag wrapped = MixedPotionData.wrap(
                            MixedPotionData.createPayload(upgraded, combinedMix,
                                    upgraded == BottleType.GAS ? sharedGas : GasType.REGULAR));
                    return Optional.of(new Outcome(null, wrapped, totalMb, combinedMix.color(), false, additive.get(), null));
                }
            }
        }

        // A plain mix needs at least two bodies of 250 mB or more and no matching reaction.
        if (reaction.isEmpty() && countFullSets(bodies) >= 2) {
            CompoundTag wrapped = MixedPotionData.wrap(MixedPotionData.createPayload(sharedType, combinedMix, sharedGas));
            return Optional.of(new Outcome(null, wrapped, totalMb, combinedMix.color(), false, null, null));
        }
        return Optional.empty();
    }
    /**
     * Counts bodies that each hold at least 250 mB; smaller bodies still join the combined mix but
     * do not count as sets.
     */
    private static int countFullSets(List<MixedPotionProcessor.Resolved> bodies) {
        int count = 0;
        for (MixedPotionProcessor.Resolved body : bodies) if (body.composition().totalVolumeMb() >= MIN_SET_MB) count++;
        return count;
    }

    private static Optional<FluidStack> reactionOutput(PotionReaction reaction, int volumeMb) {
        // The result id is looked up in the built-in potion registry. The output is a regular
        // Create potion fluid holding the full combined volume, with a floor of 1 mB.
        ResourceKey<Potion> key = ResourceKey.create(Registries.POTION, reaction.result());
        Optional<Holder.Reference<Potion>> potion = BuiltInRegistries.POTION.getHolder(key);
        if (potion.isEmpty()) return Optional.empty();
        PotionContents contents = new PotionContents(potion.get());
        return Optional.of(PotionFluid.of(Math.max(1, volumeMb), contents, PotionFluid.BottleType.REGULAR));
    }

    private static List<MixedPotionProcessor.Resolved> potionBodies(BasinBlockEntity basin) {
        IFluidHandler handler = basin.inputTank.getCapability();
        List<MixedPotionProcessor.Resolved> bodies = new ArrayList<>();
        for (int tank = 0; tank < handler.getTanks(); tank++) {
            // Uses the resolve variant that takes no amount, and tanks that do not resolve are
            // skipped.
            CreatePotionFluidAccess.resolve(handler.getFluidInTank(tank)).ifPresent(bodies::add);
        }
        return bodies;
    }

    /**
     * The order decides which additive wins when several are present. If gunpowder and dragon
     * breath would both upgrade the bottle type, gunpowder is used.
     */
    private static final List<String> ADDITIVE_PRIORITY = List.of(
            "minecraft:gunpowder", "minecraft:dragon_breath", "minecraft:slime_ball");
    /**
     * Heat levels are ordered integers, so callers can test "heated or better" with > 0.
     */
    private static final int HEAT_NONE = 0, HEAT_HEATED = 1, HEAT_SUPERHEATED = 2;
    /**
     * 250 mB is the minimum volume for a full set, for reactions and for additive upgrades.
     */
    private static final int MIN_SET_MB = 250;

    /** First additive in the input inventory, by priority, that upgrades the base bottle type. */
    private static Optional<String> appliedAdditive(BottleType base, List<String> itemIds) {
        // Only whether an additive id is present matters, not how many items there are;
        // consumeAdditive later takes one.
        for (String additive : ADDITIVE_PRIORITY)
            if (itemIds.contains(additive) && SplashLingeringRules.upgradeFor(additive, base).isPresent())
                return Optional.of(additive);
        return Optional.empty();
    }

    private static int basinHeatLevel(BasinBlockEntity basin) {
        Level level = basin.getLevel();
        // With no level, the basin counts as unheated.
        if (level == null) return HEAT_NONE;
        BlockState burnerState = level.getBlockState(basin.getBlockPos().below());
        BlazeBurnerBlock.HeatLevel heatLevel = BasinBlockEntity.getHeatLevelOf(burnerState);
        // Superheated is tested first so that the higher level is reported whenever both
        // conditions would accept the burner state.
        if (HeatCondition.SUPERHEATED.testBlazeBurner(heatLevel)) return HEAT_SUPERHEATED;
        if (HeatCondition.HEATED.testBlazeBurner(heatLevel)) return HEAT_HEATED;
        return HEAT_NONE;
    }

    private static double concentrationEfficiency(int heatLevel) {
        return switch (heatLevel) {
            case HEAT_HEATED -> MixedPotionTuning.heatedConcentrationEfficiency();
            case HEAT_SUPERHEATED -> MixedPotionTuning.superheatedConcentrationEfficiency();
            default -> 0.0;
        };
    }

    private static double evaporationFraction(int heatLevel) {
        return switch (heatLevel) {
            case HEAT_HEATED -> MixedPotionTuning.heatedEvaporationFraction();
            case HEAT_SUPERHEATED -> MixedPotionTuning.superheatedEvaporationFraction();
            default -> 0.0;
        };
    }

    private static List<String> additiveItemIds(BasinBlockEntity basin) {
        SmartInventory inventory = basin.getInputInventory();
        List<String> ids = new ArrayList<>();
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (stack.isEmpty()) continue;
            // Ids are compared as registry-key strings. An additive stacked in several slots
            // appears once per slot.
            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            if (SplashLingeringRules.isAdditive(id)) ids.add(id);
        }
        return ids;
    }

    /** Drains every input tank completely. */
    private static void drainInputFluids(BasinBlockEntity basin) {
        IFluidHandler handler = basin.inputTank.getCapability();
        for (int tank = 0; tank < handler.getTanks(); tank++) {
            FluidStack stack = handler.getFluidInTank(tank);
            if (!stack.isEmpty())
                handler.drain(stack.copyWithAmount(stack.getAmount()), IFluidHandler.FluidAction.EXECUTE);
        }
    }

    private static boolean fillInputTank(BasinBlockEntity basin, FluidStack output) {
        IFluidHandler handler = basin.inputTank.getCapability();
        int filled = handler.fill(output.copy(), IFluidHandler.FluidAction.EXECUTE);
        return filled == output.getAmount();
    }

    private static void consumeAdditive(BasinBlockEntity basin, String additiveId) {
        // A null id means the outcome used no additive, so nothing is consumed.
        if (additiveId == null) return;
        SmartInventory inventory = basin.getInputInventory();
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (!stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(additiveId)) {
                // Exactly one item is taken, from the first slot whose registry id matches.
                inventory.extractItem(slot, 1, false);
                return;
            }
        }
    }

    private static void emitColoredSteam(BasinBlockEntity basin, int color) {
        Level level = basin.getLevel();
        if (!(level instanceof ServerLevel serverLevel)) return;
        double red = ((color >> 16) & 0xFF) / 255.0;
        double green = ((color >> 8) & 0xFF) / 255.0;
        double blue = (color & 0xFF) / 255.0;
        ColorParticleOption particle = ColorParticleOption.create(
                ParticleTypes.ENTITY_EFFECT, (int) (red * 255), (int) (green * 255), (int) (blue * 255));
        double x = basin.getBlockPos().getX() + 0.5;
        double y = basin.getBlockPos().getY() + 1.05;
        double z = basin.getBlockPos().getZ() + 0.5;
        serverLevel.sendParticles(particle, x, y, z, 12, 0.35, 0.15, 0.35, 0.02);
    }

    /**
     * directOutput is set only for reactions, which also set reactionResult so discovery runs.
     * Every other outcome leaves directOutput null and supplies wrappedData with volumeMb, and
     * appliedAdditive names the item to consume.
     */
    private record Outcome(FluidStack directOutput,
                           CompoundTag wrappedData, int volumeMb, int color, boolean concentrated,
                           String appliedAdditive, ResourceLocation reactionResult) {
        static Outcome reaction(FluidStack output, ResourceLocation resultId) {
            // volumeMb is 0 here because the direct output stack already carries the amount.
            return new Outcome(output, null, 0, 0, false, null, resultId);
        }
    }

    /**
     * The distillate and Awkward stacks recorded here serve as drain templates, so the apply step
     * removes 250 mB from those exact fluids.
     */
    private record DistillPlan(FluidStack output, FluidStack distillate, FluidStack awkward) {}

    /**
     * source is the liquid-gel stack that qualified, and 1000 mB of it is drained when the block
     * is made.
     */
    private record GelBlockPlan(ItemStack block, FluidStack source) {}

    /**
     * Holds the shared gel data and item that every one of the nine consumed items must match.
     */
    private record CondensePlan(GelData data, Item item) {}
}
