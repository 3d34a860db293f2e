/*
 * Stores the user's name, contact and activation code in private SharedPreferences and derives an
 * access level from them. A code must have four dash-separated parts: the second is an expiry in
 * ddMMyy, the third a vehicle count with a V suffix, and the fourth must equal the first four hex
 * characters of an MD5 over the user fields, a short device ID, the date and the count.
 * proveriLicencu reruns this check on every call, and getLimitVozila builds on it.
 */
package rs.norvera.duledanica

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LicenceManager(val context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("licenca_pref", Context.MODE_PRIVATE)

    /**
     * FREE is also what proveriLicencu returns for every missing, malformed, mismatched or expired
     * code.
     */
    enum class NivoPristupa { FREE, PRO, BUSINESS }

    // ID uređaja (prvih 8 znakova Android ID-a, velikim slovima)
    fun getDeviceId(): String {
        return try {
            val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            // A null ID gives UNKNOWN, and that string enters the hash too, so a code made for one
            // device ID fails on any device whose ID differs.
            deviceId?.take(8)?.uppercase() ?: "UNKNOWN"
        } catch (e: Exception) { "UNKNOWN" }
    }

    // Čuvanje korisničkih podataka (uvek čistimo razmake)
    fun sacuvajPodatke(ime: String, prezime: String, kontakt: String, kod: String) {
        // The code is uppercased here, matching the uppercased hash that proveriLicencu computes.
        prefs.edit()
            .putString("korisnik_ime", ime.trim())
            .putString("korisnik_prezime", prezime.trim())
            .putString("korisnik_kontakt", kontakt.trim())
            .putString("aktivacioni_kod", kod.trim().uppercase())
            .apply()
    }

    /**
     * Missing keys read as empty strings, so nothing saved yields three empty values.
     */
    fun getPodaci(): Triple<String, String, String> {
        return Triple(
            prefs.getString("korisnik_ime", "") ?: "",
            prefs.getString("korisnik_prezime", "") ?: "",
            prefs.getString("korisnik_kontakt", "") ?: ""
        )
    }

    // Logika za datum isteka (ddMMyy na poziciji 1)
    fun getDatumIsteka(): String {
        val kod = prefs.getString("aktivacioni_kod", "") ?: ""
        return try {
            val parts = kod.split("-")
            // Any code without exactly four parts, including an empty one, reports as not
            // activated. No hash check is done here.
            if (parts.size != 4) return "Nije aktivirano"

            val d = parts[1] // npr. 010263
            val dan = d.take(2)
            // For 010263 this gives 01.02.2063.; a part shorter than four characters makes
            // substring throw, which ends in Nije aktivirano.
            val mesec = d.substring(2, 4)
            val godina = d.takeLast(2)
            "$dan.$mesec.20$godina."
        } catch (e: Exception) { "Nije aktivirano" }
    }

    fun proveriLicencu(): NivoPristupa {
        val (ime, prezime, kontakt) = getPodaci()
        val kod = prefs.getString("aktivacioni_kod", "") ?: ""
        val deviceId = getDeviceId()

        if (kod.isBlank()) return NivoPristupa.FREE

        return try {
            val parts = kod.split("-")
            if (parts.size != 4) return NivoPristupa.FREE

            val datum = parts[1]      // npr. 010263
            val vozilaStr = parts[2]  // npr. 10V
            val hashSaKoda = parts[3] // npr. E254

            // Every V is removed, so 10V gives 10, and that stripped text is what enters the hash.
            val vozila = vozilaStr.replace("V", "")

            // 1. REKONSTRUKCIJA TAČNOG STRINGA ZA HASH
            // Ime + Prezime + tel:Telefon + ID + Datum + Vozila + TAJNA
            val dataZaHash = "${ime.trim()}${prezime.trim()}tel:${kontakt.trim()}${deviceId.trim().uppercase()}${datum}${vozila}YOUR_LICENCE_SECRET"
            // The digest's hex text is cut to four characters and uppercased to match the code
            // part; for example, a digest starting e254 compares as E254.
            val izracunatiHash = MessageDigest.getInstance("MD5")
                .digest(dataZaHash.toByteArray())
                .joinToString("") { "%02x".format(it) }.take(4).uppercase()

            // 2. POREĐENJE HASH-a
            if (izracunatiHash != hashSaKoda) return NivoPristupa.FREE

            // 3. PROVERA DATUMA ISTEKA
            val format = SimpleDateFormat("ddMMyy", Locale.getDefault())
            val datumIsteka = format.parse(datum)
            // Parsing ddMMyy gives midnight at the start of that day, so the licence lapses as
            // that day begins; unparseable text throws and becomes FREE.
            if (datumIsteka == null || datumIsteka.before(Date())) return NivoPristupa.FREE

            // A count of 10 or more gives BUSINESS and 2 to 9 gives PRO; 1, 0 or a non-numeric
            // count stays FREE even with a matching hash.
            if ((vozila.toIntOrNull() ?: 1) >= 10) NivoPristupa.BUSINESS
            else if ((vozila.toIntOrNull() ?: 1) > 1) NivoPristupa.PRO
            else NivoPristupa.FREE
        } catch (e: Exception) { NivoPristupa.FREE }
    }

    fun getLimitVozila(): Int {
        val kod = prefs.getString("aktivacioni_kod", "") ?: ""
        // Past this check the hash matched, so the count read here is the one that was hashed; for
        // example, 10V gives a limit of 10.
        if (proveriLicencu() == NivoPristupa.FREE) return 1
        return try {
            val parts = kod.split("-")
            if (parts.size == 4) parts[2].replace("V", "").toIntOrNull() ?: 1 else 1
        } catch (e: Exception) { 1 }
    }
}
