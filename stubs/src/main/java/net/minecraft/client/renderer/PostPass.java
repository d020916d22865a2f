// Stand-in for Minecraft's PostPass: one pass of a post chain, running one effect program.
package net.minecraft.client.renderer;

public class PostPass {
    private final EffectInstance effect;

    public PostPass(String name) {
        this.effect = new EffectInstance(name);
    }

    public EffectInstance getEffect() {
        return effect;
    }
}
