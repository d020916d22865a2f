package com.quaberex.createpotionalchemy.neoforge;

import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The glass blower's GUI: glass in, fuel below it, and the result on the right. The
 * player picks which outcome the glass becomes with the menu's buttons.
 *
 * <p>The slot layout matches {@link GlassBlowerBlockEntity}: input, fuel, result, then
 * the player's inventory, so {@code quickMoveStack} can shift-click between them. The
 * result slot is take-only: items are taken out, never put in.
 */
public class GlassBlowerMenu extends AbstractContainerMenu {

    /** Where the input, fuel and result slots sit on the texture. */
    private static final int INPUT_X = 15;
    private static final int INPUT_Y = 16;
    private static final int FUEL_X = 15;
    private static final int FUEL_Y = 52;
    private static final int RESULT_X = 144;
    private static final int RESULT_Y = 33;

    private final Container kiln;
    private final ContainerData readouts;
    private final ContainerLevelAccess access;
    /** The current glass's outcomes, recomputed only when the input stack itself changes. */
    private List<ItemStack> outcomes = List.of();
    private ItemStack lastInput = ItemStack.EMPTY;

    /** Client-side constructor, called from the screen factory. */
    public GlassBlowerMenu(int id, Inventory inventory) {
        // The client has no block entity, so it mirrors the server through an empty container and
        // 4 data slots filled by sync. NULL access makes button clicks do nothing client-side.
        this(id, inventory, new SimpleContainer(GlassBlowerBlockEntity.SLOTS), new SimpleContainerData(4),
                ContainerLevelAccess.NULL);
    }

    public GlassBlowerMenu(int id, Inventory inventory, Container kiln, ContainerData readouts,
                           ContainerLevelAccess access) {
        super(ModMenus.GLASS_BLOWER_MENU.get(), id);
        checkContainerSize(kiln, GlassBlowerBlockEntity.SLOTS);
        this.kiln = kiln;
        this.readouts = readouts;
        this.access = access;

        addSlot(new Slot(kiln, GlassBlowerBlockEntity.SLOT_INPUT, INPUT_X, INPUT_Y));
        addSlot(new Slot(kiln, GlassBlowerBlockEntity.SLOT_FUEL, FUEL_X, FUEL_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Matches burnTicks in GlassBlowerRecipes, so anything this slot accepts can
                // actually be lit.
                return stack.getBurnTime(RecipeType.SMELTING) > 0;
            }
        });
        addSlot(new Slot(kiln, GlassBlowerBlockEntity.SLOT_RESULT, RESULT_X, RESULT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 are the main rows. The hotbar (0 to 8) is added after
                // them, giving menu slots 3 to 29 and 30 to 38.
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        addDataSlots(readouts);
        rebuild();
    }

    // --- what the screen asks ---------------------------------------------------------

    /** What the glass in the slot would become, in button order. */
    public List<ItemStack> outcomes() {
        // Cheap when the input is unchanged, because rebuild() returns early on an equal item.
        rebuild(); // the client has never seen a slot change, so this is where it learns
        return outcomes;
    }

    /** The chosen {@link #outcomes() outcome}, clamped into range; 0 while idle. */
    public int chosen() {
        // Clamped on both ends. With no outcomes the upper bound is -1, and max turns that into 0.
        return Math.max(0, Math.min(readouts.get(3), outcomes().size() - 1));
    }

    /** Work done so far on the current charge, 0-1. */
    public float progress() {
        int at = readouts.get(2);
        return at <= 0 ? 0f : Math.min(1f, at / (float) GlassBlowerBlockEntity.WORK_TICKS);
    }

    /** Fuel left on the current piece, 0-1 — the flame's height. */
    public float burn() {
        int left = readouts.get(0);
        int length = readouts.get(1);
        // A zero burnLength would divide by zero, so it reads as an empty gauge.
        return left > 0 && length > 0 ? Math.min(1f, left / (float) length) : 0f;
    }

    /** Whether there is any heat in the blower at all. */
    public boolean lit() {
        return readouts.get(0) > 0;
    }

    // --- button protocol --------------------------------------------------------------

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Button ids index the outcome list, so an out-of-range id from a client is refused before
        // it reaches the block entity.
        if (id < 0 || id >= outcomes().size()) {
            return false;
        }
        // The block entity keeps the choice; the ContainerData slot updates the open menu.
        access.execute((level, pos) -> {
            BlockEntity entity = level.getBlockEntity(pos);
            if (entity instanceof GlassBlowerBlockEntity kiln) {
                kiln.choose(id);
            }
        });
        // Also set directly so the menu reflects the choice before the next sync.
        readouts.set(3, id);
        return true;
    }

    private void rebuild() {
        ItemStack input = kiln.getItem(GlassBlowerBlockEntity.SLOT_INPUT);
        // Compares against a copy, because the slot's stack is changed in place and would
        // otherwise always match itself.
        if (ItemStack.isSameItemSameComponents(input, lastInput)) {
            return;
        }
        lastInput = input.copy();
        outcomes = GlassBlowerRecipes.outcomes(input);
    }

    @Override
    public void slotsChanged(Container container) {
        rebuild();
        if (readouts.get(3) >= outcomes.size()) {
            // Only the menu's synced value is reset here. The block entity still clamps its own
            // stale choice in outcome().
            readouts.set(3, 0); // a new glass has fewer outcomes; don't point past the end
        }
        super.slotsChanged(container);
    }

    @Override
    public boolean stillValid(Player player) {
        return kiln.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        final int resultSlot = GlassBlowerBlockEntity.SLOT_RESULT;
        final int playerSlots = GlassBlowerBlockEntity.SLOTS;

        ItemStack moved = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return moved;
        }
        ItemStack held = slot.getItem();
        moved = held.copy();

        // Indices below SLOTS are the machine slots, which go to the player inventory filling from
        // the end. Player items route to fuel first, then input.
        if (index < playerSlots) {
            if (!moveItemStackTo(held, playerSlots, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
            // Only the result slot does anything with onQuickCraft. For the other machine slots it
            // is harmless.
            slot.onQuickCraft(held, moved);
        } else if (held.getBurnTime(RecipeType.SMELTING) > 0) {
            // The end bound is exclusive, so the range SLOT_FUEL to resultSlot targets only the
            // fuel slot. Likewise INPUT to FUEL targets only the input slot.
            if (!moveItemStackTo(held, GlassBlowerBlockEntity.SLOT_FUEL, resultSlot, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!GlassBlowerRecipes.outcomes(held).isEmpty()) {
            if (!moveItemStackTo(held, GlassBlowerBlockEntity.SLOT_INPUT, GlassBlowerBlockEntity.SLOT_FUEL,
                    false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < playerSlots + 27) {
            if (!moveItemStackTo(held, playerSlots + 27, slots.size(), false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(held, playerSlots, playerSlots + 27, false)) {
            return ItemStack.EMPTY;
        }

        if (held.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return moved;
    }
}
