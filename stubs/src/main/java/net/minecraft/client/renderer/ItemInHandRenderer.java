// Stand-in for Minecraft's ItemInHandRenderer: draws held items (nothing here).
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
