/*
 * Delivers intents to a bound service as Binder transactions, giving each send a PendingTask that
 * completes with the intent or the failure. The queue, the current binder and the binding flag are
 * changed only under the object lock, by send, take and onServiceDisconnected.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Binds to the app's service for the first intent's action and queues intents until connected.
 * Tasks complete outside this object's lock.
 */
public final class ServiceBinder implements ServiceConnection {
    private final Context context;
    private final List<Map.Entry<Intent, PendingTask>> queue = new ArrayList<>();
    private IBinder binder;
    /**
     * Stays true from the first queued send until take runs, so later sends only enqueue instead
     * of binding again.
     */
    private boolean binding;

    public ServiceBinder(Context context) {
        this.context = context;
    }

    public PendingTask send(Intent intent) {
        PendingTask task = new PendingTask();
        IBinder target;
        synchronized (this) {
            target = binder;
            if (target == null) {
                queue.add(new AbstractMap.SimpleEntry<>(intent, task));
                if (binding) {
                    return task;
                }
                binding = true;
            }
        }
        if (target != null) {
            deliver(target, intent, task);
        } else if (!context.bindService(new Intent(intent.getAction()).setPackage(context.getPackageName()), this, Context.BIND_AUTO_CREATE)) {
            // If bindService returns false, take clears the flag and drains the queue, failing
            // every waiting task, including this one and any queued during the attempt.
            for (Map.Entry<Intent, PendingTask> entry : take(null)) {
                entry.getValue().setException(new IllegalStateException("Could not bind to the service"));
            }
        }
        return task;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // take stores the binder before delivery, so sends arriving meanwhile transact directly
        // rather than queueing.
        for (Map.Entry<Intent, PendingTask> entry : take(service)) {
            deliver(service, entry.getKey(), entry.getValue());
        }
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        // Only the binder is cleared; since binding is already false, the next send queues and
        // binds again.
        binder = null;
    }

    private synchronized List<Map.Entry<Intent, PendingTask>> take(IBinder service) {
        binding = false;
        binder = service;
        List<Map.Entry<Intent, PendingTask>> queued = new ArrayList<>(queue);
        queue.clear();
        return queued;
    }

    private static void deliver(IBinder service, Intent intent, PendingTask task) {
        Parcel data = Parcel.obtain();
        try {
            data.writeParcelable(intent, 0);
            service.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, 0);
            task.setResult(intent);
        } catch (RemoteException e) {
            task.setException(e);
        } finally {
            // Recycling in finally returns the pooled Parcel even when transact throws.
            data.recycle();
        }
    }
}
