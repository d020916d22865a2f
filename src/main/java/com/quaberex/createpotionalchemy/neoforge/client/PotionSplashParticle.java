package com.quaberex.createpotionalchemy.neoforge.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.ColorParticleOption;

/**
 * A tinted potion droplet: thrown off with the given motion, it falls, and mostly bursts on
 * touching the ground, like vanilla's water splash.
 */
public class PotionSplashParticle extends TextureSheetParticle {

    protected PotionSplashParticle(ClientLevel level, double x, double y, double z,
                                   double xs, double ys, double zs, SpriteSet sprites) {
        super(level, x, y, z);
        // The given speeds are used as they stand.
        this.xd = xs;
        this.yd = ys;
        this.zd = zs;
        // A full fall per 25 ticks of 0.04, with the usual drag.
        this.gravity = 1.0F;
        // Drag of 0.98 per tick: a speed of 0.5 falls to about 0.49 after one tick.
        this.friction = 0.98F;
        this.hasPhysics = true;
        // 8-40 ticks, as vanilla's drops.
        this.lifetime = (int) (8.0F / (this.random.nextFloat() * 0.8F + 0.2F));
        // Scales the base size by 0.6 to 1.0, so drops differ in size.
        this.quadSize *= 0.6F + this.random.nextFloat() * 0.4F;
        // One random frame, kept for the whole life; tick never changes the sprite.
        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        // super.tick moves and ages the drop first, so onGround below reflects this tick's move.
        // The removed check skips a drop that has just aged out.
        super.tick();
        // A drop that lands mostly bursts at once; the rest slide a little before they go.
        if (!this.removed && this.onGround && this.random.nextFloat() < 0.5F) {
            this.remove();
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /** Creates droplets tinted by the colour carried in the options. */
    public static class Provider implements ParticleProvider<ColorParticleOption> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(ColorParticleOption data,
                                       ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            PotionSplashParticle particle = new PotionSplashParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
            // Only red, green and blue are taken from the option; its alpha is not applied.
            particle.setColor(data.getRed(), data.getGreen(), data.getBlue());
            return particle;
        }
    }
}
