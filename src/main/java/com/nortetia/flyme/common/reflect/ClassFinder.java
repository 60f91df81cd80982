package com.nortetia.flyme.common.reflect;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;

import dalvik.system.DexFile;

/**
 * Finds a method by shape among the classes of one package (and its subpackages) that a class
 * loader holds. Class names come from the APK's dex when the loader serves an APK, otherwise from
 * the directories and jars on its class path that hold the package.
 */
public class ClassFinder {

    private final String packageName;
    private final ClassLoader classLoader;

    public ClassFinder(String packageName, ClassLoader classLoader) {
        this.packageName = packageName;
        this.classLoader = classLoader;
    }

    /**
     * Returns the first method that the matcher accepts in a class it accepts, or null. Classes
     * that fail to load are skipped.
     */
    public SearchResult findMethod(MethodMatcher matcher) {
        for (String className : listClassNames()) {
            if (!className.startsWith(packageName + ".")) {
                continue;
            }
            try {
                Class<?> c = Class.forName(className, false, classLoader);
                if (matcher.isTopLevelClass(c)) {
                    for (Method m : matcher.getMethods(c)) {
                        if (matcher.matchesMethod(m)) {
                            return new SearchResult(c, m);
                        }
                    }
                }
            } catch (Throwable e) {
                // a class whose dependencies are missing is skipped
            }
        }
        return null;
    }

    private List<String> listClassNames() {
        List<String> names = new ArrayList<>();
        try {
            // An APK's entries are served as "jar:file:<apk>!/<entry>".
            URL manifest = classLoader.getResource("AndroidManifest.xml");
            if (manifest != null && "jar".equals(manifest.getProtocol())) {
                String path = manifest.getPath();
                DexFile dexFile = new DexFile(path.substring("file:".length(), path.indexOf("!/")));
                names.addAll(Collections.list(dexFile.entries()));
                dexFile.close();
                return names;
            }
        } catch (Throwable e) {
            // no dex here (e.g. on the JVM): read the class path instead
        }
        String packagePath = packageName.replace('.', '/');
        try {
            for (URL url : Collections.list(classLoader.getResources(packagePath))) {
                if ("file".equals(url.getProtocol())) {
                    listDirectory(new File(url.toURI()), packageName, names);
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    for (JarEntry entry : Collections.list(connection.getJarFile().entries())) {
                        String name = entry.getName();
                        if (name.startsWith(packagePath + "/") && name.endsWith(".class")) {
                            names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            e.printStackTrace();
        }
        return names;
    }

    private static void listDirectory(File dir, String prefix, List<String> names) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (file.isDirectory()) {
                    listDirectory(file, prefix + "." + name, names);
                } else if (name.endsWith(".class")) {
                    names.add(prefix + "." + name.substring(0, name.length() - 6));
                }
            }
        }
    }

    public static class SearchResult {
        public Class<?> declaringClass;
        public Method method;

        public SearchResult(Class<?> declaringClass, Method method) {
            this.declaringClass = declaringClass;
            this.method = method;
        }

        @Override
        public String toString() {
            return declaringClass.getName() + "#" + method.getName();
        }
    }

    public interface MethodMatcher {
        Method[] getMethods(Class<?> c);

        boolean matchesMethod(Method m);

        boolean isTopLevelClass(Class<?> c);
    }
}
