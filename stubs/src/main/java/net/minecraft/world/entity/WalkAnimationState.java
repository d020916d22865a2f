// Stand-in for Minecraft's WalkAnimationState: the limb swing speed and position of a walking entity.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    /** Eases the speed toward the movement and advances the limb position by it. */
    public void update(float movementSpeed, float factor) {
        speed += (movementSpeed - speed) * factor;
        position += speed;
    }

    public float speed() {
        return speed;
    }

    public float position() {
        return position;
    }
}
