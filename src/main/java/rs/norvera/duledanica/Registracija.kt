/*
 * Room row for the registracije table, tying a vaziDo value to a vehicle through voziloId.
 */
package rs.norvera.duledanica

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "registracije")
data class Registracija(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val voziloId: Int,
    val vaziDo: String
)
