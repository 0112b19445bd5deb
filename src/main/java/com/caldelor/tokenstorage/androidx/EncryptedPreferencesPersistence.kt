/*
 * Stores string values under string keys in an EncryptedSharedPreferences file, with key names
 * encrypted by AES256-SIV and values by AES256-GCM under a master key that MasterKeys gets or
 * creates. The file is opened lazily, and every write goes through an editor committed
 * asynchronously with apply().
 */
package com.caldelor.tokenstorage.androidx

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

import app.caldelor.tokenstorage.persistence.Persistence

/**
 * A persistence that wraps EncryptedPreferences to provide storage via Android keystore
 */
class EncryptedPreferencesPersistence(private val context: Context, filename: String = "tokens.enc_prefs") : Persistence {
    /**
     * Lazy, so the master key and file are first touched on the first call, where any creation
     * error surfaces.
     */
    private val sharedPrefs: SharedPreferences by lazy {
        EncryptedSharedPreferences.create(
            filename,
            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    override fun clearAll() {
        sharedPrefs.edit().clear().apply()
    }

    override fun clear(key: String) {
        sharedPrefs.edit().remove(key).apply()
    }

    override fun save(key: String, encrypted: String) {
        // apply() updates memory at once, so an immediate load sees the new value.
        sharedPrefs.edit().putString(key, encrypted).apply()
    }

    override fun load(key: String): String? {
        // Null means no entry for the key.
        return sharedPrefs.getString(key, null)
    }

    override fun keys(): List<String> {
        // Copies the key set, so the list does not change with later writes.
        return sharedPrefs.all.keys.toList()
    }

    override fun contains(key: String): Boolean {
        return sharedPrefs.contains(key)
    }

    override fun reset() {
        // Same effect as clearAll: every entry is removed.
        sharedPrefs.edit().clear().apply()
    }
}
