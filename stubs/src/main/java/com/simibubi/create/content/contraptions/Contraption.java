// Stand-in for Create's Contraption: the blocks (by local position), block entities and storages of a moving structure.
package com.simibubi.create.content.contraptions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

import java.util.HashMap;
import java.util.Map;

public class Contraption {
    protected final Map<BlockPos, StructureBlockInfo> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> presentBlockEntities = new HashMap<>();
    protected final MountedStorageManager storage = new MountedStorageManager();

    public Map<BlockPos, StructureBlockInfo> getBlocks() {
        return blocks;
    }

    public MountedStorageManager getStorage() {
        return storage;
    }

    public BlockEntity getBlockEntityClientSide(BlockPos localPos) {
        return presentBlockEntities.get(localPos);
    }
}
