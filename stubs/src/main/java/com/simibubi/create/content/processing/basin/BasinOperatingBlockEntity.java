// Stand-in for Create's BasinOperatingBlockEntity: a kinetic machine (mixer, press) working the basin two blocks below it.
package com.simibubi.create.content.processing.basin;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public abstract class BasinOperatingBlockEntity extends KineticBlockEntity {
    protected Recipe<?> currentRecipe;
    /** A processing cycle is under way: its recipe is applied on the next tick. */
    protected boolean running;

    public BasinOperatingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** While turning: picks the first matching recipe and starts a cycle, which applies it on the next tick. */
    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide || getSpeed() == 0)
            return;
        if (running) {
            running = false;
            applyBasinRecipe();
            return;
        }
        List<Recipe<?>> recipes = getMatchingRecipes();
        if (recipes.isEmpty())
            return;
        currentRecipe = recipes.get(0);
        startProcessingBasin();
    }

    protected Optional<BasinBlockEntity> getBasin() {
        if (level == null)
            return Optional.empty();
        return level.getBlockEntity(worldPosition.below(2)) instanceof BasinBlockEntity basin
                ? Optional.of(basin) : Optional.empty();
    }

    /** Create's own processing recipes are not loaded here, so the list holds none of them. */
    protected List<Recipe<?>> getMatchingRecipes() {
        return new ArrayList<>();
    }

    /** Applies the current recipe to the basin; Create's own recipes are not loaded here, so none is applied. */
    protected void applyBasinRecipe() {}

    public void startProcessingBasin() {
        running = true;
    }
}
