package com.quaberex.createpotionalchemy.neoforge;

import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StainedGlassBlock;

/**
 * What a charge of glass can be blown into:
 *
 * <ul>
 *   <li>plain or tinted glass blows to 2 bottles, 20 vials or 1 mixing flask;</li>
 *   <li>any {@link StainedGlassBlock} blows to those same three, stained the colour
 *       of the glass they came from;</li>
 *   <li>a bottle, vial or flask is reshaped into each of its variants.</li>
 * </ul>
 */
public final class GlassBlowerRecipes {

    private GlassBlowerRecipes() {
    }

    private static List<ItemStack> fromGlass(Integer stain) {
        // Clear glass gives vanilla bottles; stained glass gives the mod's bottle variant, stained.
        ItemStack bottles = stain == null
                ? new ItemStack(Items.GLASS_BOTTLE, 2)
                : StainedGlass.stain(new ItemStack(ModItems.POTION_BOTTLE_VARIANT.get(), 2), stain);
        return List.of(bottles,
                StainedGlass.stain(new ItemStack(ModItems.VIAL.get(), 20), stain),
                StainedGlass.stain(new ItemStack(ModItems.MIXING_FLASK.get()), stain));
    }

    /** The things this charge of glass can become, in the order the buttons show them. */
    public static List<ItemStack> outcomes(ItemStack input) {
        if (input.isEmpty()) {
            return List.of();
        }
        // Tinted glass gives the same plain outcomes as clear glass.
        if (input.is(Blocks.GLASS.asItem()) || input.is(Items.TINTED_GLASS)) {
            return fromGlass(null);
        }
        if (input.getItem() instanceof BlockItem blockItem && blockItem.getBlock() instanceof StainedGlassBlock stained) {
            // The glass's dye colour, without alpha.
            return fromGlass(stained.getColor().getTextureDiffuseColor() & 0xFFFFFF);
        }
        if (BottleVariants.isEmptyBottle(input)) {
            return BottleVariants.ALL.stream()
                    .map(BottleVariants::bottle).map(out -> StainedGlass.carry(input, out)).toList();
        }
        if (input.is(ModItems.VIAL.get())) {
            return BottleVariants.ALL.stream()
                    .map(BottleVariants::vial).map(out -> StainedGlass.carry(input, out)).toList();
        }
        if (input.is(ModItems.MIXING_FLASK.get())) {
            return BottleVariants.ALL.stream()
                    .map(BottleVariants::flask).map(out -> StainedGlass.carry(input, out)).toList();
        }
        return List.of();
    }

    /** The single outcome a choice picks, clamped so a stale button can never blow nothing. */
    public static ItemStack outcome(ItemStack input, int chosen) {
        List<ItemStack> options = outcomes(input);
        if (options.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // Copied so callers may grow or keep the stack without changing a list built on demand.
        return options.get(Math.max(0, Math.min(chosen, options.size() - 1))).copy();
    }

    /** What one piece of fuel buys: its furnace burn time. */
    public static int burnTicks(Level level, ItemStack fuel) {
        return fuel.getBurnTime(RecipeType.SMELTING);
    }
}
