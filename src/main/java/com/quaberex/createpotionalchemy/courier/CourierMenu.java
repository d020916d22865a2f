/*
 * Builds the Courier Post menu with two post slots followed by the player's 36 inventory slots,
 * and routes button clicks to CourierServerActions. On the server it wraps the post block entity
 * directly. On the other path it looks the block entity up by position or falls back to an empty
 * two-slot container. Opening and closing are paired through startOpen and stopOpen.
 */
package com.quaberex.createpotionalchemy.courier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** The Courier Post's menu: an input slot, an output-only slot and the player inventory. */
public class CourierMenu extends AbstractContainerMenu {

    /** Menu button ids. */
    public static final int BTN_ROUTE_BASE = 1;    // BTN_ROUTE_BASE + point index
    /**
     * The ids from 10 up sit above the route button range of 1 to 5, so the two ranges never
     * overlap.
     */
    public static final int BTN_TOGGLE_ENABLED = 10;
    public static final int BTN_UNASSIGN = 11;
    public static final int BTN_OPEN_LIST = 12;
    public static final int BTN_TOGGLE_FULL_STACK = 13;
    public static final int BTN_TOGGLE_ADVANCE = 14;

    public static final int MAX_INDEX_BUTTONS = 5;

    /**
     * Menu slots 0 and 1 belong to the post; player slots therefore start at menu index 2.
     */
    private static final int SLOT_COUNT = 2; // 0 = input, 1 = output-only

    private final Container postContainer;
    private final ContainerLevelAccess access;
    private final BlockPos pos;

    /**
     * Used where only a position is known; if no post exists there, the menu still builds over a
     * blank container.
     */
    public CourierMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        this(containerId, playerInventory, resolveContainer(playerInventory, pos), pos);
    }

    public CourierMenu(int containerId, Inventory playerInventory, CourierPostBlockEntity post) {
        this(containerId, playerInventory, post, post.getBlockPos());
    }

    private CourierMenu(int containerId, Inventory playerInventory, Container container, BlockPos pos) {
        super(CourierRegistry.menuType(), containerId);
        // Fails early if the container holds fewer than two slots, since both post slots index
        // into it.
        checkContainerSize(container, SLOT_COUNT);
        this.postContainer = container;
        this.pos = pos;
        this.access = ContainerLevelAccess.create(playerInventory.player.level(), pos);
        // Paired with stopOpen in removed, so the container sees each open matched by a close.
        container.startOpen(playerInventory.player);

        addSlot(new Slot(container, 0, 140, 20));
        // Refusing placement keeps this slot output-only for players, while taking items out still
        // works.
        addSlot(new Slot(container, 1, 192, 20) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false; // output-only
            }
        });

        // Player inventory.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(playerInventory, col + row * 9 + 9,
                        35 + col * 18, 160 + row * 18));
        // The hotbar uses inventory slots 0 to 8 and ends up as menu indices 29 to 37, after the
        // 27 main slots (inventory 9 to 35) at indices 2 to 28.
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(playerInventory, col, 35 + col * 18, 218));
    }

    private static Container resolveContainer(Inventory playerInventory, BlockPos pos) {
        if (playerInventory.player.level().getBlockEntity(pos) instanceof CourierPostBlockEntity post) {
            return post;
        }
        return new SimpleContainer(SLOT_COUNT);
    }

    public BlockPos getPos() { return pos; }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only a server player triggers actions; on the client every id returns false.
        if (player instanceof ServerPlayer sp) {
            // Ids 1 to 5 map to route points 1 to 5; for example id 3 gives 3 - 1 + 1 = 3.
            if (id >= BTN_ROUTE_BASE && id < BTN_ROUTE_BASE + MAX_INDEX_BUTTONS) {
                CourierServerActions.setRoutePoint(sp, pos, id - BTN_ROUTE_BASE + 1);
                return true;
            }
            switch (id) {
                case BTN_TOGGLE_ENABLED -> {
                    // The new value is the inverse of the post's current flag; over a fallback
                    // container the click does nothing but still reports handled.
                    if (postContainer instanceof CourierPostBlockEntity post)
                        CourierServerActions.setEnabled(sp, pos, !post.isEnabled());
                    return true;
                }
                case BTN_UNASSIGN -> {
                    CourierServerActions.unassign(sp, pos);
                    return true;
                }
                case BTN_OPEN_LIST -> {
                    CourierServerActions.openRosterList(sp, pos);
                    return true;
                }
                case BTN_TOGGLE_FULL_STACK -> {
                    if (postContainer instanceof CourierPostBlockEntity post)
                        CourierServerActions.setRequireFullStack(sp, pos,
                                !post.isRequireFullStack());
                    return true;
                }
                case BTN_TOGGLE_ADVANCE -> {
                    if (postContainer instanceof CourierPostBlockEntity post)
                        CourierServerActions.setAdvanceRegardless(sp, pos,
                                !post.isAdvanceRegardless());
                    return true;
                }
            }
        }
        // Unknown ids and client-side clicks end here.
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Stays empty when the slot holds nothing, which ends the shift-click loop.
        ItemStack result = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            result = stack.copy();

            // Stacks in post slots go to the player range, filling from the end because of the
            // true flag.
            if (index < SLOT_COUNT) {
                if (!moveItemStackTo(stack, SLOT_COUNT, slots.size(), true)) {
                    return ItemStack.EMPTY;
                }
            } else if (!moveItemStackTo(stack, 0, 1, false)) {
                // Returning empty when nothing moved tells the caller to stop retrying.
                return ItemStack.EMPTY;
            }

            // A fully moved stack clears the slot; a partly moved one only marks it changed.
            if (stack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
        }
        // The copy taken before moving shows what the slot held at the start.
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        // Validity is decided entirely by the post container, such as the player's distance to the
        // post.
        return postContainer.stillValid(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Closes the container after the base class has done its own cleanup.
        postContainer.stopOpen(player);
    }
}
