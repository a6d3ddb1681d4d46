package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stands in for the native library's calls into Java: invokes the program's callback methods
 * (_addAdvertisement, _onEvent, handleChanges, handleResponse, ...) by name, private and protected
 * ones included. Call these only from a {@link Loop} callback, i.e. on the event thread inside
 * {@code Select.nProcess}.
 */
public final class Callbacks {

    private Callbacks() {
    }

    /** Calls the static method of that name and argument count declared by className. */
    public static Object callStatic(String className, String method, Object... args) {
        try {
            return invoke(Class.forName(className), null, method, args);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the instance method of that name and argument count on target (or a superclass). */
    public static Object call(Object target, String method, Object... args) {
        return invoke(target.getClass(), target, method, args);
    }

    private static Object invoke(Class<?> cls, Object target, String method, Object[] args) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new IllegalStateException(cause);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalStateException("no method " + method + " in " + cls.getName());
    }
}
