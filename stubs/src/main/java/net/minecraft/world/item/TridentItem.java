// Stand-in for Minecraft's TridentItem: the trident (the mod only tells it apart from other items).
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }
}
