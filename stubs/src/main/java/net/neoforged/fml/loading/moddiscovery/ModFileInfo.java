// Stand-in for FML's ModFileInfo: the file of one loading mod, known here by its mod id.
package net.neoforged.fml.loading.moddiscovery;

public final class ModFileInfo {
    private final String modId;

    public ModFileInfo(String modId) {
        this.modId = modId;
    }
}
