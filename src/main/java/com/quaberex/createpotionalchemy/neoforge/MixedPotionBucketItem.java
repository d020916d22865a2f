/*
 * Extends the vanilla bucket so a mixed potion's data follows it into the world and into its
 * display. On the server, once the inherited placement succeeds, the stack's custom data is
 * written into a potion source block entity found by probing the target position, the clicked
 * block and the block beyond the clicked face, in that order. The item name and tooltip are both
 * built from that same custom data read back from the stack.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.MixedPotionTooltip;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Bucket for the mixed potion fluid. The placed fluid block itself can't hold the payload, so
 * {@link #emptyContents} copies the bucket's {@code CUSTOM_DATA} into the placed
 * {@link PotionSourceBlockEntity}.
 */
public class MixedPotionBucketItem extends BucketItem {

    public MixedPotionBucketItem(FlowingFluid fluid, Item.Properties properties) {
        super(fluid, properties);
    }

    @Override
    public boolean emptyContents(@Nullable Player player, Level level, BlockPos pos,
                                 @Nullable BlockHitResult hit, @Nullable ItemStack container) {
        // The payload is copied only after the inherited placement reports success; on failure
        // false is returned and no block entity is touched.
        boolean placed = super.emptyContents(player, level, pos, hit, container);
        // Client worlds are skipped so only the server-side block entity is written, and a null
        // container leaves the placed source with no payload.
        if (placed && !level.isClientSide && container != null) {
            CustomData custom = container.get(DataComponents.CUSTOM_DATA);
            if (custom != null) {
                PotionSourceBlockEntity marker = placedCarrier(level, pos, hit);
                // A source that already holds a payload keeps it, so emptying onto an existing
                // source does not overwrite its contents.
                if (marker != null && marker.getPayload().isEmpty()) {
                    marker.setPayload(custom.copyTag());
                }
            }
        }
        return placed;
    }

    @Nullable
    private static PotionSourceBlockEntity placedCarrier(Level level, BlockPos pos,
                                                         @Nullable BlockHitResult hit) {
        // The first PotionSourceBlockEntity found wins; for example, clicking the top face of a
        // block at y=64 makes the third probe look at y=65.
        if (level.getBlockEntity(pos) instanceof PotionSourceBlockEntity marker) return marker;
        // Otherwise try the clicked block, then the block next to the clicked face.
        if (hit != null) {
            if (level.getBlockEntity(hit.getBlockPos()) instanceof PotionSourceBlockEntity marker) return marker;
            BlockPos adjacent = hit.getBlockPos().relative(hit.getDirection());
            if (level.getBlockEntity(adjacent) instanceof PotionSourceBlockEntity marker) return marker;
        }
        // Reached when none of the up to three probed positions holds a potion source, in which
        // case the fluid stays placed without a payload.
        return null;
    }

    /**
     * The stored payload's composition names the bucket; a dormant payload gets the dormant name.
     */
    @Override
    public Component getName(ItemStack stack) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom != null) {
            CompoundTag payload = custom.copyTag();
            Optional<MixedPotionComposition> composition = MixedPotionData.readComposition(payload);
            // Data without a readable composition falls through to the inherited name.
            if (composition.isPresent()) {
                String liquidName = composition.get().displayName(
                        MixedPotionData.readBottleType(payload), MixedPotionData.readGasType(payload));
                if (TriggerBlockData.isDormant(payload)) liquidName = TriggerBlockData.dormantName(liquidName);
                // A literal component is built, so this name is not passed through translation.
                return Component.literal(liquidName + " Bucket");
            }
        }
        return super.getName(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom != null) {
            // The payload's lines are added before the inherited ones and are computed for the
            // fixed 1000 mB one bucket holds.
            tooltip.addAll(MixedPotionTooltip.lines(custom.copyTag(), 1000, false));
        }
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
