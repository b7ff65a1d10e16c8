package com.norletor.settingsprovider.lockdown;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.SyncFailedException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Manages a collection of lockdown keys.
 * The keys are serialized in a storage path as files with .key extension.
 * This class initializes, loads and validates lockdown keys.
 * LockdownKey is responsible for serializing/deserializing key data.
 * The keys are validated during initialization and won't be loaded if corrupted.
 */
class KeyManager
{
    private static final String TAG = "Lockdown:KeyManager";
    private static final boolean DEBUG = true;
    private static final String HASH_ALGORITHM = "SHA-512";
    private static final String KEY_FILE_EXTENSION = ".key";
    private static final String KEY_FILE_DEFAULT_PREFIX = "SMART-iQ-Settings_";

    /**
     * The password is mixed into every hash. The same key file therefore gives a different hash
     * under a different password, and hashes can only be compared between managers built with the
     * same password.
     */
    private final String mPassword;
    private final FilenameFilter mKeysFileFilter = new KeyFilenameFilter();
    /**
     * The map is keyed by the key name read from inside the file, not by the file name. Only one
     * entry per name is kept, and File.list order is unspecified, so which of two files with the
     * same name wins is not fixed.
     */
    private final Map<String, KeyInfo> mKeyInfo = new HashMap<>();
    /**
     * This is set only by the init methods. Every file operation resolves against it, so one init
     * must run before createKey or removeKey.
     */
    private String mStoragePath;

    /**
     * Initializes the Key Manager with a password to generate the lockdown key hash.
     * @param password a password to generate key hash
     */
    public KeyManager(String password)
    {
        mPassword = password;
    }

