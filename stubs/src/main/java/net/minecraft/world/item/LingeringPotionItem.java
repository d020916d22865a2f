// Stand-in for Minecraft's LingeringPotionItem: a thrown potion that leaves a cloud.
package net.minecraft.world.item;

public class LingeringPotionItem extends ThrowablePotionItem {
    public LingeringPotionItem(Properties properties) {
        super(properties);
    }
}
