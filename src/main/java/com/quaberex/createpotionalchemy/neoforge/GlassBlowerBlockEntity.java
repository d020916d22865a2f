package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Glass Blower's stored state: three item slots plus its burn and work timers.
 *
 * <p>Slots: {@link #SLOT_INPUT} is the glass to blow; {@link #SLOT_FUEL} is the fuel
 * it burns; {@link #SLOT_RESULT} collects whatever comes off the pipe.
 * {@link #WORK_TICKS} of heat turns one charge.
 */
public class GlassBlowerBlockEntity extends BlockEntity implements Container, MenuProvider {

    public static final int SLOT_INPUT = 0;
    public static final int SLOT_FUEL = 1;
    public static final int SLOT_RESULT = 2;
    public static final int SLOTS = 3;

    /** Ticks of heat needed to blow one charge of glass. */
    public static final int WORK_TICKS = 120;

    /**
     * Index is one of the SLOT_ constants. NBT load clears and refills this list in place, so the
     * field stays final and menus keep pointing at the same list.
     */
    private final NonNullList<ItemStack> items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);

    /** How long the current piece of fuel will still burn. */
    private int burning;
    /** The {@link #burning} a fresh piece of this fuel gives — the gauge's denominator. */
    private int burnLength;
    /** Progress into the charge being blown. */
    private int progress;
    /** Which {@link GlassBlowerRecipes#outcomes outcome} the player chose for the glass they put in. */
    private int chosen;

    /** Synced to the open menu so the client can draw the gauges. */
    private final ContainerData readouts = new ContainerData() {
        @Override
        public int get(int i) {
            // Index order 0 burning, 1 burnLength, 2 progress, 3 chosen must match the
            // readouts.get calls in GlassBlowerMenu. Unknown indices read as 0.
            return switch (i) {
                case 0 -> burning;
                case 1 -> burnLength;
                case 2 -> progress;
                case 3 -> chosen;
                default -> 0;
            };
        }

        @Override
        public void set(int i, int value) {
            switch (i) {
                case 0 -> burning = value;
                case 1 -> burnLength = value;
                case 2 -> progress = value;
                case 3 -> chosen = value;
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            // Must equal the SimpleContainerData(4) size the client menu builds, or the synced
            // slots will not line up.
            return 4;
        }
    };

    public GlassBlowerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.GLASS_BLOWER_ENTITY.get(), pos, state);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.create_potioneering.glass_blower");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new GlassBlowerMenu(id, inventory, this, readouts, ContainerLevelAccess.create(level, worldPosition));
    }

    // --- readouts ---------------------------------------------------------------------

    public boolean lit() {
        return burning > 0;
    }

    public int burning() {
        return burning;
    }

    public int burnLength() {
        return burnLength;
    }

    public int progress() {
        return progress;
    }

    public int chosen() {
        return chosen;
    }

    /** Aims the blower at one of the current glass's outcomes, restarting the blow. */
    public void choose(int index) {
        // Re-picking the same outcome is a no-op, so progress is not reset and the block is not
        // marked dirty.
        if (chosen != index) {
            chosen = index;
            progress = 0;
            setChanged();
        }
    }

    // --- work -------------------------------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState state, GlassBlowerBlockEntity kiln) {
        // Captured before this tick's decrement so the LIT block state only changes on a real
        // on/off transition.
        boolean wasLit = kiln.lit();

        if (kiln.burning > 0) {
            kiln.burning--;
        }

        ItemStack input = kiln.items.get(SLOT_INPUT);
        // A chosen index past the end is clamped by outcome(), so a stale choice still produces
        // the last option, not nothing.
        ItemStack outcome = GlassBlowerRecipes.outcome(input, kiln.chosen);
        boolean canWork = !outcome.isEmpty() && kiln.fits(outcome);

        // Fuel is only consumed when there is something to blow and room for it, so an idle blower
        // never eats fuel.
        if (canWork && kiln.burning == 0) {
            kiln.light(level);
        }

        // If light() found no fuel, burning stays 0 and progress neither advances nor resets, so
        // the charge waits for fuel.
        if (canWork && kiln.burning > 0) {
            kiln.progress++;
            // One charge takes WORK_TICKS ticks of heat. At 120 ticks and 20 ticks a second, that
            // is 6 seconds per charge.
            if (kiln.progress >= WORK_TICKS) {
                kiln.progress = 0;
                kiln.finish(input, outcome);
            }
        } else if (!canWork) {
            // Nothing to blow or nowhere to put it — don't bank a finished charge to dump later.
            kiln.progress = 0;
        }

        // The block state is only written on change. Writing it every tick would re-send the block
        // to clients every tick.
        if (wasLit != kiln.lit()) {
            level.setBlock(pos, state.setValue(GlassBlowerBlock.LIT, kiln.lit()), Block.UPDATE_ALL);
        }
        // Marked dirty every tick because the timers change almost every tick.
        kiln.setChanged();
    }

    /** Burns one unit of fuel to start a fresh piece of it, if it is fuel at all. */
    private void light(Level level) {
        ItemStack fuel = items.get(SLOT_FUEL);
        // Empty fuel counts as 0 ticks. Anything with no furnace burn time leaves the blower
        // unlit.
        int worth = fuel.isEmpty() ? 0 : GlassBlowerRecipes.burnTicks(level, fuel);
        if (worth <= 0) {
            return;
        }
        // burnLength keeps the full value so the gauge can show burning/burnLength, for example
        // 1600 of 1600 for a full piece.
        burning = worth;
        burnLength = worth;
        // Fuel with a crafting remainder swaps to the remainder instead of shrinking, which keeps
        // its container in the slot.
        if (fuel.hasCraftingRemainingItem()) {
            items.set(SLOT_FUEL, fuel.getCraftingRemainingItem());
        } else {
            fuel.shrink(1);
        }
    }

    /** Whether a result would stack alongside what is already on the pipe. */
    private boolean fits(ItemStack outcome) {
        ItemStack held = items.get(SLOT_RESULT);
        if (held.isEmpty()) {
            return true;
        }
        // The whole outcome count must fit, for example 20 vials onto 50 held needs a max stack of
        // at least 70.
        return ItemStack.isSameItemSameComponents(held, outcome)
                && held.getCount() + outcome.getCount() <= held.getMaxStackSize();
    }

    /**
     * Callers check fits() first, so grow() never overflows the stack. Exactly one input item is
     * used per charge.
     */
    private void finish(ItemStack input, ItemStack outcome) {
        ItemStack held = items.get(SLOT_RESULT);
        if (held.isEmpty()) {
            // Copied so the result slot never shares the stack object with the outcome list.
            items.set(SLOT_RESULT, outcome.copy());
        } else {
            held.grow(outcome.getCount());
        }
        input.shrink(1);
    }

    // --- Container --------------------------------------------------------------------

    @Override
    public int getContainerSize() {
        return SLOTS;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return ContainerHelper.removeItem(items, slot, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        // The stack is stored first and then clamped in place, so the slot holds the clamped
        // stack.
        if (stack.getCount() > getMaxStackSize()) {
            stack.setCount(getMaxStackSize());
        }
        // Any write to the input slot resets progress, even re-setting the same item.
        if (slot == SLOT_INPUT) {
            progress = 0; // a fresh glass starts from nothing
        }
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        items.clear();
    }

    // --- persistence ------------------------------------------------------------------

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries)
    {
        super.loadAdditional(tag, registries);
        // Cleared first because loadAllItems skips slots missing from the tag, which would
        // otherwise keep stale stacks.
        items.clear();
        ContainerHelper.loadAllItems(tag, items, registries);
        // Missing keys read as 0, so older saves load unlit and idle.
        burning = tag.getInt("Burning");
        burnLength = tag.getInt("BurnLength");
        progress = tag.getInt("Progress");
        chosen = tag.getInt("Chosen");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
        tag.putInt("Burning", burning);
        tag.putInt("BurnLength", burnLength);
        tag.putInt("Progress", progress);
        tag.putInt("Chosen", chosen);
    }
}
