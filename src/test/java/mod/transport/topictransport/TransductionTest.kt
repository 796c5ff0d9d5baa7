/*
 * Tests the mod detail screen opened by tapping River Boats on the main list: its title,
 * description, picture and favourite box, the back arrow, and the download button. Download is
 * checked with the storage permission already held, and with it requested under code 2, where only
 * a granted result copies assets/hide/mine_mod_1.mcpack into filesDir. Once copied, the button
 * becomes an install button. It opens the pack through a content URI in the game's package when
 * that app can handle it, and otherwise opens minePlayMarketUrl.
 */
package mod.transport.topictransport

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import java.io.File
import mod.transport.topictransport.activity.Syationary
import mod.transport.topictransport.activity.Transduction
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TransductionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Opens the River Boats mod from the mods list, as a tap does. */
    private fun openDetail(): Transduction {
        val main = openMainScreen().get()
        idle(0)
        shownRows(main)[1].performClick()
        return startNext(main).get() as Transduction
    }

    /** Holds the storage permission, opens the mod and taps its download button. */
    private fun downloadGranted(): Transduction {
        // Granting before the tap means the button copies at once, with no permission request.
        shadowOf(app).grantPermissions(*storage)
        return openDetail().also { it.button().performClick() }
    }

    private fun Transduction.button() = findViewById<Button>(R.id.dowload_file_button)

    private fun Transduction.pack() = File(filesDir, "mine_mod_1.mcpack")

    /**
     * The copy must match the asset byte for byte; after two simulated seconds the button must
     * read as install and take taps again.
     */
    private fun assertInstallReady(detail: Transduction) {
        assertArrayEquals(app.assets.open("hide/mine_mod_1.mcpack").readBytes(), detail.pack().readBytes())
        idle(2000)
        assertEquals(detail.getString(R.string.install_var), detail.button().text)
        assertTrue(detail.button().isClickable)
    }

    @Test
    fun showsModAndBackReturnsToList() {
        app.getSharedPreferences("Selector", Context.MODE_PRIVATE).edit().putBoolean("mine_mod_1", true).commit()
        val detail = openDetail()
        assertEquals("River Boats", detail.findViewById<TextView>(R.id.title_mine40_text).text)
        assertEquals("Boats that carry players and chests along rivers.",
            detail.findViewById<TextView>(R.id.desc_mine40_text).text)
        assertEquals(64, (detail.findViewById<ImageView>(R.id.image_mine40_view).drawable as BitmapDrawable).bitmap.width)
        assertTrue(detail.findViewById<CheckBox>(R.id.selector_mine40_checkbox).isChecked)
        detail.findViewById<ImageView>(R.id.group40_back).performClick()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun favouriteBoxSetsListedModFlag() {
        openDetail().findViewById<CheckBox>(R.id.selector_mine40_checkbox).performClick()
        assertTrue(Syationary.listMine40ItemModDataObjs[1].selectorMod40)
    }

    @Test
    fun downloadWithPermissionCopiesPack() {
        val detail = downloadGranted()
        // Running only queued work, without advancing the clock, catches the button in its busy
        // state before the copy finishes.
        idle(0)
        assertEquals(detail.getString(R.string.downloading_var), detail.button().text)
        assertFalse(detail.button().isClickable)
        assertInstallReady(detail)
    }

    @Test
    fun downloadWithoutPermissionCopiesOnlyWhenGranted() {
        val detail = openDetail()
        detail.button().performClick()
        idle(0)
        assertEquals(2, shadowOf(detail).lastRequestedPermission.requestCode)
        assertArrayEquals(storage, shadowOf(detail).lastRequestedPermission.requestedPermissions)
        // A denial and an empty result array, as Android sends for an interrupted request, must
        // both leave the pack uncopied even after two seconds.
        detail.onRequestPermissionsResult(2, storage, intArrayOf(PackageManager.PERMISSION_DENIED))
        detail.onRequestPermissionsResult(2, storage, intArrayOf())
        idle(2000)
        assertFalse(detail.pack().exists())
        detail.onRequestPermissionsResult(2, storage, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle(0)
        assertInstallReady(detail)
    }

    @Test
    fun installHandsPackToGameElseStorePage() {
        val detail = downloadGranted()
        idle(2000)
        // With checkActivities on, starting an intent that nothing resolves fails. The game is
        // therefore registered with a filter matching a content URI of type
        // application/octet-stream.
        shadowOf(app).checkActivities(true)
        val game = ComponentName(detail.minePlayMarketPackage, "Game")
        shadowOf(app.packageManager).addActivityIfNotPresent(game)
        shadowOf(app.packageManager).addIntentFilterForActivity(game, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("content"); addDataType("application/octet-stream")
        })
        detail.button().performClick()
        val pack = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, pack.action)
        // The pack must go through the fileProvider authority under the mine_packs path, addressed
        // to the game's package with new-task, grant-read and grant-write flags.
        assertEquals("content://mod.transport.topictransport.fileProvider/mine_packs/mine_mod_1.mcpack", pack.data.toString())
        assertEquals(game.packageName, pack.`package`)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION or
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION, pack.flags)

        // With the game package removed, the same tap must open the store URL instead, which is
        // given a resolver here so checkActivities lets it start.
        shadowOf(app.packageManager).removePackage(game.packageName)
        val store = Intent(Intent.ACTION_VIEW, Uri.parse(detail.minePlayMarketUrl))
        shadowOf(app.packageManager).addResolveInfoForIntent(store,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "store.Page" } })
        detail.button().performClick()
        assertEquals(store.data, shadowOf(detail).nextStartedActivity.data)
    }

    @Test
    fun restoredWithoutChosenModCloses() {
        // A restored detail screen with no chosen mod must finish at once instead of showing
        // anything.
        Syationary.chosenModDataObj = null
        assertTrue(Robolectric.buildActivity(Transduction::class.java).setup(Bundle()).get().isFinishing)
    }
}
