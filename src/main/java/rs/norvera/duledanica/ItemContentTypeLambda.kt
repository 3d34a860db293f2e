/*
 * Maps a list index to what contentType returns for items[index].
 */
package rs.norvera.duledanica

class ItemContentTypeLambda(private val contentType: (Servis) -> Any?, private val items: List<Servis>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
