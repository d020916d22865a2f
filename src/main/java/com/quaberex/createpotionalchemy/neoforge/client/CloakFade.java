package com.quaberex.createpotionalchemy.neoforge.client;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side smooth fade for Cloak. Each entity's visibility eases toward fully-hidden (0) or
 * fully-visible (1) over {@link #FADE_MS} instead of popping.
 */
public final class CloakFade {

	private static final long FADE_MS = 1500L;

	/**
	 * Mutable per-entity fade state; progress stays clamped to 0..1.
	 */
	private static final class State {
		float progress; // 0 = fully visible ... 1 = fully hidden
		long lastNanos;
	}

	/**
	 * Concurrent map so prune can remove entries while render code reads them.
	 */
	private static final Map<Long, State> STATES = new ConcurrentHashMap<>();

	private CloakFade() {}

	/**
	 * The entity's current visibility (0 faded out .. 1 fully visible), smoothed toward
	 * {@code targetHidden}. Use to fade an entity out as it is hidden ({@code targetHidden = true}) or
	 * back in as it becomes visible again ({@code targetHidden = false}).
	 */
	public static float visibility(long key, boolean targetHidden) {
		State state = STATES.get(key);
		if (state == null) {
			if (!targetHidden) {
				return 1.0f; // never hidden -> fully visible, no entry
			}
			state = new State();
			state.lastNanos = System.nanoTime();
			STATES.put(key, state);
		}

		long now = System.nanoTime();
		// Elapsed time as a fraction of the fade; for example 750 ms elapsed gives a step of 0.5.
		float step = (now - state.lastNanos) / (FADE_MS * 1_000_000.0f);
		state.lastNanos = now;
		state.progress = targetHidden ? Math.min(1.0f, state.progress + step) : Math.max(0.0f, state.progress - step);

		// A fully visible entity drops its entry, so the map only holds entities that are hidden
		// or fading.
		if (!targetHidden && state.progress <= 0.0f) {
			STATES.remove(key);
			return 1.0f; // fully faded back in -> needs no further hiding
		}
		// smoothstep easing so the fade doesn't pop in and out
		float p = state.progress;
		// Smoothstep: at p = 0.5 visibility is 0.5, and at p = 0.25 it is about 0.84.
		return 1.0f - p * p * (3.0f - 2.0f * p);
	}

	/** Drops entries that have fully faded back in. */
	public static void prune() {
		Iterator<State> it = STATES.values().iterator();
		while (it.hasNext()) {
			// Entries stuck at progress 0 can remain if visibility() stopped being called for
			// them.
			if (it.next().progress <= 0.0f) {
				it.remove();
			}
		}
	}
}
