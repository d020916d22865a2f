// Stand-in for Mojang's Window: a size and a GUI scale of 2; nothing is shown.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width;
    private final int height;
    /**
     * Fixed at 2, unlike Minecraft, where the options set the scale.
     */
    private final double guiScale = 2.0;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }
}
