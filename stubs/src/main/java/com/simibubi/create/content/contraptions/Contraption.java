// Stand-in for Create's Contraption: the blocks (by local position), block entities, storages and bounds of a moving structure.
package com.simibubi.create.content.contraptions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.AABB;

import java.util.HashMap;
import java.util.Map;

public class Contraption {
    protected final Map<BlockPos, StructureBlockInfo> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> presentBlockEntities = new HashMap<>();
    protected final MountedStorageManager storage = new MountedStorageManager();
    public AABB bounds = new AABB(0, 0, 0, 0, 0, 0);

    public Map<BlockPos, StructureBlockInfo> getBlocks() {
        return blocks;
    }

    public MountedStorageManager getStorage() {
        return storage;
    }

    /** Adds a block at its local position, growing the bounds to hold it. */
    public void addBlock(StructureBlockInfo info, BlockEntity blockEntity) {
        blocks.put(info.pos(), info);
        if (blockEntity != null)
            presentBlockEntities.put(info.pos(), blockEntity);
        AABB box = new AABB(info.pos());
        bounds = blocks.size() == 1 ? box : bounds.minmax(box);
    }

    public BlockEntity getBlockEntityClientSide(BlockPos localPos) {
        return presentBlockEntities.get(localPos);
    }

    public AABB getBoundingBox() {
        return bounds;
    }
}
