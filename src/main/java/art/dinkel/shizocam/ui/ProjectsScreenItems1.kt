package art.dinkel.shizocam.ui

// Default content type for the project list items: none.
object ProjectsScreenItems1 : Function1<@ParameterName("it") Any?, Nothing?> {
    /**
     * The item is ignored; every entry gets null, so all share one content type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
