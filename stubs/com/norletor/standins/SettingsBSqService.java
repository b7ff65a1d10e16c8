/*
 * Stand-in for the board's BSq settings platform service
 * (getSystemService("SMARTSettingsBSqService")): the panel's device type and BSq flag, and the
 * options it holds; a set option is told to every registered listener.
 */
package com.norletor.standins;

import android.os.IOnSettingChangedListener;
import android.os.ISMARTSettingsBSqService;
import android.os.RemoteException;
import android.os.SettingsMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsBSqService extends ISMARTSettingsBSqService.Stub {
    private final String deviceType;
    private final boolean bsq;
    private final Map<String, SettingsMessage> options = new HashMap<>();
    private final List<IOnSettingChangedListener> listeners = new ArrayList<>();

    public SettingsBSqService(String deviceType, boolean bsq) {
        this.deviceType = deviceType;
        this.bsq = bsq;
    }

    @Override
    public String getDeviceType() {
        return deviceType;
    }

    @Override
    public boolean isBSq() {
        return bsq;
    }

    @Override
    public synchronized SettingsMessage getOption(String key) {
        return options.get(key);
    }

    @Override
    public void setOption(SettingsMessage msg) throws RemoteException {
        List<IOnSettingChangedListener> told;
        synchronized (this) {
            options.put(msg.getKey(), msg);
            told = new ArrayList<>(listeners);
        }
        for (IOnSettingChangedListener listener : told) {
            listener.onChanged(msg);
        }
    }

    @Override
    public synchronized void registerListener(IOnSettingChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void unregisterListener(IOnSettingChangedListener listener) {
        listeners.removeIf(known -> known.asBinder() == listener.asBinder());
    }
}
