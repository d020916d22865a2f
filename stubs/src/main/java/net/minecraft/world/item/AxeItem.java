// Stand-in for Minecraft's AxeItem: an axe (the mod only tells it apart from other items).
package net.minecraft.world.item;

/**
 * Using it on blocks does nothing here; Minecraft's axe strips logs and scrapes or unwaxes copper.
 */
public class AxeItem extends Item {
    public AxeItem(Properties properties) {
        super(properties);
    }
}
