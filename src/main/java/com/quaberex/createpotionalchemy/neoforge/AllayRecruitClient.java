package com.quaberex.createpotionalchemy.neoforge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client recruit-fade: a recruited allay's alpha goes from 1 to 0 as its
 * recruit progress rises; progress of 1 or more clears the tracked entry.
 */
public final class AllayRecruitClient {

        private static final Map<Integer, Float> PROGRESS = new ConcurrentHashMap<>();

        private AllayRecruitClient() {}

        /**
         * Progress of 1 or more removes the entry, so the map only holds allays still fading.
         */
        public static void onFx(int entityId, float progress) {
                if (progress >= 1.0F) {
                        PROGRESS.remove(entityId);
                } else {
                        PROGRESS.put(entityId, progress);
                }
        }

        /** Render alpha; 1 for entities without tracked progress. */
        public static float alpha(int entityId) {
                Float progress = PROGRESS.get(entityId);
                // Clamped at 0 so alpha never goes negative; for example progress 0.25 gives alpha
                // 0.75.
                return progress == null ? 1.0F : Math.max(0.0F, 1.0F - progress);
        }
}
