package title;

import java.lang.reflect.Field;

/** Reads the game as a test sees it: where its thread is, and its own fields. */
final class T {
    private T() {
    }

    /** Whether a thread is inside the method (Class.method). */
    static boolean in(String method) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if ((e.getClassName() + "." + e.getMethodName()).endsWith(method)) {
                    return true;
                }
            }
        }
        return false;
    }

    static Object get(Object o, String name) {
        try {
            for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(o);
                } catch (NoSuchFieldException e) {
                    if (c.getSuperclass() == null) {
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
