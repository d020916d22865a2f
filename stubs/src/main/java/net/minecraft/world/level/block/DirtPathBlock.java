// Stand-in for Minecraft's DirtPathBlock: a dirt path.
package net.minecraft.world.level.block;

/**
 * Unlike Minecraft's path, this one never turns back to dirt when covered.
 */
public class DirtPathBlock extends Block {
    public DirtPathBlock(Properties properties) {
        super(properties);
    }
}
