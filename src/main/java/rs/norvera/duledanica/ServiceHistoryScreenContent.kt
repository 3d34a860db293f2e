/*
 * Renders a vehicle's service screen in three stacked parts: a strip of quick-action buttons, a
 * row of status cards, and a scrolling list of service entries. All data, callbacks and state
 * holders are passed in at construction, and the instance is then called as a composable with the
 * scaffold's padding. The extinguisher and first-aid pickers write a formatted date string to
 * SharedPreferences and to the matching MutableState, which recomposes the status row. The
 * registration picker instead passes raw day, month and year to saveRegistracija, and the card
 * shows whatever reg later holds.
 */
package rs.norvera.duledanica

import android.app.DatePickerDialog
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddBox
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Whatshot
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * ppDate and faDate double as display text and visibility flags: the value "Nema" hides the card,
 * and any other string is shown as is. ppKey and faKey name the SharedPreferences entries written
 * alongside them.
 */
class ServiceHistoryScreenContent(
    private val sortedList: List<Servis>,
    private val onEdit: (Servis) -> Unit,
    private val valuta: String,
    private val context: Context, 
    private val onDodaj: () -> Unit,
    private val dao: RegistracijaDao, 
    private val vozilo: Vozilo, 
    private val prefs: SharedPreferences,
    private val ppKey: String, 
    private val faKey: String,
    private val ppDate: MutableState<String>, 
    private val faDate: MutableState<String>,
    private val reg: State<List<Registracija>>, 
    private val servisZaBrisanje: MutableState<Servis?>
) {
    /**
     * Declaring invoke as an operator lets an instance be called like a function, as
     * screen(padding). The padding p goes on the outer column so the content clears the scaffold's
     * bars.
     */
    @Composable
    operator fun invoke(p: PaddingValues) {
        Column(modifier = Modifier.padding(p)) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(bottom = 16.dp)
            ) {
                Text(
                    "Brze Akcije",
                    modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 12.dp),
                    color = Color.Gray,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    QuickActionButton(Icons.Default.Build, "Novi Servis", Color(0xFF2E7D32), onDodaj)

                    QuickActionButton(Icons.Default.DateRange, "Registracija", Color(0xFF1976D2)) {
                        // Every picker opens preset to 1 January 2026, since its month argument is
                        // zero-based. The chosen values go to saveRegistracija unformatted, in a
                        // new IO-dispatched scope, so the DAO call runs off the main thread.
                        DatePickerDialog(context, { _, y, m, d ->
                            CoroutineScope(Dispatchers.IO).launch { saveRegistracija(dao, vozilo, d, m, y) }
                        }, 2026, 0, 1).show()
                    }

                    QuickActionButton(Icons.Default.Whatshot, "PP Aparat", Color(0xFFD32F2F)) {
                        DatePickerDialog(context, { _, y, m, d ->
                            val datum = "$d.${m + 1}.$y."
                            prefs.edit().putString(ppKey, datum).apply()
                            // Setting the state right after the write updates the card at once,
                            // without reading prefs back.
                            ppDate.value = datum
                        }, 2026, 0, 1).show()
                    }

                    QuickActionButton(Icons.Default.AddBox, "Prva Pomoć", Color(0xFF2E7D32)) {
                        DatePickerDialog(context, { _, y, m, d ->
                            val datum = "$d.${m + 1}.$y."
                            // This uses the same date format as the extinguisher date but is
                            // stored under faKey.
                            prefs.edit().putString(faKey, datum).apply()
                            faDate.value = datum
                        }, 2026, 0, 1).show()
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Only the first registration's vaziDo is used. An empty list yields "Nema", and
                // so does a stored vaziDo equal to "Nema", and either one hides the card.
                val regStatus = if (reg.value.isNotEmpty()) reg.value.first().vaziDo else "Nema"
                // Each visible card gets weight 1f, so one, two or three cards split the row width
                // equally.
                if (regStatus != "Nema") StatusCard("Registracija", regStatus, Modifier.weight(1f))
                if (ppDate.value != "Nema") StatusCard("PP Aparat", ppDate.value, Modifier.weight(1f))
                if (faDate.value != "Nema") StatusCard("Prva Pomoć", faDate.value, Modifier.weight(1f))
            }

            Divider(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp),
                thickness = 1.dp,
                color = Color.LightGray.copy(alpha = 0.5f)
            )

            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 0.dp),
                contentPadding = PaddingValues(top = 16.dp, bottom = 80.dp)
            ) {
                // Keys come from each Servis id, so ids must be unique within sortedList, because
                // LazyColumn throws on duplicate keys. Entries appear in the order given, and no
                // sorting happens here.
                items(sortedList.size, key = ItemKeyLambda({ it.id }, sortedList), contentType = ItemContentTypeLambda(NullContentType, sortedList)) { i ->
                    ServisItem(sortedList[i], onEdit, servisZaBrisanje, valuta, context)
                }
            }
        }
    }
}
