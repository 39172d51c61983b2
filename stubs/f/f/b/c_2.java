// Stand-in for the REST proxy's client registry: clients kept by key, service proxies created against them.
package f.f.b;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import f.f.b.i.n_2;

public final class c_2 {
    private static final c_2 INSTANCE = new c_2();
    private final Map<String, n_2> clients = new ConcurrentHashMap<String, n_2>();

    private c_2() {
    }

    public static c_2 a() {
        return INSTANCE;
    }

    /** Keeps (or replaces) the client under key. */
    public void d(String key, n_2 client) {
        clients.put(key, client);
    }

    /** A proxy of service; each call goes to the client kept under key at that moment, so a re-registered client takes effect. */
    public static <T> T c(final String key, Class<T> service) {
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        n_2 client = INSTANCE.clients.get(key);
                        if (client == null) {
                            throw new IllegalStateException("no HTTP client registered under \"" + key + "\"");
                        }
                        return client.call(method, args);
                    }
                }));
    }
}
