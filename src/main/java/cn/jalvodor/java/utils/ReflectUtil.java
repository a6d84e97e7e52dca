package cn.jalvodor.java.utils;

import java.lang.reflect.Field;

/**
 * Reflection helpers.
 */
public class ReflectUtil {

    /**
     * The member class of clazz with the given simple name, or null if there is none.
     */
    public static Class<?> getInnerClass(Class<?> clazz, String name) {
        for (Class<?> inner : clazz.getDeclaredClasses()) {
            if (inner.getSimpleName().equals(name)) {
                return inner;
            }
        }
        return null;
    }

    /**
     * Value of a static field of clazz.
     */
    public static Object getFieldValue(Class<?> clazz, String fieldName)
            throws NoSuchFieldException, IllegalAccessException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(null);
    }
}
