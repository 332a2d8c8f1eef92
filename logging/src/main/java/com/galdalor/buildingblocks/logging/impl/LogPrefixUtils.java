package com.galdalor.buildingblocks.logging.impl;

import com.galdalor.buildingblocks.logging.api.LogEvent;

import java.util.Optional;

/**
 * Utility class for generating unique easily searchable log message prefixes for a jar. The prefix contains the jar name
 * and jar version in a readable format.
 * <p>
 * It looks up the caller class and finds from which jar it comes from.
 */
@Deprecated
class LogPrefixUtils {

    /**
     * Marks the end of the jar file name in a jar URL, e.g.
     * jar:file:/libs/foo-core-1.2.3.jar!/a/B.class.
     */
    private static final String URI_JAR_IDENTIFIER = ".jar!/";

    /**
     * Frames from these packages are stack walking and logging internals, never the caller.
     */
    private static final Package[] SKIP_PACKAGES = {
        Thread.class.getPackage(), // ignore Thread class
        LogEvent.class.getPackage(), // ignore any LogEvent related classes
        LoggerImpl.class.getPackage() // ignore logging library
    };

    /**
     * Generates a unique prefix for the log line based on the caller jar
     *
     * @return the prefix in format `libName-libVersion-`
     */
    static String getUniquePrefix() {
        Optional<Class<?>> callerClass = getCallerClass();
        // No caller found, or its class could not be loaded: no prefix.
        if (!callerClass.isPresent()) {
            return "";
        }
        String classPath = getClassLocation(callerClass.get());
        return getJarFileName(classPath);
    }

    private static Optional<Class<?>> getCallerClass() {
        // The first frames are Thread.getStackTrace itself and then this library's own frames;
        // both are skipped.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            String className = stackTraceElement.getClassName();
            if (skip(className)) {
                continue;
            }
            try {
                // Loaded through this class's loader, so a class from another loader may not be
                // found.
                return Optional.of(LogPrefixUtils.class.getClassLoader().loadClass(className));
            } catch (ClassNotFoundException e) {
                // Only the first non-skipped frame decides; later frames are not tried.
                return Optional.empty();
            }
        }
        return Optional.empty();
    }

    /**
     * Gets the location for a given class
     *
     * @param clazz the class
     * @return the class location
     */
    private static String getClassLocation(Class clazz) {
        return clazz.getResource('/' + clazz.getName().replace('.', '/') + ".class").toString();
    }

    /**
     * Extracts the name of a jar from a class location
     *
     * @param classPath the class location
     * @return the jar name in format `libName-libVersion-`
     */
    private static String getJarFileName(String classPath) {
        int index = classPath.indexOf(URI_JAR_IDENTIFIER);
        // The class was not loaded from a jar, e.g. it came from a classes directory, so there is
        // no prefix.
        if (index < 0) {
            return "";
        }

        // For the example URL: cut at ".jar!/", keep foo-core-1.2.3 after the last '/', cut at the
        // last '-' to foo-core, and return foo-core-.
        classPath = classPath.substring(0, index);
        index = classPath.lastIndexOf('/');
        classPath = classPath.substring(index + 1);
        index = classPath.lastIndexOf('-');
        classPath = index < 0 ? classPath : classPath.substring(0, index);
        return classPath + '-';
    }

    private static boolean skip(String className) {
        for (Package pkg : SKIP_PACKAGES) {
            // Prefix match, so subpackages are skipped too.
            if (className.startsWith(pkg.getName())) {
                return true;
            }
        }
        return false;
    }

}
