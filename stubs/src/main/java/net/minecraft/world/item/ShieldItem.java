// Stand-in for Minecraft's ShieldItem: the shield (the mod only tells it apart from other items).
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Properties properties) {
        super(properties);
    }
}
