/*
 * Icon button showing a back arrow with content description "Nazad"; each tap calls onBack
 * directly, and this button does no navigation itself.
 */
package rs.norvera.duledanica

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun BackButton(
    onBack: () -> Unit,
) {
    IconButton(
        onClick = onBack,
        content = {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, "Nazad")
        },
    )
}
