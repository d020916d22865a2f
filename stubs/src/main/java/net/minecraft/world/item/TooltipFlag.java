// Stand-in for Minecraft's TooltipFlag: whether tooltips show advanced details.
package net.minecraft.world.item;

/**
 * This stub lacks Minecraft's isAdvanced and isCreative.
 */
public interface TooltipFlag {
}
