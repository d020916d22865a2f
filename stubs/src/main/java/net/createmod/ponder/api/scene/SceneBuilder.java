// Stand-in for Ponder's SceneBuilder: takes a scene's instructions; keeps its title and length, shows nothing.
package net.createmod.ponder.api.scene;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.InputElementBuilder;
import net.createmod.ponder.api.element.TextElementBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import java.util.function.Consumer;

public class SceneBuilder {
    /** What the builders share: a CreateSceneBuilder wraps the base builder's scene. */
    private static class Scene {
        String id = "";
        String title = "";
        int basePlateSize;
        float scale = 1;
        int ticks;
    }

    private final Scene scene;

    public SceneBuilder() {
        this.scene = new Scene();
    }

    /** A builder that works on the same scene as the given one. */
    protected SceneBuilder(SceneBuilder base) {
        this.scene = base.scene;
    }

    public WorldInstructions world() {
        return new WorldInstructions();
    }

    public OverlayInstructions overlay() {
        return new OverlayInstructions();
    }

    public EffectInstructions effects() {
        return new EffectInstructions();
    }

    public void title(String sceneId, String title) {
        scene.id = sceneId;
        scene.title = title;
    }

    /**
     * Only the size is kept here, and the x and z offsets are ignored, whereas Ponder stores all
     * three to place the base plate.
     */
    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        scene.basePlateSize = basePlateSize;
    }

    public void showBasePlate() {}

    public void scaleSceneView(float factor) {
        scene.scale = factor;
    }

    public void idle(int ticks) {
        scene.ticks += ticks;
    }

    public static class WorldInstructions {
        /**
         * Each world instruction is empty here, so nothing in the scene changes, whereas Ponder
         * queues every such call as a step that runs when the scene plays.
         */
        public void showSection(Selection selection, Direction fadeInDirection) {}

        public void setBlock(BlockPos pos, BlockState state, boolean spawnParticles) {}

        public void createItemEntity(Vec3 location, Vec3 motion, ItemStack stack) {}

        public <T extends BlockEntity> void modifyBlockEntity(BlockPos pos, Class<T> type, Consumer<T> action) {}

        public <T extends Entity> void modifyEntities(Class<T> type, Consumer<T> action) {}
    }

    public static class OverlayInstructions {
        /**
         * The builder returned belongs to no scene, so whatever is set on it never shows, whereas
         * Ponder's builder configures text the scene displays.
         */
        public TextElementBuilder showText(int duration) {
            return new TextElementBuilder();
        }

        public TextElementBuilder showOutlineWithText(Selection selection, int duration) {
            return new TextElementBuilder();
        }

        public InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration) {
            return new InputElementBuilder();
        }

        public void showLine(PonderPalette color, Vec3 start, Vec3 end, int duration) {}

        public void showFilterSlotInput(Vec3 location, int duration) {}
    }

    public static class EffectInstructions {
        public void emitParticles(Vec3 location, ParticleEmitter emitter, float amountPerCycle, int cycles) {}

        public <T extends ParticleOptions> ParticleEmitter simpleParticleEmitter(T data, Vec3 motion) {
            return new ParticleEmitter(data, motion);
        }

        public void indicateSuccess(BlockPos pos) {}
    }

    /** One kind of particle with its motion, as the scene would emit it. */
    public record ParticleEmitter(ParticleOptions data, Vec3 motion) {}
}
