// Stand-in for Create's FluidTransportBehaviour: a pipe-like block entity's connections, one per side that fluid can pass.
package com.simibubi.create.content.fluids;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import net.minecraft.core.Direction;

import java.util.EnumMap;
import java.util.Map;

/**
 * Unlike Create's abstract behaviour, this concrete stub adds no flow logic; interfaces starts
 * empty.
 */
public class FluidTransportBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<FluidTransportBehaviour> TYPE = new BehaviourType<>();

    public final Map<Direction, PipeConnection> interfaces = new EnumMap<>(Direction.class);

    public FluidTransportBehaviour(SmartBlockEntity be) {
        super(be);
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    public PipeConnection getConnection(Direction side) {
        return interfaces.get(side);
    }
}
