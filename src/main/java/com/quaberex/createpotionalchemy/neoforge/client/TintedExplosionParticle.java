package com.quaberex.createpotionalchemy.neoforge.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.ColorParticleOption;

/**
 * Vanilla's explosion burst in the potion's colour: a big, full-bright flash that runs through
 * its frames in 6-9 ticks without moving. The x speed sets its size as for vanilla's explosion:
 * 0 is full size, 1 half.
 */
public class TintedExplosionParticle extends TextureSheetParticle {
    /** Full sky and block light, so the flash glows in the dark. */
    private static final int FULL_BRIGHT = 15728880;

    private final SpriteSet sprites;

    protected TintedExplosionParticle(ClientLevel level, double x, double y, double z, double sizeStep,
                                      SpriteSet sprites, float r, float g, float b) {
        super(level, x, y, z);
        // nextInt(4) gives 0 to 3, so lifetime is 6 to 9.
        this.lifetime = 6 + this.random.nextInt(4);
        // Vanilla's grey shade of 0.4-1.0, applied to the tint.
        float shade = this.random.nextFloat() * 0.6F + 0.4F;
        this.setColor(r * shade, g * shade, b * shade);
        // A sizeStep of 0 gives quadSize 2.0, 0.5 gives 1.5, and 1 gives 1.0.
        this.quadSize = 2.0F * (1.0F - (float) sizeStep * 0.5F);
        this.sprites = sprites;
        // Set once here so the first frame shows before the first tick.
        this.setSpriteFromAge(sprites);
    }

    @Override
    public int getLightColor(float partialTick) {
        // A fixed light in place of the light at the particle's position.
        return FULL_BRIGHT;
    }

    @Override
    public void tick() {
        // super.tick is not called, so there is no motion, gravity or collision. The old position
        // is refreshed so interpolation stays still.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Post-increment: removal happens on the tick that finds age already at lifetime, so the
        // particle lives lifetime + 1 ticks.
        if (this.age++ >= this.lifetime) {
            this.remove();
        } else {
            this.setSpriteFromAge(this.sprites);
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_LIT;
    }

    /** Creates bursts tinted by the colour carried in the options. */
    public static class Provider implements ParticleProvider<ColorParticleOption> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(ColorParticleOption data,
                                       ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            // xSpeed carries the size step, not a speed; the y and z speeds are ignored.
            return new TintedExplosionParticle(level, x, y, z, xSpeed, this.sprites,
                    data.getRed(), data.getGreen(), data.getBlue());
        }
    }
}
