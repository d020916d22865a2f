// Stand-in for Ponder's PonderPalette: the colours of scene overlays.
package net.createmod.ponder.api;

public enum PonderPalette {
    WHITE, RED, GREEN, BLUE
}
