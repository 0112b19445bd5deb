/*
 * Declares a keyed store of encrypted strings that can be saved, loaded, enumerated, cleared and
 * reset.
 */
package app.caldelor.tokenstorage.persistence

interface Persistence {
    fun clearAll()
    fun clear(key: String)
    fun save(key: String, encrypted: String)
    fun load(key: String): String?
    fun keys(): List<String>
    fun contains(key: String): Boolean
    fun reset()
}
