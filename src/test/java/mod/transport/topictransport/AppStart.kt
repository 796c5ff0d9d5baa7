package mod.transport.topictransport

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import mod.transport.topictransport.activity.Syationary
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The host's part, as Android plays it: starts the activity that the manifest names as launcher,
 * lets the loading screen run to its end and starts the activity that it asks for. Run alone
 * (mvn test -Dtest=AppStart), it prints what the screens show.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val confident = launchApp().get()
        // Each second of looper time adds one dot to the loading message, so three steps print all
        // three.
        repeat(3) {
            idle(1000)
            println(confident.findViewById<TextView>(R.id.loading_textview_message).text)
        }
        val main = startNext(confident).get()
        println(main.title)
        shownTitles(main).forEach { println("  $it") }
    }
}

/** Runs the main looper's clock on in steps of 100 ms, so that delays posted one after another fall due. */
fun idle(millis: Long) {
    shadowOf(Looper.getMainLooper()).idle()
    // idle(0) only runs what is due now, while idle(2000) runs twenty 100 ms steps.
    repeat((millis / 100).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
}

@Suppress("UNCHECKED_CAST")
fun start(intent: Intent): ActivityController<Activity> = Robolectric.buildActivity(
    Class.forName(intent.component!!.className) as Class<Activity>, intent
).setup()

/** Starts the activity that `from` asked for last. */
fun startNext(from: Activity) = start(shadowOf(from).nextStartedActivity)

/** Starts the launcher activity and waits for its background load of light.json. */
fun launchApp(): ActivityController<Activity> {
    val app = RuntimeEnvironment.getApplication()
    val confident = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    val deadline = System.currentTimeMillis() + 10000
    // light.json is read on a background thread, so poll for up to 10 s until the three test mods
    // are listed.
    while (Syationary.listMine40ItemModDataObjs.size < 3 && System.currentTimeMillis() < deadline) Thread.sleep(10)
    Thread.sleep(300)
    return confident
}

/** Runs the loading screen to its end and starts the main screen. */
fun openMainScreen(): ActivityController<Activity> {
    val confident = launchApp().get()
    // The loading screen starts the main screen after its third dot, three seconds in.
    idle(3000)
    return startNext(confident)
}

/**
 * Only rows the RecyclerView has laid out, so call idle after a list change before reading them.
 */
fun shownRows(main: Activity) = main.findViewById<RecyclerView>(R.id.selector_recycler_view_mods4).let { list ->
    (0 until list.childCount).map { list.getChildAt(it) }
}

fun shownTitles(main: Activity) = shownRows(main).map {
    it.findViewById<TextView>(R.id.item_mine40_title).text.toString()
}
