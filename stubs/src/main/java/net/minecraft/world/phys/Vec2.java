// Stand-in for Minecraft's Vec2: a pair of floats (a rotation, for command sources).
package net.minecraft.world.phys;

public class Vec2 {
    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
