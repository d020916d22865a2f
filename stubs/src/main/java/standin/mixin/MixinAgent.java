// The stand-in host's Java agent: boots Mixin and MixinExtras with the mods' mixin configs and, once the launcher
// has set the side, passes each class the JVM loads through Mixin's transformer, as NeoForge's loader does.
package standin.mixin;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import net.neoforged.fml.ModList;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.objectweb.asm.ClassReader;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MixinAgent implements ClassFileTransformer {
    /** Classes never passed to Mixin: the JDK's, Mixin's, MixinExtras', ASM's and the agent's own. */
    private static final List<String> SKIPPED = List.of("java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "com/llamalad7/mixinextras/", "org/objectweb/asm/", "standin/mixin/");
    /**
     * Set during a transformation, so classes Mixin loads meanwhile on this thread pass through
     * untransformed.
     */
    private static final ThreadLocal<Boolean> TRANSFORMING = ThreadLocal.withInitial(() -> false);
    private static IMixinTransformer transformer;
    /** ClassLoader.defineClass, for the classes Mixin generates (a mixin's own nested classes, copied per target). */
    private static Method defineClass;
    private static volatile boolean started;

    public static void premain(String args, Instrumentation instrumentation) {
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        System.setProperty("mixin.bootstrapService", StandInMixinBootstrap.class.getName());
        MixinBootstrap.init();
        addModConfigs();
        StandInMixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        transformer = StandInMixinService.transformerFactory.createTransformer();
        // Opens java.lang to the agent's module, which setAccessible on defineClass below needs.
        instrumentation.redefineModule(ClassLoader.class.getModule(), Set.of(), Map.of(),
                Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
        try {
            defineClass = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class,
                    ProtectionDomain.class);
            defineClass.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        MixinExtrasBootstrap.init();
        instrumentation.addTransformer(new MixinAgent());
        // the start command (standin.StandInServer [--client] [--mod ID]...): the launcher class already loads
        // Minecraft classes as it links, so its side and mods are set here, before it
        List<String> command = List.of(System.getProperty("sun.java.command", "").split(" "));
        if (command.get(0).equals("standin.StandInServer")) {
            // A trailing --mod without an ID is ignored; the command is split on single spaces.
            for (int i = 1; i + 1 < command.size(); i++) if (command.get(i).equals("--mod")) ModList.get().setLoaded(command.get(++i), true);
            start(command.contains("--client"));
        }
    }

    /** Adds each config that a [[mixins]] entry of a META-INF/neoforge.mods.toml on the class path names. */
    private static void addModConfigs() {
        try {
            Enumeration<URL> tomls = MixinAgent.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(tomls.nextElement().openStream(), StandardCharsets.UTF_8))) {
                    String table = "";
                    for (String line; (line = in.readLine()) != null; ) {
                        line = line.trim();
                        if (line.startsWith("[")) table = line;
                        else if (table.equals("[[mixins]]") && line.startsWith("config")) {
                            Mixins.addConfiguration(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Called by the launcher once it knows the side and the loaded mods, before it loads any Minecraft or mod
     * class: Mixin selects the configs (their client lists, the plugins' choices) at its first transformation.
     * Without the agent this does nothing.
     */
    public static synchronized void start(boolean client) {
        if (transformer == null) return;
        MixinEnvironment.Side side = client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER;
        if (!started) MixinEnvironment.getDefaultEnvironment().setSide(side);
        else if (MixinEnvironment.getDefaultEnvironment().getSide() != side) throw new IllegalStateException("Mixin already runs as " + MixinEnvironment.getDefaultEnvironment().getSide());
        started = true;
    }

    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        // Retransformations and classes loaded before start() pass unchanged.
        if (!started || loader == null || loader == ClassLoader.getPlatformClassLoader() || redefined != null || name == null
                || TRANSFORMING.get() || SKIPPED.stream().anyMatch(name::startsWith)) return null;
        TRANSFORMING.set(true);
        try {
            byte[] out = transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
            // Same array back means no mixin applied; null keeps the original bytes.
            if (out == bytes) return null;
            defineGenerated(loader, domain, out);
            return out;
        } catch (Throwable t) {
            // a mixin that cannot apply is logged and the class loads untransformed
            StringBuilder message = new StringBuilder("Mixin could not transform " + name.replace('/', '.'));
            for (Throwable cause = t; cause != null; cause = cause.getCause()) message.append("\n  ").append(cause);
            System.err.println(message);
            return null;
        } finally {
            TRANSFORMING.set(false);
        }
    }

    /**
     * Defines the classes a transformed class names that only Mixin can make: the nested classes of its mixins,
     * copied under a new name for this target. NeoForge's loader asks Mixin for them when the class is looked up.
     */
    private static void defineGenerated(ClassLoader loader, ProtectionDomain domain, byte[] transformed) throws ReflectiveOperationException {
        ClassReader reader = new ClassReader(transformed);
        char[] buffer = new char[reader.getMaxStringLength()];
        for (int i = 1; i < reader.getItemCount(); i++) {
            int offset = reader.getItem(i);
            if (offset == 0 || reader.readByte(offset - 1) != 7) continue; // CONSTANT_Class
            String referenced = reader.readUTF8(offset, buffer);
            if (referenced.startsWith("[") || loader.getResource(referenced + ".class") != null) continue;
            byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), referenced.replace('/', '.'));
            if (generated != null) defineClass.invoke(loader, referenced.replace('/', '.'), generated, 0, generated.length, domain);
        }
    }
}
