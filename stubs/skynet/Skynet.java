// Stand-in for the SDK maker's network library ("Skynet", as the project's SkynetInitiator calls it): Retrofit
// clients kept by key, and service proxies that call through the client kept under their key.
package skynet;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Retrofit;

public final class Skynet {
    private static final Skynet INSTANCE = new Skynet();
    private final Map<String, Retrofit> clients = new ConcurrentHashMap<String, Retrofit>();

    private Skynet() {
    }

    public static Skynet getInstance() {
        return INSTANCE;
    }

    /** Keeps (or replaces) the client under key. */
    public void registerRetrofit(String key, Retrofit client) {
        clients.put(key, client);
    }

    /** A proxy of service; each call goes to the client kept under key at that moment, so a re-registered client takes effect. */
    public static <T> T getService(final String key, final Class<T> service) {
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        Retrofit client = INSTANCE.clients.get(key);
                        if (client == null) {
                            throw new IllegalStateException("no HTTP client registered under \"" + key + "\"");
                        }
                        try {
                            return method.invoke(client.create(service), args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                }));
    }
}
