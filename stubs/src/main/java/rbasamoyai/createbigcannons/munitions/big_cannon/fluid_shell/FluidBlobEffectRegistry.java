// Stand-in for Create Big Cannons' FluidBlobEffectRegistry: what a fluid blob of each fluid does when it hits a block or an entity.
package rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import java.util.HashMap;
import java.util.Map;

public final class FluidBlobEffectRegistry {
    private static final Map<Fluid, OnHit<BlockHitResult>> HIT_BLOCK = new HashMap<>();
    private static final Map<Fluid, OnHit<EntityHitResult>> HIT_ENTITY = new HashMap<>();

    private FluidBlobEffectRegistry() {}

    public static void registerHitBlock(Fluid fluid, OnHit<BlockHitResult> onHit) {
        HIT_BLOCK.put(fluid, onHit);
    }

    public static void registerHitEntity(Fluid fluid, OnHit<EntityHitResult> onHit) {
        HIT_ENTITY.put(fluid, onHit);
    }

    /** Runs the registered block effect of the blob's fluid; false when it has none. */
    public static boolean effectOnHitBlock(EndFluidStack fstack, BlockHitResult result, Level level) {
        OnHit<BlockHitResult> onHit = HIT_BLOCK.get(fstack.fluid());
        if (onHit == null)
            return false;
        onHit.onHit(new OnHitContext<>(fstack, result, level));
        return true;
    }

    /** Runs the registered entity effect of the blob's fluid; false when it has none. */
    public static boolean effectOnHitEntity(EndFluidStack fstack, EntityHitResult result, Level level) {
        OnHit<EntityHitResult> onHit = HIT_ENTITY.get(fstack.fluid());
        if (onHit == null)
            return false;
        onHit.onHit(new OnHitContext<>(fstack, result, level));
        return true;
    }

    @FunctionalInterface
    public interface OnHit<T extends HitResult> {
        void onHit(OnHitContext<T> context);
    }

    public record OnHitContext<T extends HitResult>(EndFluidStack fstack, T result, Level level) {}
}
