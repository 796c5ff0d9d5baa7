/*
 * Drives the launcher screen end to end under Robolectric. After a stored favourite flag is
 * seeded, it checks that three mods load in order with that flag applied. It then checks that the
 * loading text gains one dot per simulated second, and that the screen starts Syationary and
 * finishes itself.
 */
package mod.transport.topictransport

import android.content.Context
import android.widget.TextView
import mod.transport.topictransport.activity.Syationary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfidentTest {
    @Test
    fun loadsModsAnimatesThenStartsMainScreen() {
        // Seeding index 1 means the load must map the preference key mine_mod_1 onto the second
        // mod.
        RuntimeEnvironment.getApplication().getSharedPreferences("Selector", Context.MODE_PRIVATE)
            .edit().putBoolean("mine_mod_1", true).commit()
        // launchApp waits on a real thread until three mods are loaded, since the load runs off
        // the main looper.
        val confident = launchApp().get()
        val mods = Syationary.listMine40ItemModDataObjs
        assertEquals(listOf("Rail Carts", "River Boats", "Sky Balloons"), mods.map { it.vb5kd4 })
        assertEquals(listOf(false, true, false), mods.map { it.selectorMod40 })
        for (dots in listOf(".", "..", "...")) {
            idle(1000)
            assertEquals(confident.getString(R.string.loading_var) + dots,
                confident.findViewById<TextView>(R.id.loading_textview_message).text.toString())
        }
        assertEquals(Syationary::class.java.name, shadowOf(confident).nextStartedActivity.component!!.className)
        assertTrue(confident.isFinishing)
    }
}
