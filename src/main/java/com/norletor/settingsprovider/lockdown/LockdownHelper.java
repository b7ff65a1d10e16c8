package com.norletor.settingsprovider.lockdown;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 *  Helper to manage lockdown key hashes, lockdown state and retrieve lockdown key names from folders
 */
public class LockdownHelper
{
    private static final String TAG = "LockdownManager";

    //Disable ADB interface on any build other than userdebug
    private static boolean LOCKDOWN_DISABLE_ADB = !Build.TYPE.equals("userdebug");

    private final Context mContext;

    public LockdownHelper(Context context)
    {
        mContext = context;
    }

    public String getLockKeyName()
    {
        return LockdownSharedData.getLockdownKeyAliasName(mContext);
    }

    public boolean isLocked()
    {
        return LockdownSharedData.isLocked(mContext);
    }

    /**
     * Retrieve lockdown key name from the storage resolved directory
     * @param storagePath SD card folder to be searched
     * @return list of key names from the folder
     */
    public List<String> getStorageKeyNames(String storagePath)
    {
        // A fresh manager per call means no loaded keys survive between calls.
        KeyManager manager = createKeyManager();
        if (manager.initFromPath(storagePath))
        {
            return manager.getKeyNames();
        }
        else
        {
            Log.e(TAG, "lockWithKey: Failed to init key manager");
        }
        // Returns null, not an empty list, when the path cannot be read.
        return null;
    }

    /**
     * Retrieve lockdown key from the lockdown file on the storage resolved directory
     * @param lockdownKeyFile File instance which can be used to handle key
     * @param keyName expected key alias name
     * @param overwrite flag to overwrite lockdown key with same name
     * @return KeyInfo structure
     */
    public KeyInfo lockWithFileKey(File lockdownKeyFile, String keyName, boolean overwrite) {

        KeyManager manager = createKeyManager();
        if (!manager.initFromFile(lockdownKeyFile))       // init may succeed even if the key manager has no valid keys
        {
            Log.e(TAG, "lockWithFileKey: Failed to init key manager");
            return null;
        }

        if (keyName != null) {

            // With overwrite, the old key and its file are removed first, and the check below then
            // recreates a key under the same file name.
            if (manager.isKeyExists(keyName) && overwrite)  // in case if there is a key with same name with set to delete flag
            {
                Log.d(TAG, "lockWithFileKey: remove old key " + keyName);
                if (!manager.removeKey(keyName)) {
                    Log.e(TAG, "lockWithFileKey: Failed to remove old key");
                    return null;
                }
            }

            // no key with the requested name is loaded yet, so create it in the given file
            if (!manager.isKeyExists(keyName))
            {

                Log.d(TAG, "lockWithFileKey: Creating new key " + keyName);
                // The key is written to lockdownKeyFile's own name inside its parent folder.
                if (!manager.createKey(lockdownKeyFile.getName(), keyName)) {
                    Log.e(TAG, "lockWithFileKey: Failed to create a key");
                    return null;
                }
            }
            return new KeyInfo(keyName, manager.getKeyHash(keyName));

        } else {

            // initFromFile loads at most one file, so this list holds zero or one name.
            List<String> keyNames = manager.getKeyNames();                      // get the first key alias name loaded by init
            if (keyNames.isEmpty())
            {
                Log.e(TAG, "lockWithFileKey: Failed to init key manager");
                return null;
            }

            return new LockdownHelper.KeyInfo(keyNames.get(0), manager.getKeyHash(keyNames.get(0)));
        }
    }

    /**
     * @param storagePath resolved storage path
     * @param keyName expected key alias name
     * @param overwrite flag to overwritten already existed key
     * @return key hash string on successful key store or null if there was something goes wrong
     */
    public String lockWithStorageKey(String storagePath, String keyName, boolean overwrite)
    {
        KeyManager manager = createKeyManager();
        // load keys from the storage path to the KeyManager
        if (!manager.initFromPath(storagePath))
        {
            Log.e(TAG, "lockWithStorageKey: Failed to init key manager");
            return null;
        }

        if (manager.isKeyExists(keyName) && overwrite)  // an already loaded key is removed
        {                                               // including the file itself
            Log.d(TAG, "lockWithStorageKey: remove old key " + keyName);
            if (!manager.removeKey(keyName))
            {
                Log.e(TAG, "lockWithStorageKey: Failed to remove old key");
                return null;
            }
        }
        if (!manager.isKeyExists(keyName))
        {
            Log.d(TAG, "lockWithStorageKey: Creating new key " + keyName);
            // Stores the new key under a generated file name in storagePath.
            if (!manager.createKey(keyName))
            {
                Log.e(TAG, "lockWithStorageKey: Failed to create a key");
                return null;
            }
        }
        // The hash is returned but not stored here; persistLockdown stores it.
        return manager.getKeyHash(keyName);
    }

