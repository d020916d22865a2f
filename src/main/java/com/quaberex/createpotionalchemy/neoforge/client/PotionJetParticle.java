package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.ModParticles;
import com.quaberex.createpotionalchemy.neoforge.SprayBeam;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.phys.Vec3;

/**
 * One billow of a spray jet: it flies with collision until it meets a block face, then turns into a
 * sheet that slides along the surface, shedding tinted splash droplets, until it runs into a block
 * or its life runs out.
 */
public class PotionJetParticle extends TextureSheetParticle {
    /** Set once the particle has hit a surface and slides as a sheet. */
    private boolean struck;

    private final SpriteSet frames;
    private int frameOffset;
    private final boolean mirrored;
    // Roll added each tick.
    private float spin;
    /**
     * Movement lost on every axis below this counts as unblocked, so rounding in move() does not
     * register as a hit.
     */
    private static final double BLOCKED = 1.0E-5;
    // 1-in-N chance per tick that a sliding sheet sheds its one mid-slide drip.
    private static final int RUN_DRIP_ODDS = 10;
    /** Whether the mid-slide drip has been shed. */
    private boolean dripped;

    protected PotionJetParticle(ClientLevel level, double x, double y, double z,
                                double xs, double ys, double zs, SpriteSet frames) {
        super(level, x, y, z);
        this.xd = xs;
        this.yd = ys;
        this.zd = zs;
        // Gravity is applied by hand in tick() at 0.0245 per tick, both in flight and while
        // sliding.
        this.gravity = 0.0F;
        this.friction = 1.0F;
        this.hasPhysics = true;
        this.frames = frames;
        this.mirrored = this.random.nextBoolean();
        // The start roll is random in 0..2π radians.
        this.roll = this.random.nextFloat() * 6.2831855F;
        this.oRoll = this.roll;
        // The spin is in -0.175..0.175 radians per tick.
        this.spin = (this.random.nextFloat() - 0.5F) * 0.35F;
        this.pickSprite(frames);
    }

    /** Sets the lifetime and a randomized size. */
    public void shape(int lifetime, float size) {
        this.lifetime = lifetime;
        // A 70-130% size wobble per billow keeps the quads from reading as a pattern.
        this.quadSize = size * (0.7f + this.random.nextFloat() * 0.6f);
        // Start each particle at a different point of its sprite cycle.
        this.frameOffset = this.random.nextInt(Math.max(1, lifetime));
    }

    // The sprite is mirrored horizontally for a random half of the particles.
    @Override
    protected float getU0() {
        return mirrored ? super.getU1() : super.getU0();
    }

