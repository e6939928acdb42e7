// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no
// registry here serves: the value of one node of the in-app database (see FirebaseDatabase), with
// its children in document order and getValue(Class) that fills String, number, Boolean, Map and
// List classes directly and a bean through its setters or fields, ignoring keys it has no place for.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                children.add(new DataSnapshot(name, object.opt(name)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                children.add(new DataSnapshot(String.valueOf(i), array.opt(i)));
            }
        }
        return children;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    private Object convert(Object json, Type type) {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        Class<?> raw = rawClass(type);
        if (raw == Object.class) {
            return plain(json);
        }
        if (raw == String.class) {
            if (json instanceof JSONObject || json instanceof JSONArray) {
                throw mismatch(json, raw);
            }
            return json.toString();
        }
        if (raw == Boolean.class || raw == boolean.class) {
            if (json instanceof Boolean) {
                return json;
            }
            if ("true".equals(json) || "false".equals(json)) {
                return Boolean.valueOf((String) json);
            }
            throw mismatch(json, raw);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            Number number;
            if (json instanceof Number) {
                number = (Number) json;
            } else if (json instanceof String) {
                try {
                    number = Double.valueOf((String) json);
                } catch (NumberFormatException e) {
                    throw mismatch(json, raw);
                }
            } else {
                throw mismatch(json, raw);
            }
            if (raw == Integer.class || raw == int.class) {
                return number.intValue();
            } else if (raw == Long.class || raw == long.class) {
                return number.longValue();
            } else if (raw == Double.class || raw == double.class || raw == Number.class) {
                return number.doubleValue();
            } else if (raw == Float.class || raw == float.class) {
                return number.floatValue();
            } else if (raw == Short.class || raw == short.class) {
                return number.shortValue();
            } else if (raw == Byte.class || raw == byte.class) {
                return number.byteValue();
            }
            throw mismatch(json, raw);
        }
        if (raw.isEnum()) {
            for (Object constant : raw.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(json.toString())) {
                    return constant;
                }
            }
            throw mismatch(json, raw);
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(json instanceof JSONObject) || !raw.isAssignableFrom(LinkedHashMap.class)) {
                throw mismatch(json, raw);
            }
            Type valueType = typeArgument(type, 1);
            Map<String, Object> map = new LinkedHashMap<>();
            JSONObject object = (JSONObject) json;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                map.put(name, convert(object.opt(name), valueType));
            }
            return map;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            if (!(json instanceof JSONArray) || !raw.isAssignableFrom(ArrayList.class)) {
                throw mismatch(json, raw);
            }
            Type itemType = typeArgument(type, 0);
            List<Object> list = new ArrayList<>();
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.opt(i), itemType));
            }
            return list;
        }
        if (!(json instanceof JSONObject)) {
            throw mismatch(json, raw);
        }
        return bean((JSONObject) json, raw);
    }

    /**
     * A new raw, each key set through its public setter or else its field; other keys are skipped.
     */
    private Object bean(JSONObject object, Class<?> raw) {
        Object bean;
        try {
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(raw.getName() + " needs a constructor without arguments", e);
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            Object json = object.opt(name);
            try {
                Method setter = setter(raw, name);
                if (setter != null) {
                    Object converted = convert(json, setter.getGenericParameterTypes()[0]);
                    if (converted != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(bean, converted);
                    }
                    continue;
                }
                Field field = field(raw, name);
                if (field != null) {
                    Object converted = convert(json, field.getGenericType());
                    if (converted != null || !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(bean, converted);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot set " + name + " on " + raw.getName(), e);
            }
        }
        return bean;
    }

    private static Method setter(Class<?> raw, String name) {
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : raw.getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        return null;
    }

    private static Field field(Class<?> raw, String name) {
        for (Class<?> c = raw; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (field.getName().equals(name) && !Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * JSON as plain Java: Map, List, Long or Double, Boolean, String.
     */
    private Object plain(Object json) {
        if (json instanceof JSONObject) {
            return convert(json, Map.class);
        }
        if (json instanceof JSONArray) {
            return convert(json, List.class);
        }
        if (json instanceof Double || json instanceof Float) {
            return ((Number) json).doubleValue();
        }
        if (json instanceof Number) {
            return ((Number) json).longValue();
        }
        return json;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (index < arguments.length) {
                return arguments[index];
            }
        }
        return Object.class;
    }

    private IllegalStateException mismatch(Object json, Class<?> raw) {
        return new IllegalStateException("Cannot convert " + json + " at " + key + " to " + raw.getName());
    }
}
