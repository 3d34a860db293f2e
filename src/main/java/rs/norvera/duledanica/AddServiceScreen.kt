/*
 * Builds the form for adding or editing one service record of a vehicle. Text fields and the list
 * of attached receipts live in remembered Compose state. Files picked from storage or taken with
 * the camera are written into filesDir at once, and the list holds file URIs that point at them.
 * Nothing is stored here: the save button turns the state into a Servis and hands it to onSave,
 * keeping receipts only as ';'-joined file names with matching MIME types.
 */
package rs.norvera.duledanica

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.io.File

/**
 * Novi servis ili izmena postojećeg (servisZaIzmenu). Računi se odmah kopiraju u filesDir kao
 * "r_..." fajlovi, koje BackupManager nosi u rezervnu kopiju.
 */
@Composable
fun AddServiceScreen(vozilo: Vozilo, servisZaIzmenu: Servis?, valuta: String, onBack: () -> Unit, onSave: (Servis) -> Unit) {
    val context = LocalContext.current
    // Each field starts from the edited record, or empty for a new one, and remember keeps typed
    // text across recompositions.
    val naslov = remember { mutableStateOf(servisZaIzmenu?.naslov ?: "") }
    val datum = remember { mutableStateOf(servisZaIzmenu?.datum ?: "") }
    val km = remember { mutableStateOf(servisZaIzmenu?.kilometraza ?: "") }
    val cena = remember { mutableStateOf(servisZaIzmenu?.cena ?: "") }
    val opis = remember { mutableStateOf(servisZaIzmenu?.opis ?: "") }
    // Stored names are split by razdvoji and turned back into file URIs in filesDir, so
    // "r_1.jpg;r_2.pdf" gives two entries. At save time only each URI's last path segment is read
    // again.
    val uris = remember { mutableStateListOf<Uri>().apply { razdvoji(servisZaIzmenu?.racunUri).forEach { add(Uri.fromFile(File(context.filesDir, it))) } } }
    // The camera target must be kept here because the TakePicture result only reports success, not
    // which file was written.
    val fotografija = remember { mutableStateOf<File?>(null) }

    // Every picked document is copied before it is listed, so the list holds only file URIs into
    // filesDir. Cancelling delivers an empty list and adds nothing.
    val izborFajla = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { izabrani ->
        izabrani.forEach { uris.add(kopirajRacun(context, it)) }
    }
    // On success the prepared file is listed. On failure or cancel it is deleted, so no unlisted
    // file is left in filesDir.
    val kamera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { uspeh ->
        fotografija.value?.let { if (uspeh) uris.add(Uri.fromFile(it)) else it.delete() }
    }

    Scaffold(topBar = { NaslovnaTraka(if (servisZaIzmenu == null) "Novi servis" else "Izmena servisa", onBack) }) { p ->
        Column(modifier = Modifier.padding(p).verticalScroll(rememberScrollState()).padding(16.dp)) {
            OutlinedTextField(
                value = naslov.value,
                onValueChange = { naslov.value = it },
                label = { Text("Naslov servisa") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            ElevatedCard(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), colors = CardDefaults.elevatedCardColors(containerColor = Color.White)) {
                // The card receives the same state holders for date, mileage and price that the
                // save button reads.
                AddServiceCardContent(context, datum, km, cena, valuta)
            }
            OutlinedTextField(
                value = opis.value,
                onValueChange = { opis.value = it },
                label = { Text("Opis radova") },
                modifier = Modifier.fillMaxWidth(),
                minLines = 3,
                shape = RoundedCornerShape(12.dp)
            )
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only images and PDFs are offered, and several can be chosen at once.
                OutlinedButton(onClick = { izborFajla.launch(arrayOf("image/*", "application/pdf")) }, modifier = Modifier.weight(1f)) {
                    Icon(Icons.Default.AttachFile, null)
                    Text("Dodaj fajl")
                }
                // The file gets an r_ name from nanoTime and is remembered before launch. The
                // camera app receives a FileProvider content URI for it, while the list later
                // stores the plain file URI.
                OutlinedButton(onClick = {
                    val fajl = File(context.filesDir, "r_${System.nanoTime()}.jpg")
                    fotografija.value = fajl
                    kamera.launch(racunUri(context, fajl.name))
                }, modifier = Modifier.weight(1f)) {
                    Icon(Icons.Default.PhotoCamera, null)
                    Text("Slikaj račun")
                }
            }
            // Type and label come from the file name's extension alone, so a .pdf name shows as
            // PDF and every other name as Slika.
            uris.forEachIndexed { i, uri ->
                val ime = uri.lastPathSegment ?: ""
                val tip = tipRacuna(ime)
                val (ikona, boja) = ikonaRacuna(tip)
                ServiceDocumentRow(ikona, boja, ime, if (tip == "application/pdf") "PDF" else "Slika", i, uris)
            }
            // On save, names are taken from the URIs and joined twice in the same order. For
            // r_5.pdf and r_6.jpg, racunUri is "r_5.pdf;r_6.jpg" and racunTip is
            // "application/pdf;image/jpeg". With no receipts both are null. A new record gets id
            // 0.
            Button(
                onClick = {
                    val imena = uris.mapNotNull { it.lastPathSegment }
                    onSave(Servis(
                        id = servisZaIzmenu?.id ?: 0,
                        voziloId = vozilo.id,
                        naslov = naslov.value,
                        datum = datum.value,
                        kilometraza = km.value,
                        cena = cena.value,
                        opis = opis.value,
                        racunUri = imena.joinToString(";").ifEmpty { null },
                        racunTip = imena.joinToString(";") { tipRacuna(it) }.ifEmpty { null }
                    ))
                },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp).height(52.dp),
                shape = RoundedCornerShape(12.dp)
            ) { Text("SAČUVAJ SERVIS", fontWeight = FontWeight.Bold) }
        }
    }
}

// Kopira izabrani fajl u filesDir pod imenom "r_..."; PDF zadržava svoj nastavak, ostalo je slika.
private fun kopirajRacun(context: Context, izvor: Uri): Uri {
    // Only a reported application/pdf keeps .pdf. Any other type, including a non-JPEG image or an
    // unknown one, is stored with .jpg.
    val nastavak = if (context.contentResolver.getType(izvor) == "application/pdf") "pdf" else "jpg"
    val fajl = File(context.filesDir, "r_${System.nanoTime()}.$nastavak")
    // use closes both streams even if copying throws.
    context.contentResolver.openInputStream(izvor)?.use { ulaz -> fajl.outputStream().use { ulaz.copyTo(it) } }
    return Uri.fromFile(fajl)
}
