// Stand-in for Create's CreateSceneBuilder: the ponder scene builder with Create's kinetic and filter instructions; accepts them, shows nothing.
package com.simibubi.create.foundation.ponder;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class CreateSceneBuilder extends SceneBuilder {
    public CreateSceneBuilder(SceneBuilder baseSceneBuilder) {
        super(baseSceneBuilder);
    }

    @Override
    public WorldInstructions world() {
        return new WorldInstructions();
    }

    @Override
    public EffectInstructions effects() {
        return new EffectInstructions();
    }

    public static class WorldInstructions extends SceneBuilder.WorldInstructions {
        /**
         * Empty bodies here, so no speed or filter change reaches the scene, unlike Create, which
         * adds ponder instructions for both.
         */
        public void setKineticSpeed(Selection selection, float speed) {}

        public <T extends BlockEntity> void setFilterData(Selection selection, Class<T> type, ItemStack filter) {}
    }

    public static class EffectInstructions extends SceneBuilder.EffectInstructions {
        public void rotationSpeedIndicator(BlockPos pos) {}
    }
}
