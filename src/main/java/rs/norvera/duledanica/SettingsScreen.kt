/*
 * Builds the settings screen from three parts. The licence section is drawn by
 * SettingsScreenColumnContent. A currency choice is saved under "valuta" in the "postavke"
 * preferences. Backup export and import go through BackupManager and system file pickers. The
 * licence level lives in nivoPristupa, and a new value there reloads the stored owner data.
 * SettingsScreenKodSupport saves the form and code, re-checks the licence and writes the level
 * back. Import closes the database, replaces the data and recreates the activity so everything
 * opens fresh.
 */
package rs.norvera.duledanica

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Podešavanja: licenca (SettingsScreenColumnContent), valuta i rezervna kopija.
 */
@Composable
fun SettingsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Remembered so one LicenceManager serves this composition; SettingsScreenSurfaceContent
    // builds its own.
    val licenceManager = remember { LicenceManager(context) }
    // Checked once on first composition. Later values come from writes to this state, such as the
    // one in SettingsScreenKodSupport.
    val nivoPristupa = remember { mutableStateOf(licenceManager.proveriLicencu()) }
    // Sačuvani podaci se čitaju ponovo kad se nivo promeni, da prikaz licence pokaže vlasnika.
    val (staroIme, staroPrezime, staroKontakt) = remember(nivoPristupa.value) { licenceManager.getPodaci() }
    // These fields are remembered without a key. They take the stored values once and keep what
    // the user types even when the stored data is reloaded.
    val ime = remember { mutableStateOf(staroIme) }
    val prezime = remember { mutableStateOf(staroPrezime) }
    val brojTelefona = remember { mutableStateOf(staroKontakt) }
    // Not read from storage: it starts empty on every visit, so isFormReady stays false until it
    // is filled again.
    val brojVozila = remember { mutableStateOf("") }
    val kod = remember { mutableStateOf("") }
    // Recomputed on each recomposition, and a field of only spaces counts as empty.
    val isFormReady = ime.value.isNotBlank() && prezime.value.isNotBlank() && brojTelefona.value.isNotBlank() && brojVozila.value.isNotBlank()

    val prefs = context.getSharedPreferences("postavke", Context.MODE_PRIVATE)
    // Falls back to RSD when nothing is stored.
    val valuta = remember { mutableStateOf(prefs.getString("valuta", "RSD") ?: "RSD") }

    val backup = remember { BackupManager(context) }
    // A null URI means the user cancelled, and nothing happens. Otherwise the toast reflects
    // exportBackup's Boolean result.
    val izvoz = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        if (uri != null) Toast.makeText(context, if (backup.exportBackup(uri)) "Rezervna kopija je sačuvana." else "Izvoz nije uspeo.", Toast.LENGTH_LONG).show()
    }
    val uvoz = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            // Room ne sme da drži otvorenu bazu dok se njen fajl menja; nova aktivnost je otvara ponovo.
            AppDatabase.zatvoriBazu()
            // The order matters: the database is closed first, the result is reported, then
            // recreate() rebuilds the activity. The cast requires that LocalContext here is an
            // Activity.
            Toast.makeText(context, if (backup.importBackup(uri)) "Podaci su vraćeni iz rezervne kopije." else "Uvoz nije uspeo.", Toast.LENGTH_LONG).show()
            (context as Activity).recreate()
        }
    }

    Scaffold(topBar = { NaslovnaTraka("Podešavanja", onBack) }) { p ->
        Column(modifier = Modifier.padding(p).verticalScroll(rememberScrollState())) {
            // The device id, expiry and vehicle limit are read from LicenceManager anew on each
            // recomposition and passed along with the form states. Content() is called with the
            // returned object as receiver.
            with(SettingsScreenColumnContent(
                licenceManager.getDeviceId(), context, isFormReady, nivoPristupa, ime, prezime, brojTelefona, brojVozila, kod,
                licenceManager, staroIme, staroPrezime, staroKontakt, licenceManager.getDatumIsteka(), licenceManager.getLimitVozila()
            )) { Content() }

            Column(modifier = Modifier.padding(16.dp)) {
                Divider(modifier = Modifier.padding(bottom = 16.dp))
                Text("Valuta:", fontWeight = FontWeight.Bold, fontSize = 13.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The click updates the state for the chip highlight and writes the preference
                    // with apply(), which stores it asynchronously.
                    listOf("RSD", "EUR").forEach { v ->
                        FilterChip(selected = valuta.value == v, onClick = {
                            valuta.value = v
                            prefs.edit().putString("valuta", v).apply()
                        }, label = { Text(v) })
                    }
                }
                Divider(modifier = Modifier.padding(vertical = 16.dp))
                Text("Rezervna kopija:", fontWeight = FontWeight.Bold, fontSize = 13.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The name is only a suggestion, and the user can change it in the picker.
                    OutlinedButton(onClick = { izvoz.launch("servisna_knjizica_backup.zip") }, modifier = Modifier.weight(1f)) { Text("IZVEZI") }
                    OutlinedButton(onClick = { uvoz.launch(arrayOf("application/zip", "application/octet-stream")) }, modifier = Modifier.weight(1f)) { Text("UVEZI") }
                }
            }
        }
    }
}

