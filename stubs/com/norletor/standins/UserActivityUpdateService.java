/*
 * Stand-in for the board's update platform service ("SMARTUpdateService"): a listener subscribed
 * for user activity is told once the user has been active the asked number of times.
 */
package com.norletor.standins;

import android.os.ISMARTAlarmListener;
import android.os.ISMARTUpdateService;
import android.os.RemoteException;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserActivityUpdateService extends ISMARTUpdateService.Stub {
    private final Map<ISMARTAlarmListener, Integer> remaining = new LinkedHashMap<>();

    @Override
    public synchronized void subscribeUserActivity(int activityCount, ISMARTAlarmListener listener) {
        remaining.put(listener, activityCount);
    }

    @Override
    public synchronized void unsubscribeUserActivity(ISMARTAlarmListener listener) {
        remaining.remove(listener);
    }

    /**
     * The user touched the board.
     */
    public void reportUserActivity() throws RemoteException {
        ISMARTAlarmListener[] due;
        synchronized (this) {
            remaining.replaceAll((listener, count) -> count - 1);
            due = remaining.entrySet().stream().filter(entry -> entry.getValue() <= 0)
                    .map(Map.Entry::getKey).toArray(ISMARTAlarmListener[]::new);
            remaining.values().removeIf(count -> count <= 0);
        }
        for (ISMARTAlarmListener listener : due) {
            listener.onAlarm();
        }
    }
}
