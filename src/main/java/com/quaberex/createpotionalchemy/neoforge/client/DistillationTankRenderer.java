package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.DistillationTankBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.SprayPotionFluids;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Vec3i;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;

import org.joml.Matrix3f;
import org.joml.Vector3f;

/**
 * Draws the distillation tank's contents. On an upright tank the fill is a plain box; on a tilted tank the vessel is
 * cut by a plane along the surface normal so the surface stays level at the fill fraction.
 *
 * <p>Buoyant contents (lighter-than-air fluids or gas-bottled potions) fill from the ceiling down and are drawn more
 * transparent than liquids.
 */
public class DistillationTankRenderer implements BlockEntityRenderer<DistillationTankBlockEntity> {
    // Inset of the contents from the vessel's side walls.
    private static final float MIN = 0.15f;
    // Inset of the contents from the vessel's floor and ceiling.
    private static final float FLOOR = 0.1f;
    // Alpha for liquids, and the lower one for buoyant vapors.
    private static final float ALPHA = 0.85f;
    /**
     * VAPOR_ALPHA is 0.7 of ALPHA: 0.85 * 0.7 = 0.595.
     */
    private static final float VAPOR_ALPHA = 0.595f;

    /**
     * Shared by every render call and read by vert; render sets it before drawing anything, so the
     * value from the previous tank never leaks into this one.
     */
    private static float renderAlpha = ALPHA;

    private static final float EPS = 1e-4f;

