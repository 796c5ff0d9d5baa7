/*
 * Shows the mod held in Syationary.chosenModDataObj and lets the user toggle its selection, copy
 * its pack file, then open it in the game. Pack files and their preview images are read from
 * assets under "hide/". The download button's text doubles as its state: the first press copies
 * the pack into filesDir and records it in minePackFile, then relabels the button with
 * install_var. A later press hands that file to the game through showMinePackFile. On Android 6.0
 * and later, the copy waits for the storage permission and is resumed from
 * onRequestPermissionsResult.
 */
package mod.transport.topictransport.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import mod.transport.topictransport.R

class Transduction : AppCompatActivity() {
    /**
     * View references stay null until onCreate looks them up; the click handlers reach them
     * through these fields.
     */
    var selectorCheckBoxMine: CheckBox? = null
    var descTextViewMine: TextView? = null
    var titleTextViewMine: TextView? = null
    var groupMineBackV: ImageView? = null
    var downloadModButton: Button? = null
    var pictCircleImageViewMine: ImageView? = null
    /**
     * Set by copyMinePackFile even when the copy then fails, and read when the install-labelled
     * button is pressed.
     */
    var minePackFile: File? = null
    /**
     * The store page and the package are used together by showMinePackFile: the package narrows
     * the first intent, and the store page is the fallback.
     */
    val minePlayMarketUrl = "https://play.google.com/store/apps/details?id=com.mojang.minecraftpe"
    val minePlayMarketPackage = "com.mojang.minecraftpe"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.complete_mine_activity)
        descTextViewMine = findViewById<TextView>(R.id.desc_mine40_text)
        titleTextViewMine = findViewById<TextView>(R.id.title_mine40_text)
        downloadModButton = findViewById<Button>(R.id.dowload_file_button)
        selectorCheckBoxMine = findViewById<CheckBox>(R.id.selector_mine40_checkbox)
        pictCircleImageViewMine = findViewById<ImageView>(R.id.image_mine40_view)
        groupMineBackV = findViewById<ImageView>(R.id.group40_back)
        // Every !! on chosenModDataObj assumes it was filled before this activity starts;
        // restored in a new process, nothing chose a mod, so the screen closes.
        if (Syationary.chosenModDataObj == null) return finish()
        // vb5kd4 fills the title, vb5ki1 the description and selectorMod40 the checkbox.
        titleTextViewMine?.text = Syationary.chosenModDataObj!!.vb5kd4
        descTextViewMine?.text = Syationary.chosenModDataObj!!.vb5ki1
        selectorCheckBoxMine?.isChecked = Syationary.chosenModDataObj!!.selectorMod40
        // use closes the asset stream once the bitmap is decoded; the file name comes from vb5kf2.
        pictCircleImageViewMine?.setImageBitmap(
            assets.open("hide/" + Syationary.chosenModDataObj!!.vb5kf2).use {
                BitmapFactory.decodeStream(it)
            }
        )
        groupMineBackV?.setOnClickListener { super.onBackPressed() }
        // The new checked state is written into the shared object, not kept in this activity.
        selectorCheckBoxMine?.setOnClickListener {
            Syationary.chosenModDataObj?.let {
                it.selectorMod40 = selectorCheckBoxMine!!.isChecked
            }
        }
        // Comparing the label against install_var is how a press tells a finished copy from a
        // first press.
        downloadModButton?.setOnClickListener {
            if (downloadModButton!!.text
                == resources.getString(R.string.install_var)
            ) {
                showMinePackFile(minePackFile!!)
            } else {
                // The coroutine runs on the main thread, so delay pauses without freezing the
                // screen. Turning clickability off keeps a second press from starting another run
                // meanwhile.
                CoroutineScope(Dispatchers.Main).launch {
                    downloadModButton?.isClickable = false
                    // Below API 23 storage permission is granted at install time, so the copy
                    // starts at once, before the label changes.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        copyMinePackFile(Syationary.chosenModDataObj!!.vb5kt3)
                        downloadModButton?.text =
                            resources.getString(R.string.downloading_var)
                        delay(2000)
                    } else {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_DENIED
                        ) {
                            // The copy continues in onRequestPermissionsResult once granted
                            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 2)
                            // The button stays unclickable here; the permission callback turns it
                            // back on after a grant.
                            return@launch
                        }
                        downloadModButton?.text =
                            resources.getString(R.string.downloading_var)
                        copyMinePackFile(Syationary.chosenModDataObj!!.vb5kt3)
                        delay(2000)
                    }
                    // After the two-second pause, the label switches to install_var, which the
                    // next press checks.
                    downloadModButton?.text = resources.getString(R.string.install_var)
                    downloadModButton?.isClickable = true
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        codePermMine: Int,
        permMineValue: Array<String>,
        requestPermResult: IntArray
    ) {
        super.onRequestPermissionsResult(codePermMine, permMineValue, requestPermResult)
        // Request code 2 matches the request made in onCreate. Only the first result is read
        // because a single permission was asked for. An empty result array leaves everything
        // unchanged.
        if (codePermMine == 2) {
            if (requestPermResult.isNotEmpty()) {
                if (requestPermResult[0] == PackageManager.PERMISSION_GRANTED) {
                    // Repeats the copy-and-relabel sequence that the permission request
                    // interrupted.
                    CoroutineScope(Dispatchers.Main).launch {
                        copyMinePackFile(Syationary.chosenModDataObj!!.vb5kt3)
                        downloadModButton?.text = resources.getString(R.string.downloading_var)
                        delay(2000)
                        downloadModButton?.text = resources.getString(R.string.install_var)
                        downloadModButton?.isClickable = true
                    }
                }
            }
        }
    }

    // Hands the pack to the game; if that fails, opens the game's store page instead
    fun showMinePackFile(minePackFile: File) {
        // Below API 24 a file URI is passed as is. From API 24, FileProvider builds a content URI,
        // and the authority string must match a provider declared for it.
        var mineUriFile = Uri.fromFile(minePackFile)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mineUriFile = FileProvider.getUriForFile(
                baseContext,
                "mod.transport.topictransport.fileProvider",
                minePackFile
            )
        }
        val mineIntent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK starts the receiving activity in its own task.
        mineIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            mineIntent.setDataAndType(
                mineUriFile, "application/octet-stream"
            )
            // Limiting the intent to the game's package makes startActivity throw when the game is
            // missing, which sends control to the fallback.
            mineIntent.setPackage(minePlayMarketPackage)
            // The read and write grants let the receiving app open the content URI.
            mineIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivity(mineIntent)
        } catch (e: Exception) {
            // The fallback reuses the same intent: assigning data clears the MIME type set above,
            // and the game's package is cleared too; the second startActivity is not guarded and
            // can still throw.
            mineIntent.data = Uri.parse(minePlayMarketUrl)
            mineIntent.setPackage(null)
            startActivity(mineIntent)
        }
    }

    /**
     * Copies assets/hide/<name> to filesDir/<name>, overwriting any earlier copy. With a 1024-byte
     * buffer, a 2500-byte asset is written as 1024, 1024 and 452 bytes, and then read returns -1,
     * which ends the loop.
     */
    fun copyMinePackFile(minePackName: String) {
        val minePackFileOnFilesDir =
            File(
                filesDir,
                minePackName
            )
        minePackFile = minePackFileOnFilesDir
        try {
            val minePackFileStream = assets.open("hide/" + minePackName)
            val minePackOutStream = FileOutputStream(minePackFileOnFilesDir)
            try {
                val mineBuffer = ByteArray(1024)
                var mineLength: Int
                while (minePackFileStream.read(mineBuffer).also { mineLength = it } > 0) {
                    minePackOutStream.write(mineBuffer, 0, mineLength)
                }
            } finally {
                // Both streams close even when a read or write throws midway.
                minePackFileStream.close()
                minePackOutStream.close()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