    /**
     * Initialize key manager from lockdown key file and try to validate the stored lockdown
     * hash with the one generated from the lockdown file
     * @param lockdownKeyFile File instance which point to persisted lockdown key
     * @param keyName expected lockdown key alias name
     * @return true if validation succeeded and the unlock data was stored
     */
    public boolean unlockWithFileKey(File lockdownKeyFile, String keyName) {

        KeyManager manager = createKeyManager();
        if (!manager.initFromFile(lockdownKeyFile) || !manager.isKeyExists(keyName))
        {
            Log.w(TAG, "unlockWithFileKey: no key found");
            return false;
        }

        // validate provided key file with already saved lockdown data
        if (!manager.validate(keyName, LockdownSharedData.getLockdownKeyHashData(mContext)))
        {
            Log.e(TAG, "unlockWithFileKey: failed to validate with key " + keyName);
            return false;
        }

        // invalidating lockdown data
        if (!LockdownSharedData.setLockdownKey(mContext, null, null)) {
            Log.e(TAG, "unlockWithFileKey: failed to store unlock data");
            return false;
        }

        return true;

    }

    /**
     *
     * Try to get lockdown key from the list of storage paths
     * and initiate validation against known lockdown data
     *
     * @param storagePath resolved storage paths
     * @param keyName expected key alias name
     * @return true if validation succeeded and the unlock data was stored
     */
    public boolean unlockWithStorageKey(Set<String> storagePath, String keyName) {

        // An empty set is rejected before any stored lock data is read.
        if (storagePath.isEmpty())
        {
            Log.w(TAG, "unlockWithStorageKey: no storage paths");
            return false;
        }

        // getting persisted lockdown data
        String lockdownHash = LockdownSharedData.getLockdownKeyHashData(mContext);

        // One manager is reused across paths, and each initFromPath clears the keys of the
        // previous path.
        KeyManager manager = createKeyManager();

        // The first path whose key validates unlocks the device. A validation failure moves on to
        // the next path, so the Set's iteration order decides which path is tried first.
        for (String key : storagePath) {
            // load keys from the storage path to the KeyManager
            if (!manager.initFromPath(key) || !manager.isKeyExists(keyName))
                continue;

            // validate provided key file with already saved lockdown data
            if (manager.validate(keyName, lockdownHash)) {

                // invalidating lockdown data
                if (!LockdownSharedData.setLockdownKey(mContext, null, null)) {
                    Log.e(TAG, "unlockWithStorageKey: failed to store unlock data");
                    return false;
                }
                return true;
            } else

                Log.e(TAG, "unlockWithStorageKey: failed to validate with key " + keyName);
        }
        Log.w(TAG, "unlockWithStorageKey: no key found");
        return false;
    }

    /**
     * Order: check arguments, refuse if already locked, switch off developer options, then store
     * the key. If storing fails, developer options stay switched off.
     */
    public boolean persistLockdown(String keyName, String keyHash)
    {
        if (TextUtils.isEmpty(keyName) || TextUtils.isEmpty(keyHash))
        {
            Log.e(TAG, "persistLockdown: invalid lock key name or hash");
            return false;
        }

        if (LockdownSharedData.isLocked(mContext))
        {
            Log.e(TAG, "persistLockdown: failed to lock already locked board");
            return false;
        }

        // Disabling of DeveloperOptions section from the "Settings" page.
        if (LOCKDOWN_DISABLE_ADB && !lockDeveloperOptions())
        {
            Log.e(TAG, "persistLockdown: failed to lock board");
            return false;
        }

        if (!LockdownSharedData.setLockdownKey(mContext, keyName, keyHash))
        {
            Log.e(TAG, "persistLockdown: failed to store lock data");
            return false;
        }
        return true;
    }

    /**
     * Lock down Developer Options in Settings.
     * @return true if successful
     */
    public boolean lockDeveloperOptions()
    {
        // Both settings are written even if the first write fails, and the results are combined
        // afterwards.
        boolean r1 = Settings.Global.putInt(mContext.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        boolean r2 = Settings.Global.putInt(mContext.getContentResolver(),
                Settings.Global.ADB_ENABLED, 0);
        return r1 && r2;
    }

    /**
     * The device serial is the hash password, so a hash made on one device does not validate on
     * another. Build.getSerial throws SecurityException without phone-state permission.
     */
    private static KeyManager createKeyManager()
    {
        return new KeyManager(Build.getSerial());
    }

    /**
     * This is separate from KeyManager's private KeyInfo. It holds a key name and its Base64 hash.
     */
    public static class KeyInfo
    {
        public final String name;
        public final String hash;

        public KeyInfo(String name, String hash)
        {
            this.name = name;
            this.hash = hash;
        }
    }
}
