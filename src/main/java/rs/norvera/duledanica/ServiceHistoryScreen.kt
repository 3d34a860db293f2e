/*
 * Gathers what one vehicle's service history needs and hands it to ServiceHistoryScreenContent.
 * That includes the service and registration Flows from the DAOs, collected as state, and two
 * extra deadline dates read from SharedPreferences. Service deletion takes two steps: a service is
 * marked in servisZaBrisanje, then the dialog here confirms it and deletes on the IO dispatcher.
 * The file also holds QuickActionButton, StatusCard, and saveRegistracija, which formats and
 * stores a registration expiry.
 */
package rs.norvera.duledanica

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Istorija servisa jednog vozila, od najnovijeg servisa (id opadajuće).
 */
@Composable
fun ServiceHistoryScreen(
    vozilo: Vozilo,
    servisDao: ServisDao,
    registracijaDao: RegistracijaDao,
    valuta: String,
    onBack: () -> Unit,
    onDodaj: () -> Unit,
    onEdit: (Servis) -> Unit
) {
    val context = LocalContext.current
    // Keyed by vehicle id, so the query is made once per vehicle and again only when the id
    // changes.
    val servisi by remember(vozilo.id) { servisDao.getServisiZaVozilo(vozilo.id) }.collectAsState(initial = emptyList())
    // Kept as a State object rather than a delegate because it is passed on in that form.
    val reg = remember(vozilo.id) { registracijaDao.getRegistracijeZaVozilo(vozilo.id) }.collectAsState(initial = emptyList())
    // Isti ključevi i "Nema" za nepostavljen datum kao u RegistracijaWorker
    val prefs = context.getSharedPreferences("dodatni_rokovi", Context.MODE_PRIVATE)
    // For vehicle id 7 the keys are "pp_date_7" and "fa_date_7".
    val ppKey = "pp_date_${vozilo.id}"
    val faKey = "fa_date_${vozilo.id}"
    // getString is typed nullable, hence the second "Nema". The value is read once per vehicle id,
    // so later edits must update both the preference and this state.
    val ppDate = remember(vozilo.id) { mutableStateOf(prefs.getString(ppKey, "Nema") ?: "Nema") }
    val faDate = remember(vozilo.id) { mutableStateOf(prefs.getString(faKey, "Nema") ?: "Nema") }
    // Holds the service awaiting confirmation; null means no dialog.
    val servisZaBrisanje = remember { mutableStateOf<Servis?>(null) }

    Scaffold(topBar = { NaslovnaTraka("${vozilo.marka} ${vozilo.model} ${vozilo.tablice}", onBack) }) { p ->
        ServiceHistoryScreenContent(servisi, onEdit, valuta, context, onDodaj, registracijaDao, vozilo, prefs, ppKey, faKey, ppDate, faDate, reg, servisZaBrisanje)(p)
    }

    // Confirm starts the delete on the IO dispatcher, since Room by default refuses database work
    // on the main thread. It closes the dialog without waiting, and the list changes when the Flow
    // emits after the delete.
    servisZaBrisanje.value?.let { s ->
        AlertDialog(
            onDismissRequest = { servisZaBrisanje.value = null },
            confirmButton = {
                Button(onClick = {
                    CoroutineScope(Dispatchers.IO).launch { servisDao.deleteServis(s) }
                    servisZaBrisanje.value = null
                }, colors = ButtonDefaults.buttonColors(containerColor = Color.Red)) { Text("OBRIŠI") }
            },
            dismissButton = { TextButton(onClick = { servisZaBrisanje.value = null }) { Text("OTKAŽI") } },
            title = { Text("Brisanje servisa") },
            text = { Text("Obrisati servis \"${s.naslov}\" od ${s.datum}?") }
        )
    }
}

/** Okruglo dugme u boji sa natpisom ispod, za brze akcije. */
@Composable
fun QuickActionButton(icon: ImageVector, label: String, color: Color, onClick: () -> Unit) {
    // The label is both the visible caption and the icon's content description.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        FilledIconButton(
            onClick = onClick,
            modifier = Modifier.size(56.dp),
            shape = CircleShape,
            colors = IconButtonDefaults.filledIconButtonColors(containerColor = color, contentColor = Color.White)
        ) { Icon(icon, label) }
        Text(label, fontSize = 12.sp, color = Color.DarkGray, modifier = Modifier.padding(top = 4.dp))
    }
}

/** Kartica roka: naziv i datum isteka. */
@Composable
fun StatusCard(title: String, date: String, modifier: Modifier) {
    // The caller's modifier sets size and placement; the card itself fixes only colors and
    // padding.
    Card(modifier = modifier, colors = CardDefaults.cardColors(containerColor = Color(0xFFE8F5E9))) {
        Column(modifier = Modifier.padding(10.dp)) {
            Text(title, fontSize = 11.sp, color = Color.Gray)
            Text(date, fontSize = 14.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1B5E20))
        }
    }
}

/** Čuva datum isteka registracije u obliku "d.M.yyyy." koji čita RegistracijaWorker; mesec iz pickera kreće od 0. */
suspend fun saveRegistracija(dao: RegistracijaDao, vozilo: Vozilo, d: Int, m: Int, y: Int) {
    // Day 5 with picker month 0 becomes "5.1." followed by the year and a dot, without leading
    // zeros.
    dao.upsertRegistracija(Registracija(voziloId = vozilo.id, vaziDo = "$d.${m + 1}.$y."))
}
