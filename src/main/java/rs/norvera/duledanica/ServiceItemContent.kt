/*
 * Renders one service entry of a lazy list as a white elevated card, picking the Servis by index
 * and passing it, with the edit callback, deletion state, currency string and context, to
 * ServiceCardContent.
 */
package rs.norvera.duledanica

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class ServiceItemContent(private val items: List<Servis>, private val onEdit: (Servis) -> Unit, private val servisZaBrisanje: MutableState<Servis?>, private val valuta: String, private val ctx: Context) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie in 0 until items.size, otherwise the lookup throws; scope is not used.
        val servis = items[index]
        // The same MutableState instance is passed on, so any write to it from the card reaches
        // every holder of that state.
        ElevatedCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp, horizontal = 0.dp),
            colors = CardDefaults.elevatedCardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
            content = ServiceCardContent(servis, onEdit, servisZaBrisanje, valuta, ctx)
        )
    }
}
