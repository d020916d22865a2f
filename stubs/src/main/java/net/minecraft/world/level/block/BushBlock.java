// Stand-in for Minecraft's BushBlock: a small plant (flowers, saplings, grass, mushrooms); walked through.
package net.minecraft.world.level.block;

/**
 * Unlike Minecraft's bush, this one has no ground check, so it survives on any block.
 */
public class BushBlock extends Block {
    public BushBlock(Properties properties) {
        super(properties);
    }
}
