/*
 * Renders the add-vehicle form: a brand field with a suggestion dropdown, then model, year, plate
 * and note fields, stacked with 16 dp gaps inside 20 dp padding. Every value lives in a
 * MutableState the caller owns, so each keystroke writes straight to that state and the form
 * recomposes from it; nothing is validated or kept locally. The brand field and its menu share
 * brandMenuExpanded: typing sets it, and picking an item or dismissing the menu clears it.
 */
package rs.norvera.duledanica

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Label
import androidx.compose.material.icons.automirrored.filled.Notes
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties

/**
 * As an extension on ColumnScope it can only be called from inside a Column content block; brands
 * is the full suggestion list and may be empty, in which case the menu never opens.
 */
@Composable
internal fun ColumnScope.AddVehicleScreenContent(
    brands: List<String>,
    brandState: MutableState<String>,
    brandMenuExpanded: MutableState<Boolean>,
    modelState: MutableState<String>,
    yearState: MutableState<String>,
    plateState: MutableState<String>,
    noteState: MutableState<String>,
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The Box wraps the brand field and its dropdown together so the popup is placed relative
        // to the field and opens under it.
        Box {
            // Non-empty text opens the menu and clearing the field closes it; for example typing
            // "v" sets brandMenuExpanded to true, and deleting back to "" sets it to false.
            OutlinedTextField(
                value = brandState.value,
                onValueChange = {
                    brandState.value = it
                    brandMenuExpanded.value = it.isNotEmpty()
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Marka") },
                leadingIcon = {
                    Icon(Icons.Filled.DirectionsCar, null)
                },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
            )
            // Matching is a case-insensitive substring test, so "OLV" matches "Volvo". When
            // nothing matches, brandMenuExpanded stays true and the menu reappears as soon as the
            // text matches again. focusable = false keeps keyboard focus on the text field so
            // typing continues while the popup shows.
            DropdownMenu(
                // Suggestions are shown only while at least one brand matches the typed text.
                expanded = brandMenuExpanded.value &&
                        brands.any { brand ->
                            brand.contains(brandState.value, ignoreCase = true)
                        },
                onDismissRequest = { brandMenuExpanded.value = false },
                modifier = Modifier.background(Color.White),
                offset = DpOffset.Zero,
                properties = PopupProperties(focusable = false),
            ) {
                // Each brand in the list becomes an item; clicking one replaces the typed text
                // with the full brand name and closes the menu.
                brands.forEach { brand ->
                    DropdownMenuItem(
                        modifier = Modifier.background(Color.White),
                        text = {
                            Text(
                                brand,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        },
                        onClick = {
                            brandState.value = brand
                            brandMenuExpanded.value = false
                        },
                    )
                }
            }
        }
        OutlinedTextField(
            value = modelState.value,
            onValueChange = { modelState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Model") },
            leadingIcon = { Icon(Icons.Filled.Category, null) },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )
        // KeyboardType.Number only picks the on-screen keyboard; onValueChange stores any text
        // as-is, so yearState can hold non-digits.
        OutlinedTextField(
            value = yearState.value,
            onValueChange = { yearState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Godište") },
            leadingIcon = { Icon(Icons.Filled.CalendarToday, null) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )
        OutlinedTextField(
            value = plateState.value,
            onValueChange = { plateState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Registracija") },
            leadingIcon = {
                Icon(Icons.AutoMirrored.Filled.Label, null)
            },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )
        // singleLine keeps the note to one line, so Enter does not insert a newline.
        OutlinedTextField(
            value = noteState.value,
            onValueChange = { noteState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Beleška") },
            leadingIcon = { Icon(Icons.AutoMirrored.Filled.Notes, null) },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )
    }
}
