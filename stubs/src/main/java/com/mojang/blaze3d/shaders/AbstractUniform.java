// Stand-in for Mojang's AbstractUniform: a shader uniform that keeps the values last set.
package com.mojang.blaze3d.shaders;

/**
 * Keeps what is set, unlike Minecraft's AbstractUniform, whose set methods do nothing.
 */
public class AbstractUniform {
    private float[] values = new float[0];

    public void set(float x) {
        values = new float[] {x};
    }

    public void set(float x, float y) {
        values = new float[] {x, y};
    }

    public void set(float x, float y, float z) {
        values = new float[] {x, y, z};
    }

    public void set(float x, float y, float z, float w) {
        values = new float[] {x, y, z, w};
    }

    public float[] values() {
        return values;
    }
}
