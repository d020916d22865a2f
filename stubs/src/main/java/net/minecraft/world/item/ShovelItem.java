// Stand-in for Minecraft's ShovelItem: a shovel (the mod only tells it apart from other items).
package net.minecraft.world.item;

public class ShovelItem extends Item {
    public ShovelItem(Properties properties) {
        super(properties);
    }
}
