package com.quaberex.createpotionalchemy.neoforge.compat.sable;

import com.quaberex.createpotionalchemy.neoforge.CloakSableSync;
import com.quaberex.createpotionalchemy.neoforge.ModEffects;
import com.quaberex.createpotionalchemy.neoforge.client.ClientCloak;
import com.quaberex.createpotionalchemy.neoforge.client.CloakFade;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.ryanhcode.sable.mixinterface.entity.entities_stick_sublevels.EntityStickExtension;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.Position;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Client side of Sable cloak synchronisation.
 *
 * <p>Cloaked sub-levels, and the entities aboard them, are hidden from or faded out for viewers
 * that are not in the same cloaked group. An entity's group is found first from the padded hull
 * boxes recorded while sub-levels are checked for visibility, then from Sable's companion lookup,
 * using {@link EntityStickExtension#sable$getPlotPosition} for entities stuck to a sub-level.
 *
 * <p>Sable is reached by reflection: an API mismatch disables the feature instead of crashing.
 */
public final class SableCloakClient {
    private SableCloakClient() {}

    /**
     * Installs both client hooks. Each returns false early when no cloaked groups are synced, so
     * without Sable data nothing is hidden.
     */
    public static void init() {
        ClientCloak.contraptionHook = SableCloakClient::hiddenAboardCloaked;
        ClientCloak.viewerAboardCloakedSubLevel = () -> {
            var groups = CloakSableSync.clientGroups();
            if (groups.isEmpty()) return false;
            var mc = Minecraft.getInstance();
            var viewer = mc.player;
            // The viewer counts as aboard only when a group is found for it; a null player is
            // never aboard.
            return viewer != null && viewerGroup(mc, viewer, groups) != null;
        };
    }

    /**
     * Filter a collection of sub-levels down to those at least half visible to the current viewer.
     * Spectators and viewers with true sight get the collection unchanged.
     */
    public static <T> Iterable<T> filterVisible(Iterable<T> subLevels) {
        var groups = CloakSableSync.clientGroups();
        if (groups.isEmpty()) return subLevels;
        var mc = Minecraft.getInstance();
        var viewer = mc.player;
        // Spectators and true sight see every sub-level, so the original iterable is returned
        // rather than a filtered copy.
        if (viewer == null || viewer.isSpectator() || viewer.hasEffect(ModEffects.TRUESIGHT)) return subLevels;
        List<T> kept = new ArrayList<>();
        for (T subLevel : subLevels) {
            // A sub-level below half visibility is left out; at 0.5 or more it is kept even while
            // still fading.
            if (visibilityOf(subLevel) < 0.5f) continue; // mostly faded: treated as hidden
            kept.add(subLevel);
        }
        return kept;
    }

    /**
     * The fade visibility of a sub-level for the current viewer, from 0 (hidden) to 1 (fully
     * shown). Records the hull box of every cloaked sub-level it is asked about.
     */
    public static float visibilityOf(Object subLevel) {
        var groups = CloakSableSync.clientGroups();
        UUID id = subLevelId(subLevel);
        // Without an id, for instance when Sable is unavailable or the sub-level is null, the
        // sub-level is always fully shown.
        if (id == null) return 1f;
        var mc = Minecraft.getInstance();
        var viewer = mc.player;
        boolean canHide = !groups.isEmpty()
                && viewer != null
                && !viewer.isSpectator()
                && !viewer.hasEffect(ModEffects.TRUESIGHT);
        // A null group means the sub-level is not cloaked, or the viewer may not be hidden from;
        // in both cases hide stays false.
        Integer group = canHide ? groups.get(id) : null;
        boolean hide = false;
        if (group != null) {
            AABB bounds = hullBounds(subLevel);
            // Hull boxes are recorded only for cloaked sub-levels and only while hiding is
            // possible. Entries are never removed here, so a hull stays in the map at its last
            // recorded bounds.
            if (bounds != null) HULLS.put(id, bounds);
            hide = !group.equals(viewerGroup(mc, viewer, groups)); // you may always see your own ship
        }
        // Folding the two halves of the UUID into one long gives CloakFade a per-sub-level key, so
        // each vessel fades on its own.
        return CloakFade.visibility(id.getMostSignificantBits() ^ id.getLeastSignificantBits(), hide);
    }

    // --- Fading a hidden vessel out ---------------------------------------------------------

    private static final ThreadLocal<Boolean> RENDER_REENTRY = ThreadLocal.withInitial(() -> false);
    private static final Map<Class<?>, Method> SECTION_METHODS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Draws every sub-level's chunk layer, fading the hidden ones.
     *
     * <p>Uses the dispatcher's own {@code renderSectionLayer}: once for all fully visible
     * sub-levels, then once per fading sub-level with the shader colour set to its alpha. Fully
     * faded sub-levels are not drawn. Returns {@code true} when it handled the walk, declining with
     * {@code false} to hand back the plain pass.
     */
    public static boolean renderSectionLayerWithFade(Object sectionRenderDispatcher, Iterable<?> subLevels,
            RenderType type, ShaderInstance shader, double camX, double camY, double camZ,
            Matrix4f frustum, Matrix4f projection, float partialTick) {
        // Re-entry guard: each reflective call re-enters the dispatcher's own pass, and this must
        // decline so it draws plainly instead of recursing.
        if (RENDER_REENTRY.get() || CloakSableSync.clientGroups().isEmpty()) return false;

        List<Object> visible = new ArrayList<>();
        List<Object> fading = new ArrayList<>();
        List<Float> fadeAlphas = new ArrayList<>();
        boolean any = false;
        for (Object subLevel : subLevels) {
            float alpha = visibilityOf(subLevel);
            if (alpha >= 1f) { visible.add(subLevel); continue; }
            any = true;
            if (alpha > 0f) { fading.add(subLevel); fadeAlphas.add(alpha); }
            // alpha == 0: fully faded, not drawn
        }
        // When every sub-level is fully visible, the plain pass is handed back untouched.
        if (!any) return false;

        // The method lookup is cached per dispatcher class. A missing method caches null, and
        // computeIfAbsent does not store null, so the lookup is retried on each call.
        Method render = SECTION_METHODS.computeIfAbsent(
                sectionRenderDispatcher.getClass(), c -> {
                    try {
                        return c.getMethod("renderSectionLayer",
                                Iterable.class, RenderType.class, ShaderInstance.class,
                                double.class, double.class, double.class,
                                Matrix4f.class, Matrix4f.class, float.class);
                    } catch (NoSuchMethodException e) {
                        return null;
                    }
                });
        if (render == null) return false;

        // Set before the first invoke so the nested calls into this hook decline.
        RENDER_REENTRY.set(true);
        try {
            // Everything fully visible in one pass.
            render.invoke(sectionRenderDispatcher, visible, type, shader, camX, camY, camZ, frustum, projection, partialTick);
            // Then each fading vessel on its own, in its own colour.
            for (int i = 0; i < fading.size(); i++) {
                float a = fadeAlphas.get(i);
                // Alpha is premultiplied into all four channels, so a colour of 0.5 gives half
                // brightness and half opacity.
                RenderSystem.setShaderColor(a, a, a, a);
                render.invoke(sectionRenderDispatcher, List.of(fading.get(i)), type, shader, camX, camY, camZ, frustum, projection, partialTick);
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError mismatch) {
            // A mismatched API skips the rest of this layer instead of crashing.
        } finally {
            // The shader colour is reset even after a failure, so later draws are not left tinted.
            // The flag is cleared here so the next frame may handle the walk again.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RENDER_REENTRY.set(false);
        }
        // True even when an invoke failed partway; the plain pass is not rerun, so the rest of
        // that layer is skipped for that frame.
        return true;
    }

    /**
     * The sub-level's bounding box, padded out sideways and below, and well above so that entities
     * standing on top still fall inside it.
     */
    private static AABB hullBounds(Object subLevel) {
        // Null until companionAvailable has succeeded; visibilityOf only calls this after
        // subLevelId has triggered that lookup.
        if (subLevelBoundingBox == null) return null;
        try {
            Object box = subLevelBoundingBox.invoke(subLevel);
            if (box == null) return null;
            // Example: a box spanning y 10 to 14 gives a hull from 9.5 to 16.5. The extra 2.5 on
            // top covers a standing player's height.
            return new AABB(
                    ((Double) boxMinX.invoke(box)) - 0.75,
                    ((Double) boxMinY.invoke(box)) - 0.5,
                    ((Double) boxMinZ.invoke(box)) - 0.75,
                    ((Double) boxMaxX.invoke(box)) + 0.75,
                    ((Double) boxMaxY.invoke(box)) + 2.5,
                    ((Double) boxMaxZ.invoke(box)) + 0.75);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError mismatch) {
            return null;
        }
    }

    /** Which cloaked group, if any, has a recorded hull around this position. */
    private static Integer boxGroupAt(Vec3 pos, Map<UUID, Integer> groups) {
        // The first matching hull wins. Overlapping hulls of different groups therefore give an
        // arbitrary one, since the map has no order. Hulls of sub-levels that are no longer
        // cloaked are skipped.
        for (var entry : HULLS.entrySet()) {
            Integer group = groups.get(entry.getKey());
            if (group != null && entry.getValue().contains(pos)) return group;
        }
        return null;
    }

    // --- Testing an entity against a cloak --------------------------------------------------

    private static boolean hiddenAboardCloaked(Entity entity, LocalPlayer viewer) {
        var groups = CloakSableSync.clientGroups();
        if (groups.isEmpty()) return false;

        // Hull boxes are checked first; Sable's lookup is the fallback when the entity is in none
        // of them.
        Integer entityGroup = HULLS.isEmpty() ? null : boxGroupAt(entity.position(), groups);
        if (entityGroup == null) entityGroup = groupOf(entity, groups);
        if (entityGroup == null) return false; // not aboard a cloaked sub-level
        var mc = Minecraft.getInstance();
        // Entities of the viewer's own group stay visible; a viewer in no group is hidden from
        // every cloaked entity.
        return !entityGroup.equals(viewerGroup(mc, viewer, groups));
    }

    // --- Reading sub-level groups through the Sable API --------------------------------------

    private static Integer viewerGroup(Minecraft mc, LocalPlayer viewer, Map<UUID, Integer> groups) {
        // Cached once per game tick. Without a level the tick is 0, so every call shares a single
        // cache slot until a level exists.
        long tick = mc.level == null ? 0 : mc.level.getGameTime();
        // The cache ignores the viewer and groups arguments; a different viewer or groups map
        // within the same tick gets the stale result.
        if (tick == viewerCacheTick) return viewerGroup;
        viewerCacheTick = tick;
        var inHull = HULLS.isEmpty() ? null : boxGroupAt(viewer.position(), groups);
        viewerGroup = inHull != null ? inHull : groupOf(viewer, groups);
        return viewerGroup;
    }

    private static final Map<UUID, AABB> HULLS = new java.util.concurrent.ConcurrentHashMap<>();
    private static long viewerCacheTick = Long.MIN_VALUE;
    private static Integer viewerGroup;

    /**
     * Null until the first lookup; then fixed for the session, and set false on the first
     * reflective failure.
     */
    private static Boolean available;
    private static Object companion;
    private static Method getContainingClient;
    private static Method getContainingClientAt;
    private static Method getUniqueId;

    private static Integer groupOf(Entity entity, Map<UUID, Integer> groups) {
        if (!companionAvailable()) return null;
        try {
            Object access = null;
            if (entity instanceof EntityStickExtension stick) {
                var plot = stick.sable$getPlotPosition();
                // A stuck entity is resolved by its plot position, which names the sub-level it
                // rides, before falling back to the entity lookup.
                if (plot != null) access = getContainingClientAt.invoke(companion, plot);
            }
            if (access == null) access = getContainingClient.invoke(companion, entity);
            if (access == null) return null;
            return groups.get((UUID) getUniqueId.invoke(access));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError mismatch) {
            // Any failure turns off Sable lookups for the rest of the session.
            available = false;
            return null;
        }
    }

    private static Method subLevelUniqueId;

    /** The sub-level's bounding box and its bounds accessors, used to build the hull boxes. */
    private static Method subLevelBoundingBox;
    private static Method boxMinX, boxMinY, boxMinZ, boxMaxX, boxMaxY, boxMaxZ;

    private static UUID subLevelId(Object subLevel) {
        if (!companionAvailable() || subLevelUniqueId == null || subLevel == null) return null;
        try {
            return (UUID) subLevelUniqueId.invoke(subLevel);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError mismatch) {
            return null;
        }
    }

    private static boolean companionAvailable() {
        if (available != null) return available;
        try {
            // All handles are resolved together, so a missing class or method leaves the feature
            // fully off rather than half working.
            Class<?> companionClass = Class.forName("dev.ryanhcode.sable.companion.SableCompanion");
            companion = companionClass.getField("INSTANCE").get(null);
            getContainingClient = companionClass.getMethod("getContainingClient", Entity.class);
            getContainingClientAt = companionClass.getMethod("getContainingClient", Position.class);
            getUniqueId = Class.forName("dev.ryanhcode.sable.companion.SubLevelAccess")
                    .getMethod("getUniqueId");
            Class<?> subLevelClass = Class.forName("dev.ryanhcode.sable.sublevel.SubLevel");
            subLevelUniqueId = subLevelClass.getMethod("getUniqueId");
            subLevelBoundingBox = subLevelClass.getMethod("boundingBox");
            Class<?> box = Class.forName("dev.ryanhcode.sable.companion.math.BoundingBox3dc");
            boxMinX = box.getMethod("minX"); boxMinY = box.getMethod("minY"); boxMinZ = box.getMethod("minZ");
            boxMaxX = box.getMethod("maxX"); boxMaxY = box.getMethod("maxY"); boxMaxZ = box.getMethod("maxZ");
            // Also false when INSTANCE is null.
            available = companion != null;
        } catch (ReflectiveOperationException | LinkageError mismatch) {
            available = false;
        }
        return available;
    }
}
