// Stand-in for Create Big Cannons' FluidShellBlockItem: the item of a fluid shell block.
package rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

public class FluidShellBlockItem extends BlockItem {
    public FluidShellBlockItem(Block block, Properties properties) {
        super(block, properties);
    }
}
