/*
 * Binds one Vozilo to a callback; invoking it passes that vehicle to onVoziloClick.
 */
package rs.norvera.duledanica

internal class VoziloClickAction(
    private val onVoziloClick: (Vozilo) -> Unit,
    private val vozilo: Vozilo,
) : () -> Unit {
    override fun invoke() {
        onVoziloClick(vozilo)
    }
}
