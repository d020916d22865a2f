// Stand-in for Minecraft's UseAnim: how an item in use is held (drawn by the client only).
package net.minecraft.world.item;

public enum UseAnim {
    /**
     * Minecraft's BOW, SPEAR and CROSSBOW are absent.
     */
    NONE, EAT, DRINK, BLOCK, SPYGLASS, TOOT_HORN, BRUSH
}
