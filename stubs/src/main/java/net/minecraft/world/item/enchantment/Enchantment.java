// Stand-in for Minecraft's Enchantment: an enchantment kind, with its name and highest level.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

/**
 * Keeps no definition, exclusive set or effects, unlike Minecraft's record.
 */
public record Enchantment(Component description, int maxLevel) {}
