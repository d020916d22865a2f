// Stand-in for Minecraft's RenderType: a named render type; the factories hand back one instance per name and texture.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name);
        this.format = format;
        this.mode = mode;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    protected static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                                boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // Caches by name, so a second call with a known name returns the first type and drops its
        // other arguments; Minecraft builds a new type on each call.
        return (CompositeRenderType) TYPES.computeIfAbsent(name,
                n -> new CompositeRenderType(n, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state));
    }

    private static RenderType named(String name, VertexFormat format, VertexFormat.Mode mode) {
        return create(name, format, mode, 256, false, false, CompositeState.builder().createCompositeState(false));
    }

    public static RenderType solid() {
        return named("solid", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType cutout() {
        return named("cutout", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType cutoutMipped() {
        return named("cutout_mipped", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType translucent() {
        return named("translucent", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType lines() {
        return named("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES);
    }

    public static RenderType guiOverlay() {
        return named("gui_overlay", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        // Entity types here use the block vertex format, while Minecraft's use the entity format.
        return named("entity_solid:" + texture, DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return named("entity_cutout:" + texture, DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return named("entity_cutout_no_cull:" + texture, DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return named("entity_translucent:" + texture, DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityTranslucentCull(ResourceLocation texture) {
        return named("entity_translucent_cull:" + texture, DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType eyes(ResourceLocation texture) {
        return named("eyes:" + texture, DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                            boolean sortOnUpload, CompositeState state) {
            // Setup and clear do nothing here; Minecraft applies and resets the type's state
            // shards.
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> { }, () -> { });
            this.state = state;
        }
    }

    protected static final class CompositeState {
        private CompositeState() {
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public static class CompositeStateBuilder {
            /**
             * Each setter ignores its shard here, unlike Minecraft's builder, which records it.
             */
            public CompositeStateBuilder setShaderState(ShaderStateShard shard) {
                return this;
            }

            public CompositeStateBuilder setLineState(LineStateShard shard) {
                return this;
            }

            public CompositeStateBuilder setLayeringState(LayeringStateShard shard) {
                return this;
            }

            public CompositeStateBuilder setTransparencyState(TransparencyStateShard shard) {
                return this;
            }

            public CompositeStateBuilder setOutputState(OutputStateShard shard) {
                return this;
            }

            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard shard) {
                return this;
            }

            public CompositeStateBuilder setCullState(CullStateShard shard) {
                return this;
            }

            public CompositeStateBuilder setDepthTestState(DepthTestStateShard shard) {
                return this;
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState();
            }
        }
    }
}