    /**
     * Initialize KeyManager from a given path. Loads all valid keys from this folder.
     * @param storagePath to search for keys.
     * @return true if keys are loaded successfully.
     */
    public boolean initFromPath(String storagePath)
    {
        if (DEBUG)
            Log.d(TAG, "initFromPath(): " + storagePath);

        try
        {
            // Clearing first means a failed init leaves the manager empty, never holding keys from
            // an earlier path.
            mKeyInfo.clear();
            mStoragePath = storagePath;
            // list returns null when the path is not a readable directory. An empty directory
            // gives an empty array and still returns true.
            String[] keys = new File(mStoragePath).list(mKeysFileFilter);
            if (keys != null)
            {
                for (String key : keys)
                {
                    // loadKey logs and swallows its own failures. One bad file does not stop the
                    // others, and true is returned even if no key loads.
                    loadKey(key);
                }
                return true;
            }
            else
            {
                Log.e(TAG, "Failed to read keys list in storage path: " + mStoragePath);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to load keys: ", e);
        }

        return false;
    }

    /**
     * Initialize KeyManager from a given file. Loads the key from this file if it exists.
     * @param keyFile that may be lockdown key.
     * @return true if the file's folder is valid and no error occurred.
     */
    public boolean initFromFile(File keyFile)
    {
        if (DEBUG)
            Log.d(TAG, "initFromFile(): " + keyFile);

        try
        {
            mKeyInfo.clear();
            // getParent is null for a bare name with no directory part, and then no file can be
            // resolved.
            mStoragePath = keyFile.getParent();
            if (mStoragePath == null)
            {
                Log.e(TAG, "Invalid key file name: " + keyFile);
                return false;
            }
            // A missing file is not an error: the manager stays empty and true is returned, which
            // lets a caller create a key in that file.
            if (keyFile.exists())
            {
                loadKey(keyFile.getName());
            }

            return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to load key: " + keyFile, e);
        }

        return false;
    }

    /**
     * Loads a key and generates hash for it in order to validate keys.
     * @param keyFile key file to load.
     * @return true if the key was successfully added to the manager.
     */
    private boolean loadKey(String keyFile)
    {
        if (DEBUG)
            Log.d(TAG, "loadKey(): " + keyFile);

        try
        {
            File file = new File(mStoragePath, keyFile);
            LockdownKey key = new LockdownKey(file);
            // Duplicates are detected by the name stored in the key, not by the file name.
            if (!isKeyExists(key.getName()))
            {
                addHashedKey(keyFile, key);
                return true;
            }
            else
            {
                Log.w(TAG, "Ignore duplicate key name: " + key.getName());
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to load key from file " + keyFile + ": ", e);
        }

        return false;
    }

    /**
     * Checks if a key with the given name already exists in the manager.
     * @param keyName The name of the key to check.
     * @return true if a key with the name exists in the manager.
     */
    public boolean isKeyExists(String keyName)
    {
        return mKeyInfo.containsKey(keyName);
    }


    /**
     * Creates a new key with a given name, random key file name and serializes it to a storage.
     * @param keyName New key name.
     * @return false if key serialization fails.
     */
    public boolean createKey(String keyName)
    {
        if (DEBUG)
            Log.d(TAG, "createKey(): " + keyName);

        // Rejects names that LockdownKey refuses and names that are already loaded.
        if (!isValidNewKeyName(keyName))
        {
            Log.w(TAG, "Can't create key: " + keyName);
            return false;
        }

        String keyFile = null;
        try
        {
            // Creating the file reserves a unique name. If generation or save fails, the file is
            // deleted below, so no empty .key file is left behind.
            keyFile = createEmptyKeyFile();
            if (generateKeyAndSave(keyFile, keyName))
                return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to create key: " + keyName, e);
        }

        if (keyFile != null)
            deleteKeyFile(keyFile);
        return false;
    }

    /**
     * Creates a new key with a given name, key file name and serializes it to a storage.
     * @param keyFile Key file name.
     * @param keyName New key name.
     * @return false if key serialization fails.
     */
    public boolean createKey(String keyFile, String keyName)
    {
        if (DEBUG)
            Log.d(TAG, "createKey(): " + keyName);

        if (!isValidNewKeyName(keyName))
        {
            Log.w(TAG, "Can't create key: " + keyName);
            return false;
        }

        try
        {
            if (generateKeyAndSave(keyFile, keyName))
                return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to create key: " + keyName, e);
        }

        // On failure the named file is deleted, whatever it contained.
        deleteKeyFile(keyFile);
        return false;
    }

    /**
     * Removes key from the manager and deletes the file.
     * @param keyName key name to remove.
     * @return false if the key can't be removed.
     */
    public boolean removeKey(String keyName)
    {
        if (DEBUG)
            Log.d(TAG, "removeKey(): " + keyName);

        KeyInfo info = mKeyInfo.get(keyName);
        if (info == null)
        {
            Log.w(TAG, "Invalid key name. Can't remove key: " + keyName);
            return false;
        }

        // The entry is dropped only after the file is gone, so a failed delete leaves the key
        // loaded.
        if (deleteKeyFile(info.filename))
        {
            mKeyInfo.remove(keyName);
            return true;
        }

        return false;
    }

    /**
     * Returns a list of current loaded keys.
     * @return A list of current keys.
     */
    public List<String> getKeyNames()
    {
        if (DEBUG)
            Log.d(TAG, "getKeys():");

        // This is a copy, so callers cannot change the manager through it. Its order follows
        // HashMap iteration and is not stable.
        ArrayList<String> keyNames = new ArrayList<>(mKeyInfo.keySet());

        if (DEBUG)
        {
            for (String name : keyNames)
            {
                Log.d(TAG, name);
            }
        }

        return keyNames;
    }

    /**
     * Returns a BASE64 encoded hash.
     * @param keyName Key name to check
     * @return BASE64 encoded hash.
     */
    public String getKeyHash(String keyName)
    {
        if (DEBUG)
            Log.d(TAG, "getKeyHash(): " + keyName);

        KeyInfo info = mKeyInfo.get(keyName);
        if (info == null)
        {
            Log.w(TAG, "Invalid key name. Can't validate: " + keyName);
            return null;
        }

        // A 64-byte SHA-512 digest becomes 88 Base64 characters, and Base64.DEFAULT wraps them
        // with line breaks. Compare hashes by decoding them, as validate does, not as raw strings.
        return Base64.encodeToString(info.hash, Base64.DEFAULT);
    }

    /**
     * Checks if the given hash matches hash of a key with the given keyName.
     * @param keyName Key name to check.
     * @param hash BASE64 encoded hash generated with this class.
     * @return true if the hash is calculated from a lockdown key with the given keyName in the manager.
     */
    public boolean validate(String keyName, String hash)
    {
        if (DEBUG)
            Log.d(TAG, "validate(): " + keyName);

        KeyInfo info = mKeyInfo.get(keyName);
        if (info == null)
        {
            Log.w(TAG, "Invalid key name. Can't validate: " + keyName);
            return false;
        }

        try
        {
            // Malformed Base64 throws IllegalArgumentException, which is caught below.
            byte[] hashData = Base64.decode(hash, Base64.DEFAULT);
            // isEqual returns false when the lengths differ and does not stop at the first
            // differing byte.
            return MessageDigest.isEqual(hashData, info.hash);
        }
        catch (IllegalArgumentException e)
        {
            Log.e(TAG, "Invalid key hash", e);
        }
        return false;
    }

    public boolean isValidNewKeyName(String keyName)
    {
        if (!LockdownKey.isValidKeyName(keyName))
            return false;

        if (mKeyInfo.containsKey(keyName)) //duplicates
        {
            Log.d(TAG, "Duplicate key name: " + keyName);
            return false;
        }

        return true;
    }

    /**
     * Generates a key and serializes it to a storage.
     * @param keyFile key file name.
     * @param keyName key name.
     * @return false if the key serialization fails.
     */
    private boolean generateKeyAndSave(String keyFile, String keyName) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        try
        {
            LockdownKey key = LockdownKey.generate(keyName);
            // The key enters the map only after save succeeds, so a key that could not be written
            // is never reported as existing.
            if (saveKey(keyFile, key))
            {
                addHashedKey(keyFile, key);
                return true;
            }
        }
        catch (LockdownKey.InvalidKeyException e)
        {
            Log.e(TAG, "Invalid key name: " + keyFile + ": ", e);
        }
        return false;
    }

    /**
     * Saves the lockdown key to a storage.
     * @param keyFile key file name.
     * @param key key to save.
     * @return false if fails to save key.
     */
    private boolean saveKey(String keyFile, LockdownKey key)
    {
        if (DEBUG)
            Log.d(TAG, "saveKey(): " + keyFile);

        try
        {
            key.save(new File(mStoragePath, keyFile));
            return true;
        }
        catch (SyncFailedException e)
        {
            // A flush failure means the data may not be on disk. It counts as failure, and the
            // caller then deletes the file.
            Log.w(TAG, "Failed to flush key: " + key.getName());
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to save key: " + key.getName(), e);
        }

        return false;
    }

    /**
     * Adds the key name, hash and file name to the key manager collection.
     * @param keyFile key file name.
     * @param key loaded lockdown key.
     * @throws NoSuchAlgorithmException if this algorithm is unsupported.
     * @throws UnsupportedEncodingException if UTF-8 encoding is unsupported.
     */
    private void addHashedKey(String keyFile, LockdownKey key) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        // hash = SHA-512(key data, then the UTF-8 password bytes), 64 bytes in total. Swapping
        // these two updates would change every hash already stored.
        MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
        digest.update(key.getData());
        digest.update(mPassword.getBytes("UTF-8"));
        mKeyInfo.put(key.getName(), new KeyInfo(keyFile, key.getName(), digest.digest()));
    }

