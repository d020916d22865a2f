package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionData;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;

/**
 * {@link IFluidHandlerItem} capability for the mixed potion bucket.
 * <ul>
 *   <li>Handles only the mixed-potion fluid; everything else delegates to an internal
 *       {@link FluidBucketWrapper} over the same bucket stack, so vanilla buckets keep their normal
 *       behaviour.</li>
 *   <li>Bucket-granular: only a full 1000 mB moves at a time.</li>
 *   <li>Filling an empty bucket replaces the container with a mixed potion bucket carrying the
 *       fluid's payload; draining replaces it with an empty vanilla bucket.</li>
 * </ul>
 */
public class MixedPotionBucketHandler implements IFluidHandlerItem {

    /** Capacity of a single bucket. Mixed-potion transfer is bucket-granular. */
    public static final int BUCKET_VOLUME = 1000;

    /**
     * Replaced on a mixed-potion fill or drain, so it may no longer be the stack passed to the
     * constructor.
     */
    private ItemStack container;
    /** Fallback view for non-mixed-potion fluids. */
    private final FluidBucketWrapper plain;
    /**
     * Set once the plain wrapper has executed a non-empty fill or drain. From then on getContainer
     * reports the wrapper's stack instead of this.container.
     */
    private boolean plainHolds;

    public MixedPotionBucketHandler(ItemStack container) {
        this.container = container;
        this.plain = new FluidBucketWrapper(container);
    }

    /**
     * True only while the current container is the mixed potion bucket. It turns false after a
     * drain swaps in an empty bucket.
     */
    private boolean ours() {
        return this.container.is(CompatFluidsNeoForge.mixedPotionBucket());
    }

    @Override
    public ItemStack getContainer() {
        // Once the plain wrapper has executed a fill or drain, its container is the current one.
        return plainHolds ? plain.getContainer() : container;
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        if (!ours()) return plain.getFluidInTank(tank);
        // Always reports a full 1000 mB bucket. The payload is copied only when it passes
        // isMixedPotion, so a bucket with no valid payload still reports the fluid, just without
        // data.
        FluidStack held = new FluidStack(CompatFluidsNeoForge.mixedPotionSource(), BUCKET_VOLUME);
        CustomData custom = this.container.get(DataComponents.CUSTOM_DATA);
        if (custom != null && MixedPotionData.isMixedPotion(custom.copyTag())) {
            held.set(DataComponents.CUSTOM_DATA, custom);
        }
        return held;
    }

    @Override
    public int getTankCapacity(int tank) {
        return BUCKET_VOLUME;
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        return CompatFluidsNeoForge.isMixedPotionFluid(stack.getFluid()) || plain.isFluidValid(tank, stack);
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (!CompatFluidsNeoForge.isMixedPotionFluid(resource.getFluid())) {
            int filled = plain.fill(resource, action);
            // Simulated fills must not flip plainHolds, or getContainer would report a stack that
            // was never changed.
            if (filled > 0 && action.execute()) plainHolds = true;
            return filled;
        }
        // Only a single empty bucket can take the mixed potion, and only a full bucket's worth.
        if (!this.container.is(Items.BUCKET) || this.container.getCount() != 1
                || resource.getAmount() < BUCKET_VOLUME) return 0;
        // A simulated fill still returns 1000 so callers can test capacity without changing the
        // container.
        if (action.execute()) {
            ItemStack filled = new ItemStack(CompatFluidsNeoForge.mixedPotionBucket());
            CustomData payload = resource.get(DataComponents.CUSTOM_DATA);
            // With no payload on the resource, the new bucket has no CUSTOM_DATA and getName falls
            // back to the default name.
            if (payload != null) filled.set(DataComponents.CUSTOM_DATA, payload);
            this.container = filled;
        }
        return BUCKET_VOLUME;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        if (!CompatFluidsNeoForge.isMixedPotionFluid(resource.getFluid())) {
            FluidStack drained = plain.drain(resource, action);
            if (!drained.isEmpty() && action.execute()) plainHolds = true;
            return drained;
        }
        // Requests under a full bucket, or against a container that is not the mixed bucket, move
        // nothing.
        if (resource.getAmount() < BUCKET_VOLUME || !ours()) return FluidStack.EMPTY;
        // The requested amount can exceed 1000, but the int overload still hands back exactly the
        // one 1000 mB bucket.
        return drain(resource.getAmount(), action);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        if (!ours()) {
            FluidStack drained = plain.drain(maxDrain, action);
            if (!drained.isEmpty() && action.execute()) plainHolds = true;
            return drained;
        }
        // A stacked container can't be drained, because swapping in a single empty bucket would
        // lose the rest of the stack.
        if (maxDrain < BUCKET_VOLUME || this.container.getCount() != 1) return FluidStack.EMPTY;
        FluidStack held = getFluidInTank(0);
        if (held.isEmpty()) return FluidStack.EMPTY;
        // Only an executed drain swaps the container. A simulated drain returns the same fluid and
        // leaves the bucket alone.
        if (action.execute()) this.container = new ItemStack(Items.BUCKET);
        return held;
    }

    /** The mixed-potion payload in a bucket stack, or null if it holds none. */
    public static CompoundTag payloadOf(ItemStack bucket) {
        CustomData custom = bucket.get(DataComponents.CUSTOM_DATA);
        if (custom == null) return null;
        CompoundTag tag = custom.copyTag();
        // Returns a copy, so changing the tag does not change the stack.
        return MixedPotionData.isMixedPotion(tag) ? tag : null;
    }
}
