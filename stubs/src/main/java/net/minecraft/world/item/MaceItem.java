// Stand-in for Minecraft's MaceItem: the mace (the mod only tells it apart from other items).
package net.minecraft.world.item;

public class MaceItem extends Item {
    public MaceItem(Properties properties) {
        super(properties);
    }
}
