// Replacement for the reader SDK's registry of outside services (read-aloud players, sharing, ads).
package com.valtalia.enews.external;

import com.valtalia.enews.external.serviceapi.LibServiceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExternalLibServiceHandler {
    private static final List<LibServiceHandler> services = new CopyOnWriteArrayList<>();

    private ExternalLibServiceHandler() { }

    public static void register(LibServiceHandler service) {
        if (service != null && !services.contains(service)) services.add(service);
    }

    /** The first registered service of the type, or null. */
    public static <T> T getLibServiceOfType(Class<T> type) {
        for (LibServiceHandler s : services) if (type.isInstance(s)) return type.cast(s);
        return null;
    }

    /** The registered services of the type, in order of registration. */
    public static <T> List<T> getLibServiceListOfType(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (LibServiceHandler s : services) if (type.isInstance(s)) list.add(type.cast(s));
        return list;
    }
}
