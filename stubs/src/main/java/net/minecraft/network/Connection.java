// Stand-in for Minecraft's Connection: a player's network connection (there is no network here; packets are handed on directly).
package net.minecraft.network;

public class Connection {
}
