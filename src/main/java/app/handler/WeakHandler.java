/*
 * Android Handler that holds its target only weakly and hands each message to onMessage along with
 * that target. When the target is an EventHub subscriber, the handler registers a destroy callback
 * that clears all of its pending callbacks and messages.
 */
package app.handler;

import android.os.Handler;
import android.os.Message;

import event.EventHub;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {

    private WeakReference<T> reference;

    public WeakHandler(T reference) {
        this.reference = new WeakReference<T>(reference);
        if (reference instanceof EventHub.EventSubscriber) {
            EventHub.register(((EventHub.EventSubscriber) reference), this, new EventHub.DestroyCallback<EventHub.EventSubscriber>() {
                @Override
                public void onDestroy(EventHub.EventSubscriber subscriber, Object obj) {
                    ((WeakHandler) obj).removeCallbacksAndMessages(null);
                }
            });
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        // get() returns null once the target has been collected, so onMessage must accept a null
        // target.
        onMessage(reference.get(), msg);
    }

    protected abstract void onMessage(T reference, Message msg);
}
