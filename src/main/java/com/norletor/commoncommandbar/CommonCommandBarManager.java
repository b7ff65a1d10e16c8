/*
 * Sends button additions, enable changes and registrations to the command bar service in another
 * app through a Messenger. The service's answers come back to a handler, whose Messenger rides
 * along on each message as replyTo. The constructor starts the binding, and until
 * onServiceConnected supplies the service's Messenger, each message waits in pending. On
 * connection the queue is sent in the order the calls were made.
 */
package com.norletor.commoncommandbar;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.norletor.commoncommandbar.buttons.ButtonInfo;
import com.norletor.commoncommandbar.buttons.ButtonValues;
import com.norletor.commoncommandbar.ipc.CommonCommandBarManagerHandler;
import com.norletor.commoncommandbar.ipc.IPCValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the command bar in the board's system UI service by Messenger. Messages wait until the
 * service is bound; when the board has no such service they are dropped.
 */
public class CommonCommandBarManager implements ICommonCommandBar {
    private static final String TAG = "CCBManager";

    /**
     * Every message carries replyTo, so the service's answers land in this handler, which register
     * points at the listener.
     */
    private final CommonCommandBarManagerHandler handler = new CommonCommandBarManagerHandler();
    private final Messenger replyTo = new Messenger(handler);
    /**
     * Messages built before the service connected, in call order; they are only added while bound
     * is true.
     */
    private final List<Message> pending = new ArrayList<>();
    /**
     * Result of bindService. When it is false, send discards messages so that pending cannot grow
     * forever.
     */
    private final boolean bound;
    private Messenger service;

    public CommonCommandBarManager(Activity activity) {
        Intent intent = new Intent().setComponent(new ComponentName(IPCValues.CCB_COMPONENT_NAME,
                IPCValues.CCB_SERVICE_NAME));
        // Binds through the application context, so the binding is not tied to the lifetime of the
        // activity passed in.
        bound = activity.getApplicationContext().bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = new Messenger(binder);
                // Sends queued messages in call order, so an early register still reaches the
                // service before the button updates made after it.
                for (Message msg : pending) {
                    send(msg);
                }
                pending.clear();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, send queues messages again while bound is true, and the next
                // onServiceConnected sends them.
                service = null;
            }
        }, Context.BIND_AUTO_CREATE);
        if (!bound) {
            Log.w(TAG, "No command bar service");
        }
    }

    @Override
    public void addButton(ButtonInfo buttonInfo) {
        send(IPCValues.CCB_MESSAGE_ADD_BUTTON, buttonInfo.toBundle());
    }

    @Override
    public void setButtonEnabled(String buttonId, boolean enabled) {
        Bundle bundle = new Bundle();
        bundle.putString(ButtonValues.BUTTON_ID, buttonId);
        bundle.putBoolean(ButtonValues.BUTTON_ENABLED, enabled);
        send(IPCValues.CCB_MESSAGE_BUTTON_SET_ENABLED, bundle);
    }

    @Override
    public void register(Activity activity, ICommonCommandBarListener listener) {
        handler.register(listener, null, null);
        Bundle bundle = new Bundle();
        // The service identifies the activity only by its hashCode.
        bundle.putInt(IPCValues.CCB_INTENT_PARAMETER_CONTEXT_HASH, activity.hashCode());
        bundle.putBoolean(IPCValues.CCB_INTENT_PARAMETER_HAS_PEN_LISTENER, false);
        send(IPCValues.CCB_MESSAGE_REGISTER, bundle);
    }

    @Override
    public void unregister() {
        handler.unregister();
        send(IPCValues.CCB_MESSAGE_UNREGISTER, new Bundle());
    }

    private void send(int what, Bundle data) {
        // The message comes from the global pool. Its target is null because it is sent through a
        // Messenger, not a Handler.
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        msg.replyTo = replyTo;
        if (service != null) {
            // With a live service the message goes out at once. Otherwise it waits in pending, or
            // is discarded when the binding failed.
            send(msg);
        } else if (bound) {
            pending.add(msg);
        }
    }

    private void send(Message msg) {
        try {
            service.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to send " + msg.what, e);
        }
    }
}
