package art.dinkel.shizocam.ui

/** Marks Role Prep items as having no particular content type. */
internal object RolePrepNoContentType : (Any?) -> Any? {
    /**
     * Every item yields null, the same content type lazy lists use by default.
     */
    override fun invoke(item: Any?): Any? = null
}
