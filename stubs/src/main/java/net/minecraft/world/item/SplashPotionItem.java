// Stand-in for Minecraft's SplashPotionItem: a thrown potion that splashes.
package net.minecraft.world.item;

/**
 * Throwing a splash potion plays no sound in this stub, while Minecraft plays a throw sound.
 */
public class SplashPotionItem extends ThrowablePotionItem {
    public SplashPotionItem(Properties properties) {
        super(properties);
    }
}
