// Stand-in for Minecraft's WalkAnimationState: the limb swing speed and position of a walking entity.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Eases the speed toward the movement and advances the limb position by it. */
    public void update(float movementSpeed, float factor) {
        speedOld = speed;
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
