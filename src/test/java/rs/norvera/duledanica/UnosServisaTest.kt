/*
 * Walks the new-service form: title, date picker, mileage and price. It attaches two files from
 * the picker and one camera photo, then removes the second picked file before saving. The checks
 * cover the stored fields and the receipts copied into filesDir under names starting with "r_" and
 * joined by ";". The test then edits only the price and checks that the rest of the record is
 * unchanged.
 */
package rs.norvera.duledanica

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class UnosServisaTest : AppTest() {

    @Test
    fun noviServisSaRacunimaPaIzmena() {
        val v = vozilo()
        otvoriIstoriju()
        klikOpis("Novi Servis")
        unesi("Naslov servisa", "Mali servis")
        klik("Datum servisa")
        // Month index 3 is stored as month 4.
        izaberiDatum(10, 3, 2026)
        cekaj("10.4.2026.")
        unesi("Kilometraža (km)", "120000")
        unesi("Cena rada (RSD)", "8500")

        // dva fajla iz birača, pa fotografija
        val fajlovi = listOf("prvi", "drugi").map { File(pravilo.activity.cacheDir, "$it.jpg").apply { writeText(it) } }
        klik("Dodaj fajl")
        odgovori(podaci = Intent().apply {
            // Multiple selection arrives as ClipData: the first URI comes from newRawUri and the
            // second is added as another item.
            clipData = ClipData.newRawUri("", Uri.fromFile(fajlovi[0])).apply { addItem(ClipData.Item(Uri.fromFile(fajlovi[1]))) }
        })
        klik("Slikaj račun")
        odgovori { zahtev ->
            val izlaz = zahtev.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            // The file is created in filesDir under the URI's last path segment, which is where
            // the camera output is written.
            File(pravilo.activity.filesDir, izlaz.lastPathSegment!!).writeText("foto")
        }
        // All three attachments show a "(Slika)" row before one is removed.
        pravilo.waitUntil { pravilo.onAllNodes(hasText("(Slika)", substring = true)).fetchSemanticsNodes().size == 3 }
        // uklanja drugi izabrani fajl (dugmad za uklanjanje su jedina klikabilna bez teksta)
        pravilo.onAllNodes(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text))[1].performScrollTo().performClick()
        klik("SAČUVAJ SERVIS")

        cekaj("Cena: 8500 RSD")
        val servis = servisi(v).single()
        assertEquals(listOf("Mali servis", "10.4.2026.", "120000", "8500"), listOf(servis.naslov, servis.datum, servis.kilometraza, servis.cena))
        // racunUri holds the copied file names joined by ";", in the order they were attached,
        // minus the removed one.
        val racuni = servis.racunUri!!.split(";")
        assertEquals(listOf("prvi", "foto"), racuni.map { File(pravilo.activity.filesDir, it).readText() })
        assertEquals(true, racuni.all { it.startsWith("r_") })

        klikOpis("Izmeni")
        cekaj("Izmena servisa")
        pravilo.onNodeWithText("Cena rada (RSD)").performTextClearance()
        pravilo.onNodeWithText("Cena rada (RSD)").performTextInput("9000")
        klik("SAČUVAJ SERVIS")
        cekaj("Cena: 9000 RSD")
        // Only the price differs from the first save, so editing keeps the id, date, receipts and
        // other fields.
        assertEquals(listOf(servis.copy(cena = "9000")), servisi(v))
    }
}
