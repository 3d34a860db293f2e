/*
 * Tests the service history screen of a vehicle seeded by vozilo(). dvaServisa writes two service
 * records directly; only the second can carry a receipt file name. One test checks list order,
 * price lines and the three date pickers. The registration picker writes to the registration
 * table; the other two write vehicle-keyed entries in the "dodatni_rokovi" preferences. The other
 * test opens and shares a receipt through FileProvider, opens the edit screen, and deletes the
 * older record.
 */
package rs.norvera.duledanica

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class IstorijaServisaTest : AppTest() {

    private fun dvaServisa(v: Vozilo, racun: String? = null) = runBlocking {
        db.servisDao().upsertServis(Servis(voziloId = v.id, naslov = "Mali servis", datum = "1.2.2026.", kilometraza = "100000", cena = "8500", opis = "ulje i filteri"))
        // racunTip is set only when a receipt name is given, so an image type always goes with a
        // receipt.
        db.servisDao().upsertServis(Servis(voziloId = v.id, naslov = "Veliki servis", datum = "1.9.2026.", kilometraza = "110000", cena = "25000", opis = "", racunUri = racun, racunTip = racun?.let { "image/jpeg" }))
    }

    @Test
    fun istorijaIRokovi() {
        val v = vozilo()
        dvaServisa(v)
        otvoriIstoriju()
        cekaj("Cena: 8500 RSD")
        cekaj("Cena: 25000 RSD")
        cekaj("ulje i filteri")
        // The record with the later date sits above the earlier one, so the list is newest first.
        assertTrue(vrh("Veliki servis") < vrh("Mali servis"))

        klikOpis("Registracija")
        izaberiDatum(15, 2, 2027)
        cekaj("15.3.2027.")
        // The stored value uses the day, month plus one and year, each followed by a dot, with no
        // zero padding.
        assertEquals(listOf("15.3.2027."), runBlocking { db.registracijaDao().getRegistracijeZaVoziloStatic(v.id) }.map { it.vaziDo })

        klikOpis("PP Aparat")
        izaberiDatum(1, 5, 2027)
        cekaj("1.6.2027.")
        klikOpis("Prva Pomoć")
        izaberiDatum(2, 5, 2027)
        cekaj("2.6.2027.")
        val rokovi = pravilo.activity.getSharedPreferences("dodatni_rokovi", Context.MODE_PRIVATE)
        // The keys are a prefix plus the vehicle id, so a vehicle with id 1 uses "pp_date_1" and
        // "fa_date_1".
        assertEquals("1.6.2027.", rokovi.getString("pp_date_${v.id}", null))
        assertEquals("2.6.2027.", rokovi.getString("fa_date_${v.id}", null))
    }

    @Test
    fun racuniIzmenaIBrisanje() {
        val v = vozilo()
        // The receipt is stored as a bare file name, and the app resolves it inside filesDir, so
        // the file must exist there.
        File(pravilo.activity.filesDir, "r_1.jpg").writeText("racun")
        dvaServisa(v, "r_1.jpg")
        otvoriIstoriju()

        klik("Otvori")
        val otvori = shadowOf(pravilo.activity.application).nextStartedActivity
        // The bare name is served under the "racuni" path of the authority registered in AppTest.
        val uri = Uri.parse("content://rs.norvera.duledanica.fileprovider/racuni/r_1.jpg")
        assertEquals(Intent.ACTION_VIEW, otvori.action)
        assertEquals(uri, otvori.data)
        assertEquals("image/jpeg", otvori.type)
        klik("Podeli")
        // Sharing starts a chooser, and the real SEND intent is wrapped in its EXTRA_INTENT.
        val deli = shadowOf(pravilo.activity.application).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, deli.action)
        assertEquals(uri, deli.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))

        // Index 0 is the edit icon of the top, newest record. The edit form is expected to show
        // that record's title.
        klikOpis("Izmeni", 0)
        cekaj("Izmena servisa")
        pravilo.onNodeWithText("Veliki servis").assertExists()
        nazad()
        // Index 1 deletes the older record, so only the newer one remains after confirmation.
        klikOpis("Obriši", 1)
        klik("OBRIŠI")
        pravilo.waitUntil(5000) { servisi(v).size == 1 }
        assertEquals("Veliki servis", servisi(v).single().naslov)
    }
}
