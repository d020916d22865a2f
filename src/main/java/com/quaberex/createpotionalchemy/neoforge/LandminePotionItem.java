package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * A landmine in potion form. It is filled from a potion vessel and placed as a landmine block.
 */
public class LandminePotionItem extends Item {

    /**
     * A landmine item that is filled from a potion vessel and placed as a landmine block.
     */
    public LandminePotionItem(Item.Properties props) {
        super(props);
    }

    // Fill by right-click: a potion vessel carried on the cursor pours into me. Only a single item is filled.
    @Override
    public boolean overrideOtherStackedOnMe(ItemStack me, ItemStack other, net.minecraft.world.inventory.Slot slot,
                                            ClickAction action, net.minecraft.world.entity.player.Player player, SlotAccess access) {
        // Only a right-click with something on the cursor fills; every other click keeps vanilla
        // stacking.
        if (action != ClickAction.SECONDARY || other.isEmpty()) return false;
        // Filling works on exactly one item, so a stack never shares one pour across several
        // mines.
        if (me.getCount() != 1) return false; // a stacked one is refused
        return VesselFilling.fill(me, other, player);
    }

    /** Charged if it carries any potion fluid. */
    public static boolean charged(ItemStack vessel) {
        // Any fluid amount above zero counts as charged.
        return !PotionBacktankItem.fluidOf(vessel).isEmpty();
    }

    @Override
    public Component getName(ItemStack vessel) {
        FluidStack held = PotionBacktankItem.fluidOf(vessel);
        if (held.isEmpty()) return super.getName(vessel);
        // Without a readable composition the plain item name is used; otherwise the mix name is
        // put in front of it.
        return MixedPotionData.readComposition(NeoForgeFluidStackAdapter.customData(held))
                .<Component>map(comp -> Component.literal(comp.displayName() + " ").append(super.getName(vessel)))
                .orElse(super.getName(vessel));
    }

    @Override
    public void appendHoverText(ItemStack vessel, TooltipContext context, List<Component> tips, TooltipFlag flag) {
        FluidStack held = PotionBacktankItem.fluidOf(vessel);
        // An empty vessel shows only the empty note and fill hint, with no contents or arming
        // line.
        if (held.isEmpty()) {
            tips.add(Component.translatable("item.create_potioneering.landmine_potion.empty").withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            tips.add(Component.translatable(hint()).withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            return;
        }
        PotionBacktankItem.appendContentsTooltip(vessel, VESSEL_CAPACITY, tips);
        // Subclasses can return a translation key here; the base item adds no arming line.
        String tripwire = armed();
        if (tripwire != null) tips.add(Component.translatable(tripwire).withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
    }

    /** The fill note shown while the vessel is still dry. */
    protected String hint() {
        return "item.create_potioneering.landmine_potion.hint";
    }

    /** The arming note shown once the vessel is charged, or {@code null} for none. */
    protected String armed() {
        return null;
    }

    /** The block laid when the item is used on a surface. */
    protected LandmineBlock planted() {
        return (LandmineBlock) ModBlocks.LANDMINE.get();
    }

    /** The vessel's capacity in mB. */
    private static final int VESSEL_CAPACITY = 250;

    /**
     * Right-click a surface to lay the charge as a landmine block.
     */
    @Override
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        var level = context.getLevel();
        var place = new net.minecraft.world.item.context.BlockPlaceContext(context);
        // Placement fails before anything changes if the target cannot be replaced or the block
        // refuses the context.
        if (!place.canPlace()) return net.minecraft.world.InteractionResult.FAIL;
        net.minecraft.world.level.block.state.BlockState state = planted().getStateForPlacement(place);
        if (state == null) return net.minecraft.world.InteractionResult.FAIL;

        net.minecraft.core.BlockPos pos = place.getClickedPos();
        if (!level.isClientSide) {
            // The block entity only exists once the block is set, so the fluid must be copied
            // after this.
            level.setBlock(pos, state, Block.UPDATE_ALL);
            // Carry the charge into the placed square.
            if (level.getBlockEntity(pos) instanceof LandmineBlockEntity entity)
                entity.setFluid(PotionBacktankItem.fluidOf(context.getItemInHand()));
            level.playSound(null, pos, net.minecraft.sounds.SoundEvents.TRIPWIRE_ATTACH,
                    net.minecraft.sounds.SoundSource.BLOCKS, 0.8F, 1.0F);
            if (context.getPlayer() != null) {
                context.getPlayer().awardStat(net.minecraft.stats.Stats.ITEM_USED.get(this));
                // Creative players keep the item; with no player nothing is consumed.
                if (!context.getPlayer().getAbilities().instabuild) context.getItemInHand().shrink(1);
            }
        }
        // The client reports success too, so the hand swings before the server answers.
        return net.minecraft.world.InteractionResult.sidedSuccess(level.isClientSide());
    }

}
