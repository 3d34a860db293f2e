/*
 * Base class for the Robolectric Compose UI tests that launch MainActivity. The rule chain runs
 * setup before the activity starts: it calls AppDatabase.zatvoriBazu(), clears the static
 * WorkManager and AppInitializer instances, and registers the startup and file providers. The
 * helpers wrap the compose rule. They wait up to 5000 ms for a text or content description, click
 * and scroll, and compare node positions. They also seed a vehicle through the DAO, pick dates in
 * the platform DatePickerDialog, press back and answer activity-for-result requests. db, vozilo()
 * and the click helpers go through pravilo.activity, so they only work once the rule has launched
 * the activity.
 */
package rs.norvera.duledanica

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ProviderInfo
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.impl.WorkManagerImpl
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Pokreće MainActivity kao što bi to uradio Android: prvo ono što Robolectric ne radi sam
 * (nova aplikacija bez statičkih ostataka prethodnog testa, provajderi iz manifesta).
 */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    val pravilo = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val lanac: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            AppDatabase.zatvoriBazu()
            // Clears both static instance fields, so a WorkManager built for the previous test's
            // application is not reused.
            for (polje in listOf("sDefaultInstance", "sDelegatedInstance")) staticki(WorkManagerImpl::class.java, polje)
            // Clears the startup singleton, so the provider created next runs its initializers
            // against the current application.
            staticki(AppInitializer::class.java, "sInstance")
            // Creating InitializationProvider runs the androidx startup initializers, as a
            // provider declared in the manifest would at process start.
            Robolectric.setupContentProvider(InitializationProvider::class.java, "rs.norvera.duledanica.androidx-startup")
            // The receipt tests expect content URIs under this authority, and grantUriPermissions
            // lets the app grant read access on the intents it sends.
            Robolectric.buildContentProvider(FileProvider::class.java)
                .create(ProviderInfo().apply { authority = "rs.norvera.duledanica.fileprovider"; grantUriPermissions = true })
        }
    }).around(pravilo)

    /**
     * The receiver passed to set is null, so this only works for static fields. It throws
     * NoSuchFieldException if the name is wrong.
     */
    fun staticki(klasa: Class<*>, ime: String) = klasa.getDeclaredField(ime).apply { isAccessible = true }.set(null, null)

    /**
     * The getter resolves the database on every access, so a test gets the current instance even
     * after the static one has been cleared.
     */
    val db: AppDatabase get() = AppDatabase.getDatabase(pravilo.activity)

    /**
     * With deo set, the text matches as a substring. If no node appears within 5000 ms, waitUntil
     * throws ComposeTimeoutException.
     */
    fun cekaj(tekst: String, deo: Boolean = false) =
        pravilo.waitUntil(5000) { pravilo.onAllNodesWithText(tekst, substring = deo).fetchSemanticsNodes().isNotEmpty() }

    fun cekajOpis(opis: String) =
        pravilo.waitUntil(5000) { pravilo.onAllNodesWithContentDescription(opis).fetchSemanticsNodes().isNotEmpty() }

    fun klik(tekst: String) {
        cekaj(tekst)
        val cvor = pravilo.onNodeWithText(tekst)
        // performScrollTo fails on a node that has no scrollable ancestor, so the node is scrolled
        // only when one exists. onNodeWithText also requires exactly one match.
        if (hasAnyAncestor(hasScrollAction()).matches(cvor.fetchSemanticsNode())) cvor.performScrollTo()
        cvor.performClick()
    }

    fun klikOpis(opis: String, redni: Int = 0) {
        cekajOpis(opis)
        // redni is an index into all matching nodes, so 1 picks the second icon with that
        // description.
        pravilo.onAllNodesWithContentDescription(opis)[redni].performClick()
    }

    /**
     * The value is in root coordinates, where a smaller top means higher on screen. Tests compare
     * two of these values to assert list order.
     */
    fun vrh(tekst: String) = pravilo.onNodeWithText(tekst).fetchSemanticsNode().boundsInRoot.top

    fun vozilo(): Vozilo = runBlocking {
        // The id is 0, and the row is read back instead of built locally, so the returned Vozilo
        // carries the id the database assigned.
        db.voziloDao().upsertVozilo(Vozilo(0, "Fiat", "Punto", "", "2010", "0", "NS1"))
        // single() throws unless exactly one vehicle exists, so call this only on an empty
        // database.
        db.voziloDao().getAllVozilaStatic().single()
    }

    /**
     * Takes only the first emission of the flow, a snapshot of the current rows.
     */
    fun servisi(v: Vozilo) = runBlocking { db.servisDao().getServisiZaVozilo(v.id).first() }

    fun otvoriIstoriju() {
        klik("MOJA GARAŽA")
        klik("Fiat Punto")
        cekaj("Brze Akcije")
    }

    /** Bira datum u otvorenom DatePickerDialog-u (mesec od 0) i potvrđuje. */
    fun izaberiDatum(d: Int, m: Int, y: Int) = pravilo.runOnUiThread {
        // Throws ClassCastException if the latest dialog is not a DatePickerDialog, so the picker
        // must already be open.
        val dijalog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The month is zero-based, so izaberiDatum(15, 2, y) sets month 3.
        dijalog.updateDate(y, m, d)
        // Pressing the positive button fires the dialog's date-set listener, the same path a
        // user's confirmation takes.
        dijalog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * The node is found by the field's label text, so the label must be unique on screen.
     */
    fun unesi(polje: String, tekst: String) = pravilo.onNodeWithText(polje).performTextInput(tekst)

    /**
     * Going through the dispatcher reaches Compose back handlers, which a plain key event might
     * bypass.
     */
    fun nazad() = pravilo.runOnUiThread { pravilo.activity.onBackPressedDispatcher.onBackPressed() }

    /** Odgovara na poslednji zahtev aktivnosti za rezultat (birač fajla, kamera), kao što bi sistem. */
    fun odgovori(rezultat: Int = Activity.RESULT_OK, podaci: Intent? = null, pre: (Intent) -> Unit = {}): Intent {
        // This reads the most recent startActivityForResult request. If nothing was launched, the
        // next line fails with a null dereference.
        val zahtev = shadowOf(pravilo.activity).nextStartedActivityForResult
        // pre runs before the result is delivered, so a test can create the file the app expects,
        // such as a camera output.
        pre(zahtev.intent)
        // receiveResult routes the result to whichever launcher started that intent, on the UI
        // thread.
        pravilo.runOnUiThread { shadowOf(pravilo.activity).receiveResult(zahtev.intent, rezultat, podaci) }
        return zahtev.intent
    }
}
