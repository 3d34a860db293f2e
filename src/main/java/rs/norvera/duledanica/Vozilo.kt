/*
 * Room row for one vehicle, whose generated id keys its services and reminders.
 */
package rs.norvera.duledanica

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "vozila")
data class Vozilo(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val marka: String,
    val model: String,
    val nickname: String = "",
    val godiste: String,
    val kilometraza: String,
    val tablice: String
)
