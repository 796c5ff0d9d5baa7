/*
 * Tests the main screen reached through the loading screen. It covers the all-mods tab shown
 * first, the favourites tab filtering flagged mods, taps opening the detail screen, back sending
 * the app home, and flags written to the Selector preferences on stop. Tab choice is checked only
 * through the text colours of the two navigation labels. Flags live in the shared Syationary list,
 * so tests change them there and expect the screen to follow.
 */
package mod.transport.topictransport

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import mod.transport.topictransport.activity.Syationary
import mod.transport.topictransport.activity.Transduction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SyationaryTest {
    private val allTitles = listOf("Rail Carts", "River Boats", "Sky Balloons")

    /**
     * True expects the mods label in the selected colour and the favourites label in the other;
     * false swaps them.
     */
    private fun assertSelected(main: Syationary, modsSelected: Boolean) {
        val selected = Color.parseColor("#170341")
        val other = Color.parseColor("#9D6D8B")
        assertEquals(if (modsSelected) selected else other,
            main.findViewById<TextView>(R.id.navigate_text_mods).currentTextColor)
        assertEquals(if (modsSelected) other else selected,
            main.findViewById<TextView>(R.id.navigate_text_favorite).currentTextColor)
    }

    @Test
    fun opensOnModsList() {
        val main = openMainScreen().get() as Syationary
        // Runs pending main-looper work so the list lays out its rows before they are read.
        idle(0)
        assertEquals(allTitles, shownTitles(main))
        assertSelected(main, true)
    }

    @Test
    fun favouritesShowFlaggedModsAndFollowDetailChanges() {
        val controller = openMainScreen()
        val main = controller.get() as Syationary
        // Flagging only the third mod means favourites should show just Sky Balloons.
        Syationary.listMine40ItemModDataObjs[2].selectorMod40 = true
        main.findViewById<TextView>(R.id.navigate_text_favorite).performClick()
        idle(0)
        assertEquals(listOf("Sky Balloons"), shownTitles(main))
        assertSelected(main, false)

        shownRows(main)[0].performClick()
        // Pausing before the detail opens and resuming after the checkbox tap mirrors a round trip
        // to the detail screen. Resume must rebuild favourites, which is now empty because the tap
        // cleared the only flag.
        controller.pause()
        val detail = startNext(main).get()
        detail.findViewById<CheckBox>(R.id.selector_mine40_checkbox).performClick()
        controller.resume()
        idle(0)
        assertEquals(listOf<String>(), shownTitles(main))

        main.findViewById<TextView>(R.id.navigate_text_mods).performClick()
        idle(0)
        assertEquals(allTitles, shownTitles(main))
        assertSelected(main, true)
    }

    @Test
    fun tappingModOpensItsDetail() {
        val main = openMainScreen().get()
        idle(0)
        shownRows(main)[1].performClick()
        assertEquals(Transduction::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertSame(Syationary.listMine40ItemModDataObjs[1], Syationary.chosenModDataObj)
    }

    @Test
    fun backGoesHome() {
        val main = openMainScreen().get()
        // Back must start a main/home intent while the activity stays unfinished.
        main.onBackPressed()
        val home = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertEquals(setOf(Intent.CATEGORY_HOME), home.categories)
        assertFalse(main.isFinishing)
    }

    @Test
    fun stopSavesEveryFlag() {
        val controller = openMainScreen()
        Syationary.listMine40ItemModDataObjs[0].selectorMod40 = true
        controller.pause().stop()
        val selector = controller.get().getSharedPreferences("Selector", Context.MODE_PRIVATE)
        // Every mod gets a key mine_mod_<index>, and unflagged ones are saved as false.
        assertEquals(mapOf("mine_mod_0" to true, "mine_mod_1" to false, "mine_mod_2" to false), selector.all)
    }

    /** Its own sandbox is a new process: the main screen is restored without the loading screen. */
    @Test
    @Config(instrumentedPackages = ["mod.transport.topictransport.activity"])
    fun restoredWithoutLoadingScreenKeepsFlags() {
        // Only the key seeded here may remain after stop, so a restored screen with no loaded mods
        // must write no keys.
        val selector = RuntimeEnvironment.getApplication().getSharedPreferences("Selector", Context.MODE_PRIVATE)
        selector.edit().putBoolean("mine_mod_1", true).commit()
        Robolectric.buildActivity(Syationary::class.java).setup(Bundle()).pause().stop()
        assertEquals(mapOf("mine_mod_1" to true), selector.all)
    }
}
