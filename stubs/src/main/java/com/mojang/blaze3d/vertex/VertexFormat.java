// Stand-in for Mojang's VertexFormat: a named vertex layout; nothing is uploaded.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Mode {
        LINES, QUADS
    }
}
