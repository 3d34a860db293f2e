package rs.norvera.duledanica

// Default content type for list items: every item gets null.
object NullContentType : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all items under one content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
