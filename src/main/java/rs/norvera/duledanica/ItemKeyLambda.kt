/*
 * Maps a list index to the key of items[index].
 */
package rs.norvera.duledanica

class ItemKeyLambda(private val key: (Servis) -> Any, private val items: List<Servis>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
