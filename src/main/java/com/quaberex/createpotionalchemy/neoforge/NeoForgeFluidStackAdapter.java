/*
 * Builds and reads the data component values that describe the mod's fluid stacks. Each
 * payload-bearing stack stores a wrapped payload tag in `CUSTOM_DATA`, and a factory method for
 * each fluid kind sets that payload together with a `CUSTOM_NAME` built from the composition that
 * `MixedPotionData` reads out of it. Matching name methods rebuild the same kind of name from an
 * existing stack. `customData` is the shared reader; it returns a copy, so any writer has to set
 * the edited tag back on the stack. For goggle display, `tankGoggleLines` picks one fluid out of a
 * Create tank and passes it to `goggleLines`.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.neoforge.mixin.FluidTankInventoryAccessor;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.CatalystKind;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.MixedPotionTooltip;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;
import com.simibubi.create.AllDataComponents;
import com.simibubi.create.content.fluids.potion.PotionFluid;
import com.simibubi.create.content.fluids.potion.PotionFluidHandler;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * FluidStack helpers: goggle lines for fluids and Create tanks, origin-potion tagging, and
 * named stacks for the mod's own fluids.
 */
public final class NeoForgeFluidStackAdapter {

    /**
     * Custom-data key under which `withOriginPotion` stores a potion registry id string;
     * `originPotion` and `modifiedName` read it back.
     */
    public static final String ORIGIN_POTION_KEY = "create_potioneering:origin_potion";
    /**
     * Custom-data key of the boolean flag that `markFinished` writes and `isFinished` reads.
     */
    public static final String FINISHED_KEY = "create_potioneering_finished";

    private NeoForgeFluidStackAdapter() {
    }

    /**
     * Goggle lines for a fluid: the mixed-potion lines from its custom data via
     * {@link MixedPotionTooltip}, else, for a Create potion fluid with effects but no named
     * potion, the effect lines read from its {@code POTION_CONTENTS}, custom name and Create's
     * bottle-type component (see {@link CreatePotionFluidAccess}); otherwise none.
     */
    public static List<Component> goggleLines(FluidStack stack) {
        // Header flag passed to `MixedPotionTooltip.lines`; it is true for the mod's mixed-potion
        // fluid, and also for a stack that `CreatePotionFluidAccess` treats as a Create potion.
        boolean potionHeader = CompatFluidsNeoForge.isMixedPotionFluid(stack.getFluid())
            || CreatePotionFluidAccess.isCreatePotion(stack);
        List<Component> mixed = MixedPotionTooltip.lines(customData(stack), stack.getAmount(),
            potionHeader);
        // Mixed-potion lines win, so a non-empty result skips the Create potion fallback entirely.
        if (!mixed.isEmpty()) {
            return mixed;
        }
        if (stack.getFluid() instanceof PotionFluid) {
            PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
            // Only potion contents that have effects but no named potion reach this branch; a
            // named potion, or contents with no effects, falls through to the empty list.
            if (contents != null && contents.potion().isEmpty() && contents.hasEffects()) {
                return MixedPotionTooltip.potionLines(contents.getAllEffects(),
                    stack.get(DataComponents.CUSTOM_NAME),
                    CreatePotionFluidAccess.toCommon(stack.get(AllDataComponents.POTION_FLUID_BOTTLE_TYPE)));
            }
        }
        return List.of();
    }

    /**
     * The same goggle lines for a Create fluid tank: the first non-empty fluid among the
     * controller's and the tank's raw field (through {@link FluidTankInventoryAccessor}),
     * their tank inventories, and finally the block's capability ({@code null} side).
     */
    public static List<Component> tankGoggleLines(FluidTankBlockEntity tank) {
        // If there is no controller, the tank reads itself, so a standalone tank still produces
        // lines.
        FluidTankBlockEntity controller = tank.getControllerBE();
        if (controller == null) {
            controller = tank;
        }
        // The sources are listed in priority order: the raw fields, then the tank inventories,
        // then the capability. Varargs evaluates every argument before the choice is made, so the
        // capability lookup runs even when an earlier source is non-empty.
        FluidStack fluid = firstNonEmpty(
            rawFieldFluid(controller),
            rawFieldFluid(tank),
            controller.getTankInventory().getFluid(),
            tank.getTankInventory().getFluid(),
            capabilityFluid(tank.getLevel(), tank.getBlockPos()));
        // An empty result yields no lines instead of being passed on to `goggleLines`.
        return fluid.isEmpty() ? List.of() : goggleLines(fluid);
    }

