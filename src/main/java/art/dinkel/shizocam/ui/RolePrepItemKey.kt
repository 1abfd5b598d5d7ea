package art.dinkel.shizocam.ui

internal object RolePrepItemKey {
    // Maps a list index to the key of the item at that index.
    fun build(keyFactory: (Any?) -> Any, items: List<Any?>): (Int) -> Any {
        // Items are read at call time; an index outside items throws IndexOutOfBoundsException.
        return { index -> keyFactory(items[index]) }
    }
}
