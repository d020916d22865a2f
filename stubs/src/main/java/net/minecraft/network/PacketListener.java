// Stand-in for Minecraft's PacketListener: the side that handles a kind of packet.
package net.minecraft.network;

public interface PacketListener {
}
