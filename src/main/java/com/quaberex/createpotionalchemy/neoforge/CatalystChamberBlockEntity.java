/*
 * Block entity for a chamber that holds one catalyst item and one 8000 mB fluid tank, and rewrites
 * potion fluid to match that catalyst. setup() turns the catalyst slot into a Setup: a milk bucket
 * strips seals, while wool or a catalyst-mapped item seals the fluid with a PotionTrigger. On the
 * server, fluid already in the tank is converted again whenever the tank or the catalyst slot
 * changes. Fluid arriving through fluidHandler() passes through SealingHandler, which blends it
 * with the stored fluid in a scratch tank and then seals the result. Sealing notifies nearby
 * players of the trigger at most once per interval, and the block's LIT state follows armed().
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.MixedPotionTooltip;
import com.quaberex.createpotionalchemy.potion.PotionTrigger;
import com.quaberex.createpotionalchemy.potion.TriggerBlending;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;
import com.simibubi.create.foundation.fluid.SmartFluidTank;
import com.simibubi.create.foundation.utility.CreateLang;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class CatalystChamberBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {

    public static final int CAPACITY = 8000;
    public static final int SLOT_CATALYST = 0;

    // 30 days, in seconds
    private static final int ETERNAL_BANK_SECONDS = 86400 * 30;
    /**
     * Minimum gap, in game ticks, between two creditWatchers notifications.
     */
    private static final int CREDIT_INTERVAL = 100;

    private SmartFluidTankBehaviour tank;
    private IFluidHandler exposed;
    /**
     * Game time of the last notification. Long.MIN_VALUE means none yet, and the separate check
     * for it matters: now - Long.MIN_VALUE overflows to a negative number, which is below the
     * interval and would block the first notification.
     */
    private long lastCredit = Long.MIN_VALUE;
    /**
     * Last LIT value this entity applied; refreshGlow only touches the block state when armed()
     * differs from it.
     */
    private boolean litState;

    /**
     * One-slot catalyst inventory. On the server, any change reconverts the resting fluid for the
     * new catalyst, updates the glow and syncs to clients.
     */
    private final ItemStackHandler items = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                sealRestingFluid();
                refreshGlow();
                sendData();
            }
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Slot rules live in the outer isItemValid, which tryInsertCatalyst also calls
            // directly.
            return CatalystChamberBlockEntity.this.isItemValid(slot, stack);
        }
    };

    /**
     * Chosen per block type: true for the astral chamber, which seals in while mode with the long
     * bank, and false for the plain chamber.
     */
    private final boolean whileByDefault;

    public CatalystChamberBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlocks.CATALYST_CHAMBER_ENTITY.get(), pos, state, false);
    }

    protected CatalystChamberBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, boolean whileByDefault) {
        super(type, pos, state);
        this.whileByDefault = whileByDefault;
    }

    public static CatalystChamberBlockEntity astral(BlockPos pos, BlockState state) {
        return new CatalystChamberBlockEntity(ModBlocks.ASTRAL_CATALYST_CHAMBER_ENTITY.get(), pos, state, true);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // When the fluid changes, the tank reconverts its contents before marking the entity
        // changed. convert returns null once the fluid already carries a matching seal (and the
        // inner payload lacks the trigger), so conversion does not repeat without end.
        tank = SmartFluidTankBehaviour.single(this, CAPACITY)
                .whenFluidUpdates(() -> {
                    sealRestingFluid();
                    refreshGlow();
                    setChanged();
                });
        behaviours.add(tank);
    }

    /**
     * Built lazily because tank only exists once addBehaviours has run. Order of wrapping:
     * SealingHandler outside, BlendingFluidHandler around the real tank.
     */
    public IFluidHandler fluidHandler() {
        if (exposed == null) {
            exposed = new SealingHandler(new BlendingFluidHandler(tank.getPrimaryHandler()));
        }
        return exposed;
    }

    public ItemStackHandler items() {
        return items;
    }

    /**
     * Inserts a copy, so the slot takes only what fits and held shrinks by that amount, except in
     * creative. Example: the slot has 60 of the same item with a stack limit of 64 and held is 16;
     * leftover is 12, so 4 are inserted.
     */
    public boolean tryInsertCatalyst(Player player, ItemStack held) {
        if (held.isEmpty() || !isItemValid(SLOT_CATALYST, held)) {
            return false;
        }
        ItemStack leftover = items.insertItem(SLOT_CATALYST, held.copy(), false);
        int inserted = held.getCount() - leftover.getCount();
        if (inserted <= 0) {
            return false;
        }
        if (!player.getAbilities().instabuild) {
            held.shrink(inserted);
        }
        return true;
    }

    /**
     * Takes the whole stack. The slot is cleared before handing the stack over; if the inventory
     * reports it could not take it, the stack is dropped at the player.
     */
    public boolean tryExtractCatalyst(Player player) {
        ItemStack held = items.getStackInSlot(SLOT_CATALYST);
        if (held.isEmpty()) {
            return false;
        }
        items.setStackInSlot(SLOT_CATALYST, ItemStack.EMPTY);
        if (!player.getInventory().add(held)) {
            player.drop(held, false);
        }
        return true;
    }

    /**
     * Server-only. Converts the fluid already in the tank to the current catalyst's form.
     * Stripping with milk does not notify watchers.
     */
    private void sealRestingFluid() {
        if (!(level instanceof ServerLevel) || tank == null) {
            return;
        }
        Setup ready = setup();
        if (ready == null) {
            return;
        }
        FluidStack held = tank.getPrimaryHandler().getFluid();
        if (held.isEmpty()) {
            return;
        }
        FluidStack converted = convert(held, ready);
        if (converted == null) {
            return;
        }
        tank.getPrimaryHandler().setFluid(converted);
        if (!ready.strip()) {
            creditWatchers(ready.trigger());
        }
        setChanged();
        sendData();
    }

    /**
     * Returns null when nothing should change: the fluid is not a potion, milk meets fluid with no
     * seal, or the fluid already carries a matching seal and its inner payload does not wear the
     * trigger. Otherwise the trigger is folded in over the full amount and the payload is sealed.
     * The amount is kept.
     */
    private @Nullable FluidStack convert(FluidStack resource, Setup ready) {
        CompoundTag inner = potionPayload(resource);
        if (inner == null) {
            return null;
        }
        CompoundTag converted;
        if (ready.strip()) {
            if (TriggerBlockData.readSeal(inner).isEmpty()) {
                return null;
            }
            converted = TriggerBlockData.stripSeals(inner);
        } else {
            TriggerBlockData.Seal candidate = new TriggerBlockData.Seal(ready.trigger(), ready.count(),
                    ready.whileMode(), ready.bankSeconds());
            Optional<TriggerBlockData.Seal> top = TriggerBlockData.readSeal(inner);
            // Skips a payload already sealed the same way, so reconverting on every tank update
            // does not wrap seal inside seal.
            if (top.isPresent() && top.get().matches(candidate)
                    && !wearsTrigger(TriggerBlockData.readInner(inner).orElse(inner), ready.trigger())) {
                return null;
            }
            CompoundTag folded = TriggerBlending.foldTrigger(inner, resource.getAmount(), ready.trigger(),
                    MixedPotionData.readBottleType(inner), MixedPotionData.readGasType(inner));
            converted = TriggerBlockData.seal(folded, ready.trigger(), ready.count(),
                    ready.whileMode(), ready.bankSeconds());
        }
        return NeoForgeFluidStackAdapter.mixedPotionStack(resource.getAmount(), MixedPotionData.wrap(converted));
    }

    /**
     * True when the trigger is on the top seal or on any mix block of the payload.
     */
    private static boolean wearsTrigger(CompoundTag payload, PotionTrigger trigger) {
        Optional<TriggerBlockData.Seal> top = TriggerBlockData.readSeal(payload);
        if (top.isPresent() && top.get().trigger() == trigger) {
            return true;
        }
        for (TriggerBlockData.MixBlock block : TriggerBlockData.readBlocks(payload)) {
            if (block.trigger() == trigger) {
                return true;
            }
        }
        return false;
    }

    /**
     * The copy lets callers change the payload without touching the stack's own data. A plain
     * Create potion fluid is turned into a fresh mixed payload; any other fluid gives null.
     */
    private @Nullable CompoundTag potionPayload(FluidStack stack) {
        CompoundTag data = NeoForgeFluidStackAdapter.customData(stack);
        if (MixedPotionData.isMixedPotion(data)) {
            return MixedPotionData.unwrap(data).copy();
        }
        return CreatePotionFluidAccess.resolve(stack)
                .map(body -> MixedPotionData.createPayload(body.bottleType(), body.composition(),
                        body.gasType(), body.impure()))
                .orElse(null);
    }

    public FluidStack storedFluid() {
        return tank == null ? FluidStack.EMPTY : tank.getPrimaryHandler().getFluid();
    }

    /**
     * An empty stack is always accepted, and only slot 0 takes items. A new stack must match the
     * held item and its components exactly. Accepted items are a milk bucket, any wool, or an item
     * that PotionTrigger maps to a catalyst.
     */
    private boolean isItemValid(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return true;
        }
        if (slot != SLOT_CATALYST) {
            return false;
        }
        ItemStack held = items.getStackInSlot(SLOT_CATALYST);
        if (!held.isEmpty() && !ItemStack.isSameItemSameComponents(held, stack)) {
            return false;
        }
        String id = itemId(stack);
        return "minecraft:milk_bucket".equals(id)
                || stack.is(ItemTags.WOOL)
                || PotionTrigger.byCatalystItem(id).isPresent();
    }

    /**
     * Checks run in order: milk, then wool (always SNEAKING), then the catalyst lookup. The
     * trigger must support this chamber's mode, or there is no setup. Only PARAM triggers use the
     * stack size as count: five such items give count 5, while any other trigger gives 1. The bank
     * is the 30-day value in while mode and 0 otherwise.
     */
    public @Nullable Setup setup() {
        ItemStack catalyst = items.getStackInSlot(SLOT_CATALYST);
        if (catalyst.isEmpty()) {
            return null;
        }
        String id = itemId(catalyst);
        if ("minecraft:milk_bucket".equals(id)) {
            return Setup.STRIP;
        }
        Optional<PotionTrigger> match = catalyst.is(ItemTags.WOOL)
                ? Optional.of(PotionTrigger.SNEAKING)
                : PotionTrigger.byCatalystItem(id);
        if (match.isEmpty()) {
            return null;
        }
        PotionTrigger trigger = match.get();
        boolean whileMode = whileByDefault;
        if (whileMode ? !trigger.whileSupported() : !trigger.onSupported()) {
            return null;
        }
        int count = trigger.quantityRole() == PotionTrigger.QuantityRole.PARAM ? catalyst.getCount() : 1;
        int bank = whileMode ? ETERNAL_BANK_SECONDS : 0;
        return new Setup(trigger, count, whileMode, bank, false);
    }

    /**
     * Drives the glow: needs a usable catalyst and any stored fluid.
     */
    public boolean armed() {
        return setup() != null && !storedFluid().isEmpty();
    }

    private void refreshGlow() {
        if (level == null || level.isClientSide) {
            return;
        }
        boolean lit = armed();
        if (lit == litState) {
            return;
        }
        litState = lit;
        BlockState state = getBlockState();
        if (state.hasProperty(CatalystChamberBlock.LIT)
                && state.getValue(CatalystChamberBlock.LIT) != lit) {
            // Flag 3 updates neighbours and sends the new state to clients.
            level.setBlock(getBlockPos(), state.setValue(CatalystChamberBlock.LIT, lit), 3);
        }
    }

    /**
     * Rate-limited by game time. Example: a notification at tick 1000 blocks a call at 1050, and
     * the next one can go at 1100 or later.
     */
    private void creditWatchers(PotionTrigger trigger) {
        if (!(level instanceof ServerLevel server) || trigger == null) {
            return;
        }
        long now = server.getGameTime();
        if (lastCredit != Long.MIN_VALUE && now - lastCredit < CREDIT_INTERVAL) {
            return;
        }
        lastCredit = now;
        PotionDiscovery.discoverCatalystNearby(server, getBlockPos(), trigger);
    }

    /**
     * The tank is saved by the behaviour through super. Only the catalyst slot is added, under
     * "Items".
     */
    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.put("Items", items.serializeNBT(registries));
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // A tag without "Items" leaves the slot as it was.
        if (tag.contains("Items")) {
            items.deserializeNBT(registries, tag.getCompound("Items"));
        }
    }

    /**
     * Shows the fluid, its amount and potion details, then the catalyst label: "dissolving" for
     * milk, or the trigger id, marked "(while)" in while mode.
     */
    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        CreateLang.translate("gui.goggles.fluid_container").forGoggles(tooltip);
        FluidStack held = storedFluid();
        if (held.isEmpty()) {
            CreateLang.translate("gui.goggles.fluid_container.capacity")
                    .add(CreateLang.text("0"))
                    .style(net.minecraft.ChatFormatting.GOLD)
                    .forGoggles(tooltip, 1);
        } else {
            CreateLang.fluidName(held).style(net.minecraft.ChatFormatting.GRAY).forGoggles(tooltip, 1);
            CreateLang.text(held.getAmount() + "mB").style(net.minecraft.ChatFormatting.GOLD).forGoggles(tooltip, 2);
            tooltip.addAll(MixedPotionTooltip.lines(NeoForgeFluidStackAdapter.customData(held), held.getAmount(), false));
        }
        Setup ready = setup();
        if (ready != null) {
            String label = ready.strip() ? "dissolving"
                    : ready.trigger().id() + (ready.whileMode() ? " (while)" : "");
            CreateLang.text("Catalyst: " + label).style(net.minecraft.ChatFormatting.AQUA).forGoggles(tooltip, 1);
        }
        return true;
    }

    // Seals or strips incoming potion fluid according to the current catalyst before it reaches the tank.
    private final class SealingHandler implements IFluidHandler {
        private final IFluidHandler delegate;

        private SealingHandler(IFluidHandler delegate) {
            this.delegate = delegate;
        }

        /**
         * Incoming fluid passes through unchanged when there is no catalyst, the fluid is empty,
         * or it is identical to what is stored. For milk, potion fluid is stripped first.
         * Otherwise the incoming payload gets the trigger folded in and is blended with the stored
         * fluid in a scratch tank. On execute, the merged payload is folded again over its total
         * amount, sealed, and written to the real tank.
         */
        @Override
        public int fill(FluidStack resource, FluidAction action) {
            Setup ready = setup();
            if (ready == null || resource.isEmpty()) {
                return delegate.fill(resource, action);
            }
            FluidStack stored = tank.getPrimaryHandler().getFluid();
            // Identical fluid already carries this chamber's seal, so a plain merge keeps it
            // intact.
            if (!stored.isEmpty() && FluidStack.isSameFluidSameComponents(stored, resource)) {
                return delegate.fill(resource, action);
            }
            if (ready.strip()) {
                FluidStack stripped = convert(resource, ready);
                return stripped == null ? delegate.fill(resource, action) : delegate.fill(stripped, action);
            }
            CompoundTag incomingInner = potionPayload(resource);
            if (incomingInner == null) {
                return delegate.fill(resource, action);
            }
            incomingInner = TriggerBlending.foldTrigger(incomingInner, resource.getAmount(), ready.trigger(),
                    MixedPotionData.readBottleType(incomingInner), MixedPotionData.readGasType(incomingInner));
            SmartFluidTank primary = tank.getPrimaryHandler();
            FluidStack existing = primary.getFluid();
            // Blending happens on a copy, so a simulated fill leaves the real tank alone and the
            // merged payload can be sealed before it is stored.
            FluidTank scratch = new FluidTank(primary.getTankCapacity(0));
            if (!existing.isEmpty()) {
                scratch.setFluid(NeoForgeFluidStackAdapter.mixedPotionStack(existing.getAmount(),
                        MixedPotionData.wrap(currentInner(existing, ready))));
            }
            int filled = new BlendingFluidHandler(scratch).fill(
                    NeoForgeFluidStackAdapter.mixedPotionStack(resource.getAmount(), MixedPotionData.wrap(incomingInner)),
                    action);
            // Simulate returns the amount the blend would accept without writing anything back.
            if (filled <= 0 || action.simulate()) {
                return filled;
            }
            FluidStack merged = scratch.getFluid();
            CompoundTag mergedPayload = MixedPotionData.unwrap(NeoForgeFluidStackAdapter.customData(merged));
            CompoundTag foldedMerged = TriggerBlending.foldTrigger(mergedPayload, merged.getAmount(), ready.trigger(),
                    MixedPotionData.readBottleType(mergedPayload), MixedPotionData.readGasType(mergedPayload));
            CompoundTag sealed = TriggerBlockData.seal(foldedMerged, ready.trigger(), ready.count(),
                    ready.whileMode(), ready.bankSeconds());
            primary.setFluid(NeoForgeFluidStackAdapter.mixedPotionStack(merged.getAmount(),
                    MixedPotionData.wrap(sealed)));
            creditWatchers(ready.trigger());
            return filled;
        }

        /**
         * Removes this chamber's own seal from the stored payload before blending so the merge
         * does not nest it. A seal for a different trigger stays in place.
         */
        private CompoundTag currentInner(FluidStack existing, Setup ready) {
            CompoundTag payload = MixedPotionData.unwrap(NeoForgeFluidStackAdapter.customData(existing));
            Optional<TriggerBlockData.Seal> top = TriggerBlockData.readSeal(payload);
            if (top.isPresent() && top.get().trigger() == ready.trigger()) {
                return TriggerBlockData.readInner(payload).orElse(payload);
            }
            return payload;
        }

        @Override public int getTanks() { return delegate.getTanks(); }
        @Override public FluidStack getFluidInTank(int tank) { return delegate.getFluidInTank(tank); }
        @Override public int getTankCapacity(int tank) { return delegate.getTankCapacity(tank); }
        @Override public boolean isFluidValid(int tank, FluidStack stack) { return delegate.isFluidValid(tank, stack); }
        @Override public FluidStack drain(FluidStack resource, FluidAction action) { return delegate.drain(resource, action); }
        @Override public FluidStack drain(int maxDrain, FluidAction action) { return delegate.drain(maxDrain, action); }
    }

    /**
     * Registry key as "namespace:path", compared against strings such as "minecraft:milk_bucket".
     */
    private static String itemId(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    private static String describe(FluidStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "empty";
        }
        CompoundTag data = NeoForgeFluidStackAdapter.customData(stack);
        String name = MixedPotionData.unwrap(data).getString("name");
        return BuiltInRegistries.FLUID.getKey(stack.getFluid()) + " x" + stack.getAmount()
                + " tag#" + Integer.toHexString(data.hashCode())
                + (name.isEmpty() ? "" : " '" + name + "'");
    }

    /**
     * STRIP has a null trigger, so callers check strip() before using trigger().
     */
    public record Setup(PotionTrigger trigger, int count, boolean whileMode, int bankSeconds, boolean strip) {
        private static final Setup STRIP = new Setup(null, 0, false, 0, true);
    }
}
