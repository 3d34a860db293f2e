/*
 * Keeps brand, model, year, plates and note as local Compose state and lets
 * AddVehicleScreenContent draw the form, passing it the fixed marke list and the flag for the
 * suggestion menu. The save button sends the current text as it is, with no checks.
 */
package rs.norvera.duledanica

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Marke za predloge, iste one čije logotipe aplikacija nosi u R.drawable.
private val marke = listOf(
    "Alfa Romeo", "Audi", "BMW", "Citroen", "Dacia", "Fiat", "Ford", "Honda", "Hyundai", "Kia",
    "Mazda", "Mercedes", "Opel", "Peugeot", "Renault", "Skoda", "Toyota", "VW", "Zastava"
)

/**
 * Unos novog vozila. onSave dobija marku, model, belešku (nickname), godište i tablice.
 */
@Composable
fun AddVehicleScreen(onBack: () -> Unit, onSave: (String, String, String, String, String) -> Unit) {
    val marka = remember { mutableStateOf("") }
    // Open or closed state of the brand suggestion menu, held here with the other states so it
    // survives recomposition of the content.
    val menuOtvoren = remember { mutableStateOf(false) }
    val model = remember { mutableStateOf("") }
    val godiste = remember { mutableStateOf("") }
    val tablice = remember { mutableStateOf("") }
    val beleska = remember { mutableStateOf("") }

    Scaffold(topBar = { NaslovnaTraka("Novo vozilo", onBack) }) { p ->
        Column(modifier = Modifier.padding(p).verticalScroll(rememberScrollState())) {
            AddVehicleScreenContent(marke, marka, menuOtvoren, model, godiste, tablice, beleska)
            // onSave takes marka, model, beleska, godiste, tablice in that order, which differs
            // from the order the states are declared in. Swapped arguments would silently store a
            // value under the wrong field.
            Button(
                onClick = { onSave(marka.value, model.value, beleska.value, godiste.value, tablice.value) },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).height(52.dp),
                shape = RoundedCornerShape(12.dp)
            ) { Text("SAČUVAJ VOZILO", fontWeight = FontWeight.Bold) }
        }
    }
}
