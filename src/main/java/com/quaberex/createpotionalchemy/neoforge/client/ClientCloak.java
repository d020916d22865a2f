package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.CloakContraption;
import com.quaberex.createpotionalchemy.neoforge.CloakContraptionSync;
import com.quaberex.createpotionalchemy.neoforge.DisguiseSync;
import com.quaberex.createpotionalchemy.neoforge.ModEffects;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Client-side cloak visibility: decides which entities fade for the local
 * viewer and feeds that to {@link CloakFade}.
 */
public final class ClientCloak {
    /**
     * Cloak bubble radius in blocks. Checks compare squared distances (225) to avoid a square
     * root.
     */
    public static final double RADIUS = 15.0D;
    private static final double RADIUS_SQ = RADIUS * RADIUS;

    /**
     * Optional hook: {@code (e, viewer)} → true when {@code e} should fade as
     * cloaked for {@code viewer}. Null when not set.
     */
    public static BiPredicate<Entity, LocalPlayer> contraptionHook = null;

    /**
     * Optional hook: true when the local viewer is aboard a cloaked sub-level.
     * Null when not set.
     */
    public static BooleanSupplier viewerAboardCloakedSubLevel = null;

    private ClientCloak() {
    }

    /**
     * Whether the local viewer is cloaked: has the cloak effect or disguise
     * flag, or is aboard a cloaked sub-level or cloaked contraption.
     */
    public static boolean viewerCloaked() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer viewer = mc.player;
        if (viewer == null || mc.level == null) {
            return false;
        }
        // The effect or disguise flag 2048 is each enough on its own.
        if (viewer.hasEffect(ModEffects.CLOAK)
                || DisguiseSync.clientHas(viewer, 2048)) {
            return true;
        }
        // The hook is read once into a local, so a reassignment to null between the check and the
        // call can't throw.
        BooleanSupplier aboardSubLevel = viewerAboardCloakedSubLevel;
        if (aboardSubLevel != null && aboardSubLevel.getAsBoolean()) {
            return true;
        }
        return cloakedContraptionWith(viewer) != null;
    }

    /** A cloaked contraption {@code e} is currently aboard, or {@code null}. */
    private static AbstractContraptionEntity cloakedContraptionWith(Entity e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return null;
        }
        String dim = mc.level.dimension().location().toString();
        // Ids with no loaded entity, or whose entity is not a contraption, are skipped. The first
        // matching contraption wins.
        for (int id : CloakContraptionSync.clientCloaked(dim)) {
            Entity te = mc.level.getEntity(id);
            if (te instanceof AbstractContraptionEntity contraption
                    && CloakContraption.aboard(e, contraption)) {
                return contraption;
            }
        }
        return null;
    }

    /**
     * True when {@code entity} is a cloaked contraption the {@code viewer} is
     * not aboard, or is aboard a cloaked contraption the {@code viewer} is not
     * aboard.
     */
    private static boolean hiddenByContraption(Entity entity, LocalPlayer viewer) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return false;
        }
        String dim = mc.level.dimension().location().toString();
        List<Integer> cloaked = CloakContraptionSync.clientCloaked(dim);
        if (cloaked.isEmpty()) {
            return false;
        }
        // The contraption entity itself, fading for its non-aboard viewers.
        if (entity instanceof AbstractContraptionEntity self
                && cloaked.contains(entity.getId())) {
            // Returns here even when false, so a cloaked contraption is never also tested as a
            // rider of another one.
            return !CloakContraption.aboard(viewer, self);
        }
        // A rider of a cloaked contraption this viewer isn't on.
        AbstractContraptionEntity with = cloakedContraptionWith(entity);
        return with != null
                && !CloakContraption.aboard(viewer, with);
    }

    /** Whether any contraption in the current dimension is cloaked. */
    private static boolean anyContraptionCloaked() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && !CloakContraptionSync.clientCloaked(
                mc.level.dimension().location().toString()).isEmpty();
    }

    /** Cloak alpha to render an entity with for the local client; 1.0 = opaque. */
    public static float renderAlpha(Entity entity) {
        // cloakTarget only decides whether to fade; CloakFade turns that and the entity id into
        // the alpha.
        return CloakFade.visibility(entity.getId(), cloakTarget(entity));
    }

    /** Whether this entity should fade as cloaked for the local viewer. */
    private static boolean cloakTarget(Entity entity) {
        Set<Integer> owners = DisguiseSync.clientCloakOwnerIds();
        BiPredicate<Entity, LocalPlayer> hook = contraptionHook;
        // Nothing can cloak when there are no owners, no hook and no cloaked contraption, so all
        // later checks are skipped.
        if (owners.isEmpty() && hook == null && !anyContraptionCloaked()) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer viewer = mc.player;
        if (viewer == null || mc.level == null || entity == viewer) {
            return false; // never hide yourself
        }
        // Spectators and True Sight both ignore the cloak.
        if (viewer.isSpectator() || viewer.hasEffect(ModEffects.TRUESIGHT)) {
            return false;
        }
        // The hook and contraption checks run before the bubble test, so they hide an entity even
        // when the viewer stands inside a cloak bubble.
        if (hook != null && hook.test(entity, viewer)) {
            return true;
        }
        if (hiddenByContraption(entity, viewer)) {
            return true;
        }
        boolean bubbled = false;
        // An entity is hidden when it is within 15 blocks of a live owner and the viewer is
        // outside that owner's radius. Example: owner at x=0, entity at x=10, viewer at x=20 is
        // hidden; with the viewer at x=12 it is visible. A viewer inside any bubble containing the
        // entity sees it.
        for (int id : owners) {
            Entity owner = mc.level.getEntity(id);
            if (owner == null || !owner.isAlive() || entity.distanceToSqr(owner) > RADIUS_SQ) {
                continue;
            }
            if (viewer.distanceToSqr(owner) <= RADIUS_SQ) {
                return false; // viewer is also inside the same bubble — stay visible
            }
            bubbled = true;
        }
        return bubbled;
    }
}
