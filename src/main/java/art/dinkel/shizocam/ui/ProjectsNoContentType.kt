package art.dinkel.shizocam.ui

// Default content type for the project list items: none.
object ProjectsNoContentType : (Any?) -> Nothing? {
    /**
     * The item is ignored; every entry gets null, so all share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
