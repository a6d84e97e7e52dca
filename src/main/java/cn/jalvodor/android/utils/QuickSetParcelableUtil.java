package cn.jalvodor.android.utils;

import android.os.Parcel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes and reads every instance field of a model (its class and superclasses) to and from a
 * Parcel by reflection, in the same order. Static and transient fields are skipped, and so are
 * fields whose type is one of the given excluded types.
 */
public class QuickSetParcelableUtil {

    public static void write(Parcel dest, Object obj, Class<?>... excludedTypes) {
        try {
            for (Field field : getFields(obj.getClass(), excludedTypes)) {
                dest.writeValue(field.get(obj));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T read(Parcel source, Class<T> clazz, Class<?>... excludedTypes) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T obj = constructor.newInstance();
            ClassLoader loader = clazz.getClassLoader();
            for (Field field : getFields(clazz, excludedTypes)) {
                field.set(obj, source.readValue(loader));
            }
            return obj;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static List<Field> getFields(Class<?> clazz, Class<?>... excludedTypes) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || isExcluded(field.getType(), excludedTypes)) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean isExcluded(Class<?> type, Class<?>... excludedTypes) {
        for (Class<?> excluded : excludedTypes) {
            if (excluded.isAssignableFrom(type)) {
                return true;
            }
        }
        return false;
    }
}
