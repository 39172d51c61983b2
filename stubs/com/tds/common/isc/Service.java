// Stand-in for the common library's service handle: finds a static method by its @IscMethod value.
package com.tds.common.isc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class Service {

    private final String name;
    private final Class<?> clazz;

    Service(String name, Class<?> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public Call method(String value) throws IscException {
        for (Method m : clazz.getMethods()) {
            IscMethod annotation = m.getAnnotation(IscMethod.class);
            if (annotation != null && annotation.value().equals(value) && Modifier.isStatic(m.getModifiers())) {
                return new Call(m);
            }
        }
        throw new IscException("no method " + value + " in Isc service " + name);
    }

    /** One served method; call passes the arguments as they are and returns the method's result (null for void). */
    public static class Call {
        private final Method method;

        Call(Method method) {
            this.method = method;
        }

        public Object call(Object... args) throws IscException {
            try {
                return method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw new IscException(method.getName() + " failed: " + e.getCause(), e.getCause());
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new IscException("cannot call " + method.getName() + ": " + e.getMessage(), e);
            }
        }
    }
}
