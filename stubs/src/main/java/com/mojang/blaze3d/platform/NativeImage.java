// Stand-in for Mojang's NativeImage: an ARGB pixel array read with javax.imageio; getPixelRGBA answers in ABGR as the host does.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] argb;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.argb = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Not an image");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        img.getRGB(0, 0, out.width, out.height, out.argb, 0, out.width);
        return out;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The pixel packed as ABGR (red in the low byte), like the host's. */
    public int getPixelRGBA(int x, int y) {
        int c = argb[y * width + x];
        return (c & 0xFF00FF00) | (c >> 16 & 0xFF) | (c & 0xFF) << 16;
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        argb[y * width + x] = (abgr & 0xFF00FF00) | (abgr >> 16 & 0xFF) | (abgr & 0xFF) << 16;
    }

    /**
     * Frees nothing, unlike Minecraft, which releases the image's native memory here.
     */
    @Override
    public void close() {
    }
}
