/*
 * Tests adding a vehicle. It covers the form and the stored row, the brand suggestion list, and
 * the licence limit that redirects to settings when one vehicle exists. It also covers a database
 * marked as schema version 7 that keeps its data when it is reopened from a fresh static instance.
 */
package rs.norvera.duledanica

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class VoziloTest : AppTest() {

    @Test
    fun dodavanjeVozila() {
        cekaj("0")
        klik("DODAJ VOZILO")
        unesi("Marka", "Audi")
        unesi("Model", "A4")
        unesi("Godište", "2015")
        unesi("Registracija", "BG123AA")
        unesi("Beleška", "Tata")
        klik("SAČUVAJ VOZILO")
        // The home count changes to "1" once the save has been written and read back.
        cekaj("1")
        val vozila = runBlocking { db.voziloDao().getAllVozilaStatic() }
        // The id is taken from the stored row because the database assigns it. The other fields
        // must match what was typed.
        assertEquals(listOf(Vozilo(vozila[0].id, "Audi", "A4", "Tata", "2015", "0", "BG123AA")), vozila)
    }

    @Test
    fun predlogMarke() {
        klik("DODAJ VOZILO")
        unesi("Marka", "au")
        // Typing shows a suggestion list, including entries other than the one picked next.
        cekaj("Zastava")
        klik("Audi")
        // Picking a suggestion closes the list.
        pravilo.waitUntil { pravilo.onAllNodesWithText("Zastava").fetchSemanticsNodes().isEmpty() }
        // The editable field, not the suggestion row, now holds the picked text.
        pravilo.onNode(hasSetTextAction() and hasText("Audi")).assertExists()
    }

    @Test
    fun limitLicenceVodiUPodesavanja() {
        // One vehicle reaches the FREE limit of 1, so adding another is refused.
        vozilo()
        cekaj("1")
        klik("DODAJ VOZILO")
        assertEquals("Limit od 1 vozila dostignut! Aktivirajte licencu.", ShadowToast.getTextOfLatestToast())
        // The refusal shows a toast and opens settings, where the device id line appears.
        cekaj("ID Uređaja", deo = true)
        pravilo.onNodeWithText("PORUČI PAKET").assertExists()
    }

    @Test
    fun bazaVerzije7OstajePriPonovnomPokretanju() {
        vozilo()
        cekaj("1")
        // baza kakvu pravi šema verzije 7 iz AppDatabase; nova aktivnost je otvara iznova, kao novi proces
        db.openHelper.writableDatabase.version = 7
        // Clearing INSTANCE makes the recreated activity open the database from that file again.
        staticki(AppDatabase::class.java, "INSTANCE")
        pravilo.activityRule.scenario.recreate()
        cekaj("Broj vozila")
        // The vehicle is still counted, so opening a version 7 file kept its rows.
        cekaj("1")
    }
}
