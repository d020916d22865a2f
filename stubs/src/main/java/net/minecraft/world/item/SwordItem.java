// Stand-in for Minecraft's SwordItem: a sword (the mod only tells it apart from other items).
package net.minecraft.world.item;

public class SwordItem extends Item {
    public SwordItem(Properties properties) {
        super(properties);
    }
}
