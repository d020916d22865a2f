// Stand-in for Minecraft's DeltaTracker: the partial tick of the frame being drawn (set by whoever drives frames).
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = new Timer(1.0f);
    DeltaTracker ZERO = new Timer(0.0f);

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    class Timer implements DeltaTracker {
        private float partialTick;

        public Timer() {
        }

        public Timer(float partialTick) {
            this.partialTick = partialTick;
        }

        public void setPartialTick(float partialTick) {
            this.partialTick = partialTick;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return partialTick;
        }
    }
}
