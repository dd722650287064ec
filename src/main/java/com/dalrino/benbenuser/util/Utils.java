/*
 * Small helpers: short toasts, lenient int conversion, and reflective binding of @ViewID fields to
 * views.
 */
package com.dalrino.benbenuser.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Field;

public class Utils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The int of an Integer or a numeric String, -1 for anything else.
     */
    public static int toInt(Object value) {
        if (value instanceof Integer) {
            // Unboxed directly. Long, Double and other Number types are not converted and give -1.
            return (Integer) value;
        }
        if (value instanceof String) {
            try {
                // Accepts only plain integer text: "12" gives 12, while "12.0" and " 12" give -1.
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Sets every @ViewID field of target's class and its own superclasses to the view found in root.
     */
    public static void bindViews(Object target, View root) {
        // Walks from the runtime class up to the first class whose name starts with "android.".
        // Fields declared in the app's own base classes are bound too, and framework classes are
        // skipped.
        for (Class<?> c = target.getClass(); !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewID viewID = field.getAnnotation(ViewID.class);
                if (viewID != null) {
                    // Allows private fields to be written.
                    field.setAccessible(true);
                    try {
                        // findViewById returns null for an id not found under root, and the field
                        // is then set to null.
                        field.set(target, root.findViewById(viewID.id()));
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