    /**
     * Generates empty key file with the format SMART-iQ-Settings_YYMMDDHHmmssNNN.key, where:
     *  YYMMDDHHmmss is the current date and time,
     *  NNN is a random number below 1000 in absolute value.
     * Retries with a new name while a file with the same name already exists.
     * @return full name of the key file.
     * @throws IOException if the file can't be created.
     */
    private String createEmptyKeyFile() throws IOException
    {
        Random random = new Random();
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());

        String keyFile;
        // createNewFile returns false if the name is taken, so the loop retries until it creates
        // an unused file. An IOException, such as a missing directory, ends the loop.
        do
        {
            // nextInt() % 1000 lies in -999..999, so %03d gives "042" for 42 and "-07" for -7.
            keyFile = String.format(Locale.getDefault(), "%s%s%03d%s",
                    KEY_FILE_DEFAULT_PREFIX,
                    format.format(new Date()),
                    random.nextInt() % 1000,
                    KEY_FILE_EXTENSION);
        }
        while (!new File(mStoragePath, keyFile).createNewFile());

        return keyFile;
    }

    /**
     * Deletes a key file.
     * @param keyFile key file name to delete.
     * @return false if the file can't be deleted.
     */
    private boolean deleteKeyFile(String keyFile)
    {
        try
        {
            File file = new File(mStoragePath, keyFile);
            // A missing file counts as deleted, so removeKey can still drop the entry.
            if (file.exists())
                return file.delete();
            else
                return true;
        }
        catch (SecurityException e)
        {
            Log.e(TAG, "Failed to delete key file: " + keyFile, e);
            return false;
        }
    }

    private static class KeyFilenameFilter implements FilenameFilter
    {
        @Override
        public boolean accept(File dir, String name)
        {
            // Only the extension is checked. Every .key file is tried, and loadKey drops any that
            // LockdownKey rejects.
            return name.endsWith(KEY_FILE_EXTENSION);
        }
    }

    /**
     * name repeats the map key under which the entry is stored.
     */
    private static class KeyInfo
    {
        final String filename;
        final String name;
        final byte[] hash;

        KeyInfo(String filename, String name, byte[] hash)
        {
            this.filename = filename;
            this.name = name;
            this.hash = hash;
        }
    }
}
