/*
 * Shows a loading screen while mod records are read from the bundled light.json asset into the
 * shared Syationary list, then opens Syationary. Two coroutines run side by side: a main-thread
 * one animates the text for about three seconds before switching screens, and a background one
 * parses the asset with Gson and restores each record's selection flag.
 */
package mod.transport.topictransport.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mod.transport.topictransport.R
import mod.transport.topictransport.dataclass.ModDataObj
import org.json.JSONObject

class Confident : AppCompatActivity() {
    lateinit var loadMineAppTextView: TextView
    lateinit var tmpJsonMineObject: JSONObject

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.start_loading_activity)

        loadMineAppTextView = findViewById(R.id.loading_textview_message)

        CoroutineScope(Dispatchers.Main).launch {
            loadingMineAnimateFun()
            startActivity(Intent(this@Confident, Syationary::class.java))
            finish()
        }

        // Reset before loading so records from an earlier creation of this screen are not kept.
        Syationary.listMine40ItemModDataObjs = ArrayList()
        GlobalScope.launch {
            tmpJsonMineObject = JSONObject(
                applicationContext.assets.open("light.json").bufferedReader()
                    .use { it.readText() })
            readModDataObjs()
            readSelectorMineMods()
        }
    }

    /**
     * Each one-second delay adds one dot to the loading string, so the text goes from one to three
     * dots over about three seconds.
     */
    suspend fun loadingMineAnimateFun() {
        delay(1000)
        loadMineAppTextView.text = getString(R.string.loading_var) + '.'
        delay(1000)
        loadMineAppTextView.text = getString(R.string.loading_var) + ".."
        delay(1000)
        loadMineAppTextView.text = getString(R.string.loading_var) + "..."
    }

    /**
     * Reads keys "0" to "19" under "5-vb5k_list". Any entry that is missing or fails to convert is
     * skipped silently, so the list can end up with fewer than twenty items.
     */
    suspend fun readModDataObjs() {
        for (indexmod in 0..19) {
            try {
                Syationary.listMine40ItemModDataObjs.add(
                    Gson().fromJson(
                        tmpJsonMineObject.getJSONObject("5-vb5k_list").getJSONObject(indexmod.toString()).toString(),
                        ModDataObj::class.java
                    )
                )
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Only updates items already in the list, so it must follow readModDataObjs. The vb5kQ value
     * is the preference key, and false is used when nothing was stored.
     */
    private fun readSelectorMineMods() {
        for (mdItemObj in Syationary.listMine40ItemModDataObjs) {
            mdItemObj.selectorMod40 = getSharedPreferences("Selector", MODE_PRIVATE).getBoolean(
                mdItemObj.vb5kQ, false
            )
        }
    }
}
