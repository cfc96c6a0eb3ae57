/*
 * Sets a StubServer user's vip flag and a vipUntil one year from now, reaching the store's users
 * map and the user's fields by reflection. The date is formatted in the default time zone.
 */
package com.nordeza.gkwrong;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import stubserver.StubServer;

/** Tests only: makes a user of the server stand-in a paying member for a year (the stand-in sells nothing). */
public final class Paid {

    private Paid() {
    }

    public static void member(int userId) {
        StubServer.withStore(store -> {
            try {
                Object user = ((Map<?, ?>) field(store, "users").get(store)).get(userId);
                field(user, "vip").set(user, true);
                field(user, "vipUntil").set(user, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date(System.currentTimeMillis() + 365L * 86400000)));
                return null;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static Field field(Object object, String name) throws NoSuchFieldException {
        // getDeclaredField sees only fields declared on that exact class, including private ones,
        // which setAccessible then opens.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
