package art.dinkel.shizocam.ui

internal object RolePrepItemContentType {
    // Maps a list index to the content type of the item at that index.
    fun build(contentTypeFactory: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? {
        // Indices refer to the captured items list; a null content type is allowed.
        return { index -> contentTypeFactory(items[index]) }
    }
}
