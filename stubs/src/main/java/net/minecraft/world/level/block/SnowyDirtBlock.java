// Stand-in for Minecraft's SnowyDirtBlock: grass, podzol and mycelium: dirt-like ground that snow can cover.
package net.minecraft.world.level.block;

/**
 * No SNOWY property here, unlike Minecraft.
 */
public class SnowyDirtBlock extends Block {
    public SnowyDirtBlock(Properties properties) {
        super(properties);
    }
}
