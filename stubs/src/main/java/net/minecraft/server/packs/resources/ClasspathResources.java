// Stand-in helper (no counterpart in the game): a ResourceManager over <root>/<namespace>/<path> files on the classpath.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;

public final class ClasspathResources implements ResourceManager {
    private final String root;
    private volatile Set<String> names;

    public ClasspathResources(String root) {
        this.root = root;
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : ClasspathResources.class.getClassLoader();
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        // Only the first match in classpath order is returned, while the game's resource manager
        // gives the copy from the highest pack in its stack.
        URL url = loader().getResource(root + "/" + id.getNamespace() + "/" + id.getPath());
        return Optional.ofNullable(url).map(Resource::new);
    }

    @Override
    public List<Resource> getResourceStack(Identifier id) {
        List<Resource> out = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader().getResources(root + "/" + id.getNamespace() + "/" + id.getPath());
            while (urls.hasMoreElements()) {
                out.add(new Resource(urls.nextElement()));
            }
        } catch (IOException ignored) {
            // an unreadable classpath entry contributes nothing
        }
        return out;
    }

    /** Files under {@code <root>/<ns>/<path>/}, keyed by namespace and full path (as the game does). */
    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new TreeMap<>();
        for (String name : names()) {
            int slash = name.indexOf('/');
            if (slash < 0) continue;
            String rel = name.substring(slash + 1);
            if (!rel.startsWith(path + "/")) continue;
            Identifier id = Identifier.tryParse(name.substring(0, slash) + ":" + rel);
            if (id != null && filter.test(id)) {
                getResource(id).ifPresent(r -> out.put(id, r));
            }
        }
        return out;
    }

    /** All file names below the root, as "namespace/path". */
    public Set<String> names() {
        Set<String> cached = names;
        if (cached == null) {
            cached = Collections.unmodifiableSet(scan());
            names = cached;
        }
        return cached;
    }

    private Set<String> scan() {
        Set<String> out = new TreeSet<>();
        Set<String> jars = new LinkedHashSet<>();
        Set<Path> dirs = new LinkedHashSet<>();
        try {
            Enumeration<URL> urls = loader().getResources(root);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    dirs.add(Paths.get(url.toURI()));
                } else if ("jar".equals(url.getProtocol())) {
                    URLConnection c = url.openConnection();
                    if (c instanceof JarURLConnection jc) {
                        jars.add(Paths.get(jc.getJarFileURL().toURI()).toString());
                    }
                }
            }
        } catch (Exception ignored) {
            // fall back on java.class.path below
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            File f = new File(entry);
            if (f.isDirectory()) {
                Path p = f.toPath().resolve(root);
                if (Files.isDirectory(p)) dirs.add(p);
            } else if (f.isFile() && entry.endsWith(".jar")) {
                jars.add(f.getPath());
            }
        }
        for (Path dir : dirs) {
            try (Stream<Path> walk = Files.walk(dir)) {
                walk.filter(Files::isRegularFile)
                        .forEach(p -> out.add(dir.relativize(p).toString().replace(File.separatorChar, '/')));
            } catch (IOException ignored) {
                // unreadable folder: skip
            }
        }
        for (String jar : jars) {
            try (JarFile jf = new JarFile(jar)) {
                Enumeration<JarEntry> entries = jf.entries();
                while (entries.hasMoreElements()) {
                    JarEntry e = entries.nextElement();
                    if (!e.isDirectory() && e.getName().startsWith(root + "/")) {
                        out.add(e.getName().substring(root.length() + 1));
                    }
                }
            } catch (IOException ignored) {
                // unreadable jar: skip
            }
        }
        return out;
    }
}
