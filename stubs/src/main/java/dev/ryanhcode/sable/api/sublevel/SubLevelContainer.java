// Stand-in for Sable's SubLevelContainer: a level's sub-levels and the plots that hold their blocks.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();

    private final List<LevelPlot> plots = new ArrayList<>();

    public static SubLevelContainer getContainer(Level level) {
        return CONTAINERS.computeIfAbsent(level, l -> new SubLevelContainer());
    }

    /** Known containers, for lookups that are not tied to one level. */
    public static Iterable<Map.Entry<Level, SubLevelContainer>> containers() {
        return new ArrayList<>(CONTAINERS.entrySet());
    }

    public void addPlot(LevelPlot plot) {
        plots.add(plot);
    }

    /** Whether the position lies in the plot area (inside some plot). */
    public boolean inBounds(BlockPos pos) {
        return getPlot(new ChunkPos(pos)) != null;
    }

    public LevelPlot getPlot(ChunkPos pos) {
        for (LevelPlot plot : plots)
            if (plot.contains(pos))
                return plot;
        return null;
    }

    public Iterable<SubLevel> getAllSubLevels() {
        List<SubLevel> all = new ArrayList<>();
        for (LevelPlot plot : plots)
            if (plot.getSubLevel() != null)
                all.add(plot.getSubLevel());
        return all;
    }
}
