/*
 * Draws the start screen as a single centered column: a title, a card with the vehicle count, and
 * three full-width buttons. It holds no state of its own. The count is shown as given, and each
 * button only calls its callback. HomeDugme gives the two main actions the same filled look.
 */
package rs.norvera.duledanica

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Početni ekran: broj vozila i tri akcije. Ograničenje licence proverava MainActivity u onAdd.
 */
@Composable
fun HomeScreen(brojVozila: Int, onGarage: () -> Unit, onAdd: () -> Unit, onSettings: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Servisna Knjižica", color = MaterialTheme.colorScheme.primary, fontSize = 28.sp, fontWeight = FontWeight.Black)
        ElevatedCard(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.elevatedCardColors(containerColor = Color.White)
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Broj vozila", color = Color.Gray, fontSize = 14.sp)
                // The number is printed as passed, for example 0 when there are no vehicles.
                Text("$brojVozila", color = MaterialTheme.colorScheme.primary, fontSize = 40.sp, fontWeight = FontWeight.Bold)
            }
        }
        HomeDugme(Icons.Default.DirectionsCar, "MOJA GARAŽA", onGarage)
        HomeDugme(Icons.Default.Add, "DODAJ VOZILO", onAdd)
        // Settings uses an outlined button with the same width, height and shape as HomeDugme, so
        // it matches in size but differs in style.
        OutlinedButton(onClick = onSettings, modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(12.dp)) {
            Icon(Icons.Default.Settings, null)
            Spacer(Modifier.width(8.dp))
            Text("PODEŠAVANJA", fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Filled button with an icon, an 8 dp gap and a bold label. The icon has no content description
 * because the label already names the action.
 */
@Composable
private fun HomeDugme(icon: ImageVector, tekst: String, onClick: () -> Unit) {
    Button(onClick = onClick, modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(12.dp)) {
        Icon(icon, null)
        Spacer(Modifier.width(8.dp))
        Text(tekst, fontWeight = FontWeight.Bold)
    }
}
