package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.PotionSniperItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Client-side scope state and the lens-like camera adjustments.
 *
 * <p>Handles zoom level, smoothed FOV and damped mouse sensitivity while the
 * scope is up, and hides the hand and the crosshair once it is raised.
 */
@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class SniperScope {
    public static final ResourceLocation SCOPE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "create_potioneering",
            "textures/misc/potion_sniper_scope.png"
    );

    /** Zoom range selectable with the mouse wheel, {@link #MIN_ZOOM}..{@link #MAX_ZOOM}. */
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 12.0f;
    private static final float STARTING_ZOOM = 2.0f;
    /** Each wheel click multiplies or divides the desired zoom by this ratio. */
    private static final float ZOOM_STEP = 1.3f;

    /**
     * Rate constant for the exponential ease: at 60 fps (about 0.0167 s) each frame closes roughly
     * 21% of the remaining gap to the goal.
     */
    private static final float EASE_RATE = 14.0f;
    /**
     * Not read anywhere; only STARTING_ZOOM and ENTITY_REACH_FALLOFF shape the
     * reach curve.
     */
    private static final float ENTITY_REACH_BOOST = 2.0f;
    private static final float ENTITY_REACH_FALLOFF = 1.9f;
    private static final float MAX_ENTITY_REACH = 24.0f;

    /**
     * Magnification the wheel moves between; reset to STARTING_ZOOM on the frame the scope is
     * lowered, so each raise starts at 2x.
     */
    private static float targetZoom = STARTING_ZOOM;
    private static boolean wasScoping;
    /**
     * Magnification actually applied to the view; 1.0 means no zoom, and it eases toward
     * targetZoom or back to 1.
     */
    private static float currentZoom = 1.0f;
    /**
     * Raise progress in [0, 1], eased alongside currentZoom; drives the overlay fade and the hand
     * and crosshair hiding.
     */
    private static float raise;
    /**
     * Zero until the first advance() call, which then assumes one 60 fps frame instead of a huge
     * gap.
     */
    private static long lastFrameNanos;

    private SniperScope() {
    }

    /** True whenever the scope item is being used by the local player. */
    public static boolean scoping() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null
                && player.isUsingItem()
                && player.getUseItem().getItem() instanceof PotionSniperItem;
    }

    /** Easing progress in {@code [0, 1]}: rises as the scope comes up, falls as it stows. */
    public static float engagement() {
        return raise;
    }

    /** The player's currently selected magnification. */
    public static float selectedZoom() {
        return targetZoom;
    }

    /**
     * Returns the entity reach for the current optical zoom.
     *
     * <p>Up to two times zoom the reach equals the zoom. Beyond that, each
     * further step of zoom adds 1.9 times as much, capped at {@link #MAX_ENTITY_REACH}.
     */
    public static float entityRangeReach() {
        // Example: currentZoom 4 gives 2 + 2 * 1.9 = 5.8; currentZoom 12 gives 21, so the 24 cap
        // is never reached inside the wheel range.
        float added = currentZoom <= STARTING_ZOOM
                ? currentZoom
                : STARTING_ZOOM + (currentZoom - STARTING_ZOOM) * ENTITY_REACH_FALLOFF;
        return Mth.clamp(added, 1.0f, MAX_ENTITY_REACH);
    }

    @SubscribeEvent
    public static void onComputeFov(ComputeFovModifierEvent event) {
        // The easing runs from the FOV event, so it advances once per FOV computation rather than
        // once per game tick.
        advance();
        // Skips other players and the near-1 case, leaving the vanilla FOV untouched once the zoom
        // has eased back out.
        if (event.getPlayer() != Minecraft.getInstance().player || currentZoom <= 1.0f + 0.001f) {
            return;
        }

        // Shrink the perspective around the centre of the view — the defining
        // property of a lens, and what makes the scene rush toward you.
        event.setNewFovModifier(event.getNewFovModifier() / currentZoom);
    }

    private static void advance() {
        long now = System.nanoTime();
        // The step is clamped to 0.25 s so a stall or pause does not jump the animation straight
        // to its goal.
        float elapsed = lastFrameNanos == 0L
                ? 0.016f
                : Mth.clamp((now - lastFrameNanos) / 1_000_000_000f, 0.0f, 0.25f);
        lastFrameNanos = now;

        boolean scoping = scoping();
        // Only the falling edge resets the zoom; holding the scope keeps the wheel choice.
        if (!scoping && wasScoping) {
            targetZoom = STARTING_ZOOM;
        }
        wasScoping = scoping;

        // Exponential ease — frame-rate independent, so the camera glides rather
        // than snapping at any frame rate.
        float index = 1.0f - (float) Math.exp(-elapsed * EASE_RATE);
        float zoomGoal = scoping ? targetZoom : 1.0f;
        currentZoom += (zoomGoal - currentZoom) * index;
        // Snap to the goal once close, since the exponential ease alone only approaches it and
        // never quite lands.
        if (Math.abs(zoomGoal - currentZoom) < 0.01f) {
            currentZoom = zoomGoal;
        }

        float raiseGoal = scoping ? 1.0f : 0.0f;
        raise += (raiseGoal - raise) * index;
        if (Math.abs(raiseGoal - raise) < 0.005f) {
            raise = raiseGoal;
        }
    }

    @SubscribeEvent
    public static void onPlayerTurn(CalculatePlayerTurnEvent event) {
        if (currentZoom <= 1.0f + 0.001f) {
            return;
        }

        // Slow the turn by cube root instead of linearly, so high magnification
        // does not make turning crawl.
        double turnScale = 1.0 / Math.sqrt(currentZoom);
        // Maps the 0..1 slider onto the 0.2..0.8 curve used by vanilla look scaling, damps it,
        // then maps back; clamped so it never goes negative.
        double curve = 0.6d * event.getMouseSensitivity() + 0.2d;
        double damped = (Math.cbrt(turnScale) * curve - 0.2d) / 0.6d;
        event.setMouseSensitivity(Math.max(0.0d, damped));
    }

    @SubscribeEvent
    public static void onScroll(InputEvent.MouseScrollingEvent event) {
        if (!scoping() || event.getScrollDeltaY() == 0.0) {
            return;
        }

        float stepped = event.getScrollDeltaY() > 0.0
                ? targetZoom * ZOOM_STEP
                : targetZoom / ZOOM_STEP;
        // Example: from 2x, one scroll up gives 2.6x; scrolling down from 2x clamps straight back
        // to 2x.
        targetZoom = Mth.clamp(stepped, MIN_ZOOM, MAX_ZOOM);
        // Cancelled so the wheel does not also change the hotbar slot while scoped.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        // The hand disappears halfway through the raise, while the crosshair is hidden almost at
        // once.
        if (raise > 0.5f) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onGuiLayer(RenderGuiLayerEvent.Pre event) {
        if (VanillaGuiLayers.CROSSHAIR.equals(event.getName()) && raise > 0.05f) {
            event.setCanceled(true);
        }
    }
}
