/*
 * Runs the launch path under Robolectric and prints what a user would see: Backend is started,
 * SplashActivity is built through create, start and resume, its texts and those of its latest
 * AlertDialog are printed, the dialog's positive button is pressed, and whatever startNext returns
 * from the splash is printed before Backend stops.
 */
package com.renrador.model

import android.app.AlertDialog
import com.renrador.model.backend.Backend
import com.renrador.model.ui.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The README's start command: opens the app as a person would and prints its first two screens. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        println("backend stand-in at " + Backend.start())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        println("== SplashActivity shows: " + texts(splash.window.decorView))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        println("== its dialog shows: " + texts(dialog.window!!.decorView))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val next = startNext(splash)
        println("== after \"同意\", ${next.javaClass.simpleName} shows: " + texts(next.window.decorView))
        Backend.stop()
    }
}
