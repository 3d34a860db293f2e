/*
 * Function object that returns null for every item passed in.
 */
package rs.norvera.duledanica

object GarageItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
