/*
 * Background job that reminds the user about expiring vehicle documents. doWork reads every
 * vehicle from the database. For each one it takes the registration date from the first
 * registration record, and the fire extinguisher and first aid dates from shared preferences. It
 * passes each date it finds to obradiRok, which decides from the days left and the days since the
 * last reminder whether to notify. When it notifies, it calls posaljiNotifikaciju and then stores
 * the send time in notif_istorija.
 */
package rs.norvera.duledanica

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences

import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class RegistracijaWorker(val context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val db = AppDatabase.getDatabase(context)
        val vozila = db.voziloDao().getAllVozilaStatic()

        // Dates are stored as day.month.year with a trailing dot, e.g. 5.3.2025. A string in
        // another shape throws in parse and is skipped.
        val sdf = SimpleDateFormat("d.M.yyyy.", Locale.getDefault())
        val danas = Calendar.getInstance().timeInMillis

        val prefsRoke = context.getSharedPreferences("dodatni_rokovi", Context.MODE_PRIVATE)
        val notifHistory = context.getSharedPreferences("notif_istorija", Context.MODE_PRIVATE)

        vozila.forEach { v ->
            // 1. PROVERA REGISTRACIJE (iz baze podataka)
            val regList = db.registracijaDao().getRegistracijeZaVoziloStatic(v.id)
            if (regList.isNotEmpty()) {
                val datum = regList.first().vaziDo // Uzima prvi zapis
                obradiRok(v, datum, "REG", sdf, danas, notifHistory)
            }

            // 2. PROVERA PP APARATA (iz SharedPreferences)
            val ppDatum = prefsRoke.getString("pp_date_${v.id}", "Nema")
            // Nema is the default when no date was saved for this vehicle, so it marks the
            // deadline as absent.
            if (ppDatum != null && ppDatum != "Nema") {
                obradiRok(v, ppDatum, "PP", sdf, danas, notifHistory)
            }

            // 3. PROVERA FIRST AID-a (iz SharedPreferences)
            val faDatum = prefsRoke.getString("fa_date_${v.id}", "Nema")
            if (faDatum != null && faDatum != "Nema") {
                obradiRok(v, faDatum, "FA", sdf, danas, notifHistory)
            }
        }

        // Success is returned even when a date fails, because obradiRok swallows its exceptions.
        return Result.success()
    }

    private fun obradiRok(v: Vozilo, datumStr: String, tip: String, sdf: SimpleDateFormat, danas: Long, prefs: SharedPreferences) {
        try {
            val datumMili = sdf.parse(datumStr)?.time ?: return
            // The parsed date is midnight, and toDays truncates toward zero. On the expiry day
            // itself the result is therefore 0 and a reminder can still go out. From the next day
            // it is negative and falls to false.
            val dani = TimeUnit.MILLISECONDS.toDays(datumMili - danas)
            val key = "last_sent_${v.id}_$tip"
            // With no stored send, the default 0 makes the gap huge, so the first reminder inside
            // a window is sent at once.
            val lastSent = prefs.getLong(key, 0L)
            val danaOdSlanja = TimeUnit.MILLISECONDS.toDays(danas - lastSent)

            // Pravila po broju preostalih dana do isteka
            val treba = when {
                dani > 90 -> false
                // Example: with 75 days left and the last reminder sent 20 days ago, this gives
                // false; once 30 days have passed since sending, it gives true.
                dani in 61..90 -> danaOdSlanja >= 30 // Ponavlja se svakih 30 dana
                dani in 30..60 -> danaOdSlanja >= 15 // Ponavlja se svakih 15 dana
                dani in 0..29 -> danaOdSlanja >= 1    // Ponavlja se svaki dan
                else -> false
            }

            if (treba) {
                posaljiNotifikaciju(v, datumStr, dani, tip)
                prefs.edit().putLong(key, danas).apply()
            }
        } catch (e: Exception) { }
    }

    private fun posaljiNotifikaciju(v: Vozilo, datumStr: String, dana: Long, tip: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Prilagođavanje teksta u zavisnosti od tipa dokumenta
        val (naslovPoruke, telo) = when(tip) {
            "REG" -> Pair("Ističe registracija", "Poštovani za vaše vozilo \n${v.marka} ${v.model} ${v.tablice}\nRegistracija ističe dana $datumStr \nVozilo je registrovano još $dana dana \nHvala što koristite našu aplikaciju\nNorvera DD tim")
            "PP" -> Pair("Ističe PP aparat", "Poštovani za vaše vozilo \n${v.marka} ${v.model} ${v.tablice}\nPP aparat ističe dana $datumStr \nPP aparat važi još $dana dana\nHvala što koristite našu aplikaciju\nNorvera DD tim")
            "FA" -> Pair("Ističe Prva pomoć", "Poštovani za vaše vozilo \n${v.marka} ${v.model} ${v.tablice}\nPrva pomoć ističe dana $datumStr \nPrva pomoć važi još $dana dana\nHvala što koristite našu aplikaciju\nNorvera DD tim")
            else -> Pair("Obaveštenje", "")
        }

        // Each vehicle and document type gets its own id, e.g. vehicle 7 with PP gives 702, so a
        // new reminder replaces the previous one for that pair.
        val notifId = (v.id * 100) + when(tip) { "REG" -> 1; "PP" -> 2; else -> 3 }

        val n = NotificationCompat.Builder(context, "REG_CH")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(naslovPoruke)
            .setContentText("Vozilo ${v.marka} - još $dana dana.")
            .setStyle(NotificationCompat.BigTextStyle().bigText(telo))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()

        manager.notify(notifId, n)
    }
}
