/*
 * Runs the whole app UI as one Compose tree in a single activity, switching screens through a
 * string state rather than a navigation library. onCreate first registers a notification channel
 * and a daily background check, then opens the database and licence manager that every screen
 * callback shares. The vehicle list arrives from the DAO as observed state, is sorted, and feeds
 * the home and garage screens. The selected vehicle and the service being edited are kept as state
 * and passed to the service screens. Writes are launched on IO coroutines, and the screen changes
 * at once without waiting for them to finish.
 */
package rs.norvera.duledanica

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The channel and the periodic work are set up before any UI, so the worker can post to
        // "REG_CH" from its first run.
        initNotifications()
        val db = AppDatabase.getDatabase(applicationContext)
        val licenceManager = LicenceManager(applicationContext)

        setContent {
            val context = LocalContext.current as Activity
            // Valid keys are home, dodaj_v, garage, servisi, dodaj_s and settings. Any other value
            // renders no screen and is ignored by the back handler.
            var currentScreen by remember { mutableStateOf("home") }
            var odabranoVozilo by remember { mutableStateOf<Vozilo?>(null) }
            var servisZaIzmenu by remember { mutableStateOf<Servis?>(null) }
            var showExit by remember { mutableStateOf(false) }
            val sharedPrefs = context.getSharedPreferences("postavke", Context.MODE_PRIVATE)
            // Keyed on currentScreen, so the currency is read from preferences again on each
            // screen change, for example after returning from settings. It falls back to "RSD"
            // when unset.
            val valuta = remember(currentScreen) { sharedPrefs.getString("valuta", "RSD") ?: "RSD" }

            val sviAuti by db.voziloDao().getAllVozila().collectAsState(initial = emptyList())
            // Sorts case-insensitively by nickname, or by marka when the nickname is blank. For
            // example, a car nicknamed "Bubi" sorts before one with a blank nickname and marka
            // "Opel", because "bubi" < "opel".
            val vozila = remember(sviAuti) { sviAuti.sortedBy { (if (it.nickname.isNotBlank()) it.nickname else it.marka).lowercase() } }

            // Not remembered, so it is read again on every recomposition.
            val limitVozila = licenceManager.getLimitVozila()

            val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {}
            // The Unit key makes this request run once when the composition starts. It asks for
            // camera permission and, on Android 13 and above, notification permission. The result
            // callback ignores the answer.
            LaunchedEffect(Unit) {
                val permissions = mutableListOf(Manifest.permission.CAMERA)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissions.add(Manifest.permission.POST_NOTIFICATIONS)
                }
                permLauncher.launch(permissions.toTypedArray())
            }

            BackHandler {
                // Back moves one level up the screen hierarchy. Leaving dodaj_s also clears the
                // service under edit, so the next add starts empty.
                when(currentScreen) {
                    "home" -> showExit = true
                    "dodaj_v" -> currentScreen = "home"
                    "garage" -> currentScreen = "home"
                    "servisi" -> currentScreen = "garage"
                    "dodaj_s" -> { currentScreen = "servisi"; servisZaIzmenu = null }
                    "settings" -> currentScreen = "home"
                }
            }

            // Drawn outside the MaterialTheme block below, so the icon tint comes from the default
            // colour scheme, not the green primary.
            if (showExit) {
                AlertDialog(
                    onDismissRequest = { showExit = false },
                    confirmButton = {
                        Button(onClick = { context.finish() }, colors = ButtonDefaults.buttonColors(containerColor = Color.Red), shape = RoundedCornerShape(8.dp)) { Text("IZAĐI") }
                    },
                    dismissButton = { TextButton(onClick = { showExit = false }) { Text("OSTANI") } },
                    title = { Text("Napuštate aplikaciju?") },
                    text = { Text("Jeste li sigurni da zelite da zatvorite Servisnu Knjizicu?") },
                    icon = { Icon(Icons.Default.ExitToApp, null, tint = MaterialTheme.colorScheme.primary) },
                    shape = RoundedCornerShape(16.dp),
                    containerColor = Color.White
                )
            }

            MaterialTheme(colorScheme = lightColorScheme(
                primary = Color(0xFF2E7D32),
                background = Color(0xFFF5F5F5),
                surface = Color.White
            )) {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    // Adding a vehicle is gated. When vozila.size >= limitVozila, a toast is shown
                    // and the user is sent to settings instead. For example, with a limit of 2 and
                    // two saved cars, a third add is refused. Servisi and dodaj_s use !! on
                    // odabranoVozilo, which is set only by the garage selection callback, so those
                    // screens must be reached through garage.
                    when (currentScreen) {
                        "home" -> HomeScreen(vozila.size, { currentScreen = "garage" }, { if (vozila.size >= limitVozila) { Toast.makeText(context, "Limit od $limitVozila vozila dostignut! Aktivirajte licencu.", Toast.LENGTH_LONG).show(); currentScreen = "settings" } else { currentScreen = "dodaj_v" } }, { currentScreen = "settings" })
                        "dodaj_v" -> AddVehicleScreen({ currentScreen = "home" }, { ma, mo, ni, go, ta -> CoroutineScope(Dispatchers.IO).launch { db.voziloDao().upsertVozilo(Vozilo(0, ma, mo, ni, go, "0", ta)) }; currentScreen = "home" })
                        "garage" -> GarageScreen(vozila, db.registracijaDao(), { currentScreen = "home" }, { odabranoVozilo = it; currentScreen = "servisi" }, { if (vozila.size >= limitVozila) { Toast.makeText(context, "Limit dostignut!", Toast.LENGTH_SHORT).show(); currentScreen = "settings" } else { currentScreen = "dodaj_v" } }, { CoroutineScope(Dispatchers.IO).launch { db.voziloDao().deleteVozilo(it) } })
                        "servisi" -> ServiceHistoryScreen(odabranoVozilo!!, db.servisDao(), db.registracijaDao(), valuta, { currentScreen = "garage" }, { currentScreen = "dodaj_s" }, { servisZaIzmenu = it; currentScreen = "dodaj_s" })
                        "dodaj_s" -> AddServiceScreen(odabranoVozilo!!, servisZaIzmenu, valuta, { currentScreen = "servisi"; servisZaIzmenu = null }, { s -> CoroutineScope(Dispatchers.IO).launch { db.servisDao().upsertServis(s) }; currentScreen = "servisi"; servisZaIzmenu = null })
                        "settings" -> SettingsScreen { currentScreen = "home" }
                    }
                }
            }
        }
    }
    private fun initNotifications() {
        // High importance lets registration reminders appear as heads-up notifications with sound.
        val channel = NotificationChannel("REG_CH", "Registracija", NotificationManager.IMPORTANCE_HIGH)
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        val work = PeriodicWorkRequestBuilder<RegistracijaWorker>(24, TimeUnit.HOURS).build()
        // KEEP leaves an already scheduled "provera_reg" untouched, so calling this in every
        // onCreate does not restart the 24-hour cycle.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("provera_reg", ExistingPeriodicWorkPolicy.KEEP, work)
    }
}