/** Izborna kartica paketa: naziv, cena i broj vozila. */
@Composable
fun PaketKartica(naslov: String, cena: String, limit: String, isSelected: Boolean, onClick: () -> Unit, modifier: Modifier) {
    // A selected card shows a primary-colored border on light green; an unselected one shows a
    // light gray border on white.
    Card(
        onClick = onClick,
        modifier = modifier,
        border = BorderStroke(2.dp, if (isSelected) MaterialTheme.colorScheme.primary else Color(0xFFDDDDDD)),
        colors = CardDefaults.cardColors(containerColor = if (isSelected) Color(0xFFE8F5E9) else Color.White)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(naslov, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            Text(cena, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            Text(limit, color = Color.Gray, fontSize = 12.sp)
        }
    }
}

/** Objašnjenje kako se paket poručuje i aktivira. */
@Composable
fun SettingsScreenSurfaceContent(context: Context) {
    // The device id shown comes from a new LicenceManager built at each composition.
    Column(modifier = Modifier.padding(12.dp)) {
        Text("Kako do licence?", fontWeight = FontWeight.Bold, fontSize = 13.sp)
        Text(
            "Popunite podatke, izaberite paket i pritisnite PORUČI PAKET: porudžbina se šalje SMS porukom. " +
                "Aktivacioni kod koji dobijete važi samo za uređaj ${LicenceManager(context).getDeviceId()}.",
            fontSize = 12.sp, color = Color.DarkGray
        )
    }
}

/**
 * Dugme na kraju polja za kod: čuva podatke i kod, pa nivo postavlja prema proveriLicencu().
 */
@Composable
fun SettingsScreenKodSupport(
    isFormReady: Boolean,
    licenceManager: LicenceManager,
    context: Context,
    kod: MutableState<String>,
    ime: MutableState<String>,
    prezime: MutableState<String>,
    brojTelefona: MutableState<String>,
    nivoPristupa: MutableState<LicenceManager.NivoPristupa>
) {
    // On a complete form the steps run in order: data and code are saved, proveriLicencu decides
    // the level, and the toast reports it. The data are saved even when the code turns out wrong
    // and the level stays FREE.
    IconButton(onClick = {
        if (!isFormReady) {
            Toast.makeText(context, "Popunite ime, prezime, kontakt i izaberite paket.", Toast.LENGTH_LONG).show()
            // Returns from the click lambda only; nothing is saved and the level is left as it
            // was.
            return@IconButton
        }
        licenceManager.sacuvajPodatke(ime.value, prezime.value, brojTelefona.value, kod.value)
        nivoPristupa.value = licenceManager.proveriLicencu()
        val poruka = if (nivoPristupa.value == LicenceManager.NivoPristupa.FREE) "Kod nije ispravan. Aplikacija ostaje FREE." else "Licenca aktivirana: ${nivoPristupa.value}"
        Toast.makeText(context, poruka, Toast.LENGTH_LONG).show()
    }) { Icon(Icons.Default.CheckCircle, "Aktiviraj", tint = MaterialTheme.colorScheme.primary) }
}
