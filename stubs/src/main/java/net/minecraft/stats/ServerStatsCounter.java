// Stand-in for Minecraft's ServerStatsCounter: the server's copy of a player's stats (not saved here).
package net.minecraft.stats;

public class ServerStatsCounter extends StatsCounter {
}
