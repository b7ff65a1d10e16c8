/*
 * Pairs a key list that fixes order with a map holding values, and derives new maps by key
 * difference, intersection and filtering; the group-diffing function uses these to compare old and
 * new group layouts.
 */
package com.norletor.filemanager.internal.sorting.sorters

/** An append-only ordered map.
 *
 * Keys are kept in insertion order in a list while their values are mapped in a `LinkedHashMap`.
 * Iteration and derived maps follow the order of the key list.
 */
internal class OrderedMap<K, V> {

    data class Entry<K, V>(
        override val key: K, override val value: V
    ): Map.Entry<K, V>

    val size: Int get() = keys.size

    private val keys: MutableList<K> = mutableListOf()
    private val pairs: MutableMap<K, V> = mutableMapOf()

    fun append(key: K, value: V) {
        // Appending a key already present lists it again and replaces its value, so iteration
        // visits it twice with the latest value.
        keys.add(key)
        pairs[key] = value
    }

    fun getOrAppend(key: K, defaultValue: () -> V): V {
        // Unlike append, this never duplicates a key.
        if (key !in keys) keys.add(key)
        return pairs.getOrPut(key, defaultValue)
    }

    fun getValue(key: K) = pairs.getValue(key)

    fun getPriorEntry(key: K): Entry<K, V>? {
        // Returns null for the first key and for an absent key, where indexOf gives -1.
        val index = keys.indexOf(key)
        if (index > 0) {
            val priorKey = keys[index - 1]
            val priorValue = pairs.getValue(priorKey)
            return Entry(priorKey, priorValue)
        }
        return null
    }

    operator fun minus(map: OrderedMap<K, V>) = reduce { keys - map.keys }
    /**
     * Kotlin's intersect yields an ordered set, so this map's order is kept and repeated keys
     * appear once.
     */
    fun intersect(map: OrderedMap<K, V>) = reduce { keys.intersect(map.keys) }

    private fun reduce(reduceKeys: () -> Iterable<K>): OrderedMap<K, V> {
        val remainingKeys = reduceKeys()
        val remainingPairs = pairs.filterKeys { it in remainingKeys }
        return OrderedMap<K, V>().also { map ->
            map.keys.addAll(remainingKeys)
            map.pairs.putAll(remainingPairs)
        }
    }

    fun forEach(action: (K, V) -> Unit) =
        keys.forEach { action(it, pairs.getValue(it)) }

    fun <R> map(transform: (Entry<K, V>) -> R): List<R> =
        keys.map { transform(Entry(it, pairs.getValue(it))) }

    fun filter(predicate: (Map.Entry<K, V>) -> Boolean): OrderedMap<K, V> {
        val filteredMap = OrderedMap<K, V>()
        forEach { k, v -> if (predicate(Entry(k, v))) filteredMap.append(k, v) }
        return filteredMap
    }
}
