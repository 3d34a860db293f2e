/*
 * Packs the database file and every filesDir file whose name starts with r_ into a zip at a
 * user-chosen Uri, and restores such a zip over them. Export builds the zip in the cache
 * directory, then copies it out through the ContentResolver. Import reads every accepted entry
 * into temp files before touching live data, and refuses a zip with no database entry. Both
 * methods report any failure as false instead of throwing.
 */
package rs.norvera.duledanica

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

class BackupManager(val context: Context) {

    /**
     * This must match the name AppDatabase gives Room.databaseBuilder, or getDatabasePath points
     * at a different file.
     */
    private val dbName = "norvera_baza"

    // --- IZVOZ BACKUP-a ---
    fun exportBackup(outputUri: Uri): Boolean {
        return try {
            val dbFile = context.getDatabasePath(dbName)
            // The name is fixed, so each export overwrites the previous temp zip.
            val tempZip = File(context.cacheDir, "temp_backup.zip")

            ZipOutputStream(FileOutputStream(tempZip)).use { zos ->
                // 1. Dodaj bazu
                if (dbFile.exists()) {
                    dodajFajlUZip(dbFile, zos, "database_backup.db")
                }

                // 2. Dodaj priloge sa prefiksom "r_"
                context.filesDir.listFiles()?.forEach { file ->
                    if (file.name.startsWith("r_")) {
                        dodajFajlUZip(file, zos, "attachments/${file.name}")
                    }
                }
            }

            // Kopiraj privremeni zip na lokaciju koju je korisnik izabrao
            context.contentResolver.openOutputStream(outputUri)?.use { outputStream ->
                FileInputStream(tempZip).use { inputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
            true
        } catch (e: Exception) {
            // Any exception while zipping or copying ends here as false, and the caller learns
            // nothing of the cause.
            false
        }
    }

    // --- UVOZ BACKUP-a ---
    fun importBackup(inputUri: Uri): Boolean {
        return try {
            val dbFile = context.getDatabasePath(dbName)

            // Stavke se prvo čitaju u privremene fajlove, a postojeći podaci se menjaju tek kad je ceo backup pročitan
            val procitano = mutableMapOf<File, File>()

            // If the resolver returns null, the loop never runs, procitano stays empty and the
            // check below returns false.
            context.contentResolver.openInputStream(inputUri)?.use { inputStream ->
                ZipInputStream(inputStream).use { zis ->
                    var entry = zis.nextEntry
                    while (entry != null) {
                        // Only two kinds of entry are kept: the exact database name maps onto the
                        // live db file, and attachments/ entries map into filesDir. Everything
                        // else is read past. For example, attachments/r_1.jpg becomes
                        // filesDir/r_1.jpg, while attachments/../x resolves outside filesDir and
                        // is dropped.
                        val destFile = when {
                            entry.name == "database_backup.db" -> dbFile
                            entry.name.startsWith("attachments/") -> {
                                val cilj = File(context.filesDir, entry.name.removePrefix("attachments/"))
                                // Odbaci stavke čija putanja izlazi iz filesDir
                                if (cilj.canonicalPath.startsWith(context.filesDir.canonicalPath + File.separator)) cilj else null
                            }
                            else -> null
                        }

                        destFile?.let {
                            // Each kept entry gets its own temp file in cacheDir. zis.copyTo stops
                            // at the end of the current entry, so the loop can move on to the next
                            // one.
                            val privremeni = File.createTempFile("uvoz", null, context.cacheDir)
                            FileOutputStream(privremeni).use { fos ->
                                zis.copyTo(fos)
                            }
                            // The map is keyed by destination, so a repeated entry name replaces
                            // the earlier mapping and the last copy wins.
                            procitano[it] = privremeni
                        }
                        entry = zis.nextEntry
                    }
                }
            }
            // Fajl koji nije backup (nema bazu) ne menja ništa
            if (dbFile !in procitano) return false

            // Obriši postojeće priloge pre importa da ne bi ostalo nepotrebnih "smeća"
            context.filesDir.listFiles()?.forEach { file ->
                if (file.name.startsWith("r_")) file.delete()
            }
            // Attachments missing from the backup are already gone after the delete above. Each
            // temp file is copied over its target and then removed, and restored names need not
            // start with r_.
            procitano.forEach { (cilj, privremeni) ->
                cilj.parentFile?.mkdirs()
                privremeni.copyTo(cilj, overwrite = true)
                privremeni.delete()
            }
            true
        } catch (e: Exception) {
            // An error in any phase, including the final copying, yields false.
            false
        }
    }

    /**
     * Writes one entry named zipPath holding the whole file. The entry must be closed before the
     * next putNextEntry.
     */
    private fun dodajFajlUZip(file: File, zos: ZipOutputStream, zipPath: String) {
        zos.putNextEntry(ZipEntry(zipPath))
        file.inputStream().use { it.copyTo(zos) }
        zos.closeEntry()
    }
}
