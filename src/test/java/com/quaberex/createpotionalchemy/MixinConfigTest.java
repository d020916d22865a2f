/*
 * Checks two things about mixin setup. First, the plugins' shouldApplyMixin decides by mixin class
 * name and by the loaded-mod list. Second, each mixin config named in neoforge.mods.toml lists
 * exactly the compiled @Mixin classes in its package. The configs are read as classpath resources,
 * and the class directory is scanned with ASM so that no mixin class is ever loaded.
 */
package com.quaberex.createpotionalchemy;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaberex.createpotionalchemy.neoforge.mixin.cbc.CbcMixinPlugin;
import com.quaberex.createpotionalchemy.neoforge.mixin.pnp.PnpMixinPlugin;
import net.neoforged.fml.ModList;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static org.junit.jupiter.api.Assertions.*;

/** The mixin plugins' gate and the mixin configs the mod metadata names. */
class MixinConfigTest {
    /**
     * The root mixin package. Each config's package and the client sub-package are found under it.
     */
    private static final String PKG = "com.quaberex.createpotionalchemy.neoforge.mixin";

    @Test
    void gatedMixinsApplyOnlyWhenTheirModIsLoading() {
        // No mod is marked loaded here, so the gated FluidShellProjectileMixin is refused while
        // any other name passes.
        CbcMixinPlugin absent = new CbcMixinPlugin();
        assertFalse(absent.shouldApplyMixin("x.Target", PKG + ".cbc.FluidShellProjectileMixin"));
        assertTrue(absent.shouldApplyMixin("x.Target", PKG + ".cbc.SomeOtherMixin"), "an ungated mixin always applies");

        // The loaded flag is reset in finally, so later tests again see the mod as absent even if
        // the assertion fails.
        ModList.get().setLoaded("pipesnphysics", true);
        try {
            assertTrue(new PnpMixinPlugin().shouldApplyMixin("x.Target", PKG + ".pnp.PipeProbeGasMixin"));
        } finally {
            ModList.get().setLoaded("pipesnphysics", false);
        }
    }

    @Test
    void everyMixinClassIsListedOnceInTheConfigOfItsPackage() throws IOException {
        String toml = read("META-INF/neoforge.mods.toml");
        for (String config : List.of("create_potioneering.mixins.json", "create_potioneering.cbc.mixins.json",
                "create_potioneering.cdg.mixins.json", "create_potioneering.pnp.mixins.json", "create_potioneering.sable.mixins.json")) {
            // Each config must appear as a config = "..." entry in mods.toml, or the loader would
            // never read it.
            assertTrue(toml.contains("config = \"" + config + "\""), config + " is named in the mods.toml");
            JsonObject json = JsonParser.parseString(read(config)).getAsJsonObject();
            String pkg = json.get("package").getAsString();
            List<String> listed = new ArrayList<>();
            // Common and client arrays are merged, each with the config's package prepended, to
            // match the fully qualified names collected from disk.
            for (String side : List.of("mixins", "client")) {
                if (json.has(side)) for (JsonElement e : json.getAsJsonArray(side)) listed.add(pkg + "." + e.getAsString());
            }
            List<String> classes = new ArrayList<>();
            collectMixins(pkg, classes);
            // Both lists are sorted, so order does not matter, but a duplicate entry, a missing
            // class or an extra class all make them differ.
            assertEquals(classes.stream().sorted().toList(), listed.stream().sorted().toList(), config);
        }
    }

    private static void collectMixins(String pkg, List<String> out) throws IOException {
        // This resolves the package to a directory on disk. If it is not a directory, listFiles
        // returns null and requireNonNull throws.
        File dir = new File(Objects.requireNonNull(MixinConfigTest.class.getClassLoader().getResource(pkg.replace('.', '/'))).getFile());
        for (File f : Objects.requireNonNull(dir.listFiles())) {
            // Only the root package descends into client. Other sub-directories belong to the
            // packages of other configs and are scanned on their own.
            if (f.isDirectory() && pkg.equals(PKG) && f.getName().equals("client")) collectMixins(pkg + ".client", out);
            // Skips non-class files and nested classes, whose names contain $.
            if (!f.getName().endsWith(".class") || f.getName().contains("$")) continue;
            String name = pkg + "." + f.getName().replace(".class", "");
            // Mixin refuses to load a mixin class directly: its class file is read for @Mixin instead
            org.objectweb.asm.tree.ClassNode node = new org.objectweb.asm.tree.ClassNode();
            try (java.io.InputStream in = new java.io.FileInputStream(f)) {
                // SKIP_CODE parses only the class header and annotations, which is all the check
                // needs.
                new org.objectweb.asm.ClassReader(in).accept(node, org.objectweb.asm.ClassReader.SKIP_CODE);
            }
            // @Mixin is class-retained, so ASM reports it among the invisible annotations, matched
            // here by its type descriptor.
            if (node.invisibleAnnotations != null && node.invisibleAnnotations.stream()
                    .anyMatch(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;"))) out.add(name);
        }
    }

    private static String read(String resource) throws IOException {
        try (Reader r = new InputStreamReader(Objects.requireNonNull(MixinConfigTest.class.getClassLoader().getResourceAsStream(resource)),
                StandardCharsets.UTF_8)) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = r.read(buf)) > 0; ) sb.append(buf, 0, n);
            return sb.toString();
        }
    }
}
