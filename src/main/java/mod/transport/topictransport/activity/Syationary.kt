/*
 * Hosts the main screen, where two text tabs switch a navigation host between the all-mods and
 * likes destinations. The companion object holds state shared with other screens: this context, a
 * tab index of 1 or 13, a chosen item, and the item list that Confident fills. When the activity
 * stops, each item's selection flag is written back to the same "Selector" preferences that
 * Confident reads.
 */
package mod.transport.topictransport.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import mod.transport.topictransport.R
import mod.transport.topictransport.dataclass.ModDataObj

class Syationary : AppCompatActivity() {

    lateinit var favoritesNavigateTextView: TextView
    lateinit var modsNavigateTextView: TextView

    /**
     * These statics are shared across screens; Confident fills listMine40ItemModDataObjs, which
     * stays empty when this activity is restored in a new process without the loading screen.
     */
    companion object {
        @JvmStatic
        lateinit var activityCon: Context
        @JvmStatic
        var positionIndexList: Int = 1
        @JvmStatic
        var chosenModDataObj: ModDataObj? = null
        @JvmStatic
        var listMine40ItemModDataObjs: ArrayList<ModDataObj> = ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.minemods_avtivity_main)
        val activityNavController = findNavController(R.id.activity_controler_f)
        // The mods tab returns here with navigateUp, which only works because the likes
        // destination is pushed on top of this one.
        activityNavController.navigate(R.id.myminecraft_allmods)

        favoritesNavigateTextView = findViewById(R.id.navigate_text_favorite)
        modsNavigateTextView = findViewById(R.id.navigate_text_mods)
        modsNavigateTextView.setTextColor(Color.parseColor("#170341"))
        favoritesNavigateTextView.setTextColor(Color.parseColor("#9D6D8B"))

        // Set to 1 to match the mods tab shown at start; the favorites tab sets 13.
        positionIndexList = 1
        activityCon = this

        modsNavigateTextView.setOnClickListener {
            positionIndexList = 1
            // Disabling the active tab stops a repeat tap from calling navigateUp, or navigating
            // to likes, a second time.
            modsNavigateTextView.isClickable = false
            favoritesNavigateTextView.isClickable = true
            activityNavController.navigateUp()
            changeNavigateColorTextView(true)
        }
        favoritesNavigateTextView.setOnClickListener {
            positionIndexList = 13
            favoritesNavigateTextView.isClickable = false
            modsNavigateTextView.isClickable = true
            activityNavController.navigate(R.id.myminecraft_likes)
            changeNavigateColorTextView(false)
        }
    }

    /**
     * true colours the mods tab as active, and false the favorites tab. The active tab always gets
     * the first shade and the inactive tab the second.
     */
    private fun changeNavigateColorTextView(textSelectorParam: Boolean) {
        if (textSelectorParam) {
            modsNavigateTextView.setTextColor(Color.parseColor("#170341"))
            favoritesNavigateTextView.setTextColor(Color.parseColor("#9D6D8B"))
        } else {
            modsNavigateTextView.setTextColor(Color.parseColor("#9D6D8B"))
            favoritesNavigateTextView.setTextColor(Color.parseColor("#170341"))
        }
    }

    /**
     * Opens the home screen without calling super, so this activity is not finished and stays in
     * its task.
     */
    override fun onBackPressed() {
        val mainIntent = Intent(Intent.ACTION_MAIN)
        mainIntent.addCategory(Intent.CATEGORY_HOME)
        mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(mainIntent)
    }

    // to synchronize likes mods to local storage.
    override fun onStop() {
        // Stores each item's selectorMod40 under its vb5kQ key, so the flags survive into the next
        // load. Because commit writes synchronously, there is one write per item.
        for (modDataInObj in listMine40ItemModDataObjs) {
            getSharedPreferences("Selector", MODE_PRIVATE).edit().putBoolean(
                modDataInObj.vb5kQ, modDataInObj.selectorMod40
            ).commit()
        }
        super.onStop()
    }
}
