// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.util.GsonHelper;

/**
 * The en_us translations: on first use, every {@code assets/<namespace>/lang/en_us.json} on the class
 * path is read. Unknown keys give the key back.
 */
public final class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Language instance;

    private final Map<String, String> entries = new HashMap<>();

    private Language() {}

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            instance.loadClassPath();
        }
        return instance;
    }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }

    /**
     * Reads every namespace's en_us.json found on the class path; Minecraft's default language
     * reads only its own minecraft en_us file, with other translations coming from resource packs.
     */
    private void loadClassPath() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Language.class.getClassLoader();
        try {
            Enumeration<URL> roots = loader.getResources("assets/");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    try (Stream<Path> namespaces = Files.list(Paths.get(root.toURI()))) {
                        for (Path file : (Iterable<Path>) namespaces.map(ns -> ns.resolve("lang/en_us.json"))::iterator) {
                            if (Files.isRegularFile(file)) read(Files.newInputStream(file));
                        }
                    }
                } else if (root.openConnection() instanceof JarURLConnection jar) {
                    JarFile file = jar.getJarFile();
                    for (JarEntry e : (Iterable<JarEntry>) file.stream()::iterator) {
                        if (LANG_FILE.matcher(e.getName()).matches()) read(file.getInputStream(e));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private void read(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            // Values are kept as given, any type turned to text; Minecraft requires strings and
            // rewrites %d and %f style codes to %s.
            Object json = GsonHelper.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!(json instanceof Map<?, ?> map)) throw new IllegalArgumentException("A lang file is not a JSON object");
            map.forEach((k, v) -> entries.put(String.valueOf(k), String.valueOf(v)));
        }
    }
}
