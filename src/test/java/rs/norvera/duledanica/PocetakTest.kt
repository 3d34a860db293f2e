/*
 * Tests the home screen. One test checks the count label, the three buttons and the "REG_CH"
 * notification channel, and saves a screenshot. Another checks that the unique work "provera_reg"
 * is enqueued once and keeps its id when the activity is recreated. The last checks that back
 * opens an exit dialog: one choice keeps the activity running and the other finishes it.
 */
package rs.norvera.duledanica

import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.printToString
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * NATIVE graphics mode is needed for View.draw to produce real pixels in the bitmap.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PocetakTest : AppTest() {

    @Test
    fun pocetniEkran() {
        cekaj("Broj vozila")
        pravilo.onNodeWithText("0").assertExists()
        for (dugme in listOf("MOJA GARAŽA", "DODAJ VOZILO", "PODEŠAVANJA")) cekaj(dugme)
        // Prints the semantics tree to standard output, which shows what was on screen when a
        // later check fails.
        println(pravilo.onRoot().printToString())
        // Slika početnog ekrana za README-ovu komandu pokretanja
        pravilo.runOnUiThread {
            val view = pravilo.activity.window.decorView
            // createBitmap throws if the decor view has zero width or height, so the view must
            // already be laid out.
            val slika = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(slika))
            // The path is relative to the working directory, and outputStream throws if the target
            // directory does not exist.
            File("target/pocetni_ekran.png").outputStream().use { slika.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        assertNotNull(pravilo.activity.getSystemService(NotificationManager::class.java).getNotificationChannel("REG_CH"))
    }

    @Test
    fun proveraRegistracijeSeZakazujeJednom() {
        val wm = WorkManager.getInstance(pravilo.activity)
        // The work is enqueued after launch, possibly asynchronously, so the test waits instead of
        // reading once.
        pravilo.waitUntil(5000) { wm.getWorkInfosForUniqueWork("provera_reg").get().size == 1 }
        val id = wm.getWorkInfosForUniqueWork("provera_reg").get().single().id
        // recreate runs onCreate again. An unchanged id afterwards shows that the second enqueue
        // kept the existing work instead of replacing it.
        pravilo.activityRule.scenario.recreate()
        cekaj("Broj vozila")
        assertEquals(listOf(id), wm.getWorkInfosForUniqueWork("provera_reg").get().map { it.id })
    }

    @Test
    fun izlazniDijalog() {
        cekaj("Broj vozila")
        nazad()
        klik("OSTANI")
        // Waits until the dialog text is gone before checking that the activity keeps running.
        pravilo.waitUntil { pravilo.onAllNodes(androidx.compose.ui.test.hasText("Napuštate aplikaciju?")).fetchSemanticsNodes().isEmpty() }
        assertTrue(!pravilo.activity.isFinishing)
        nazad()
        klik("IZAĐI")
        assertTrue(pravilo.activity.isFinishing)
    }
}
