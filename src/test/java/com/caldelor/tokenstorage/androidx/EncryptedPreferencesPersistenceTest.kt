/*
 * Runs EncryptedPreferencesPersistence under Robolectric against a keystore provider registered
 * under the name AndroidKeyStore, which hands back one generated AES key for any alias. The single
 * test then drives the store in a fixed order, checking keys, values and presence after each kind
 * of removal.
 */
package com.caldelor.tokenstorage.androidx

import java.security.Provider
import java.security.Security
import javax.crypto.KeyGenerator

import org.bouncycastle.jcajce.provider.keystore.bc.BcKeyStoreSpi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Created once when the file's top level is initialised, so every alias and every lookup in the
 * test share this key.
 */
private val key = KeyGenerator.getInstance("AES").generateKey()

/** Stand-in for the device keystore: one AES key under every alias. */
class StandInKeyStore : BcKeyStoreSpi.Std() {
    // Every alias reads as present, so lookups never meet a missing entry.
    override fun engineContainsAlias(alias: String) = true

    override fun engineGetKey(alias: String, password: CharArray?) = key
}

@RunWith(RobolectricTestRunner::class)
class EncryptedPreferencesPersistenceTest {
    @Test
    fun jobs() {
        // Security.addProvider appends the provider at lowest priority and returns -1 without
        // change if one with the same name is already installed.
        Security.addProvider(object : Provider("AndroidKeyStore", "1", "") {}.apply {
            put("KeyStore.AndroidKeyStore", StandInKeyStore::class.java.name)
        })
        with(EncryptedPreferencesPersistence(RuntimeEnvironment.getApplication())) {
            save("a", "1")
            save("b", "2")
            clear("a")
            assertEquals(listOf("b"), keys())
            assertEquals("2", load("b"))
            assertEquals(true, contains("b"))
            clearAll()
            assertEquals(false, contains("b"))
            save("c", "3")
            // A fresh entry is written first, since "b" is already gone after clearAll and would
            // not show whether reset removes anything.
            reset()
            assertEquals(false, contains("c"))
        }
    }
}
