/*
 * Shows an input card where the user picks a service date, enters mileage and enters a labour
 * price. The card keeps no state of its own: it reads and writes three MutableState holders that
 * the caller creates, so the caller sees every edit at once and keeps the values after this
 * composable leaves the screen. The currency text in the price label also comes from the caller.
 */
package rs.norvera.duledanica

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The context is needed only to build the date dialog. All three states are plain strings, and
 * nothing here parses or checks them.
 */
@Composable
fun AddServiceCardContent(context: Context, selectedDate: MutableState<String>, kmState: MutableState<String>, cenaState: MutableState<String>, valuta: String) {
    Column(modifier = Modifier.padding(20.dp)) {
        Text("Podaci o servisu", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, fontSize = 16.sp)
        Spacer(Modifier.height(16.dp))
        
        // Because the field is disabled and onValueChange does nothing, typing cannot change the
        // date. Only the click handler below can set it, and the disabled colors keep the text
        // readable.
        OutlinedTextField(
            value = selectedDate.value,
            onValueChange = {},
            enabled = false,
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // DatePickerDialog reports months counting from zero, so one is added. For
                    // example, picking 5 March 2026 gives y=2026, m=2, d=5, which is stored as
                    // "5.3.2026.". The dialog always opens on 1 January 2026, not on the stored
                    // date.
                    DatePickerDialog(context, { _, y, m, d -> selectedDate.value = "$d.${m+1}.$y." }, 2026, 0, 1).show()
                },
            label = { Text("Datum servisa") },
            leadingIcon = { Text("Odaberi datum") },
            shape = RoundedCornerShape(12.dp),
            colors = TextFieldDefaults.outlinedTextFieldColors(disabledBorderColor = Color.Gray, disabledTextColor = Color.Black, disabledLabelColor = Color.DarkGray)
        )
        Spacer(Modifier.height(12.dp))

        // The number keyboard is only a hint. Empty or non-digit text can still reach kmState
        // unchanged.
        OutlinedTextField(
            value = kmState.value,
            onValueChange = { kmState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Kilometraža (km)") },
            leadingIcon = { Text("Unesi u km") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            shape = RoundedCornerShape(12.dp)
        )
        Spacer(Modifier.height(12.dp))

        // The price field, like the mileage field, stores raw text with no checks.
        OutlinedTextField(
            value = cenaState.value,
            onValueChange = { cenaState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Cena rada ($valuta)") },
            leadingIcon = { Text("Unesi iznos") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            shape = RoundedCornerShape(12.dp)
        )
    }
}
