// Stand-in for Minecraft's ItemCost: the item and count a trade asks for.
package net.minecraft.world.item.trading;

import net.minecraft.world.level.ItemLike;

/**
 * Checks no item components, unlike Minecraft's cost.
 */
public record ItemCost(ItemLike item, int count) {}
