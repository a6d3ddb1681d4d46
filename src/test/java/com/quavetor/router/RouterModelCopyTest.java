package com.quavetor.router;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.function.BiFunction;

import org.junit.jupiter.api.Test;

/** The device properties a router model takes over from another model. */
class RouterModelCopyTest {

    @Test
    void copiedManualUnicastReceivePortRangeKeepsBothEnds() {
        DefaultRouterModel model = new DefaultRouterModel(null);
        model.copy(source(14336L, 14600L));

        assertEquals(14336, model.getMinManualUnicastReceivePort());
        assertEquals(14600, model.getMaxManualUnicastReceivePort());
    }

    /** A model with no channels or flows and 11 properties, of which 6 and 7 hold the port range. */
    private static IRouterModel source(Long minPort, Long maxPort) {
        IRouterModel.IComponent properties = proxy(IRouterModel.IComponent.class, (name, args) ->
                name.equals("maxElements") ? 11
                : name.equals("elementWithId") ? property((Integer) args[0] == 7 ? minPort
                        : (Integer) args[0] == 8 ? maxPort : null)
                : null);
        IRouterModel.IComponent empty = proxy(IRouterModel.IComponent.class, (name, args) -> null);
        return proxy(IRouterModel.class, (name, args) ->
                name.equals("componentAtIndex") ? ((Integer) args[0] == 5 ? properties : empty) : null);
    }

    private static IRouterModel.IProperty property(Long value) {
        return proxy(IRouterModel.IProperty.class, (name, args) -> name.equals("getValue") ? value : null);
    }

    /** Answers each call by its method name; primitives default to false or 0. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> {
            Object value = answer.apply(method.getName(), args);
            Class<?> returned = method.getReturnType();
            return value != null || !returned.isPrimitive() ? value : returned == boolean.class ? false : 0;
        });
    }
}