    public DistillationTankRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(DistillationTankBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        // Only the controller block draws, so a multi-block vessel is drawn once rather than once
        // per block.
        if (!be.isController()) return;

        FluidStack fluid = be.getFluid();
        // The fraction may exceed 1; it is clamped to 1 below so the contents never overflow the
        // inner box.
        float frac = be.getFillFraction();
        if (fluid.isEmpty() || frac <= 0f) return;

        Vec3i ext = be.getVesselExtent();
        // The far inset walls; with a 3 by 3 footprint the contents span 0.15 to 2.85 on x and z.
        float x1 = ext.getX() - MIN, z1 = ext.getZ() - MIN;
        // Interior height between the floor and ceiling insets.
        float innerH = ext.getY() - 0.2f;
        // Example: ext height 3 gives innerH 2.8, so frac 0.5 gives h 1.4 and a liquid top at 0.1
        // + 1.4 = 1.5.
        float k = Math.min(1f, frac);
        float h = k * innerH;

        // Lighter-than-air fluids and gas-bottled potions hang from the ceiling instead of resting on the floor.
        boolean buoyant = fluid.getFluid().getFluidType().isLighterThanAir()
                || SprayPotionFluids.bottleType(fluid) == BottleType.GAS;
        renderAlpha = buoyant ? VAPOR_ALPHA : ALPHA;
        // Buoyant contents start at the ceiling inset and extend down by h; liquids start at the
        // floor inset and extend up.
        float faceBottom = buoyant ? ext.getY() - FLOOR - h : FLOOR;
        float faceTop = buoyant ? ext.getY() - FLOOR : FLOOR + h;

        // Textured with the fluid's still sprite and tinted with its tint colour.
        IClientFluidTypeExtensions fc = IClientFluidTypeExtensions.of(fluid.getFluid());
        TextureAtlasSprite still = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(fc.getStillTexture(fluid));
        int tint = fc.getTintColor(fluid);
        // The tint is read as ARGB; its alpha byte is ignored and renderAlpha is used instead.
        float r = ((tint >> 16) & 0xFF) / 255f, g = ((tint >> 8) & 0xFF) / 255f, b = (tint & 0xFF) / 255f;
        VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));

        // World up expressed in the tank's local frame: the pose's linear part is orthonormal, so its transpose is
        // its inverse.
        Matrix3f world = new Matrix3f(ms.last().pose());
        // Transposing only works because the pose carries rotation alone; a scale in the pose
        // would skew the computed up.
        Matrix3f localFromWorld = world.transpose();
        Vector3f up = localFromWorld.transform(new Vector3f(0, 1, 0));
        // This check runs before normalize because normalizing a zero vector yields NaN.
        if (up.lengthSquared() < 1e-6f) up.set(0, 1, 0); // degenerate pose: level flat rather than NaN
        up.normalize();

        // The threshold is about 1.8 degrees of tilt; below that the plain box is used and the
        // bisection is skipped.
        if (up.y() > 0.9995f) {
            // Upright tank: a plain box is enough.
            box(ms.last(), vc, still, r, g, b, light, MIN, faceBottom, MIN, x1, faceTop, z1);
            return;
        }

        // Buoyant contents level against the reversed up direction, so they gather at the top.
        Vec3 upD = new Vec3(up.x(), up.y(), up.z());
        // Reversing the normal makes the kept half-space lie above the plane, so the same clipping
        // code fills from the top.
        if (buoyant) upD = upD.reverse();
        // The full inner box is passed here, not faceBottom/faceTop; the fill fraction becomes a
        // cut plane instead.
        leveledBox(ms.last(), vc, still, r, g, b, light, upD, Math.min(1f, frac),
            MIN, FLOOR, MIN, x1, ext.getY() - FLOOR, z1);
    }

    // ---- leveled box: cut the vessel with the surface half-space ----

    private static void leveledBox(PoseStack.Pose pose, VertexConsumer vc, TextureAtlasSprite sprite,
                                   float r, float g, float b, int light, Vec3 up, float frac,
                                   float x0, float y0, float z0, float x1, float y1, float z1) {
        Vec3[] c = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            // Corner index bits: bit 0 selects x1, bit 1 selects z1, bit 2 selects y1. The face
            // tables below depend on this order.
            c[i] = new Vec3((i & 1) != 0 ? x1 : x0, (i & 4) != 0 ? y1 : y0, (i & 2) != 0 ? z1 : z0);
        }

        double hMin = Double.MAX_VALUE, hMax = -Double.MAX_VALUE;
        for (Vec3 p : c) {
            double hh = p.dot(up);
            hMin = Math.min(hMin, hh);
            hMax = Math.max(hMax, hh);
        }
        // hMin and hMax bound the plane offset: at hMin nothing is kept and at hMax the whole box
        // is kept.
        double s = surfaceOffset(up, frac, x0, y0, z0, x1, y1, z1, hMin, hMax);

        // Box faces clipped to the half-space up·p <= s.
        int[][] box = {{1, 3, 7, 5}, {2, 0, 4, 6}, {3, 2, 6, 7}, {0, 1, 5, 4}, {4, 5, 7, 6}, {2, 3, 1, 0}};
        // Canonical outward normals.
        Vec3[] normals = {
            new Vec3(1, 0, 0), new Vec3(-1, 0, 0),
            new Vec3(0, 0, 1), new Vec3(0, 0, -1),
            new Vec3(0, 1, 0), new Vec3(0, -1, 0)
        };
        for (int f = 0; f < 6; f++) {
            Vec3[] quad = {c[box[f][0]], c[box[f][1]], c[box[f][2]], c[box[f][3]]};
            List<Vec3> clipped = clipBelow(quad, up, s);
            polygon(pose, vc, sprite, r, g, b, light, normals[f], clipped, x0, y0, z0, x1, y1, z1);
        }

        // The surface cap, drawn from above and, with reversed winding, from below.
        List<Vec3> cap = capPolygon(c, up, s);
        // An empty cap (k near 1, plane above the box) is skipped by polygon's size check.
        polygon(pose, vc, sprite, r, g, b, light, up, cap, x0, y0, z0, x1, y1, z1);
        List<Vec3> under = new ArrayList<>(cap);
        Collections.reverse(under);
        polygon(pose, vc, sprite, r, g, b, light, up.reverse(), under, x0, y0, z0, x1, y1, z1);
    }

    /** Half-space offset s (plane: up·p = s) such that the clipped volume is k of the box.
     *  Solved by bisection; at k near 1 the plane is placed above the whole box.
     */
    private static double surfaceOffset(Vec3 up, float k,
                                        float x0, float y0, float z0, float x1, float y1, float z1,
                                        double hMin, double hMax) {
        // For k near 1, placing the plane past hMax keeps the whole box and avoids bisection
        // round-off leaving a sliver.
        if (k >= 0.9999f) return hMax + 1.0f;
        double sx = x1 - x0, sy = y1 - y0, sz = z1 - z0;
        double target = k * sx * sy * sz;

        double lo = hMin, hi = hMax;
        // 24 halvings narrow the range to about 6e-8 of its starting width.
        for (int it = 0; it < 24; it++) {
            double mid = (lo + hi) * 0.5;
            // Clipped volume rises monotonically with s, so the bisection converges.
            if (clippedVolume(up, mid, x0, y0, z0, sx, sy, sz) < target) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return (lo + hi) * 0.5;
    }

    /**
     * Volume of the box of size sx, sy, sz at (x0, y0, z0) clipped to up·p <= s. Flips axes so all coefficients are
     * nonnegative, then sums the inclusion–exclusion of the cubed remainders over the eight corners. Coefficients are
     * clamped to at least 1e-5 to keep the division finite.
     */
    private static double clippedVolume(Vec3 up, double s, double x0, double y0, double z0,
                                        double sx, double sy, double sz) {
        double a = up.x, b2 = up.y, cc = up.z;
        double D = s - (a * x0 + b2 * y0 + cc * z0);
        // Mirroring an axis with a negative coefficient moves the box corner to the other end, so
        // every term can be treated as nonnegative.
        if (a < 0) { D -= a * sx; a = -a; }
        if (b2 < 0) { D -= b2 * sy; b2 = -b2; }
        if (cc < 0) { D -= cc * sz; cc = -cc; }
        // An axis-aligned plane gives a zero coefficient; clamping avoids division by zero at the
        // cost of a tiny error.
        a = Math.max(a, 1e-5); b2 = Math.max(b2, 1e-5); cc = Math.max(cc, 1e-5);

        double sum = 0;
        for (int s2 = 0; s2 < 8; s2++) {
            double rem = D
                - ((s2 & 1) != 0 ? a * sx : 0)
                - ((s2 & 2) != 0 ? b2 * sy : 0)
                - ((s2 & 4) != 0 ? cc * sz : 0);
            // Corners past the plane contribute nothing; the alternating signs over the remaining
            // simplices give the exact polyhedron volume.
            if (rem <= 0) continue;
            double t = rem * rem * rem;
            sum += (Integer.bitCount(s2) % 2 == 0) ? t : -t;
        }
        return sum / (6.0 * a * b2 * cc);
    }

    /** Clip a convex planar quad to the half-space up·p <= s (Sutherland–Hodgman). */
    private static List<Vec3> clipBelow(Vec3[] poly, Vec3 up, double s) {
        List<Vec3> out = new ArrayList<>(5);
        int n = poly.length;
        for (int i = 0; i < n; i++) {
            Vec3 cur = poly[i], nxt = poly[(i + 1) % n];
            double dc = cur.dot(up) - s, dn = nxt.dot(up) - s;
            // Points exactly on the plane count as inside, matching capPolygon so the edges and
            // the cap meet.
            boolean inC = dc <= 0, inN = dn <= 0;
            if (inC) out.add(cur);
            if (inC != inN) {
                // inC != inN makes dc and dn differ in sign, so dc - dn is never zero and t stays
                // in [0, 1].
                double t = dc / (dc - dn);
                out.add(cur.add(nxt.subtract(cur).scale(t)));
            }
        }
        return out;
    }

    /** The surface cap: the box/plane intersection polygon, vertices sorted around the plane normal.
     *  Empty when the plane misses the box. */
    private static List<Vec3> capPolygon(Vec3[] c, Vec3 up, double s) {
        // These are the twelve box edges under the same corner-bit layout used by leveledBox.
        int[][] edges = {{0,1},{1,3},{3,2},{2,0},{4,5},{5,7},{7,6},{6,4},{0,4},{1,5},{3,7},{2,6}};
        List<Vec3> pts = new ArrayList<>(6);
        for (int[] e : edges) {
            double dI = c[e[0]].dot(up) - s, dJ = c[e[1]].dot(up) - s;
            boolean inI = dI <= 0, inJ = dJ <= 0;
            if (inI != inJ) {
                double t = dI / (dI - dJ);
                pts.add(c[e[0]].add(c[e[1]].subtract(c[e[0]]).scale(t)));
            }
        }
        // Fewer than three crossings means the plane only touches the box, so there is no cap
        // area.
        if (pts.size() < 3) return List.of();
        Vec3 centroid = Vec3.ZERO;
        for (Vec3 p : pts) centroid = centroid.add(p);
        centroid = centroid.scale(1.0 / pts.size());

        Vec3 tangent = up.cross(new Vec3(1, 0, 0));
        // The fallback applies when up is nearly parallel to x, where the first cross product is
        // close to zero.
        if (tangent.lengthSqr() < 1e-6) tangent = up.cross(new Vec3(0, 0, 1));
        Vec3 t1 = tangent.normalize();
        Vec3 t2 = up.cross(t1);
        final Vec3 cen = centroid;
        // Sorting by angle around the centroid is only valid because a plane cut of a box is
        // convex.
        pts.sort(Comparator.comparingDouble(p -> {
            Vec3 d = p.subtract(cen);
            return Math.atan2(d.dot(t2), d.dot(t1));
        }));
        return pts;
    }

    /** Fan a convex polygon into triangles, each sent as a quad with its last vertex repeated. */
    private static void polygon(PoseStack.Pose pose, VertexConsumer vc, TextureAtlasSprite sprite,
                                float r, float g, float b, int light, Vec3 flatNormal, List<Vec3> poly,
                                float x0, float y0, float z0, float x1, float y1, float z1) {
        if (poly.size() < 3) return;
        Vec3 nrm = flatNormal.normalize();
        for (int i = 1; i + 1 < poly.size(); i++) {
            uvVert(vc, pose, sprite, poly.get(0), r, g, b, light, nrm, x0, y0, z0, x1, y1, z1);
            uvVert(vc, pose, sprite, poly.get(i), r, g, b, light, nrm, x0, y0, z0, x1, y1, z1);
            uvVert(vc, pose, sprite, poly.get(i + 1), r, g, b, light, nrm, x0, y0, z0, x1, y1, z1);
            // The third vertex is repeated because the buffer takes quads; the resulting
            // degenerate quad draws as a single triangle.
            uvVert(vc, pose, sprite, poly.get(i + 1), r, g, b, light, nrm, x0, y0, z0, x1, y1, z1);
        }
    }

    private static void uvVert(VertexConsumer vc, PoseStack.Pose pose, TextureAtlasSprite sprite,
                               Vec3 p, float r, float g, float b, int light, Vec3 nrm,
                               float x0, float y0, float z0, float x1, float y1, float z1) {
        // UV from the position: mostly-vertical normals use x/z, x-facing ones z/y, the rest x/y.
        float u, v;
        // The projection follows the dominant normal axis, so the texture does not stretch across
        // clipped faces.
        if (Math.abs(nrm.y) > 0.5) {
            u = (float)(p.x - x0) / Math.max(EPS, x1 - x0);
            v = (float)(p.z - z0) / Math.max(EPS, z1 - z0);
        } else if (Math.abs(nrm.x) > 0.5) {
            u = (float)(p.z - z0) / Math.max(EPS, z1 - z0);
            v = (float)(p.y - y0) / Math.max(EPS, y1 - y0);
        } else {
            u = (float)(p.x - x0) / Math.max(EPS, x1 - x0);
            v = (float)(p.y - y0) / Math.max(EPS, y1 - y0);
        }
        // U and V are clamped to [0, 1] so an intersection point rounded slightly outside the box
        // still samples inside the sprite.
        vert(vc, pose, sprite, p, r, g, b, light, Math.max(0f, Math.min(1f, u)), Math.max(0f, Math.min(1f, v)), nrm);
    }

    // ---- unleveled cuboid (upright tank) ----

    private static void box(PoseStack.Pose pose, VertexConsumer vc, TextureAtlasSprite sprite,
                            float r, float g, float b, int light,
                            float x0, float y0, float z0, float x1, float y1, float z1) {
        // Zero or negative height is skipped, so an empty fill emits no faces.
        if (y1 <= y0 + EPS) return;
        Vec3[] c = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            c[i] = new Vec3((i & 1) != 0 ? x1 : x0, (i & 4) != 0 ? y1 : y0, (i & 2) != 0 ? z1 : z0);
        }
        Vec3 px = new Vec3(1, 0, 0), nx = new Vec3(-1, 0, 0);
        Vec3 pz = new Vec3(0, 0, 1), nz = new Vec3(0, 0, -1);
        Vec3 py = new Vec3(0, 1, 0), ny = new Vec3(0, -1, 0);

        quad(vc, pose, sprite, r, g, b, light, px, c[1], c[3], c[7], c[5]);
        quad(vc, pose, sprite, r, g, b, light, nx, c[2], c[0], c[4], c[6]);
        quad(vc, pose, sprite, r, g, b, light, pz, c[3], c[2], c[6], c[7]);
        quad(vc, pose, sprite, r, g, b, light, nz, c[0], c[1], c[5], c[4]);
        quad(vc, pose, sprite, r, g, b, light, py, c[4], c[5], c[7], c[6]);
        quad(vc, pose, sprite, r, g, b, light, ny, c[2], c[3], c[1], c[0]);
    }

    private static void quad(VertexConsumer vc, PoseStack.Pose pose, TextureAtlasSprite sprite,
                             float r, float g, float b, int light, Vec3 nrm,
                             Vec3 v0, Vec3 v1, Vec3 v2, Vec3 v3) {
        nrm = nrm.normalize();
        vert(vc, pose, sprite, v0, r, g, b, light, 0, 0, nrm);
        vert(vc, pose, sprite, v1, r, g, b, light, 1, 0, nrm);
        vert(vc, pose, sprite, v2, r, g, b, light, 1, 1, nrm);
        vert(vc, pose, sprite, v3, r, g, b, light, 0, 1, nrm);
    }

    private static void vert(VertexConsumer vc, PoseStack.Pose pose, TextureAtlasSprite sprite,
                             Vec3 p, float r, float g, float b, int light, float u, float v, Vec3 nrm) {
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
            .setColor(r, g, b, renderAlpha)
            .setUv(sprite.getU(u), sprite.getV(v))
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(pose, (float) nrm.x, (float) nrm.y, (float) nrm.z);
    }
}
