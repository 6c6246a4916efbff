/*
 * Recycles resources on the main thread without nesting. A recycle requested while another is
 * running on the same thread is posted to the main looper and runs after the current one returns.
 */
package app.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bumptech.glide.util.Util;

class ResourceRecycler {
    private final Handler handler = new Handler(Looper.getMainLooper(), new MainThreadCallback());
    private boolean recycling;

    private static class MainThreadCallback implements Handler.Callback {
        MainThreadCallback() {
        }

        @Override
        public boolean handleMessage(Message message) {
            // Code 1 matches the code that recycle2 posts, and other messages are left unhandled.
            if (message.what == 1) {
                Resource resource = (Resource) message.obj;
                resource.recycle();
                return true;
            } else {
                return false;
            }
        }
    }

    public void recycle2(Resource<?> resource) {
        Util.assertMainThread();
        // Set while a recycle runs, so a nested request, for example from a resource that frees
        // its children, is queued instead of run reentrantly.
        if (this.recycling) {
            this.handler.obtainMessage(1, resource).sendToTarget();
        } else {
            this.recycling = true;
            resource.recycle();
            this.recycling = false;
        }

    }
}
