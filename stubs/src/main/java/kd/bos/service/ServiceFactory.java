// Stand-in for the platform's service factory: one shared instance per service interface, made
// from the default implementation named in a small table.
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import kd.bos.log.api.ILogService;
import kd.bos.log.api.InMemoryLogService;

public class ServiceFactory {

    private static final Map<Class<?>, Supplier<?>> DEFAULTS = new HashMap<>();

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        DEFAULTS.put(ILogService.class, InMemoryLogService::new);
    }

    public static <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(SERVICES.computeIfAbsent(serviceClass, c -> {
            Supplier<?> supplier = DEFAULTS.get(c);
            if (supplier == null) {
                throw new IllegalArgumentException("no service registered for " + c.getName());
            }
            return supplier.get();
        }));
    }
}