    /** A block entity's field fluid, read through the mixin accessor. */
    private static FluidStack rawFieldFluid(FluidTankBlockEntity tank) {
        // A block entity without the accessor interface, or with a null raw field, yields `EMPTY`,
        // so `firstNonEmpty` moves on to the next source.
        if (tank instanceof FluidTankInventoryAccessor accessor) {
            FluidTank raw = accessor.createPotionAlchemy$rawTankInventory();
            if (raw != null) {
                return raw.getFluid();
            }
        }
        return FluidStack.EMPTY;
    }

    /** Tank 0 of the block's unsided fluid capability; empty when there is no tank. */
    private static FluidStack capabilityFluid(Level level, BlockPos pos) {
        if (level == null) {
            return FluidStack.EMPTY;
        }
        IFluidHandler handler = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
        // The tank-count guard stops index 0 from being read on a handler with no tanks. Only tank
        // 0 is read, so fluid in any later tank is not shown.
        return handler == null || handler.getTanks() <= 0 ? FluidStack.EMPTY : handler.getFluidInTank(0);
    }

    /**
     * Returns the first argument that is neither null nor empty, and `EMPTY` when none qualifies;
     * for example, (`EMPTY`, `A`, `B`) returns `A`.
     */
    private static FluidStack firstNonEmpty(FluidStack... stacks) {
        for (FluidStack candidate : stacks) {
            if (candidate != null && !candidate.isEmpty()) {
                return candidate;
            }
        }
        return FluidStack.EMPTY;
    }

    /**
     * Returns a fresh empty tag for a null or empty stack, or when there is no `CUSTOM_DATA`;
     * otherwise it returns a copy of the stored tag. Edits to the result stay off the stack until
     * they are written back.
     */
    public static CompoundTag customData(FluidStack stack) {
        if (stack == null || stack.isEmpty()) {
            return new CompoundTag();
        }
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        return customData == null ? new CompoundTag() : customData.copyTag();
    }

    /**
     * Adds the id to the existing custom data, keeping the other keys, and returns the same stack
     * it was given. A null or empty stack, or a null or blank id, is returned unchanged.
     */
    public static FluidStack withOriginPotion(FluidStack stack, String potionId) {
        if (stack == null || stack.isEmpty() || potionId == null || potionId.isBlank()) {
            return stack;
        }
        CompoundTag tag = customData(stack);
        tag.putString(ORIGIN_POTION_KEY, potionId);
        // Writing the edited copy back is the step that actually changes the stack.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public static String originPotion(FluidStack stack) {
        // `getString` gives an empty string for a missing key, and a blank value is reported as
        // null.
        String id = customData(stack).getString(ORIGIN_POTION_KEY);
        return id.isBlank() ? null : id;
    }

    /**
     * Produces "Modified <potion name>" for a stack that records an origin potion while its
     * `POTION_CONTENTS` names no potion. The result is empty when the origin is missing, the
     * contents already name a potion, the id does not parse, or no registered potion has that id.
     */
    public static Optional<Component> modifiedName(FluidStack stack) {
        String origin = originPotion(stack);
        if (origin == null) {
            return Optional.empty();
        }
        PotionContents contents = stack.getOrDefault(
            DataComponents.POTION_CONTENTS,
            PotionContents.EMPTY
        );
        // A stack whose contents still name a potion keeps its ordinary name.
        if (contents.potion().isPresent()) {
            return Optional.empty();
        }
        // `tryParse` returns null for a malformed id rather than throwing.
        ResourceLocation id = ResourceLocation.tryParse(origin);
        if (id == null) {
            return Optional.empty();
        }
        // Looks the id up in the potion registry; the map only widens the holder's static type to
        // `Holder<Potion>`.
        Optional<Holder<Potion>> holder =
            BuiltInRegistries.POTION.getHolder(
                ResourceKey.create(
                    Registries.POTION,
                    id
                )
            ).map(h -> (Holder<Potion>) h);
        if (holder.isEmpty()) {
            return Optional.empty();
        }
        // A stack without a bottle-type component is treated as `REGULAR`.
        PotionFluid.BottleType bottle = stack.getOrDefault(
            AllDataComponents.POTION_FLUID_BOTTLE_TYPE,
            PotionFluid.BottleType.REGULAR
        );
        // The translation prefix is the description id of the item that Create's
        // `PotionFluidHandler` maps to this bottle type, followed by `.effect.`. `Potion.getName`
        // then appends the potion's base name to that prefix.
        String prefix = PotionFluidHandler.itemFromBottleType(bottle).asItem().getDescriptionId() + ".effect.";
        String nameKey = Potion.getName(holder, prefix);
        // Only the word "Modified " is a literal; the potion name itself stays translatable.
        return Optional.of(
            Component.literal("Modified ")
                .append(Component.translatable(nameKey))
        );
    }

