/*
 * Tests backup export and import through settings. The system document requests are answered with
 * odgovori. Cancelling an export leaves no temporary zip and shows no toast. A completed export
 * writes a zip holding the database and the receipt files. An import after deleting everything
 * restores the vehicle, its service and the receipt's content. Importing a file that is not a
 * backup fails with a toast and leaves existing receipts untouched.
 */
package rs.norvera.duledanica

import android.app.Activity
import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.zip.ZipFile

class RezervnaKopijaTest : AppTest() {

    @Test
    fun izvozPaUvoz() {
        val v = vozilo()
        val racun = File(pravilo.activity.filesDir, "r_1.jpg").apply { writeText("racun") }
        runBlocking { db.servisDao().upsertServis(Servis(voziloId = v.id, naslov = "Mali servis", datum = "1.2.2026.", kilometraza = "1000", cena = "85", opis = "", racunUri = racun.name, racunTip = "image/jpeg")) }
        klik("PODEŠAVANJA")

        klik("IZVEZI")
        // Answers the save request with RESULT_CANCELED and no data, as when the user backs out of
        // the picker.
        odgovori(Activity.RESULT_CANCELED)
        assertFalse(File(pravilo.activity.cacheDir, "temp_backup.zip").exists())
        assertNull(ShadowToast.getTextOfLatestToast())

        val zip = File(pravilo.activity.cacheDir, "kopija.zip")
        klik("IZVEZI")
        // Uri.fromFile points the export at a path the test can open afterwards with ZipFile.
        odgovori(podaci = Intent().setData(Uri.fromFile(zip)))
        assertEquals("Rezervna kopija je sačuvana.", ShadowToast.getTextOfLatestToast())
        // The database copy sits at the root, and receipts sit under "attachments/" with their
        // bare names.
        assertEquals(setOf("database_backup.db", "attachments/r_1.jpg"), ZipFile(zip).use { z -> z.entries().toList().map { it.name }.toSet() })

        nazad()
        // Deletes through the DAO and removes the receipt file, so the import has to restore both.
        runBlocking { db.voziloDao().deleteVozilo(v) }
        racun.delete()
        cekaj("0") // Room više ništa ne čita kad uvoz zatvori bazu
        klik("PODEŠAVANJA")
        klik("UVEZI")
        odgovori(podaci = Intent().setData(Uri.fromFile(zip)))
        assertEquals("Podaci su vraćeni iz rezervne kopije.", ShadowToast.getTextOfLatestToast())
        cekaj("1")
        otvoriIstoriju()
        cekaj("Mali servis")
        // The receipt comes back into filesDir under its original name and with its original
        // content.
        assertEquals("racun", racun.readText())
    }

    @Test
    fun fajlKojiNijeKopijaNeBriseRacune() {
        val racun = File(pravilo.activity.filesDir, "r_1.jpg").apply { writeText("racun") }
        val beleska = File(pravilo.activity.cacheDir, "beleska.txt").apply { writeText("nije zip") }
        klik("PODEŠAVANJA")
        klik("UVEZI")
        // A plain text file, so the import cannot read it as a backup.
        odgovori(podaci = Intent().setData(Uri.fromFile(beleska)))
        assertEquals("Uvoz nije uspeo.", ShadowToast.getTextOfLatestToast())
        // The failed import leaves receipts already on disk unchanged.
        assertEquals("racun", racun.readText())
    }
}
