/*
 * Gives one shared instance per service class, made with its public no-arg constructor on first
 * use.
 */
package kd.hrmp.bes.business.domain;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BesServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>(16);

    private BesServiceFactory() {
    }

    public static <T> T getService(Class<T> clazz) {
        Object service = SERVICES.get(clazz);
        if (service == null) {
            // Made outside the map, so a service whose fields ask for other services can be built.
            T newService;
            try {
                newService = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create service " + clazz.getName(), e);
            }
            service = SERVICES.putIfAbsent(clazz, newService);
            if (service == null) {
                service = newService;
            }
        }
        return clazz.cast(service);
    }
}