    @Deprecated
    public static FluidStack markFinished(FluidStack stack) {
        // Uses the same copy, edit and set-back sequence as `withOriginPotion`, so other
        // custom-data keys survive.
        CompoundTag tag = customData(stack);
        tag.putBoolean(FINISHED_KEY, true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    @Deprecated
    public static boolean isFinished(FluidStack stack) {
        // A missing key reads as false, so a stack that was never marked counts as not finished.
        return stack != null && !stack.isEmpty()
            && customData(stack).getBoolean(FINISHED_KEY);
    }

    /**
     * A Mixed Potion stack: the mixed-potion source fluid whose {@code CUSTOM_DATA} is the
     * wrapped payload, named from its composition; dormant payloads get the dormant name.
     */
    public static FluidStack mixedPotionStack(int amountMb, CompoundTag wrappedData) {
        FluidStack stack = new FluidStack(CompatFluidsNeoForge.mixedPotionSource(), amountMb);
        // Uses the non-gel naming, so a dormant payload gets the dormant form of the composition's
        // display name.
        applyPotionPayloadName(stack, wrappedData, false);
        return stack;
    }

    /**
     * A Liquid Gel stack: the gel source fluid whose {@code CUSTOM_DATA} is the wrapped
     * payload, named "Liquid <FORMULA> Gel".
     */
    public static FluidStack liquidGelStack(int amountMb, CompoundTag wrappedData) {
        FluidStack stack = new FluidStack(CompatFluidsNeoForge.liquidGelSource(), amountMb);
        // Gel naming ignores dormancy and always produces "Liquid <formula> Gel".
        applyPotionPayloadName(stack, wrappedData, true);
        return stack;
    }

    /**
     * Rebuilds the gel name from the stack's payload. The result is empty for a non-gel fluid or a
     * payload with no composition, and italics are switched off explicitly.
     */
    public static Optional<Component> liquidGelName(FluidStack stack) {
        if (stack == null || stack.isEmpty() || !CompatFluidsNeoForge.isLiquidGelFluid(stack.getFluid())) {
            return Optional.empty();
        }
        return MixedPotionData.readComposition(customData(stack))
            .map(composition -> Component.literal("Liquid " + composition.formula() + " Gel")
                .withStyle(style -> style.withItalic(false)));
    }

    /** A Vapor stack: the vapor source fluid, its {@code CUSTOM_DATA} the wrapped payload. */
    public static FluidStack vaporStack(int amountMb, CompoundTag wrappedData) {
        FluidStack stack = new FluidStack(CompatFluidsNeoForge.vaporSource(), amountMb);
        // A null or empty payload leaves a plain vapor stack with no custom data and no name.
        if (wrappedData != null && !wrappedData.isEmpty()) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(wrappedData));
            // The name set here is only "<formula> Vapor"; `vaporName` also puts impurity and
            // catalyst words in front.
            MixedPotionData.readComposition(wrappedData).ifPresent(composition -> stack.set(
                DataComponents.CUSTOM_NAME,
                Component.literal(composition.formula() + " Vapor")
                    .withStyle(style -> style.withItalic(false))));
        }
        return stack;
    }

    public static Optional<Component> vaporName(FluidStack stack) {
        if (stack == null || stack.isEmpty() || !CompatFluidsNeoForge.isVaporFluid(stack.getFluid())) {
            return Optional.empty();
        }
        // The prefix is "Impure " when the payload is flagged impure, then the catalyst's name
        // word, then the formula, for example "Impure " + word + formula + " Vapor". Each
        // `customData` call makes a fresh copy.
        String taint = MixedPotionData.readImpure(customData(stack)) ? "Impure " : "";
        String catalyst = MixedPotionData.readCatalystKind(customData(stack)).nameWord();
        return MixedPotionData.readComposition(customData(stack))
            .map(composition -> Component.literal(taint + catalyst + composition.formula() + " Vapor")
                .withStyle(style -> style.withItalic(false)));
    }

