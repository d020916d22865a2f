// Stand-in for Create's MovementContext: what a moving block on a contraption knows about itself each tick.
package com.simibubi.create.content.contraptions.behaviour;

import com.simibubi.create.content.contraptions.Contraption;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.Vec3;

import java.util.function.UnaryOperator;

public class MovementContext {
    public Vec3 position;
    public UnaryOperator<Vec3> rotation = v -> v;
    public Level world;
    public BlockState state;
    public BlockPos localPos;
    public boolean disabled;
    public Contraption contraption;
    public Object temporaryData;

    public MovementContext(Level world, StructureBlockInfo info, Contraption contraption) {
        this.world = world;
        this.state = info.state();
        this.localPos = info.pos();
        this.contraption = contraption;
    }
}
