package com.quaberex.createpotionalchemy.courier;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The Courier Post: an inventory of two slots (the {@link #SENDING_SLOT} for cargo, the
 * {@link #RECEIVING_SLOT} for anything brought back) plus the courier assignment state and
 * configuration. All of it is persisted in NBT and synced to the client.
 */
public class CourierPostBlockEntity extends BlockEntity implements WorldlyContainer {

    /** Slot holding cargo to be sent; insert-only through automation. */
    public static final int SENDING_SLOT = 0;

    /** Slot receiving cargo brought back; extract-only through automation. */
    public static final int RECEIVING_SLOT = 1;

    private static final int SLOT_COUNT = 2;
    private static final int[] ALL_SLOTS = {SENDING_SLOT, RECEIVING_SLOT};

    /**
     * Both slots start as ItemStack.EMPTY and the list never holds null, so getItem can return a
     * slot's stack without a null check.
     */
    private final NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);

    // Assignment state. An unassigned post has assignedAllayId == null and routePoint == 0.
    @Nullable private UUID assignedAllayId;
    /**
     * Empty rather than null, so putString in saveAdditional never receives null, and a missing
     * tag loads back as "".
     */
    private String assignedSpecies = "";
    @Nullable private UUID ownerId;
    private int routePoint = 0;   // index of the current route point
    private int routeSize = 0;

    // Configuration.
    private boolean enabled = true;
    /**
     * Nothing in this class changes the value; it only comes from NBT, and a tag without the key
     * falls back to this same 60.
     */
    private int delayTicks = 60;         // delay in ticks
    private boolean requireFullStack = false;
    private boolean advanceRegardless = false;

    // Cargo behaviour per transfer direction, chosen by a mode plus a size option:
    //  - Items: a full stack (64), or the configured item amount.
    //  - Fluid: a portion of one bucket in 250mB steps; 0 means a full bucket.
    private CourierCargoMode depositMode = CourierCargoMode.OFF;
    private boolean depositItemFullStack = true;
    private int depositItemAmount = 64;      // numeric item deposit amount, used when depositItemFullStack is off
    /**
     * A stored 0 is read as a full bucket, so depositFluidLimit() and getTakeFluidAmount() never
     * return 0 for an active fluid mode.
     */
    private int depositFluidAmount = 0;      // mB; 0 = a full bucket
    private CourierCargoMode takeMode = CourierCargoMode.OFF;
    private boolean takeItemFullStack = true;
    private int takeItemAmount = 64;         // numeric item take amount, used when takeItemFullStack is off
    private int takeFluidAmount = 0;         // mB; 0 = a full bucket, 250/500/750/1000 = portion

    // The job this post performs, its side, and the redstone condition that gates it.
    private CourierJob job = CourierJob.NONE;
    private Direction jobSide = Direction.NORTH;
    private boolean conditionOnSignal = false;
    private CourierComparison comparison = CourierComparison.ABOVE;
    private int threshold = 0;

    // Display labels: the post's own nickname, plus the route name and the names and positions of
    // each of its points, in order.
    private String nickname = "";
    private String routeName = "";
    private List<String> routePointNames = List.of();
    private List<BlockPos> routePointPositions = List.of();

    // Discrete steps of the amount-adjustable fluid transfers; their upper bound is one full bucket.
    public static final int FLUID_STEP = 250;
    public static final int FLUID_MAX = 1000;

    // A single item stack's maximum count — the item deposit/take amount cap.
    public static final int ITEM_MAX = 64;

    /**
     * The registry accessor throws IllegalStateException if the loader has not bound the type, so
     * a post cannot be built before registration.
     */
    public CourierPostBlockEntity(BlockPos pos, BlockState state) {
        super(CourierRegistry.postBlockEntity(), pos, state);
    }

    // --- assignment accessors ---

    @Nullable public UUID getAssignedAllayId() { return assignedAllayId; }
    public String getAssignedSpecies() { return assignedSpecies; }
    @Nullable public UUID getOwnerId() { return ownerId; }
    public int getRoutePoint() { return routePoint; }
    public int getRouteSize() { return routeSize; }
    /** Updates the post's route position indicator ("X/y") without disturbing the assigned Allay. */
    public void setRouteIndex(int routePoint, int routeSize) {
        // Neither value is range-checked against the other; a caller may store a point that is
        // past the size.
        this.routePoint = routePoint;
        this.routeSize = routeSize;
        setChanged();
        syncToClient();
    }

    // --- config accessors ---

    public boolean isEnabled() { return enabled; }
    public boolean isRequireFullStack() { return requireFullStack; }
    public boolean isAdvanceRegardless() { return advanceRegardless; }
    public CourierCargoMode getDepositMode() { return depositMode; }
    public boolean isDepositItemFullStack() { return depositItemFullStack; }
    public int getDepositItemAmount() { return depositItemAmount; }
    public int getDepositFluidAmount() { return depositFluidAmount; }
    public CourierCargoMode getTakeMode() { return takeMode; }
    public boolean isTakeItemFullStack() { return takeItemFullStack; }
    public int getTakeItemAmount() { return takeItemAmount; }
    /**
     * Returns the raw stored step, where 0 means a full bucket, unlike getTakeFluidAmount, which
     * turns 0 into 1000 and gates on job and mode.
     */
    public int getTakeFluidStep() { return takeFluidAmount; }

    /** The amount of fluid a fetch should try to pull (0..1000), or 0 when not taking fluid. */
    public int getTakeFluidAmount() {
        // Any job other than DELIVERY, or any take mode other than FLUID, returns 0. That keeps a
        // stale fluid step from firing when the post is reconfigured.
        if (job == CourierJob.DELIVERY && takeMode == CourierCargoMode.FLUID) {
            return takeFluidAmount > 0 ? takeFluidAmount : FLUID_MAX;
        }
        return 0;
    }

    /** Whether this post's job is delivery. */
    public boolean isDelivery() { return job == CourierJob.DELIVERY; }
    /**
     * These four gate on the job as well as the mode, so a non-delivery post reports no cargo work
     * whatever modes were left set.
     */
    public boolean isDepositItems() { return isDelivery() && depositMode == CourierCargoMode.ITEMS; }
    public boolean isDepositFluid() { return isDelivery() && depositMode == CourierCargoMode.FLUID; }
    public boolean isTakeItems() { return isDelivery() && takeMode == CourierCargoMode.ITEMS; }
    public boolean isTakeFluid() { return isDelivery() && takeMode == CourierCargoMode.FLUID; }

    /** The most items a deposit may move — a full 64 when full stack is selected, else the configured amount. */
    public int depositItemLimit() { return depositItemFullStack ? ITEM_MAX : depositItemAmount; }
    /** The most items a fetch may take — a full 64 when full stack is selected, else the configured amount. */
    public int takeItemLimit() { return takeItemFullStack ? ITEM_MAX : takeItemAmount; }
    /** The most fluid a deposit may move (mB) — the configured portion, or a full bucket when 0. */
    public int depositFluidLimit() { return depositFluidAmount > 0 ? depositFluidAmount : FLUID_MAX; }

    public CourierJob getJob() { return job; }
    public Direction getJobSide() { return jobSide; }
    public boolean isConditionOnSignal() { return conditionOnSignal; }
    public CourierComparison getComparison() { return comparison; }
    public int getThreshold() { return threshold; }

    /** The post's own custom nickname, or empty when unnamed. */
    public String getNickname() { return nickname; }

    /** Renames the post. */
    public void setNickname(String nickname) {
        this.nickname = nickname == null ? "" : nickname;
        setChanged();
        syncToClient();
    }

    /**
     * The post's display label: its own nickname when set, else a coordinate tag ("Post x,y,z").
     */
    public String displayLabel() {
        if (!nickname.isBlank()) return nickname;
        return "Post " + worldPosition.getX() + "," + worldPosition.getY() + "," + worldPosition.getZ();
    }

    /** The name of the route, empty when unknown. */
    public String getRouteName() { return routeName; }

    /** The names of the route's points, in route order. Empty when unknown. */
    public List<String> getRoutePointNames() { return routePointNames; }

    /** The coordinates of each point on the route, in route order. Empty when unknown. */
    public List<BlockPos> getRoutePointPositions() { return routePointPositions; }

    /** Records the route's name, point names and point coordinates. */
    public void setRouteLabels(String routeName, List<String> pointNames, List<BlockPos> pointPositions) {
        this.routeName = routeName == null ? "" : routeName;
        // List.copyOf keeps later changes to the caller's list out of this entity. It rejects null
        // elements, so a list that contains a null throws here.
        this.routePointNames = pointNames == null ? List.of() : List.copyOf(pointNames);
        this.routePointPositions = pointPositions == null ? List.of() : List.copyOf(pointPositions);
        setChanged();
        syncToClient();
    }

    /**
     * Whether the redstone condition allows this post to run its task: true when no condition is set,
     * else when the neighbouring signal satisfies the comparison (false without a level).
     */
    public boolean conditionPasses() {
        if (!conditionOnSignal) return true;
        if (level == null) return false;
        // The best neighbour signal is in 0..15, the same range setThreshold clamps to. For
        // example, signal 7 tested against threshold 5.
        return comparison.test(level.getBestNeighborSignal(worldPosition), threshold);
    }
    public int getDelayTicks() { return delayTicks; }

    public boolean hasAssignment() { return assignedAllayId != null; }

    /** Assigns an Allay to this post at the given starting route point. */
    public void assign(UUID allayId, String species, UUID owner, int routePoint) {
        this.assignedAllayId = allayId;
        this.assignedSpecies = species == null ? "" : species;
        this.ownerId = owner;
        // routeSize is left unchanged here; the caller sets it separately through setRouteIndex.
        this.routePoint = routePoint;
        setChanged();
        syncToClient();
    }

    /** Frees the post: clears the assignment and route position but keeps the route labels and options. */
    public void clearAssignment() {
        this.assignedAllayId = null;
        this.assignedSpecies = "";
        this.ownerId = null;
        // This resets to the unassigned state described at the field declarations, and route
        // labels and cargo options survive.
        this.routePoint = 0;
        this.routeSize = 0;
        setChanged();
        syncToClient();
    }

    // --- config mutators ---

    public void setRoutePoint(int routePoint) {
        this.routePoint = routePoint;
        setChanged();
        syncToClient();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        setChanged();
        syncToClient();
    }

    public void setRequireFullStack(boolean requireFullStack) {
        this.requireFullStack = requireFullStack;
        setChanged();
        syncToClient();
    }

    public void setAdvanceRegardless(boolean advanceRegardless) {
        this.advanceRegardless = advanceRegardless;
        setChanged();
        syncToClient();
    }

    /** Steps the deposit transfer mode to the next option. */
    public void cycleDepositMode() {
        this.depositMode = depositMode.next();
        setChanged();
        syncToClient();
    }

    /** Steps the active deposit mode's option: toggles full-stack for items, chains portion sizes for fluids. */
    public void cycleDepositOption() {
        if (depositMode == CourierCargoMode.ITEMS) {
            depositItemFullStack = !depositItemFullStack;
        } else if (depositMode == CourierCargoMode.FLUID) {
            depositFluidAmount = nextFluidStep(depositFluidAmount);
        }
        setChanged();
        syncToClient();
    }

    /** Sets the numeric deposit amount — clamped to 0..{@value #ITEM_MAX}. */
    public void setDepositItemAmount(int amount) {
        // For example, 100 becomes 64 and -3 becomes 0. The value is only used when full stack is
        // off.
        this.depositItemAmount = Math.max(0, Math.min(ITEM_MAX, amount));
        setChanged();
        syncToClient();
    }

    /** Steps the take transfer mode to the next option. */
    public void cycleTakeMode() {
        this.takeMode = takeMode.next();
        setChanged();
        syncToClient();
    }

    /** Steps the active take mode's option: toggles full-stack for items, chains the fill portion for fluids. */
    public void cycleTakeOption() {
        if (takeMode == CourierCargoMode.ITEMS) {
            takeItemFullStack = !takeItemFullStack;
        } else if (takeMode == CourierCargoMode.FLUID) {
            takeFluidAmount = nextFluidStep(takeFluidAmount);
        }
        setChanged();
        syncToClient();
    }

    /** Sets the numeric take amount — clamped to 0..{@value #ITEM_MAX}. */
    public void setTakeItemAmount(int amount) {
        this.takeItemAmount = Math.max(0, Math.min(ITEM_MAX, amount));
        setChanged();
        syncToClient();
    }

    /** Steps an amount through 250/500/750/1000-mB and back to 0 — wraps at MAX. */
    private static int nextFluidStep(int current) {
        // The cycle is 0 → 250 → 500 → 750 → 1000 → 0. A value that is not a multiple of 250, such
        // as 300, steps to 550, and anything at or above 1000 wraps to 0.
        return current >= FLUID_MAX ? 0 : current + FLUID_STEP;
    }

    /** Sets which job this post does. */
    public void setJob(CourierJob job) {
        this.job = job == null ? CourierJob.NONE : job;
        setChanged();
        syncToClient();
    }

    /** Sets the side used by the job. */
    public void setJobSide(Direction side) {
        this.jobSide = side == null ? Direction.NORTH : side;
        setChanged();
        syncToClient();
    }

    /** Toggles the redstone condition on/off. */
    public void setConditionOnSignal(boolean conditionOnSignal) {
        this.conditionOnSignal = conditionOnSignal;
        setChanged();
        syncToClient();
    }

    /** Sets the signal comparison. */
    public void setComparison(CourierComparison comparison) {
        this.comparison = comparison == null ? CourierComparison.ABOVE : comparison;
        setChanged();
        syncToClient();
    }

    /** Sets the redstone-signal threshold, clamped to 0..15. */
    public void setThreshold(int threshold) {
        // Clamped to the redstone range 0..15, so a comparison against an out-of-range threshold
        // cannot happen through this setter. NBT loading does not clamp.
        this.threshold = Math.max(0, Math.min(15, threshold));
        setChanged();
        syncToClient();
    }

    // --- WorldlyContainer: both slots on every face; slot 0 insert-only, slot 1 extract-only ---

    @Override
    public int[] getSlotsForFace(Direction side) {
        // Every face exposes both slots, and the direction rules below make slot 0 the only way in
        // and slot 1 the only way out.
        return ALL_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // Direction is ignored, so insertion from any side, or with a null side, is allowed only
        // into the sending slot.
        return slot == SENDING_SLOT;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return slot == RECEIVING_SLOT;
    }

    // --- Container ---

    @Override
    public int getContainerSize() {
        return SLOT_COUNT;
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack removed = ContainerHelper.removeItem(items, slot, amount);
        if (!removed.isEmpty()) {
            // Only a removal that actually took something marks the entity dirty, so a no-op pull
            // from automation does not schedule a save.
            setChanged();
        }
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // This does not call setChanged, per the NoUpdate contract; the caller is responsible for
        // persisting the change.
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        // The count is capped after the stack is stored. The same instance sits in the list, so
        // the stored stack ends up capped too.
        if (stack.getCount() > getMaxStackSize()) {
            stack.setCount(getMaxStackSize());
        }
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        // NonNullList.clear resets every slot to ItemStack.EMPTY and keeps the size at 2.
        items.clear();
        setChanged();
    }

    // --- Client sync: the update tag carries the full saved state ---

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The full save, including the items and every option, goes into the sync tag, so the
        // client mirrors all of the server state.
        saveAdditional(tag, registries); // include assignment state so the client can render it
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** Pushes the current state (items + assignment) to nearby clients. */
    private void syncToClient() {
        // This only runs on the server, so client-side setter calls never send block updates. Flag
        // 3 notifies neighbours and sends the update to clients.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
        }
    }

    // --- NBT ---

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clearing first matters because loadAllItems only writes the slots present in the tag;
        // without it, a slot missing from the tag would keep its old stack after a client resync.
        items.clear();
        ContainerHelper.loadAllItems(tag, items, registries);
        assignedAllayId = tag.hasUUID("AssignedAllay") ? tag.getUUID("AssignedAllay") : null;
        assignedSpecies = tag.getString("AssignedSpecies");
        ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        routePoint = tag.getInt("RoutePoint");
        routeSize = tag.getInt("RouteSize");
        // Missing means enabled, so a tag without the key loads as on, unlike a plain getBoolean,
        // which would give false.
        enabled = !tag.contains("Enabled") || tag.getBoolean("Enabled"); // default on
        delayTicks = tag.contains("DelayTicks") ? tag.getInt("DelayTicks") : 60;
        requireFullStack = tag.getBoolean("RequireFullStack");
        advanceRegardless = tag.getBoolean("AdvanceRegardless");
        // Deposit mode: prefer the explicit ordinal, else migrate the older booleans.
        if (tag.contains("DepositMode")) {
            // Saved as an ordinal. Reordering the CourierCargoMode constants would remap stored
            // posts.
            depositMode = CourierCargoMode.byId(tag.getInt("DepositMode"));
        } else if (tag.getBoolean("DepositFluid")) {
            depositMode = CourierCargoMode.FLUID;
        } else {
            // For the older booleans, only an explicit DepositItems=false gives OFF; otherwise the
            // default is ITEMS.
            depositMode = (tag.contains("DepositItems") && !tag.getBoolean("DepositItems"))
                    ? CourierCargoMode.OFF : CourierCargoMode.ITEMS;
        }
        depositItemFullStack = !tag.contains("DepositItemFullStack") || tag.getBoolean("DepositItemFullStack"); // default on
        depositItemAmount = tag.contains("DepositItemAmount") ? tag.getInt("DepositItemAmount") : ITEM_MAX;
        depositFluidAmount = tag.getInt("DepositFluidAmount");
        // Take mode: fluid if an amount was set (or the boolean flag), else items.
        if (tag.contains("TakeMode")) {
            takeMode = CourierCargoMode.byId(tag.getInt("TakeMode"));
        } else if (tag.getInt("TakeFluidAmount") > 0 || tag.getBoolean("TakeFluid")) {
            takeMode = CourierCargoMode.FLUID;
        } else {
            // Note that a tag with no take keys loads as ITEMS, although a new post starts as OFF.
            takeMode = CourierCargoMode.ITEMS;
        }
        takeItemFullStack = !tag.contains("TakeItemFullStack") || tag.getBoolean("TakeItemFullStack"); // default on
        takeItemAmount = tag.contains("TakeItemAmount") ? tag.getInt("TakeItemAmount") : ITEM_MAX;
        takeFluidAmount = tag.getInt("TakeFluidAmount");
        job = CourierJob.byId(tag.getInt("Job"));
        // The 3D data value is stored, so a missing key reads 0 and that maps to DOWN, not the
        // NORTH field default.
        jobSide = Direction.from3DDataValue(tag.getInt("JobSide"));
        conditionOnSignal = tag.getBoolean("ConditionOnSignal");
        comparison = CourierComparison.byId(tag.getInt("Comparison"));
        threshold = tag.getInt("Threshold");
        nickname = tag.getString("Nickname");
        routeName = tag.getString("RouteName");
        ListTag nameList = tag.getList("RoutePointNames", net.minecraft.nbt.Tag.TAG_STRING);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < nameList.size(); i++) names.add(nameList.getString(i));
        routePointNames = List.copyOf(names);
        // Each position is packed into one long with BlockPos.asLong, which mirrors
        // saveAdditional.
        long[] packed = tag.getLongArray("RoutePointPositions");
        List<BlockPos> positions = new java.util.ArrayList<>(packed.length);
        for (long p : packed) positions.add(BlockPos.of(p));
        routePointPositions = List.copyOf(positions);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
        if (assignedAllayId != null) {
            tag.putUUID("AssignedAllay", assignedAllayId);
        }
        tag.putString("AssignedSpecies", assignedSpecies);
        if (ownerId != null) {
            tag.putUUID("Owner", ownerId);
        }
        tag.putInt("RoutePoint", routePoint);
        tag.putInt("RouteSize", routeSize);
        tag.putBoolean("Enabled", enabled);
        tag.putInt("DelayTicks", delayTicks);
        tag.putBoolean("RequireFullStack", requireFullStack);
        tag.putBoolean("AdvanceRegardless", advanceRegardless);
        // The Job, Mode and Comparison ordinals are the stored format, and the loaders read them
        // back through the byId methods.
        tag.putInt("DepositMode", depositMode.ordinal());
        tag.putBoolean("DepositItemFullStack", depositItemFullStack);
        tag.putInt("DepositItemAmount", depositItemAmount);
        tag.putInt("DepositFluidAmount", depositFluidAmount);
        tag.putInt("TakeMode", takeMode.ordinal());
        tag.putBoolean("TakeItemFullStack", takeItemFullStack);
        tag.putInt("TakeItemAmount", takeItemAmount);
        tag.putInt("TakeFluidAmount", takeFluidAmount);
        tag.putInt("Job", job.ordinal());
        tag.putInt("JobSide", jobSide.get3DDataValue());
        tag.putBoolean("ConditionOnSignal", conditionOnSignal);
        tag.putInt("Comparison", comparison.ordinal());
        tag.putInt("Threshold", threshold);
        tag.putString("Nickname", nickname);
        tag.putString("RouteName", routeName);
        ListTag nameList = new ListTag();
        for (String n : routePointNames) nameList.add(StringTag.valueOf(n));
        tag.put("RoutePointNames", nameList);
        long[] packed = new long[routePointPositions.size()];
        for (int i = 0; i < packed.length; i++) packed[i] = routePointPositions.get(i).asLong();
        tag.putLongArray("RoutePointPositions", packed);
    }
}
