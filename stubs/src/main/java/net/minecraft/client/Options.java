// Stand-in for Minecraft's Options: the key mappings and settings the project reads; values stay as set.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, 32, "key.categories.movement");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, 340, "key.categories.movement");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, 69, "key.categories.inventory");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    /**
     * This is fixed at 12 here, whereas Minecraft takes the lower of the player's render distance
     * setting and the server's view distance.
     */
    private final int renderDistance = 12;

    public CameraType getCameraType() {
        return cameraType;
    }

    public int getEffectiveRenderDistance() {
        return renderDistance;
    }
}
