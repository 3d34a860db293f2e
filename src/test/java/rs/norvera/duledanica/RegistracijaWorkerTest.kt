/*
 * Runs RegistracijaWorker directly against the application context, without scheduling through
 * WorkManager. Each test seeds vehicles with chosen ids, optional registrations saved through
 * saveRegistracija, and extra deadlines in "dodatni_rokovi". It then checks the notifications
 * posted, read back through the shadow NotificationManager. The expected ids are the vehicle id
 * times 100 plus 1 for registration, 2 for PP and 3 for first aid: vehicle 7 gives 701, 702 and
 * 703. Send times kept in "notif_istorija" decide whether a reminder repeats.
 */
package rs.norvera.duledanica

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
class RegistracijaWorkerTest {
    /**
     * There is no activity here, so everything goes through the application context.
     */
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    /**
     * This is a getter, so the first access after novaBaza resolves a fresh database instance.
     */
    private val db get() = AppDatabase.getDatabase(ctx)
    private val obavestenja get() = shadowOf(ctx.getSystemService(NotificationManager::class.java))
    private val rokovi get() = ctx.getSharedPreferences("dodatni_rokovi", Context.MODE_PRIVATE)

    /**
     * Runs before each test, ahead of any db access.
     */
    @Before
    fun novaBaza() = AppDatabase.zatvoriBazu()

    /**
     * A negative dana gives a day in the past, as used for the expired registration.
     */
    private fun zaDana(dana: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, dana) }
    /**
     * Formats the day, month plus one and year, each followed by a dot with no zero padding, the
     * same form the app stores.
     */
    private fun datum(dana: Int) = zaDana(dana).let { "${it.get(Calendar.DAY_OF_MONTH)}.${it.get(Calendar.MONTH) + 1}.${it.get(Calendar.YEAR)}." }

    /**
     * The id is fixed rather than generated, which keeps notification ids and preference keys
     * predictable.
     */
    private fun vozilo(id: Int, registracijaZaDana: Int? = null) = runBlocking {
        val v = Vozilo(id, "Audi", "A4", "", "2015", "0", "BG123AA")
        db.voziloDao().upsertVozilo(v)
        // isti put kao izbor datuma u istoriji servisa
        registracijaZaDana?.let { zaDana(it).run { saveRegistracija(db.registracijaDao(), v, get(Calendar.DAY_OF_MONTH), get(Calendar.MONTH), get(Calendar.YEAR)) } }
    }

    /**
     * doWork is called synchronously inside runBlocking, so no constraints, delays or retries
     * apply.
     */
    private fun pokreni() = runBlocking { TestListenableWorkerBuilder<RegistracijaWorker>(ctx).build().doWork() }

    /**
     * Returns null when no notification with that id was posted.
     */
    private fun naslov(id: Int) = obavestenja.getNotification(id)?.extras?.getString(Notification.EXTRA_TITLE)

    @Test
    fun podsetniciZaRokove() {
        vozilo(7, registracijaZaDana = 10)
        // commit writes synchronously, so the worker sees these values when it runs next.
        rokovi.edit().putString("pp_date_7", datum(45)).putString("fa_date_7", datum(100)).commit()

        assertEquals(ListenableWorker.Result.success(), pokreni())
        val reg = obavestenja.getNotification(701)
        assertEquals("REG_CH", reg.channelId)
        assertEquals("Ističe registracija", naslov(701))
        assertEquals(true, reg.extras.getString(Notification.EXTRA_BIG_TEXT)!!.contains("Registracija ističe dana ${datum(10)}"))
        assertEquals("REG_CH", obavestenja.getNotification(702).channelId)
        assertEquals("Ističe PP aparat", naslov(702))
        // First aid due in 100 days posts nothing, while PP in 45 days and registration in 10 days
        // do.
        assertNull(obavestenja.getNotification(703))

        ctx.getSystemService(NotificationManager::class.java).cancelAll()
        pokreni()
        // The second run posts nothing even though the notifications were cancelled, so the send
        // times recorded by the first run suppress repeats.
        assertEquals(0, obavestenja.allNotifications.size)
    }

    @Test
    fun neispravanDatumSePreskace() {
        vozilo(7)
        // The PP value cannot be parsed as a date, yet the run still succeeds and the first-aid
        // entry is processed.
        rokovi.edit().putString("pp_date_7", "nije datum").putString("fa_date_7", datum(5)).commit()
        assertEquals(ListenableWorker.Result.success(), pokreni())
        assertNull(obavestenja.getNotification(702))
        assertEquals("Ističe Prva pomoć", naslov(703))
    }

    @Test
    fun prozoriIPonavljanje() {
        // 95 dana i istekla registracija: ništa; 45 dana: ponovo tek 15 dana posle poslednjeg slanja
        vozilo(1, registracijaZaDana = 95)
        vozilo(2, registracijaZaDana = -3)
        vozilo(3)
        vozilo(4)
        // Send times are stored in milliseconds under "last_sent_<id>_PP".
        val sada = System.currentTimeMillis()
        rokovi.edit().putString("pp_date_3", datum(45)).putString("pp_date_4", datum(45)).commit()
        ctx.getSharedPreferences("notif_istorija", Context.MODE_PRIVATE).edit()
            .putLong("last_sent_3_PP", sada - TimeUnit.DAYS.toMillis(10))
            .putLong("last_sent_4_PP", sada - TimeUnit.DAYS.toMillis(16)).commit()

        // Vehicle 1 (95 days) and vehicle 2 (expired) get nothing. Vehicle 3 was notified 10 days
        // ago, inside the gap, so only vehicle 4 (16 days ago) gets a notification, with id 402.
        pokreni()
        assertEquals(listOf("Ističe PP aparat"), obavestenja.allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) })
        assertEquals("Ističe PP aparat", naslov(402))
    }
}
