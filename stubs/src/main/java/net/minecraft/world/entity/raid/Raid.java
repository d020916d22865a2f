// Stand-in for Minecraft's Raid: a village raid (none are started on the stand-in server).
package net.minecraft.world.entity.raid;

/**
 * Empty here; Minecraft's Raid tracks waves, raiders and the raid's progress.
 */
public class Raid {
}
