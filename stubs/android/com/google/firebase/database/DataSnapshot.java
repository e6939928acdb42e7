// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no
// registry here serves: the value of one node of the in-app database (see FirebaseDatabase), with
// its children in document order and getValue(Class) that fills a bean through its setters or
// fields (String and int values), ignoring keys it has no place for.
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                children.add(new DataSnapshot(object.opt(keys.next())));
            }
        }
        return children;
    }

    /**
     * A new valueType with each key of this node set through its setter, or else its field.
     */
    public <T> T getValue(Class<T> valueType) {
        if (!(value instanceof JSONObject)) {
            return null;
        }
        JSONObject object = (JSONObject) value;
        try {
            T bean = valueType.getDeclaredConstructor().newInstance();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                Method setter = setter(valueType, name);
                if (setter != null) {
                    setter.invoke(bean, convert(object.opt(name), setter.getParameterTypes()[0]));
                    continue;
                }
                try {
                    Field field = valueType.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(bean, convert(object.opt(name), field.getType()));
                } catch (NoSuchFieldException ignored) {
                    // a key the bean has no place for
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot fill " + valueType.getName(), e);
        }
    }

    private static Method setter(Class<?> type, String name) {
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterTypes().length == 1) {
                return method;
            }
        }
        return null;
    }

    private static Object convert(Object json, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return json instanceof Number ? ((Number) json).intValue() : Integer.parseInt(json.toString());
        }
        return json == JSONObject.NULL ? null : json.toString();
    }
}
