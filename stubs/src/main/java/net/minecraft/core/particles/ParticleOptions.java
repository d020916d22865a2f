// Stand-in for Minecraft's ParticleOptions: a particle kind with its parameters (spawned particles are not drawn here).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
