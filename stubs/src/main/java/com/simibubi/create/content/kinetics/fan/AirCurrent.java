// Stand-in for Create's AirCurrent: a fan's air stream, its reach and the processing type along it.
package com.simibubi.create.content.kinetics.fan;

import com.simibubi.create.content.kinetics.fan.processing.FanProcessingType;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

import java.util.ArrayList;
import java.util.List;

public class AirCurrent {
    public final IAirCurrentSource source;
    public AABB bounds = new AABB(0, 0, 0, 0, 0, 0);
    public Direction direction;
    public boolean pushing;
    public float maxDistance;
    /** Stretches of the current, each with the processing type it applies. */
    protected List<Segment> segments = new ArrayList<>();

    public AirCurrent(IAirCurrentSource source) {
        this.source = source;
    }

    /**
     * This is empty in this stub, whereas Create's tick rebuilds the current and acts on the
     * entities in it.
     */
    public void tick() {}

    public FanProcessingType getTypeAt(float offset) {
        for (Segment segment : segments)
            if (offset >= segment.startOffset && offset <= segment.endOffset)
                return segment.type;
        return null;
    }

    protected static class Segment {
        FanProcessingType type;
        int startOffset;
        int endOffset;
    }
}
