package com.quaberex.createpotionalchemy.neoforge.mixin;

import net.neoforged.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

import java.util.List;
import java.util.Set;

/**
 * Shared gate for the compat mixin configs: a mixin named in {@link #gatedMixins()} is applied
 * only when {@link #modId()} is among the mods being loaded, every other mixin of the config
 * always.  Subclasses only supply the mod id and the gated names.
 */
public abstract class AddonMixinPlugin implements IMixinConfigPlugin {

    /** Cached answer of the loading-mod lookup; decided once, on first use. */
    private Boolean modPresent;

    /** The mod id the gated mixins need. */
    protected abstract String modId();

    /** Simple class names of the mixins that apply only when {@link #modId()} is loading. */
    protected abstract List<String> gatedMixins();

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        // Null: the plugin brings no refmap of its own.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // The gate compares simple names, so the package of the mixin is dropped first.
        String simpleName = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
        // "a.b.FooMixin" is looked up as "FooMixin", so mixins in different packages that share a
        // simple name are gated together.
        if (!gatedMixins().contains(simpleName)) return true;
        return isModPresent();
    }

    private boolean isModPresent() {
        // A Boolean, so null can mean "not yet asked". Once set, the answer never changes for this
        // plugin.
        if (modPresent == null) {
            // ModList does not exist yet while mixins are chosen; the loading list does.
            LoadingModList mods = LoadingModList.get();
            // A missing loading list counts as the mod being absent, so gated mixins are skipped.
            modPresent = mods != null && mods.getModFileById(modId()) != null;
        }
        return modPresent;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Null: no mixins are added beyond those the config lists.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName,
            IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName,
            IMixinInfo mixinInfo) {
    }
}
