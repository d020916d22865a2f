// Stand-in for Minecraft's ArrowItem: an arrow (the mod only tells it apart from other items).
package net.minecraft.world.item;

public class ArrowItem extends Item {
    public ArrowItem(Properties properties) {
        super(properties);
    }
}
