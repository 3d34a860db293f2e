/*
 * Draws one document row: a tinted icon, the file name and type stacked in a column, then two
 * buttons that pass the context and URI string to DocumentOpenAction and DocumentShareAction. All
 * values are fixed at construction and read on each composition, so an instance can go anywhere a
 * parameterless composable lambda is expected.
 */
package rs.norvera.duledanica

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Implements the composable function type directly, so an instance works as a content lambda;
 * uriStr goes unchanged to both button actions.
 */
class DocumentItemContent(
    private val docIcon: ImageVector,
    private val iconColor: Color,
    private val ctx: Context,
    private val uriStr: String,
    private val fileName: String,
    private val docType: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {

            Icon(
                imageVector = docIcon,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = iconColor
            )

            Spacer(modifier = Modifier.width(12.dp))

            // weight(1f) gives the text column all width left after the 28 dp icon, spacers and
            // buttons, so the buttons stay at the right end and a long name is cut instead of
            // pushing them out.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // One line with an ellipsis keeps a long file name from wrapping.
                Text(
                    text = fileName,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = Color.DarkGray,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // docType follows a fixed prefix and has no line limit, so a long value can wrap.
                Text(
                    text = "Tip: $docType",
                    fontSize = 11.sp,
                    color = Color.Gray
                )
            }

            // The fixed 30 dp height with zero vertical padding keeps the button no taller than
            // the row content.
            Button(
                onClick = { DocumentOpenAction(ctx, uriStr) },
                modifier = Modifier.height(30.dp),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp),
                shape = RoundedCornerShape(6.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0277BD)),
                content = { Text("Otvori", fontSize = 11.sp) }
            )
            Spacer(modifier = Modifier.width(6.dp))

            // Same size and shape as the first button, so the pair lines up; only the action and
            // colour differ.
            Button(
                onClick = { DocumentShareAction(ctx, uriStr) },
                modifier = Modifier.height(30.dp),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp),
                shape = RoundedCornerShape(6.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF455A64)),
                content = { Text("Podeli", fontSize = 11.sp) }
            )
        }
    }
}
