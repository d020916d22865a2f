// Stand-in for Minecraft's InstrumentItem: an instrument (the goat horn) (the mod only tells it apart from other items).
package net.minecraft.world.item;

/**
 * Using it does nothing here; Minecraft's horn plays its sound and goes on cooldown.
 */
public class InstrumentItem extends Item {
    public InstrumentItem(Properties properties) {
        super(properties);
    }
}
