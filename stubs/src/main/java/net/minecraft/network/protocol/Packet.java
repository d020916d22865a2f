// Stand-in for Minecraft's Packet: a message for a listener of the given kind.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/**
 * Has no handle method or type, unlike the game's Packet.
 */
public interface Packet<T extends PacketListener> {
}
