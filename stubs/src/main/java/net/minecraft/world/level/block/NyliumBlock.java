// Stand-in for Minecraft's NyliumBlock: crimson or warped nylium, the Nether's grass-like ground.
package net.minecraft.world.level.block;

public class NyliumBlock extends Block {
    public NyliumBlock(Properties properties) {
        super(properties);
    }
}
