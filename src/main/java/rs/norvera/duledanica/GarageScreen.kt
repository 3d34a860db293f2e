/*
 * Shows the vehicle list with each vehicle's registration date and handles deletion through a
 * confirmation dialog. Each row gets its own registration Flow from the DAO, collected as Compose
 * state. The row's click and delete handlers come from VoziloClickAction and VoziloDeleteAction. A
 * vehicle marked for deletion stays in voziloZaBrisanje until the dialog confirms or dismisses it.
 * NaslovnaTraka supplies the top bar here and on the other screens.
 */
package rs.norvera.duledanica

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Zelena gornja traka sa naslovom i dugmetom za nazad, zajednička za sve ekrane osim početnog.
 */
@Composable
internal fun NaslovnaTraka(naslov: String, onBack: () -> Unit) {
    // The bar uses the theme's primary color, with white for the title and the back icon, so every
    // screen that uses it matches.
    TopAppBar(
        title = { Text(naslov, fontWeight = FontWeight.Bold) },
        navigationIcon = { BackButton(onBack) },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.primary,
            titleContentColor = Color.White,
            navigationIconContentColor = Color.White
        )
    )
}

/**
 * Lista vozila redom kojim ih daje MainActivity. Brisanje samo označava vozilo
 * (VoziloDeleteAction), a onDelete se zove tek kad korisnik potvrdi.
 */
@Composable
fun GarageScreen(
    vozila: List<Vozilo>,
    registracijaDao: RegistracijaDao,
    onBack: () -> Unit,
    onVoziloClick: (Vozilo) -> Unit,
    onAdd: () -> Unit,
    onDelete: (Vozilo) -> Unit
) {
    // Non-null only while the dialog below is open; every way out of the dialog sets it back to
    // null.
    val voziloZaBrisanje = remember { mutableStateOf<Vozilo?>(null) }

    Scaffold(
        topBar = { NaslovnaTraka("Moja garaža", onBack) },
        floatingActionButton = {
            FloatingActionButton(onClick = onAdd, containerColor = MaterialTheme.colorScheme.primary, contentColor = Color.White) {
                Icon(Icons.Default.Add, "Dodaj vozilo")
            }
        }
    ) { p ->
        LazyColumn(modifier = Modifier.padding(p).fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
            // Items are addressed by index. GarageItemKey is given the list and a lambda that
            // reads a Vozilo id, and GarageItemContentType is passed as the content type.
            items(vozila.size, key = GarageItemKey({ (it as Vozilo).id }, vozila), contentType = GarageItemContentType) { i ->
                val v = vozila[i]
                // remember(v.id) keeps one Flow per vehicle instead of asking the DAO again on
                // every recomposition. Until the Flow emits, the list is empty and no registration
                // line shows.
                val reg by remember(v.id) { registracijaDao.getRegistracijeZaVozilo(v.id) }.collectAsState(initial = emptyList())
                ElevatedCard(
                    onClick = VoziloClickAction(onVoziloClick, v),
                    modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                    colors = CardDefaults.elevatedCardColors(containerColor = Color.White)
                ) {
                    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text("${v.marka} ${v.model}", fontWeight = FontWeight.Bold, fontSize = 18.sp)
                            // An empty or whitespace-only nickname adds no line.
                            if (v.nickname.isNotBlank()) Text(v.nickname, color = Color.Gray, fontSize = 14.sp)
                            Text("Tablice: ${v.tablice}", fontSize = 14.sp)
                            // Only the first element is shown, in whatever order the DAO's Flow
                            // returns the rows.
                            if (reg.isNotEmpty()) Text("Registracija do: ${reg.first().vaziDo}", color = MaterialTheme.colorScheme.primary, fontSize = 14.sp)
                        }
                        IconButton(onClick = VoziloDeleteAction(v, voziloZaBrisanje)) {
                            Icon(Icons.Default.Delete, "Obriši vozilo", tint = Color.Red)
                        }
                    }
                }
            }
        }
    }

    // Drawn after the Scaffold so it overlays the list. Confirm calls onDelete before clearing the
    // mark, while dismissing or cancelling only clears it.
    voziloZaBrisanje.value?.let { v ->
        AlertDialog(
            onDismissRequest = { voziloZaBrisanje.value = null },
            confirmButton = {
                Button(onClick = { onDelete(v); voziloZaBrisanje.value = null }, colors = ButtonDefaults.buttonColors(containerColor = Color.Red)) { Text("OBRIŠI") }
            },
            dismissButton = { TextButton(onClick = { voziloZaBrisanje.value = null }) { Text("OTKAŽI") } },
            title = { Text("Brisanje vozila") },
            text = { Text("Obrisati ${v.marka} ${v.model} (${v.tablice})?") }
        )
    }
}
