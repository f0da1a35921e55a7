/*
 * Builds a JDK dynamic proxy for one interface and passes every call on it to handler as an
 * Invocation, toString, equals and hashCode included. args is null for a method with no arguments.
 */
package shz;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Function;

public final class InterfaceProxy {
    public record Invocation(Method getMethod, Object[] getArgs) {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getProxy(Class<T> interfaceClass, Function<Invocation, Object> handler) {
        return (T) Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class<?>[]{interfaceClass}, (proxy, method, args) -> handler.apply(new Invocation(method, args)));
    }
}
