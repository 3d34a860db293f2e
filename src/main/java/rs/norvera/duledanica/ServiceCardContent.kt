/*
 * Renders a service's card with its attached receipts and holds the helpers that turn stored
 * receipt strings into types, icons and shareable URIs. Receipts are stored as file names in
 * filesDir. razdvoji splits them, tipRacuna and ikonaRacuna derive a type and a look, and racunUri
 * wraps a name in a FileProvider content URI. DocumentOpenAction and DocumentShareAction pass such
 * a URI to other apps with read permission.
 */
package rs.norvera.duledanica

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import java.io.File

/** Kartica jednog servisa u listi: crta je ServiceItemContent. */
@Composable
fun LazyItemScope.ServisItem(servis: Servis, onEdit: (Servis) -> Unit, servisZaBrisanje: MutableState<Servis?>, valuta: String, context: Context) {
    // Wraps the single servis in a one-element list. It then calls the returned content at once
    // with this item scope and index 0, the list's only element.
    ServiceItemContent(listOf(servis), onEdit, servisZaBrisanje, valuta, context)(this, 0)
}

/**
 * Sadržaj kartice servisa: podaci, izmena, brisanje (samo označava servisZaBrisanje) i priloženi računi.
 */
fun ServiceCardContent(
    servis: Servis,
    onEdit: (Servis) -> Unit,
    servisZaBrisanje: MutableState<Servis?>,
    valuta: String,
    ctx: Context
): @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(servis.naslov, fontWeight = FontWeight.Bold, fontSize = 17.sp, modifier = Modifier.weight(1f))
            IconButton(onClick = { onEdit(servis) }) { Icon(Icons.Default.Edit, "Izmeni", tint = MaterialTheme.colorScheme.primary) }
            // Sets the shared state only; nothing is deleted here.
            IconButton(onClick = { servisZaBrisanje.value = servis }) { Icon(Icons.Default.Delete, "Obriši", tint = Color.Red) }
        }
        Text("Datum: ${servis.datum}", fontSize = 14.sp, color = Color.DarkGray)
        Text("Kilometraža: ${servis.kilometraza} km", fontSize = 14.sp, color = Color.DarkGray)
        Text("Cena: ${servis.cena} $valuta", fontSize = 14.sp, fontWeight = FontWeight.Bold)
        if (servis.opis.isNotBlank()) Text(servis.opis, fontSize = 14.sp, color = Color.Gray, modifier = Modifier.padding(top = 4.dp))
        val tipovi = razdvoji(servis.racunTip)
        razdvoji(servis.racunUri).forEachIndexed { i, ime ->
            val tip = tipovi.getOrElse(i) { tipRacuna(ime) }
            val (ikona, boja) = ikonaRacuna(tip)
            // DocumentItemContent returns a composable that is invoked here, and it receives the
            // FileProvider URI as a string.
            DocumentItemContent(ikona, boja, ctx, racunUri(ctx, ime).toString(), ime, tip)()
        }
    }
}

// Računi servisa se čuvaju kao imena "r_..." fajlova iz filesDir (racunUri) i njihovi MIME tipovi
// (racunTip), odvojeni sa ';'.
internal fun razdvoji(s: String?): List<String> = s?.split(";")?.filter { it.isNotBlank() } ?: emptyList()

/**
 * The check is case-sensitive, so "r_3.PDF" counts as image/jpeg.
 */
internal fun tipRacuna(ime: String) = if (ime.endsWith(".pdf")) "application/pdf" else "image/jpeg"

// Ikona i boja računa: crveni PDF ili plava slika.
internal fun ikonaRacuna(tip: String) =
    if (tip == "application/pdf") Icons.Default.PictureAsPdf to Color(0xFFD32F2F) else Icons.Default.Image to Color(0xFF1976D2)

/**
 * getUriForFile throws IllegalArgumentException if the file lies outside the paths configured for
 * this authority.
 */
internal fun racunUri(ctx: Context, ime: String): Uri =
    FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", File(ctx.filesDir, ime))

/** Otvara račun u aplikaciji koja prikazuje njegov tip. */
fun DocumentOpenAction(ctx: Context, uriStr: String) {
    val uri = Uri.parse(uriStr)
    // The MIME type is asked from the content resolver for that URI.
    // FLAG_GRANT_READ_URI_PERMISSION lets the viewing app read the private file.
    ctx.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, ctx.contentResolver.getType(uri)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
}

/** Deli račun (ACTION_SEND) kroz izbor aplikacije. */
fun DocumentShareAction(ctx: Context, uriStr: String) {
    val uri = Uri.parse(uriStr)
    // The file goes as EXTRA_STREAM with the same read grant, and the chooser lets the user pick
    // the target each time.
    val slanje = Intent(Intent.ACTION_SEND).setType(ctx.contentResolver.getType(uri)).putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    ctx.startActivity(Intent.createChooser(slanje, "Podeli račun"))
}
