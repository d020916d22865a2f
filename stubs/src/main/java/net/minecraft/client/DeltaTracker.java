// Stand-in for Minecraft's DeltaTracker: the partial tick of the frame being drawn (set by whoever drives frames).
package net.minecraft.client;

public interface DeltaTracker {

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    class Timer implements DeltaTracker {
        private float partialTick;

        public Timer() {
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            // Stays 0 here, unlike Minecraft.
            return partialTick;
        }
    }
}
