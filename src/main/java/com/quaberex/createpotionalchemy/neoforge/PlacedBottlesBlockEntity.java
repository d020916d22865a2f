/*
 * Stores the bottles placed in one block: SLOTS spots, each with PER_SPOT sub-slots, kept in one
 * flat list. A non-vial item takes a whole spot at its first sub-slot, while vials fill spare
 * sub-slots of a spot that already starts with a vial. Every mutator calls sync. On the server,
 * sync marks the entity dirty, keeps the block's SINGLE property in step and sends a block update.
 * The client reloads the contents from the update tag and calls remesh, so the model reads fresh
 * spots and the pose.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.neoforge.client.PlacedBottlesModel;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.model.data.ModelData;

public class PlacedBottlesBlockEntity extends BlockEntity {

    public static final int SLOTS = 4;
    public static final int PER_SPOT = 4;

    /**
     * Spot s occupies indices s*PER_SPOT to s*PER_SPOT+3; for example, spot 2, sub 1 is index 9.
     */
    private final NonNullList<ItemStack> items = NonNullList.withSize(SLOTS * PER_SPOT, ItemStack.EMPTY);

    /**
     * Selects both the rendering variant and the rotation of spots; it is decoded by
     * PlacedBottlesBlock and advanced only by cyclePose.
     */
    private int pose;

    public PlacedBottlesBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.PLACED_BOTTLES_ENTITY.get(), pos, state);
    }

    /**
     * Counts occupied spots, not items: four vials sharing one spot count as 1.
     */
    public int count() {
        int count = 0;
        for (int spot = 0; spot < SLOTS; spot++) {
            if (!spot(spot).isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds a new list of the stored stacks themselves, in sub-slot order, with empty sub-slots
     * left out; an out-of-range spot gives an empty list.
     */
    public List<ItemStack> spot(int spot) {
        List<ItemStack> out = new ArrayList<>(PER_SPOT);
        if (spot < 0 || spot >= SLOTS) {
            return out;
        }
        for (int sub = 0; sub < PER_SPOT; sub++) {
            ItemStack held = items.get(spot * PER_SPOT + sub);
            if (!held.isEmpty()) {
                out.add(held);
            }
        }
        return out;
    }

    /**
     * Leaves out empty spots, so a position in this list is the "order" that indexOf, looksSame
     * and the model use.
     */
    public List<List<ItemStack>> spots() {
        List<List<ItemStack>> out = new ArrayList<>(SLOTS);
        for (int spot = 0; spot < SLOTS; spot++) {
            List<ItemStack> held = spot(spot);
            if (!held.isEmpty()) {
                out.add(held);
            }
        }
        return out;
    }

    public boolean canAdd(ItemStack stack) {
        return slotFor(stack) >= 0;
    }

    /**
     * Stays false while a vial spot has room, even with all four spots taken; a vial can still go
     * in then, while canAdd refuses other items.
     */
    public boolean full() {
        return count() >= SLOTS && slotForVial() < 0;
    }

    /**
     * Returns a flat index or -1. Example: spot 0 holds a potion, spot 1 holds two vials at subs 0
     * and 1. A vial then goes to index 6 (spot 1, sub 2), while a potion goes to index 8 (spot 2,
     * sub 0).
     */
    private int slotFor(ItemStack stack) {
        if (stack.isEmpty()) {
            return -1;
        }
        if (isVial(stack)) {
            int beside = slotForVial();
            if (beside >= 0) {
                return beside;
            }
        }
        for (int spot = 0; spot < SLOTS; spot++) {
            if (spot(spot).isEmpty()) {
                return spot * PER_SPOT;
            }
        }
        return -1;
    }

    // Vials share a spot with other vials until it holds PER_SPOT of them
    private int slotForVial() {
        for (int spot = 0; spot < SLOTS; spot++) {
            List<ItemStack> held = spot(spot);
            // A spot qualifies only if its first stored item is a vial and it holds fewer than
            // PER_SPOT items.
            if (held.isEmpty() || !isVial(held.get(0)) || held.size() >= PER_SPOT) {
                continue;
            }
            for (int sub = 0; sub < PER_SPOT; sub++) {
                if (items.get(spot * PER_SPOT + sub).isEmpty()) {
                    return spot * PER_SPOT + sub;
                }
            }
        }
        return -1;
    }

    public static boolean isVial(ItemStack stack) {
        return stack.is(ModItems.POTION_VIAL.get()) || stack.is(ModItems.VIAL.get());
    }

    /**
     * True only when exactly one spot is used and it holds a single non-vial item; sync mirrors
     * this into the block's SINGLE property.
     */
    public boolean loneBottleStands() {
        if (count() != 1) {
            return false;
        }
        for (int spot = 0; spot < SLOTS; spot++) {
            List<ItemStack> stacks = spot(spot);
            if (stacks.isEmpty()) {
                continue;
            }
            return stacks.size() == 1 && !isVial(stacks.get(0));
        }
        return false;
    }

    /**
     * Stores a one-item copy stamped with the placer's id when one is given. The caller's stack is
     * not shrunk here.
     */
    public boolean add(ItemStack stack, UUID placer) {
        int at = slotFor(stack);
        if (at < 0) {
            return false;
        }
        ItemStack stored = stack.copyWithCount(1);
        if (placer != null) {
            stored.set(ModDataComponents.PLACED_BY.get(), placer);
        }
        items.set(at, stored);
        sync();
        return true;
    }

    /**
     * Translates the compacted coordinates that spots() exposes into a flat index: order counts
     * occupied spots only, and held counts filled sub-slots only. Example: spot 0 empty, spot 1
     * filled at subs 0 and 2 gives indexOf(0, 1) = 4 + 2 = 6, while indexOf(0, 2) gives -1.
     */
    public int indexOf(int order, int held) {
        if (order < 0 || held < 0) {
            return -1;
        }
        int taken = 0;
        for (int spot = 0; spot < SLOTS; spot++) {
            int base = spot * PER_SPOT;
            if (spot(spot).isEmpty()) {
                continue;
            }
            if (taken++ != order) {
                continue;
            }
            int seen = 0;
            for (int sub = 0; sub < PER_SPOT; sub++) {
                if (items.get(base + sub).isEmpty()) {
                    continue;
                }
                if (seen++ == held) {
                    return base + sub;
                }
            }
            return -1;
        }
        return -1;
    }

    public enum Labeling {DONE, NOT_YOURS, REFUSED}

    /**
     * Edits the stored stack in place. NOT_YOURS needs both a recorded placer and a known labeler
     * that differ; if either is null, labeling is allowed.
     */
    public Labeling label(int order, int held, UUID labeler, Component name) {
        int at = indexOf(order, held);
        if (at < 0) {
            return Labeling.REFUSED;
        }
        ItemStack bottle = items.get(at);
        if (bottle.isEmpty()) {
            return Labeling.REFUSED;
        }
        UUID placer = bottle.get(ModDataComponents.PLACED_BY.get());
        if (placer != null && labeler != null && !placer.equals(labeler)) {
            return Labeling.NOT_YOURS;
        }
        bottle.set(ModDataComponents.LABELED.get(), true);
        if (name != null) {
            bottle.set(DataComponents.CUSTOM_NAME, name);
        }
        sync();
        return Labeling.DONE;
    }

    /**
     * Clears the slot and syncs before peeling, and hands back the stored stack itself.
     */
    public ItemStack removeAt(int order, int held) {
        int at = indexOf(order, held);
        if (at < 0) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = items.get(at);
        items.set(at, ItemStack.EMPTY);
        sync();
        return peeled(taken);
    }

    // Strips placement markers; a label on a mixed potion is dropped unless it carries a trigger
    public static ItemStack peeled(ItemStack taken) {
        if (taken.getOrDefault(ModDataComponents.LABELED.get(), false)
                && MixedPotionBottleData.readComposition(taken).isPresent()) {
            CustomData custom = taken.get(DataComponents.CUSTOM_DATA);
            if (custom == null || !custom.copyTag().contains("create_potioneering_trigger")) {
                taken.remove(DataComponents.CUSTOM_NAME);
            }
        }
        // Markers are removed only after the name check above, because that check reads LABELED.
        taken.remove(ModDataComponents.LABELED.get());
        taken.remove(ModDataComponents.PLACED_BY.get());
        return taken;
    }

    /**
     * Scans from the last flat index down, so it takes from the highest-numbered occupied spot,
     * highest sub-slot first.
     */
    public ItemStack removeLast() {
        for (int index = items.size() - 1; index >= 0; index--) {
            if (!items.get(index).isEmpty()) {
                ItemStack taken = items.get(index);
                items.set(index, ItemStack.EMPTY);
                sync();
                return peeled(taken);
            }
        }
        return ItemStack.EMPTY;
    }

    public int pose() {
        return pose;
    }

    // Advances to the next pose that actually looks different
    public void cyclePose() {
        // With no items, count is treated as 1. Example: 3 spots and 2 variants give span 6, so
        // poses pose+1 to pose+6 (mod 6) are tried, the last being the current pose.
        int span = Math.max(1, count()) * PlacedBottlesBlock.variants(count());
        for (int step = 1; step <= span; step++) {
            int next = Math.floorMod(pose + step, span);
            if (!looksSame(pose, next)) {
                pose = next;
                sync();
                return;
            }
        }
        // Reached when every candidate looks identical; the pose still advances by one so repeated
        // calls move through the cycle.
        pose = Math.floorMod(pose + 1, span);
        sync();
    }

    /**
     * Two poses look the same when their variant matches and, after each rotates the compacted
     * spots by its own offset, every pair of spots is alike. An empty block always looks the same.
     */
    private boolean looksSame(int from, int to) {
        int count = count();
        if (count <= 0) {
            return true;
        }
        if (PlacedBottlesBlock.variantOf(from, count) != PlacedBottlesBlock.variantOf(to, count)) {
            return false;
        }
        List<List<ItemStack>> spots = spots();
        int fromPose = PlacedBottlesBlock.poseOf(from, count);
        int toPose = PlacedBottlesBlock.poseOf(to, count);
        for (int slot = 0; slot < count; slot++) {
            if (!alike(spots.get(Math.floorMod(slot + fromPose, count)),
                    spots.get(Math.floorMod(slot + toPose, count)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares item and components position by position; stack counts are not compared.
     */
    private static boolean alike(List<ItemStack> first, List<ItemStack> second) {
        if (first.size() != second.size()) {
            return false;
        }
        for (int at = 0; at < first.size(); at++) {
            if (!ItemStack.isSameItemSameComponents(first.get(at), second.get(at))) {
                return false;
            }
        }
        return true;
    }

    public void clear() {
        // Resets every slot to empty; the list keeps its fixed size
        items.clear();
        sync();
    }

    /**
     * Returns the live list; changes made through it bypass sync.
     */
    public NonNullList<ItemStack> contents() {
        return items;
    }

    /**
     * Client-side calls only mark the entity dirty. On the server, SINGLE is rewritten with flag 3
     * only when it disagrees with loneBottleStands. sendBlockUpdated then pushes the new contents
     * to clients.
     */
    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            BlockState state = getBlockState();
            if (state.hasProperty(PlacedBottlesBlock.SINGLE)
                    && state.getValue(PlacedBottlesBlock.SINGLE) != loneBottleStands()) {
                level.setBlock(worldPosition,
                        state.setValue(PlacedBottlesBlock.SINGLE, loneBottleStands()), 3);
            }
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public ModelData getModelData() {
        ModelData.Builder builder = ModelData.builder()
                .with(PlacedBottlesModel.BOTTLES, spots())
                .with(PlacedBottlesModel.POSE, pose);
        // The lone box is attached only when loneBox returns one.
        AABB lone = PlacedBottlesBlock.loneBox(this, getBlockState());
        if (lone != null) {
            builder.with(PlacedBottlesModel.LONE, lone);
        }
        return builder.build();
    }

    /**
     * Runs only on the client, where it refreshes model data and asks PlacedBottlesModel to
     * rebuild this position.
     */
    private void remesh() {
        if (level != null && level.isClientSide) {
            requestModelDataUpdate();
            PlacedBottlesModel.remesh(worldPosition);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        ContainerHelper.saveAllItems(tag, items, true, provider);
        tag.putInt("Pose", pose);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // Cleared first because the saved tag lists only non-empty stacks, so slots absent from
        // the tag must end up empty rather than keep old items.
        items.clear();
        ContainerHelper.loadAllItems(tag, items, provider);
        pose = tag.getInt("Pose");
        remesh();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        // Uses the same item and Pose format as saveAdditional, so handleUpdateTag can mirror
        // loadAdditional.
        CompoundTag tag = new CompoundTag();
        ContainerHelper.saveAllItems(tag, items, true, provider);
        tag.putInt("Pose", pose);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider provider) {
        items.clear();
        ContainerHelper.loadAllItems(tag, items, provider);
        pose = tag.getInt("Pose");
        remesh();
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag built by getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
