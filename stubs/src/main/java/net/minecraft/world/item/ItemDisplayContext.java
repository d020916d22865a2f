// Stand-in for Minecraft's ItemDisplayContext: where an item is being drawn (client only).
package net.minecraft.world.item;

public enum ItemDisplayContext {
    /**
     * Lacks Minecraft's third-person and FIXED contexts.
     */
    NONE, FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND, HEAD, GUI, GROUND
}
