// Stand-in for Minecraft's ParticleRenderType: how a particle's quads are batched.
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new Named("PARTICLE_SHEET_TRANSLUCENT");
    ParticleRenderType PARTICLE_SHEET_LIT = new Named("PARTICLE_SHEET_LIT");

    record Named(String name) implements ParticleRenderType {
    }
}
