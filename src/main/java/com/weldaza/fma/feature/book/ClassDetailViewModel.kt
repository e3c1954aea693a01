/*
 * Reads a booked class's details from the launching arguments and adds the class to the device
 * calendar through the content resolver; the trainer image is loaded once, from a file path, when
 * the object is created.
 */
package com.weldaza.fma.feature.book

import android.content.*
import android.os.Bundle
import android.provider.CalendarContract.*
import androidx.compose.runtime.mutableStateOf
import com.weldaza.fma.feature.book.ClassDetailFragment.Companion as Keys
import java.io.File
import java.util.TimeZone
import w1.w0_2

internal class ClassDetailViewModel(private val args: Bundle, private val resolver: ContentResolver) {
    val name = args.getString(Keys.NAME).orEmpty()
    /**
     * STATUS must hold a BookingStatus constant name; a missing or unknown value throws during
     * construction.
     */
    val status = BookingStatus.valueOf(args.getString(Keys.STATUS)!!)
    /**
     * Stays null unless the path names an existing regular file; its bytes are read on the thread
     * that creates this object.
     */
    private val image = mutableStateOf(
        args.getString(Keys.TRAINER_IMAGE_PATH)?.let(::File)?.takeIf { it.isFile }?.let { w0_2(bytes = it.readBytes()) },
    )

    fun canBookAgain() = args.getBoolean(Keys.CAN_BOOK_AGAIN)

    fun calendar() = Calendar()

    fun trainerImage() = TrainerImage()

    inner class Calendar {
        /** To the first calendar, found with READ_CALENDAR; none, no event. */
        fun addEvent(onAdded: () -> Unit) {
            // A null cursor also returns here, so nothing is inserted and onAdded is not called.
            val id = resolver.query(Calendars.CONTENT_URI, arrayOf(Calendars._ID), null, null, null)
                ?.use { it.takeIf { it.moveToFirst() }?.getLong(0) } ?: return
            resolver.insert(Events.CONTENT_URI, ContentValues().apply {
                put(Events.CALENDAR_ID, id)
                put(Events.TITLE, name)
                put(Events.DTSTART, args.getLong(Keys.START_MILLIS))
                put(Events.DTEND, args.getLong(Keys.END_MILLIS))
                put(Events.EVENT_LOCATION, args.getString(Keys.LOCATION))
                put(Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            })
            onAdded()
        }
    }

    inner class TrainerImage {
        fun getState() = image
    }
}
