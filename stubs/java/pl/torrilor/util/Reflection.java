/*
 * Stand-in for the host app (pl.torrilor2): sets a declared field, private and final ones too,
 * searching the superclasses.
 */
package pl.torrilor.util;

import java.lang.reflect.Field;

public class Reflection {
    public static void setField(Object object, String name, Object value) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(object, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                SELog.w(e);
                return;
            }
        }
    }
}
