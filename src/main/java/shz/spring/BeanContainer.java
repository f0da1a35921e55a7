/*
 * Looks up a method's parameter names through Spring's default discoverer, which returns null when
 * it cannot find them.
 */
package shz.spring;

import java.lang.reflect.Method;

import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;

public final class BeanContainer {
    private static final ParameterNameDiscoverer DISCOVERER = new DefaultParameterNameDiscoverer();

    public static String[] getParameterNames(Method method) {
        return DISCOVERER.getParameterNames(method);
    }
}
