// Stand-in for Minecraft's RegistryFriendlyByteBuf: a FriendlyByteBuf for registry-aware codecs.
package net.minecraft.network;

/**
 * Holds no registry access, unlike the game's, which takes one when made.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
