// Stand-in for Minecraft's BellBlock: a bell (only checked for by kind here).
package net.minecraft.world.level.block;

public class BellBlock extends Block {
    public BellBlock(Properties properties) {
        super(properties);
    }
}
