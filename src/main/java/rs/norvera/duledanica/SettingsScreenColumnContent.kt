/*
 * Renders the licence section of a settings screen in Compose and picks one of two layouts from
 * the current access level: a registration and ordering form, or a read-only summary of the active
 * licence. Every editable value lives in a MutableState holder supplied by the caller, so the text
 * fields and package cards write straight into shared state that the caller observes. The caller
 * also computes isFormReady, which enables the order button and is passed to the activation-code
 * trailing content. The order button builds an SMS draft from those states and hands it to the
 * system through an ACTION_SENDTO intent, while the owner, expiry and limit values are plain
 * parameters read only by the summary.
 */
package rs.norvera.duledanica

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The String, Boolean and Int parameters are fixed for the life of an instance, so showing changed
 * values means building a new instance. Only the MutableState parameters change while the screen
 * is displayed.
 */
class SettingsScreenColumnContent(
    private val deviceId: String,
    private val context: Context,
    private val isFormReady: Boolean,
    private val nivoPristupa: MutableState<LicenceManager.NivoPristupa>,
    private val ime: MutableState<String>,
    private val prezime: MutableState<String>,
    private val brojTelefona: MutableState<String>,
    private val brojVozila: MutableState<String>,
    private val kod: MutableState<String>,
    private val licenceManager: LicenceManager,
    private val staroIme: String,
    private val staroPrezime: String,
    private val staroKontakt: String,
    private val datumIsteka: String,
    private val limitVozila: Int
) {
    /**
     * Declared as a ColumnScope extension, so it can only be called from inside a column's content
     * lambda, even though it lays out its own inner Column.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ID Uređaja
            Text("ID Uređaja: $deviceId", fontSize = 12.sp, color = Color.Gray, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(8.dp))

            // Reading the state value here subscribes this composition to it. When the level is
            // changed anywhere, the content recomposes and switches branch.
            val trenutniNivo = nivoPristupa.value

            // Only the FREE level shows the form; every other level falls through to the licence
            // summary.
            if (trenutniNivo == LicenceManager.NivoPristupa.FREE) {
                // --- FORMA ZA REGISTRACIJU ---
                OutlinedTextField(
                    value = ime.value,
                    onValueChange = { ime.value = it },
                    label = { Text("Ime *") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
                OutlinedTextField(
                    value = prezime.value,
                    onValueChange = { prezime.value = it },
                    label = { Text("Prezime *") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
                OutlinedTextField(
                    value = brojTelefona.value,
                    onValueChange = { brojTelefona.value = it },
                    label = { Text("Kontakt *") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )

                Spacer(modifier = Modifier.height(20.dp))
                Text("Izaberite paket:", fontWeight = FontWeight.Bold, fontSize = 14.sp, color = Color.DarkGray)
                Spacer(modifier = Modifier.height(8.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The chosen package is stored as a vehicle-count string in brojVozila, and a
                    // card counts as selected only on an exact match. A value of "", "02" or " 5"
                    // leaves both cards unselected. weight(1f) on both cards splits the row width
                    // equally.
                    PaketKartica(
                        naslov = "Lite",
                        cena = "200 RSD",
                        limit = "2 vozila",
                        isSelected = brojVozila.value == "2",
                        onClick = { brojVozila.value = "2" },
                        modifier = Modifier.weight(1f)
                    )
                    PaketKartica(
                        naslov = "Pro",
                        cena = "500 RSD",
                        limit = "5 vozila",
                        isSelected = brojVozila.value == "5",
                        onClick = { brojVozila.value = "5" },
                        modifier = Modifier.weight(1f)
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))

                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = Color(0xFFF9F9F9),
                    border = BorderStroke(1.dp, Color(0xFFEEEEEE)),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    SettingsScreenSurfaceContent(context)
                }

                Spacer(modifier = Modifier.height(24.dp))
                // Fields are joined with underscores and the contact goes on a second line. For
                // example ime " Ana ", prezime "Ilic", deviceId "abc", brojVozila "5" and contact
                // "061" give "Ana_Ilic_abc_5_\nKontakt: 061". The contact value is not trimmed,
                // unlike the other fields.
                Button(
                    onClick = {
                        // Porudžbina paketa se šalje SMS porukom
                        val poruka = "${ime.value.trim()}_${prezime.value.trim()}_${deviceId}_${brojVozila.value.trim()}_\nKontakt: ${brojTelefona.value}"
                        val intent = Intent(Intent.ACTION_SENDTO)
                        intent.data = Uri.parse("smsto:+381600000000")
                        intent.putExtra("sms_body", poruka)
                        context.startActivity(intent)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    enabled = isFormReady
                ) { Text("PORUČI PAKET", fontWeight = FontWeight.Bold) }

                Divider(modifier = Modifier.padding(vertical = 24.dp))
                Text("Unesite aktivacioni kod:", fontWeight = FontWeight.Bold, fontSize = 13.sp)
                // The input is uppercased on every change, so kod only ever holds uppercase text.
                // For example, typing "pro-ab12" stores "PRO-AB12".
                OutlinedTextField(
                    value = kod.value,
                    onValueChange = { kod.value = it.uppercase() },
                    label = { Text("Kod") },
                    placeholder = { Text("PRO-XXXXXX") },
                    modifier = Modifier.fillMaxWidth(),
                    trailingIcon = {
                        SettingsScreenKodSupport(
                            isFormReady, licenceManager, context, kod, ime, prezime, brojTelefona, nivoPristupa
                        )
                    }
                )
            } else {
                // --- AKTIVNA LICENCA PRIKAZ ---
                Row(
                    modifier = Modifier.padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // A null content description marks the icon as decorative, so accessibility
                    // services skip it.
                    Icon(Icons.Default.Verified, null, Modifier.size(56.dp), tint = Color(0xFF2E7D32))
                    Spacer(Modifier.width(12.dp))
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // The summary reads the staro* constructor values, not the editable ime
                        // and prezime states, so text typed into those states does not show up
                        // here.
                        Text("VLASNIK: $staroIme $staroPrezime", fontWeight = FontWeight.Black, fontSize = 16.sp)
                        Text("Tel: $staroKontakt", color = Color.Gray, fontSize = 14.sp)
                        Spacer(modifier = Modifier.height(6.dp))
                        Text("Aktivirano do: $datumIsteka", color = Color(0xFF2E7D32), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        // limitVozila is a separate Int parameter and is not derived from
                        // brojVozila.
                        Text("Broj vozila: $limitVozila", color = Color.DarkGray, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
