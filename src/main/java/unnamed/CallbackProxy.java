package unnamed;

import android.util.Log;

public abstract class CallbackProxy {
    public final ServiceClient owner;
    public Object callbackRef;
    public boolean reused;

    public CallbackProxy(ServiceClient owner, Object callbackRef) {
        this.owner = owner;
        this.callbackRef = callbackRef;
        this.reused = false;
    }

    /**
     * Reads the ref under the lock but runs onCallback outside it. After the first dispatch the
     * ref is cleared, so a repeat call only logs the reuse warning and skips onCallback unless
     * callbackRef was set again.
     */
    public final void dispatch() {
        Object callback;
        synchronized (this) {
            callback = this.callbackRef;
            if (this.reused) {
                Log.w("GmsClient", "Callback proxy " + this.toString() + " being reused. This is not safe.");
            }
        }
        if (callback != null) {
            try {
                this.onCallback(callback);
            } catch (RuntimeException e) {
                throw e;
            }
        }
        synchronized (this) {
            this.reused = true;
        }
        this.release();
    }

    public abstract void onCallback(Object callback);

    public abstract void onFailure();

    /**
     * Once cleared, a later dispatch skips onCallback.
     */
    public final void clearRef() {
        synchronized (this) {
            this.callbackRef = null;
            return;
        }
    }

    /**
     * The ref is cleared before unregistering, and this object's lock is released before the
     * owner's list lock is taken.
     */
    public final void release() {
        this.clearRef();
        synchronized (ServiceClient.callbackProxies(this.owner)) {
            ServiceClient.callbackProxies(this.owner).remove(this);
            return;
        }
    }
}
