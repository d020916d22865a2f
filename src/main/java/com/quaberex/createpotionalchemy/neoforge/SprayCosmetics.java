/*
 * Spawns server-side particle effects for spray hits and airbursts, tinted by a packed RGB color.
 * Each color is either split into a dust color or handed straight to tinted entity-effect
 * particles. onImpact chooses a particle mix by spray type, by stage, and by whether an entity or
 * a block was hit. Large effects go through far, which sends to each player in the level with
 * long-range rendering on. Small puffs go through near at normal range. No state is kept between
 * calls.
 */
package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class SprayCosmetics {
    private SprayCosmetics() {}

    private static final float SPARK_SCALE = 1.0f;

    /**
     * Tinted entity-effect particle; the int is passed through unchanged, so channel layout is
     * whatever the particle option expects.
     */
    private static ParticleOptions mist(int color) {
        return ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color);
    }

    private static ParticleOptions spark(int color) { return dust(color, SPARK_SCALE); }

    private static ParticleOptions dust(int color, float scale) {
        // Reads red from bits 16 to 23, green from bits 8 to 15 and blue from bits 0 to 7, and
        // scales each to 0 to 1. For example, 0xFF8000 gives (1.0, about 0.502, 0.0); higher bits
        // are ignored.
        Vector3f rgb = new Vector3f(((color >> 16) & 0xff) / 255.0f,
                ((color >> 8) & 0xff) / 255.0f, (color & 0xff) / 255.0f);
        return new DustParticleOptions(rgb, scale);
    }

    // Sends to every player in the level with long-distance rendering forced on.
    static void far(ServerLevel l, ParticleOptions p,
                    double x, double y, double z, int n,
                    double dx, double dy, double dz, double speed) {
        // Uses the per-player overload with the override flag set to true, so effects stay visible
        // beyond normal particle range.
        for (ServerPlayer viewer : l.players()) {
            l.sendParticles(viewer, p, true, x, y, z, n, dx, dy, dz, speed);
        }
    }

    /**
     * Applies one spread to all three axes and uses the level-wide broadcast at default range.
     */
    private static void near(ServerLevel l, ParticleOptions p, Vec3 c, int n, double spread, double speed) {
        l.sendParticles(p, c.x, c.y, c.z, n, spread, spread, spread, speed);
    }

    /**
     * A tight dust core (spread 0.06, no speed) plus a wider, moving mist cloud, both sent far.
     */
    private static void blast(ServerLevel l, Vec3 c, int color,
                              float coreScale, int coreCount, int cloudCount) {
        far(l, dust(color, coreScale), c.x, c.y, c.z, coreCount, 0.06, 0.06, 0.06, 0);
        far(l, mist(color), c.x, c.y, c.z, cloudCount, 0.15, 0.15, 0.15, 0.12);
    }

    /**
     * Each mote is sent with count 0, so dx, dy, dz act as its velocity (times speed 1) rather
     * than as spread. The angle 2π·i/count spaces the motes evenly; for example, count 10 puts
     * them 36° apart, moving outward at speed with a slight 0.03 lift.
     */
    private static void shockwave(ServerLevel l, Vec3 c, int color, int count, double speed) {
        ParticleOptions mote = dust(color, 1.6f);
        for (int i = 0; i < count; i++) {
            double a = 2 * Math.PI * i / count;
            far(l, mote, c.x, c.y + 0.1, c.z, 0, Math.cos(a) * speed, 0.03, Math.sin(a) * speed, 1);
        }
    }

    /**
     * Also sent with count 0, so each mist particle rises straight up; vy cycles 0.15, 0.23, 0.31,
     * 0.39 by i % 4, which spreads the column in height.
     */
    private static void plume(ServerLevel l, Vec3 c, int color, int count) {
        for (int i = 0; i < count; i++) {
            double vy = 0.15 + (i % 4) * 0.08;
            far(l, mist(color), c.x, c.y + 0.2, c.z, 0, 0, vy, 0, 1);
        }
    }

    public static void onAirburst(ServerLevel l, Vec3 at, int color) {
        blast(l, at, color, 3.0f, 3, 10);
        shockwave(l, at, color, 10, 0.3);
    }

    public static void onImpact(ServerLevel l, SprayType type, int stage, boolean entity,
                                Vec3 at, Vec3 normal, int color) {
        // Block hits are pushed 0.15 along the surface normal so particles start outside the
        // surface; for example, normal (0, 1, 0) lifts the point by 0.15. Entity hits ignore the
        // normal.
        Vec3 point = entity ? at : at.add(normal.scale(0.15));
        switch (type) {
            case FIREHOSE -> {
                near(l, mist(color), point, entity ? 6 : 5, 0.2, 0.05);
                near(l, mist(color), point, 1, 0.1, 0.0);
            }
            case STREAM -> {
                if (entity) {
                    near(l, spark(color), point, 3, 0.1, 0.05);
                    near(l, mist(color), point, 2, 0.1, 0.02);
                } else {
                    near(l, mist(color), point, 2, 0.08, 0.01);
                    near(l, mist(color), point, 2, 0.1, 0.02);
                }
            }
            case DRIP -> {
                near(l, mist(color), point, 3, 0.1, 0.02);
                near(l, mist(color), point, 1, 0.05, 0.0);
            }
            case CANNON -> {
                // Stage 0 gets the full burst: a far blast, a 14-mote ring, and one extra mist
                // batch on block hits. Any other stage gets a small spark-and-mist puff.
                if (stage == 0) {
                    blast(l, point, color, 3.0f, 3, 6);
                    shockwave(l, point, color, 14, 0.35);
                    near(l, mist(color), point, 6, 0.2, 0.02);
                    near(l, mist(color), point, 3, 0.15, 0.02);
                    if (!entity) near(l, mist(color), point, 3, 0.15, 0.02);
                } else {
                    near(l, spark(color), point, 2, 0.1, 0.05);
                    near(l, mist(color), point, 1, 0.05, 0.01);
                }
            }
            case SCATTER -> {
                if (entity) near(l, spark(color), point, 2, 0.05, 0.05);
                else near(l, mist(color), point, 1, 0.05, 0.0);
            }
            case BUCKSHOT -> {
                if (entity) near(l, spark(color), point, 1, 0.05, 0.05);
                else near(l, mist(color), point, 1, 0.05, 0.0);
            }
            case AUTOCANNON -> {
                near(l, spark(color), point, 2, 0.1, 0.05);
                near(l, spark(color), point, entity ? 2 : 1, 0.1, 0.05);
                if (!entity) near(l, mist(color), point, 2, 0.08, 0.0);
            }
            case SLUG -> {
                if (stage == 0) {
                    if (entity) {
                        near(l, spark(color), point, 5, 0.15, 0.08);
                        near(l, spark(color), point, 2, 0.1, 0.05);
                        near(l, spark(color), point, 3, 0.12, 0.06);
                    } else {
                        near(l, mist(color), point, 8, 0.2, 0.03);
                        near(l, mist(color), point, 2, 0.15, 0.02);
                        near(l, spark(color), point, 4, 0.15, 0.06);
                    }
                } else {
                    near(l, spark(color), point, 2, 0.1, 0.05);
                    near(l, mist(color), point, 1, 0.05, 0.01);
                }
            }
            // The heaviest stage-0 effect: two rings (24 motes at 0.55 and 16 at 0.3), a
            // 10-particle plume, and wide mist.
            case ARTILLERY -> {
                if (stage == 0) {
                    blast(l, point, color, 5.0f, 5, 12);
                    shockwave(l, point, color, 24, 0.55);
                    shockwave(l, point, color, 16, 0.3);
                    plume(l, point, color, 10);
                    near(l, mist(color), point, 8, 0.3, 0.03);
                    near(l, mist(color), point, 12, 0.4, 0.03);
                    if (!entity) near(l, mist(color), point, 6, 0.3, 0.03);
                } else {
                    near(l, spark(color), point, 2, 0.1, 0.05);
                    near(l, mist(color), point, 1, 0.05, 0.01);
                }
            }
            // Uses no stage check, so each call produces the full burst.
            case ROCKET -> {
                blast(l, point, color, 4.5f, 5, 14);
                shockwave(l, point, color, 18, 0.45);
                plume(l, point, color, 6);
                near(l, mist(color), point, 12, 0.4, 0.03);
                near(l, mist(color), point, 16, 0.5, 0.04);
                near(l, spark(color), point, 6, 0.3, 0.06);
                if (!entity) near(l, mist(color), point, 8, 0.4, 0.04);
            }
            // All four cluster variants share one effect; only stages other than 0 vary by hit
            // kind.
            case CLUSTER_DOWN, CLUSTER_FORWARD, CLUSTER_SPHERE, CLUSTER_CARPET -> {
                if (stage == 0) {
                    near(l, mist(color), point, 4, 0.15, 0.02);
                } else {
                    near(l, mist(color), point, 3, 0.12, 0.02);
                    if (entity) near(l, spark(color), point, 2, 0.08, 0.05);
                    else near(l, mist(color), point, 1, 0.05, 0.01);
                }
            }
            // Any spray type not listed here produces no particles.
            default -> {
            }
        }
    }
}
