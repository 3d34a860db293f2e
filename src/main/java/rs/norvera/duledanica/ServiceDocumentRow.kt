/*
 * Draws one line for an attached service document: an icon, the file name with its type, and a
 * close button. The button removes an entry from a list that the caller owns, and other
 * composables that read the list recompose when it changes.
 */
package rs.norvera.duledanica

import android.net.Uri
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The index must be this row's position in uris at the moment of the click. If it is out of range,
 * removeAt throws.
 */
@Composable
fun ServiceDocumentRow(docIcon: ImageVector, iconColor: Color, fileName: String, docType: String, index: Int, uris: SnapshotStateList<Uri>) {
    Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(imageVector = docIcon, contentDescription = null, modifier = Modifier.size(24.dp), tint = iconColor)
        Spacer(Modifier.width(12.dp))
        // weight(1f) makes the text take whatever width is left after the icon and button. A long
        // name is then cut to one line with an ellipsis, so the close button stays visible.
        Text(
            text = "$fileName ($docType)",
            fontSize = 12.sp,
            color = Color.Black,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // Removing an entry moves every later entry down by one index, so the rows after it must
        // be rebuilt with their new indices.
        IconButton(
            onClick = { uris.removeAt(index) }, 
            modifier = Modifier.size(24.dp)
        ) {
            Icon(Icons.Default.Close, null, modifier = Modifier.size(16.dp), tint = Color.Gray)
        }
    }
}
