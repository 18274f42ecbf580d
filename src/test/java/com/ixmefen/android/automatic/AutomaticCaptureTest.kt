package com.ixmefen.android.automatic

import android.app.Application
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.ixmefen.android.AndroidCSA
import com.ixmefen.android.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The analytics library's automatic capture: the listener wrappers it puts on views and takes off again. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AutomaticCaptureTest {

    @Test
    fun aFieldLeftWithAnEditedValueReportsThatValue() {
        val calls = mutableListOf<String>()
        AndroidCSA.setLogger(object : Logger() {
            override fun logApiCall(string: String) { calls.add(string) }
        })
        val field = EditText(RuntimeEnvironment.getApplication()).apply { setText("1200") }
        try {
            OnFocusChangeWrapper(null).onFocusChange(field, false)
        } finally {
            AndroidCSA.setLogger(null) // the library's own logger again, for the tests that follow
        }
        assertEquals(1, calls.count { it.startsWith("sendTextChangeEvent") && it.contains("value=1200") })
    }

    @Test
    fun deinstrumentingAViewWithOnlyATouchListenerGivesThatListenerBack() {
        val button = Button(RuntimeEnvironment.getApplication())
        val touch = View.OnTouchListener { _, _ -> false }
        button.setOnTouchListener(touch)
        AutoInstrument.addClickOrTouchWrappers(button, ListenerStates())
        assertTrue(AutoUtils.getOnTouchListener(button) is OnTouchWrapper)
        AutoInstrument.deinstrument(button)
        assertSame(touch, AutoUtils.getOnTouchListener(button))
    }
}
