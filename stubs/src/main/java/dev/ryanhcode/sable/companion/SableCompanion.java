// Stand-in for Sable's SableCompanion: finds the sub-level that holds an entity, block entity or position.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SableCompanion {
    public static final SableCompanion INSTANCE = new SableCompanion();

    public SubLevelAccess getContaining(Entity entity) {
        return getContaining(entity.level(), entity.position());
    }

    public SubLevelAccess getContaining(BlockEntity blockEntity) {
        return blockEntity.getLevel() == null ? null : at(blockEntity.getLevel(), blockEntity.getBlockPos());
    }

    public SubLevelAccess getContaining(Level level, Position position) {
        return at(level, BlockPos.containing(position.x(), position.y(), position.z()));
    }

    public Iterable<SubLevelAccess> getAllIntersecting(Level level, BoundingBox3dc box) {
        List<SubLevelAccess> found = new ArrayList<>();
        for (SubLevel subLevel : SubLevelContainer.getContainer(level).getAllSubLevels())
            if (!subLevel.isRemoved() && subLevel.boundingBox().intersects(box))
                found.add(subLevel);
        return found;
    }

    public ClientSubLevelAccess getContainingClient(Entity entity) {
        return entity.level().isClientSide() ? client(getContaining(entity)) : null;
    }

    public ClientSubLevelAccess getContainingClient(BlockEntity blockEntity) {
        return blockEntity.getLevel() != null && blockEntity.getLevel().isClientSide()
                ? client(getContaining(blockEntity)) : null;
    }

    public ClientSubLevelAccess getContainingClient(Position position) {
        return clientAt(BlockPos.containing(position.x(), position.y(), position.z()));
    }

    public ClientSubLevelAccess getContainingClient(Vec3i pos) {
        return clientAt(new BlockPos(pos.getX(), pos.getY(), pos.getZ()));
    }

    private static SubLevel at(Level level, BlockPos pos) {
        LevelPlot plot = SubLevelContainer.getContainer(level).getPlot(new ChunkPos(pos));
        return plot == null ? null : plot.getSubLevel();
    }

    private static ClientSubLevelAccess clientAt(BlockPos pos) {
        for (Map.Entry<Level, SubLevelContainer> entry : SubLevelContainer.containers()) {
            if (!entry.getKey().isClientSide())
                continue;
            ClientSubLevelAccess found = client(at(entry.getKey(), pos));
            if (found != null)
                return found;
        }
        return null;
    }

    private static ClientSubLevelAccess client(SubLevelAccess access) {
        return access instanceof ClientSubLevelAccess clientAccess ? clientAccess : null;
    }
}