    /**
     * A Potion Precursor stack: the precursor source fluid, its {@code CUSTOM_DATA} the
     * wrapped payload, named by {@link #precursorName}.
     */
    public static FluidStack precursorStack(int amountMb, CompoundTag wrappedData) {
        FluidStack stack = new FluidStack(CompatFluidsNeoForge.precursorSource(), amountMb);
        if (wrappedData != null && !wrappedData.isEmpty()) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(wrappedData));
            // `precursorName` reads the `CUSTOM_DATA` that was just set, so the data has to be
            // stored before the name is computed.
            precursorName(stack).ifPresent(name -> stack.set(DataComponents.CUSTOM_NAME, name));
        }
        return stack;
    }

    public static Optional<Component> precursorName(FluidStack stack) {
        if (stack == null || stack.isEmpty() || !CompatFluidsNeoForge.isPrecursorFluid(stack.getFluid())) {
            return Optional.empty();
        }
        CompoundTag data = customData(stack);
        CatalystKind catalyst = MixedPotionData.readCatalystKind(data);
        String typeWord = distillateTypeWord(MixedPotionData.readBottleType(data));
        // With a catalyst the name is "<catalyst word><formula> Precursor". Without one it is
        // "Precursor <type word><formula> Fluid"; for a splash payload with formula F that gives
        // "Precursor Splash F Fluid".
        return MixedPotionData.readComposition(data)
            .map(composition -> Component.literal(catalyst != CatalystKind.NONE
                ? catalyst.nameWord() + composition.formula() + " Precursor"
                : "Precursor " + typeWord + composition.formula() + " Fluid")
                .withStyle(style -> style.withItalic(false)));
    }

    /**
     * A Potion Distillate stack: the distillate source fluid, its {@code CUSTOM_DATA} the
     * wrapped payload, named by {@link #distillateName}.
     */
    public static FluidStack distillateStack(int amountMb, CompoundTag wrappedData) {
        FluidStack stack = new FluidStack(CompatFluidsNeoForge.distillateSource(), amountMb);
        if (wrappedData != null && !wrappedData.isEmpty()) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(wrappedData));
            // As in `precursorStack`, the payload must already be set because `distillateName`
            // reads it from the stack.
            distillateName(stack).ifPresent(name -> stack.set(DataComponents.CUSTOM_NAME, name));
        }
        return stack;
    }

    public static Optional<Component> distillateName(FluidStack stack) {
        if (stack == null || stack.isEmpty() || !CompatFluidsNeoForge.isDistillateFluid(stack.getFluid())) {
            return Optional.empty();
        }
        CompoundTag data = customData(stack);
        CatalystKind catalyst = MixedPotionData.readCatalystKind(data);
        // A catalyst word takes the place of the bottle-type word. With no catalyst and a
        // lingering payload of formula F, the name is "Lingering F Distillate".
        String prefix = catalyst != CatalystKind.NONE
            ? catalyst.nameWord()
            : distillateTypeWord(MixedPotionData.readBottleType(data));
        return MixedPotionData.readComposition(data)
            .map(composition -> Component.literal(prefix + composition.formula() + " Distillate")
                .withStyle(style -> style.withItalic(false)));
    }

    /**
     * The trailing space lets the word go straight in front of the formula; any bottle type not
     * listed yields no word.
     */
    private static String distillateTypeWord(BottleType type) {
        return switch (type) {
            case SPLASH -> "Splash ";
            case LINGERING -> "Lingering ";
            case GAS -> "Gas ";
            case OIL -> "Oil ";
            default -> "";
        };
    }

    /**
     * The name of a gel tallow stack: "Liquid <FORMULA> Gel" when its payload has a
     * composition, else plain "Gel Tallow". Empty for any non-gel-tallow stack.
     */
    public static Optional<Component> gelTallowName(FluidStack stack) {
        if (stack == null || stack.isEmpty() || !CompatFluidsNeoForge.isGelTallowFluid(stack.getFluid())) {
            return Optional.empty();
        }
        MutableComponent name = MixedPotionData.readComposition(customData(stack))
            .map(composition -> Component.literal("Liquid " + composition.formula() + " Gel"))
            .orElseGet(() -> Component.literal("Gel Tallow"));
        return Optional.of(name.withStyle(style -> style.withItalic(false)));
    }

    /**
     * Shared by the mixed-potion and gel factories. It stores the payload, then sets a name only
     * when a composition can be read from it, so a payload without one leaves the stack unnamed.
     */
    private static void applyPotionPayloadName(FluidStack stack, CompoundTag wrappedData, boolean gelName) {
        if (wrappedData == null || wrappedData.isEmpty()) {
            return;
        }
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(wrappedData));
        // Dormancy only changes non-gel names; a gel stack never gets the dormant name.
        boolean dormant = TriggerBlockData.isDormant(wrappedData);
        MixedPotionData.readComposition(wrappedData)
            .ifPresent(composition -> {
                // Mixed-potion names come from `composition.displayName`, using the payload's
                // bottle and gas types; gel names use the fixed gel pattern.
                String name = gelName
                    ? "Liquid " + composition.formula() + " Gel"
                    : composition.displayName(
                        MixedPotionData.readBottleType(wrappedData),
                        MixedPotionData.readGasType(wrappedData));
                stack.set(
                    DataComponents.CUSTOM_NAME,
                    Component.literal(dormant && !gelName
                        ? TriggerBlockData.dormantName(name)
                        : name)
                        .withStyle(style -> style.withItalic(false)));
            });
    }
}
