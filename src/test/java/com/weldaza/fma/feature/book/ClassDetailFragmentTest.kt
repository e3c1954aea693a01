/*
 * Checks the class detail fragment's Compose parts and its permission callbacks under Robolectric.
 * start opens ClassDetailActivity for a booked Yoga class and takes the fragment from the content
 * frame. compose picks the fragment's i-th ComposeView, and show or runComposeUiTest then composes
 * its stored content to look for texts and to click. The tests rely on these indexes: 0 status
 * chip, 1 avatar, 2 success actions, 3 confirmation dialog.
 */
package com.weldaza.fma.feature.book

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_CALENDAR
import android.Manifest.permission.WRITE_CALENDAR
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.Settings
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.pineapplemma.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ClassDetailFragmentTest {
    @After
    fun tearDown() = stopKoin()

    private fun start(image: String? = null, again: Boolean = false) = buildActivity(
        ClassDetailActivity::class.java,
        Intent().putExtra(ClassDetailFragment.NAME, "Yoga").putExtra(ClassDetailFragment.STATUS, "BOOKED")
            .putExtra(ClassDetailFragment.CAN_BOOK_AGAIN, again).putExtra(ClassDetailFragment.TRAINER_IMAGE_PATH, image),
    ).setup().get().fragmentManager.findFragmentById(android.R.id.content) as ClassDetailFragment

    /**
     * Assumes the fragment's root is a ViewGroup whose children at the indexes used are
     * ComposeViews.
     */
    private fun ClassDetailFragment.compose(i: Int) = (view as ViewGroup).getChildAt(i) as ComposeView

    // Robolectric shows a permission request as a started intent.
    private fun ClassDetailFragment.asked() = shadowOf(activity).nextStartedActivity
        ?.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)?.single()

    /**
     * Every word is asserted before the optional click runs.
     */
    private fun show(content: @Composable () -> Unit, vararg words: String, click: String? = null) = runComposeUiTest {
        setContent(content)
        words.forEach { onNodeWithText(it).assertExists() }
        click?.let { onNodeWithText(it).performClick() }
    }

    @Test
    fun statusChip() {
        val chip = start().compose(0).content!!
        // The fragment's own chip is composed beside a waitlisted one, so one test sees both
        // labels.
        show({ chip(); AppTheme { BookingStatusChipContent(status = BookingStatus.WAITLISTED)() } }, "Booked", "Waitlisted")
    }

    @Test
    fun avatar() {
        // Renders the chip at 8 by 8 only to get a valid PNG file for the trainer image path.
        val png = File.createTempFile("trainer", ".png").apply { writeBytes(start().compose(0).renderPng(8, 8)) }
        val pngs = listOf(null, png.path).map {
            val screen = start(image = it)
            // No path must leave the trainer image state null; the temp file's path must fill it.
            assertEquals(it != null, screen.viewModel.trainerImage().getState().value != null)
            // toList makes the later comparison go by content, as arrays compare by identity.
            screen.compose(1).renderPng(48, 48).toList()
        }
        assertTrue(pngs[0] != pngs[1])
    }

    @Test
    fun successActions() {
        val screen = start()
        runComposeUiTest {
            setContent(screen.compose(2).content!!)
            onNodeWithText("Book again").assertDoesNotExist()
            onNodeWithText("View").performClick()
            assertTrue(screen.confirmationShown)
            onNodeWithText("Done").performClick()
        }
        // Done finishes the host activity; this is checked after the compose test ends.
        assertTrue(screen.activity.isFinishing)
        show(start(again = true).compose(2).content!!, "Book again")
    }

    @Test
    fun confirmationDialog() {
        val screen = start().apply { confirmationShown = true }
        show(screen.compose(3).content!!, "Yoga", "Booked", click = "Add to calendar")
        // The calendar button asks for write access alone first.
        assertEquals(WRITE_CALENDAR, screen.asked())
        show(screen.compose(3).content!!, click = "Close")
        // Close hides the dialog by clearing the flag.
        assertEquals(false, screen.confirmationShown)
    }

    @Test
    fun permissionResults() {
        val screen = start()
        val resolver = shadowOf(screen.activity.contentResolver)
        fun answer(permission: String, result: Int = PackageManager.PERMISSION_GRANTED) =
            screen.onRequestPermissionsResult(0, arrayOf(permission), intArrayOf(result))
        // A granted camera answer starts nothing. asked pops the next started intent, so each
        // check sees only new requests.
        answer(CAMERA)
        assertEquals(null, screen.asked())
        answer(WRITE_CALENDAR)
        // Granted write access leads to a request for read access next.
        assertEquals(READ_CALENDAR, screen.asked())
        // One calendar row with id 7 is served for the calendars URI, so the inserted event can be
        // tied to it.
        val calendars = RoboCursor().apply { setColumnNames(listOf(Calendars._ID)); setResults(arrayOf(arrayOf(7L))) }
        resolver.setCursor(Calendars.CONTENT_URI, calendars)
        answer(READ_CALENDAR)
        // Exactly one event is inserted, on calendar 7, followed by the calendar_added toast.
        assertEquals(7L, resolver.insertStatements.single().contentValues.getAsLong(Events.CALENDAR_ID))
        assertEquals(screen.getString(R.string.calendar_added), getTextOfLatestToast())
        // A denied write answer sends the user to the app's settings page.
        answer(WRITE_CALENDAR, PackageManager.PERMISSION_DENIED)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen.activity).nextStartedActivity.action)
    }
}