    @Override
    protected float getU1() {
        return mirrored ? super.getU0() : super.getU1();
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        this.oRoll = this.roll;
        this.roll += this.spin;
        // Age is checked before any motion, so a lifetime of 0 removes the particle on its first
        // tick.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        // Cycle through the sprite frames over the life, phase-offset per particle.
        if (this.lifetime > 0) {
            // With age 5, offset 18 and lifetime 20, the index is 23 % 20 = 3. The modulo keeps it
            // below lifetime.
            setSprite(this.frames.get((this.age + this.frameOffset) % this.lifetime, this.lifetime));
        }
        this.yd -= 0.0245F;

        if (struck) {
            // Sliding sheet: moves without collision and may shed one drip on the way.
            setPos(this.x + this.xd, this.y + this.yd, this.z + this.zd);
            if (!this.dripped && this.random.nextInt(RUN_DRIP_ODDS) == 0) {
                this.dripped = true;
                shedDrip(false);
            }
            // Ends with a splash or two once it moves into a solid block.
            BlockPos cell = BlockPos.containing(this.x, this.y, this.z);
            // Only the cell holding the particle's centre is tested.
            if (!this.level.getBlockState(cell).getCollisionShape(this.level, cell).isEmpty()) {
                shedDrip(true);
                if (this.random.nextBoolean()) shedDrip(true);
                this.remove();
            }
            return;
        }

        // Airborne: move with collision; any movement lost to collision means a face was hit.
        double beforeX = this.xd, beforeY = this.yd, beforeZ = this.zd;
        double px = this.x, py = this.y, pz = this.z;
        // move() can clip the velocity on a blocked axis. The saved values are restored when no
        // hit is found.
        this.move(beforeX, beforeY, beforeZ);
        // The lost movement on each axis is the intended delta minus the distance actually moved.
        Vec3 hit = blockedFace(beforeX - (this.x - px), beforeY - (this.y - py),
                beforeZ - (this.z - pz), beforeX, beforeY, beforeZ);
        if (hit == null) {
            this.xd = beforeX;
            this.yd = beforeY;
            this.zd = beforeZ;
            return;
        }
        // Impact: redirect the velocity along the face, nudge off it, and cap the remaining life at 30 ticks.
        this.struck = true;
        Vec3 velocity = SprayBeam.sheetOff(new Vec3(beforeX, beforeY, beforeZ), hit);
        this.xd = velocity.x;
        this.yd = velocity.y;
        this.zd = velocity.z;
        this.onGround = false;
        // The 0.02 step along the face normal keeps the centre out of the struck block, so the
        // next tick's cell check doesn't end the sheet at once.
        this.setPos(this.x + hit.x * 0.02, this.y + hit.y * 0.02, this.z + hit.z * 0.02);
        // With lifetime 100 and age 40, age becomes 70, leaving 30 ticks. An age already past that
        // is left unchanged.
        this.age = Math.max(this.age, this.lifetime - 30);
        // 1-in-3 chance of a splash droplet on impact.
        if (this.random.nextInt(3) == 0) shedDrip(true);
    }

    /** The normal of the face that blocked the move (on the axis that lost the most movement),
     *  or null if the move was not blocked. */
    private static Vec3 blockedFace(double blockedX, double blockedY, double blockedZ,
                                    double intendedX, double intendedY, double intendedZ) {
        double ax = Math.abs(blockedX);
        double ay = Math.abs(blockedY);
        double az = Math.abs(blockedZ);
        if (ax < BLOCKED && ay < BLOCKED && az < BLOCKED) return null;
        // Ties favour x, then y. The normal always points against the intended motion on that
        // axis.
        if (ax >= ay && ax >= az) return new Vec3(intendedX > 0 ? -1 : 1, 0, 0);
        if (ay >= az) return new Vec3(0, intendedY > 0 ? -1 : 1, 0);
        return new Vec3(0, 0, intendedZ > 0 ? -1 : 1);
    }

    /** Spawns a splash particle in this particle's colour: kicked up off the surface on a strike,
     *  otherwise falling away along the slide. */
    private void shedDrip(boolean offTheStrike) {
        // Packs the float colour into opaque ARGB. For example, (1, 0.5, 0) gives 0xFFFF8000,
        // since 0.5 * 255 rounds to 128.
        int rgb = 0xFF000000 | Math.round(this.rCol * 255) << 16 | Math.round(this.gCol * 255) << 8
                | Math.round(this.bCol * 255);
        double sx, sy, sz;
        if (offTheStrike) {
            // a short rising spray off the surface
            sx = (this.random.nextDouble() - 0.5) * 0.08;
            sy = 0.04 + this.random.nextDouble() * 0.06;
            sz = (this.random.nextDouble() - 0.5) * 0.08;
        } else {
            // mostly along the slide with a little jitter, falling away
            sx = this.xd * 0.3 + (this.random.nextDouble() - 0.5) * 0.03;
            sy = -0.02 - this.random.nextDouble() * 0.03;
            sz = this.zd * 0.3 + (this.random.nextDouble() - 0.5) * 0.03;
        }
        this.level.addParticle(ColorParticleOption.create((ParticleType) ModParticles.POTION_SPLASH.get(), rgb),
                this.x, this.y, this.z, sx, sy, sz);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /** Creates jet particles tinted by the colour carried in the options. */
    public static class Provider implements ParticleProvider<ColorParticleOption> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(ColorParticleOption data,
                                       ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            PotionJetParticle particle = new PotionJetParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
            particle.setColor(data.getRed(), data.getGreen(), data.getBlue());
            return particle;
        }
    }
}
