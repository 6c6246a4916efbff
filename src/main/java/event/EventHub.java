package event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Ties objects to the life of a subscriber (an activity, a fragment, a view or a thread): each
 * object registered with a subscriber is handed to its callback once the subscriber unregisters,
 * when it is destroyed.
 */
public final class EventHub {

    /** Something that unregisters itself from the hub when it is destroyed. */
    public interface EventSubscriber {
    }

    public interface DestroyCallback<T extends EventSubscriber> {
        void onDestroy(T subscriber, Object object);
    }

    private static final Map<EventSubscriber, List<Registration>> registrations = new WeakHashMap<>();

    private EventHub() {
    }

    public static <T extends EventSubscriber> void register(T subscriber, Object object, DestroyCallback<T> callback) {
        synchronized (registrations) {
            List<Registration> list = registrations.get(subscriber);
            if (list == null) {
                list = new ArrayList<>();
                registrations.put(subscriber, list);
            }
            list.add(new Registration(object, callback));
        }
    }

    /** Calls the callback of every object registered with the subscriber, in the order they came, and forgets them. */
    @SuppressWarnings("unchecked")
    public static void unregister(EventSubscriber subscriber) {
        List<Registration> list;
        synchronized (registrations) {
            list = registrations.remove(subscriber);
        }
        if (list == null) {
            return;
        }
        for (Registration registration : list) {
            ((DestroyCallback<EventSubscriber>) registration.callback).onDestroy(subscriber, registration.object);
        }
    }

    private static final class Registration {
        final Object object;
        final DestroyCallback<?> callback;

        Registration(Object object, DestroyCallback<?> callback) {
            this.object = object;
            this.callback = callback;
        }
    }
}
