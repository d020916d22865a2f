package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.GasAirCurrents;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side smoke wisp for gases, coloured by its {@link ColorParticleOption} RGB and pushed by wind and fan
 * currents from {@link GasAirCurrents}.
 */
public class GasSmokeParticle extends TextureSheetParticle {
    /** How strongly the gas wind bends the wisp each tick. */
    private static final double WIND_PUSH = 0.00035;

    /** How hard a fan current pushes the wisp along its flow each tick, per unit of speed factor. */
    private static final double FAN_PUSH = 0.03;
    /** Speed along the flow, per unit of speed factor, above which the fan stops pushing. */
    private static final double FAN_MAX_SPEED = 0.3;

    private final SpriteSet sprites;
    /** Whether the wind drifts this particle; fixed at spawn. */
    private final boolean windAffected;

    protected GasSmokeParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites, float scale) {
        super(level, x, y, z);
        this.sprites = sprites;
        // Random horizontal drift of up to ±0.004 per tick.
        this.xd = (this.random.nextDouble() - 0.5) * 0.008;
        // Slow, slightly random rise.
        this.yd = 0.002 + this.random.nextDouble() * 0.006;
        this.zd = (this.random.nextDouble() - 0.5) * 0.008;
        // 50-79 ticks.
        this.lifetime = 50 + this.random.nextInt(30);
        // Almost no gravity, so the rise lasts.
        this.gravity = 3.0E-6F;
        this.friction = 0.99F;
        // 0.45–0.70 blocks, times the provider's scale.
        this.quadSize = (0.45F + this.random.nextFloat() * 0.25F) * scale;
        this.alpha = 0.85f;
        // Collide with terrain, so smoke under a ceiling spreads instead of passing through.
        this.hasPhysics = true;
        // Only full-size wisps in open sky drift with the wind.
        this.windAffected = scale >= 1.0f && level.canSeeSky(BlockPos.containing(x, y, z));
        setSpriteFromAge(sprites);
    }

    private GasSmokeParticle withMotion(double xd, double yd, double zd) {
        // Keep the default drift unless a motion was given.
        if (xd != 0.0 || yd != 0.0 || zd != 0.0) {
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
        }
        return this;
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick may remove the particle when it reaches its lifetime; after that the
        // remaining updates are skipped.
        if (this.removed) return;
        setSpriteFromAge(this.sprites);
        if (this.windAffected) {
            // Bend with the gas wind.
            Vec3 wind = GasAirCurrents.wind(this.level.getGameTime());
            this.xd += wind.x * WIND_PUSH;
            this.zd += wind.z * WIND_PUSH;
        }
        GasAirCurrents.Current current = GasAirCurrents.currentAt(this.level, this.x, this.y, this.z);
        if (current != null) {
            double factor = GasAirCurrents.speedFactor(current.speed());
            Direction flow = current.flow();
            // Push along the fan's flow until the wisp already moves fast enough that way.
            double alongFlow = this.xd * flow.getStepX() + this.yd * flow.getStepY() + this.zd * flow.getStepZ();
            // The speed cap is only along the flow; the lift added below is not capped and keeps
            // accumulating each tick.
            if (alongFlow < FAN_MAX_SPEED * factor) {
                this.xd += flow.getStepX() * FAN_PUSH * factor;
                this.yd += flow.getStepY() * FAN_PUSH * factor;
                this.zd += flow.getStepZ() * FAN_PUSH * factor;
            }
            // The current's temperature adds vertical lift.
            this.yd += current.temper() * FAN_PUSH * 0.6 * factor;
        }
        // Fade out over the last third of the lifetime.
        int fadeStart = this.lifetime * 2 / 3;
        if (this.age > fadeStart) {
            // The divisor is at least 17 because the lifetime is 50 or more, so it is never zero.
            this.alpha = 0.85f * (1.0f - (float) (this.age - fadeStart) / (float) (this.lifetime - fadeStart));
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /** Full-size wisps. */
    public static class Provider implements ParticleProvider<ColorParticleOption> {
        private final SpriteSet sprites;
        private final float scale;

        public Provider(SpriteSet sprites) {
            this(sprites, 1.0f);
        }

        protected Provider(SpriteSet sprites, float scale) {
            this.sprites = sprites;
            this.scale = scale;
        }

        @Override
        public Particle createParticle(ColorParticleOption options, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            // The colour comes from the option's RGB.
            GasSmokeParticle particle = new GasSmokeParticle(level, x, y, z, this.sprites, this.scale)
                .withMotion(xSpeed, ySpeed, zSpeed);
            particle.setColor(options.getRed(), options.getGreen(), options.getBlue());
            return particle;
        }
    }

    /** Small wisps at 0.3 scale. */
    public static class SmallProvider extends Provider {
        public SmallProvider(SpriteSet sprites) {
            super(sprites, 0.30f);
        }
    }
}
