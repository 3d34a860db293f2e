/*
 * Seeds two vehicles and one registration through the DAOs, then drives the garage list. It checks
 * the registration line, the sort order and navigation into a vehicle and back. It also checks
 * that deleting needs confirmation: cancelling leaves the row, confirming removes it both from the
 * screen and from the database.
 */
package rs.norvera.duledanica

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GarazaTest : AppTest() {

    @Test
    fun garaza() {
        runBlocking {
            db.voziloDao().upsertVozilo(Vozilo(0, "Audi", "A4", "Zeka", "2015", "0", "BG1"))
            db.voziloDao().upsertVozilo(Vozilo(0, "Opel", "Astra", "", "2012", "0", "NS2"))
        }
        val audi = runBlocking { db.voziloDao().getAllVozilaStatic() }.first { it.marka == "Audi" }
        runBlocking { db.registracijaDao().upsertRegistracija(Registracija(voziloId = audi.id, vaziDo = "1.3.2027.")) }
        // The home screen shows the vehicle count, so "2" means both inserts have reached the UI.
        cekaj("2")
        klik("MOJA GARAŽA")
        cekaj("Registracija do: 1.3.2027.")
        // MainActivity ređa po nadimku, pa po marki: "opel" pre "zeka", iako DAO daje Audi prvi
        assertTrue(vrh("Opel Astra") < vrh("Audi A4"))

        klik("Opel Astra")
        cekaj("Brze Akcije")
        nazad()
        cekaj("Audi A4")

        // Index 1 is the delete icon of the second card in display order, the one expected to
        // disappear.
        pravilo.onAllNodesWithContentDescription("Obriši vozilo")[1].performClick()
        klik("OTKAŽI")
        // The icon is clicked again because the cancelled dialog left the vehicle in place.
        pravilo.onAllNodesWithContentDescription("Obriši vozilo")[1].performClick()
        klik("OBRIŠI")
        // Waits for the row to leave the UI before querying the database, so the deletion has
        // completed.
        pravilo.waitUntil(5000) { pravilo.onAllNodesWithText("Audi A4").fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("Opel"), runBlocking { db.voziloDao().getAllVozilaStatic() }.map { it.marka })
        cekaj("Opel Astra")
    }
}
