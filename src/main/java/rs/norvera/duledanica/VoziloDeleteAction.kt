/*
 * Invoking it writes its Vozilo into voziloToDelete, replacing any earlier value; nothing is
 * deleted here.
 */
package rs.norvera.duledanica

import androidx.compose.runtime.MutableState

internal class VoziloDeleteAction(
    private val vozilo: Vozilo,
    private val voziloToDelete: MutableState<Vozilo?>,
) : () -> Unit {
    override fun invoke() {
        voziloToDelete.value = vozilo
    }
}
