// Stand-in for the common library's service registry: serves the classes listed in the class-path resource
// isc-services.txt (one class name a line, '#' starts a comment) under their @IscService names.
package com.tds.common.isc;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class IscServiceManager {

    public static final String SERVICE_LIST = "isc-services.txt";

    private static Map<String, Class<?>> services;

    public static Service service(String name) throws IscException {
        Class<?> clazz = services().get(name);
        if (clazz == null) {
            throw new IscException("no Isc service named " + name);
        }
        return new Service(name, clazz);
    }

    private static synchronized Map<String, Class<?>> services() throws IscException {
        if (services == null) {
            Map<String, Class<?>> found = new HashMap<>();
            InputStream in = IscServiceManager.class.getClassLoader().getResourceAsStream(SERVICE_LIST);
            if (in == null) {
                throw new IscException(SERVICE_LIST + " not found on the class path");
            }
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.replaceAll("#.*", "").trim();
                    if (line.length() == 0) {
                        continue;
                    }
                    try {
                        Class<?> clazz = Class.forName(line);
                        IscService annotation = clazz.getAnnotation(IscService.class);
                        if (annotation != null) {
                            found.put(annotation.value(), clazz);
                        }
                    } catch (ClassNotFoundException e) {
                        // a listed module that is not part of this build serves nothing
                    }
                }
                reader.close();
            } catch (java.io.IOException e) {
                throw new IscException("cannot read " + SERVICE_LIST, e);
            }
            services = found;
        }
        return services;
    }
}
