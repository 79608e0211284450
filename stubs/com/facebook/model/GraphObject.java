package com.facebook.model;

import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the Facebook SDK 3.x Graph object: a JSON object seen through an interface. A getter
 * such as getFirstName() reads the property "first_name"; a nested object comes back as the
 * getter's GraphObject type.
 */
public interface GraphObject {

    JSONObject getInnerJSONObject();

    Object getProperty(String propertyName);

    <T extends GraphObject> T cast(Class<T> graphObjectClass);

    final class Factory {

        private Factory() {
        }

        public static GraphObject create(JSONObject json) {
            return create(json, GraphObject.class);
        }

        public static <T extends GraphObject> T create(final JSONObject json, Class<T> graphObjectClass) {
            InvocationHandler handler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    String name = method.getName();
                    if (name.equals("getInnerJSONObject")) {
                        return json;
                    } else if (name.equals("getProperty")) {
                        return value(json.opt((String) args[0]), Object.class);
                    } else if (name.equals("cast")) {
                        return create(json, (Class<? extends GraphObject>) args[0]);
                    } else if (name.equals("toString")) {
                        return json.toString();
                    } else if (name.equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    } else if (name.equals("equals")) {
                        return proxy == args[0];
                    } else if (name.startsWith("get") && (args == null || args.length == 0)) {
                        return value(json.opt(propertyName(name.substring(3))), method.getReturnType());
                    }
                    // Any other method, setters included, throws here, whereas the Facebook SDK's
                    // Graph object proxies also handle setX methods by writing the property.
                    throw new UnsupportedOperationException(name);
                }
            };
            return graphObjectClass.cast(Proxy.newProxyInstance(graphObjectClass.getClassLoader(),
                    new Class<?>[]{graphObjectClass}, handler));
        }

        private static Object value(Object raw, Class<?> type) {
            if (raw == null || raw == JSONObject.NULL) {
                return null;
            }
            if (raw instanceof JSONObject && GraphObject.class.isAssignableFrom(type)) {
                return create((JSONObject) raw, type.asSubclass(GraphObject.class));
            }
            if (raw instanceof JSONObject) {
                return create((JSONObject) raw);
            }
            // A JSON array comes back as the raw JSONArray here; the Facebook SDK wraps array
            // properties as GraphObjectList.
            return type == String.class ? raw.toString() : raw;
        }

        /**
         * "FirstName" becomes "first_name".
         */
        private static String propertyName(String getterSuffix) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < getterSuffix.length(); i++) {
                char c = getterSuffix.charAt(i);
                if (Character.isUpperCase(c)) {
                    if (i > 0) {
                        builder.append('_');
                    }
                    builder.append(Character.toLowerCase(c));
                } else {
                    builder.append(c);
                }
            }
            return builder.toString();
        }
    }
}
