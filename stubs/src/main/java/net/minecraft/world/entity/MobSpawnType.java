// Stand-in for Minecraft's MobSpawnType: why a mob was spawned.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL, CHUNK_GENERATION, SPAWNER, EVENT, CONVERSION, TRIGGERED,
    BUCKET, COMMAND
}
