/*
 * Binds mods to RecyclerView rows: each row shows the mod's vb5kd4 text and a bitmap decoded from
 * the asset under hide/ named by vb5kf2. A tap stores that mod in Syationary.chosenModDataObj and
 * then starts Transduction through Syationary.activityCon. The shared field must therefore be set
 * before the detail screen reads it. The adapter keeps the list it was given, not a copy.
 */
package mod.transport.topictransport.helpers

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mod.transport.topictransport.R
import mod.transport.topictransport.activity.Syationary
import mod.transport.topictransport.activity.Transduction
import mod.transport.topictransport.dataclass.ModDataObj

/**
 * One row a mod: its picture from assets/hide/ and its title; a tap opens Transduction on it.
 */
class ItemAdapterMods40(val itemModsList: ArrayList<ModDataObj>) :
    RecyclerView.Adapter<ItemAdapterMods40.ItemMods40Holder>() {

    /**
     * Looks up both child views once per inflated row, so binding a recycled row does not search
     * its view tree again.
     */
    class ItemMods40Holder(itemMineView: View) : RecyclerView.ViewHolder(itemMineView) {
        val pictItemImageView: ImageView = itemMineView.findViewById(R.id.item_mine40_image)
        val titleItemTextView: TextView = itemMineView.findViewById(R.id.item_mine40_title)
    }

    override fun onCreateViewHolder(parentMineView: ViewGroup, viewType: Int) = ItemMods40Holder(
        LayoutInflater.from(parentMineView.context).inflate(R.layout.item_mine_mod40, parentMineView, false)
    )

    override fun onBindViewHolder(holderMine: ItemMods40Holder, positionMine: Int) {
        val itemModDataObj = itemModsList[positionMine]
        holderMine.titleItemTextView.text = itemModDataObj.vb5kd4
        // The asset is opened and decoded on every bind, on the calling thread, and `use` closes
        // the stream once decoding returns.
        holderMine.pictItemImageView.setImageBitmap(
            holderMine.itemView.context.assets.open("hide/" + itemModDataObj.vb5kf2).use {
                BitmapFactory.decodeStream(it)
            }
        )
        holderMine.itemView.setOnClickListener {
            // This is set before startActivity so that the detail screen finds the tapped mod
            // waiting in the shared field.
            Syationary.chosenModDataObj = itemModDataObj
            Syationary.activityCon.startActivity(Intent(Syationary.activityCon, Transduction::class.java))
        }
    }

    override fun getItemCount() = itemModsList.size
}
