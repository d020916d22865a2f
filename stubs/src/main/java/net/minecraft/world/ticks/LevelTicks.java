// Stand-in for Minecraft's LevelTicks: the ticks scheduled for blocks (or fluids), run when due.
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class LevelTicks<T> {
    private record Scheduled<T>(BlockPos pos, T type, long due) {}

    private final List<Scheduled<T>> scheduled = new ArrayList<>();

    /** Schedules a tick for the type at the position, unless one is already waiting there. */
    public void schedule(BlockPos pos, T type, long due) {
        if (!hasScheduledTick(pos, type)) scheduled.add(new Scheduled<>(pos.immutable(), type, due));
    }

    public boolean hasScheduledTick(BlockPos pos, T type) {
        for (Scheduled<T> s : scheduled) if (s.pos.equals(pos) && s.type == type) return true;
        return false;
    }

    /** Runs (and forgets) every tick due by the given game time, in the order they were scheduled. */
    public void tick(long gameTime, BiConsumer<BlockPos, T> runner) {
        // Minecraft orders by due time then priority, and caps each run.
        List<Scheduled<T>> due = new ArrayList<>();
        for (Scheduled<T> s : scheduled) if (s.due <= gameTime) due.add(s);
        scheduled.removeAll(due);
        for (Scheduled<T> s : due) runner.accept(s.pos, s.type);
    }
}
