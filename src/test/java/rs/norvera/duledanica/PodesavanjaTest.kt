/*
 * Tests the settings screen. The order button stays disabled until the three required fields are
 * filled and a package is chosen. It then launches an SMS intent whose body holds the form values
 * and the device id. An activation code is rejected with a toast when the form is incomplete. Once
 * the form is complete, it is stored, yet the level stays FREE. A currency chosen here appears in
 * the service list and the service form.
 */
package rs.norvera.duledanica

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PodesavanjaTest : AppTest() {

    private fun popuniFormu() {
        unesi("Ime *", "Marko")
        unesi("Prezime *", "Marković")
        unesi("Kontakt *", "0641234567")
    }

    @Test
    fun porudzbinaPaketa() {
        klik("PODEŠAVANJA")
        // The device id comes from LicenceManager directly, so the screen can be compared against
        // the same value.
        val id = LicenceManager(pravilo.activity).getDeviceId()
        cekaj("ID Uređaja: $id")
        // Still disabled after the form is filled, because no package has been chosen yet.
        pravilo.onNodeWithText("PORUČI PAKET").assertIsNotEnabled()
        popuniFormu()
        pravilo.onNodeWithText("PORUČI PAKET").assertIsNotEnabled()
        klik("Pro")
        pravilo.onNodeWithText("PORUČI PAKET").assertIsEnabled()
        klik("PORUČI PAKET")
        val sms = shadowOf(pravilo.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto", sms.data!!.scheme)
        // The body joins name, surname, device id and a package value with underscores, then adds
        // a newline and the contact. The value after the id follows from choosing "Pro".
        assertEquals("Marko_Marković_${id}_5_\nKontakt: 0641234567", sms.getStringExtra("sms_body"))
    }

    @Test
    fun aktivacijaPogresnimKodom() {
        klik("PODEŠAVANJA")
        // The code is entered before the form is filled, so the first activation attempt is
        // refused without storing anything.
        unesi("Kod", "PRO-010199-5V-ABCD")
        klikOpis("Aktiviraj")
        assertEquals("Popunite ime, prezime, kontakt i izaberite paket.", ShadowToast.getTextOfLatestToast())
        val licenca = pravilo.activity.getSharedPreferences("licenca_pref", Context.MODE_PRIVATE)
        assertNull(licenca.getString("aktivacioni_kod", null))

        popuniFormu()
        klik("Lite")
        klikOpis("Aktiviraj")
        assertEquals("Kod nije ispravan. Aplikacija ostaje FREE.", ShadowToast.getTextOfLatestToast())
        // With the form complete, the code is saved even though it does not validate.
        assertEquals("PRO-010199-5V-ABCD", licenca.getString("aktivacioni_kod", null))
        assertEquals(LicenceManager.NivoPristupa.FREE, LicenceManager(pravilo.activity).proveriLicencu())
        // At the FREE level the vehicle limit is 1, which VoziloTest relies on.
        assertEquals(1, LicenceManager(pravilo.activity).getLimitVozila())
        pravilo.onNodeWithText("PORUČI PAKET").assertExists()
    }

    @Test
    fun valutaNaEkranimaServisa() {
        val v = vozilo()
        runBlocking { db.servisDao().upsertServis(Servis(voziloId = v.id, naslov = "Mali servis", datum = "1.2.2026.", kilometraza = "1000", cena = "85", opis = "")) }
        klik("PODEŠAVANJA")
        // The chosen currency survives leaving settings. The list and the new-service field label
        // both use it, while the stored price stays the bare number.
        klik("EUR")
        nazad()
        otvoriIstoriju()
        cekaj("Cena: 85 EUR")
        klikOpis("Novi Servis")
        cekaj("Cena rada (EUR)")
    }
}
