/*
 * Room data-access methods for the font_list table: inserts, deletes, lookups, and several updates
 * that each touch selected columns of one row by id. getAllFonts returns rows with fontType 1
 * first and all other rows after them, and each group is ordered by ascending id.
 */
package com.dranero.yyjj.utils.download.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dranero.yyjj.utils.download.entity.FontResource

@Dao
interface FontResourceDao {
    /**
     * REPLACE removes any row that conflicts on a key, then inserts the new row, so a re-sent font
     * overwrites the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(fontResource: FontResource)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(fontResources: List<FontResource>)

    @Update
    fun update(fontResource: FontResource)

    @Query("DELETE FROM font_list WHERE id = :id")
    fun deleteById(id: Int)

    @Query("SELECT * FROM font_list WHERE id = :id")
    fun getFontById(id: Int): FontResource?

    @Query("SELECT * FROM font_list ORDER BY CASE WHEN fontType = 1 THEN 0 ELSE 1 END, id")
    fun getAllFonts(): List<FontResource?>?

    @Query("DELETE FROM font_list")
    fun deleteAll()

    /**
     * The match ignores ASCII case only, and it can return several rows with the same name.
     */
    @Query("SELECT * FROM font_list WHERE fontName = :fontName COLLATE NOCASE")
    fun findFontsByName(fontName: String?): List<FontResource?>?

    @Query("UPDATE font_list SET fontUrl = CASE WHEN fontUrl IS NOT :fontUrl THEN :fontUrl ELSE fontUrl END, fontType = CASE WHEN fontType IS NOT :fontType THEN :fontType ELSE fontType END, fontName = CASE WHEN fontName IS NOT :fontName THEN :fontName ELSE fontName END, iconUrl = CASE WHEN iconUrl IS NOT :iconUrl THEN :iconUrl ELSE iconUrl END, localPath = CASE WHEN localPath IS NOT :localPath THEN :localPath ELSE localPath END WHERE id = :id")
    fun updateFontResource(id: Int, fontName: String?, fontType: Int, fontUrl: String?, iconUrl: String?, localPath: String?)

    /**
     * The != condition leaves rows that already hold this fontType untouched, so Room's reported
     * change count for them is zero.
     */
    @Query("UPDATE font_list SET fontType = :fontType WHERE id = :id AND fontType != :fontType")
    fun updateFontTypeIfDifferent(fontType: Int, id: Int)

    /**
     * In SQL, != against NULL gives NULL, so no row changes when either the stored fontUrl or the
     * argument is null.
     */
    @Query("UPDATE font_list SET fontUrl = :fontUrl WHERE id = :id AND fontUrl != :fontUrl")
    fun updateFontUrlIfDifferent(fontUrl: String?, id: Int)

    /**
     * Writes fontType without comparing, even when the value already matches.
     */
    @Query("UPDATE font_list SET fontType = :fontType WHERE id = :id")
    fun updateFontType(fontType: Int, id: Int)
}
