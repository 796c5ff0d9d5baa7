/*
 * Fills the fragment's RecyclerView with a vertical list backed by
 * Syationary.listMine40ItemModDataObjs. The adapter gets that very list, not a copy, so flag
 * changes made on its entries elsewhere show when rows are bound again.
 */
package mod.transport.topictransport.helpers

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mod.transport.topictransport.R
import mod.transport.topictransport.activity.Syationary

/**
 * Shows every entry of Syationary.listMine40ItemModDataObjs as a vertical list.
 */
class MineMods40AllFragment : Fragment(R.layout.mine_selector_mod_fragment) {

    override fun onViewCreated(view: View, savedInstState: Bundle?) {
        val varRecyclerViewMineMods: RecyclerView = view.findViewById(R.id.selector_recycler_view_mods4)
        varRecyclerViewMineMods.layoutManager = LinearLayoutManager(context)
        varRecyclerViewMineMods.adapter = ItemAdapterMods40(Syationary.listMine40ItemModDataObjs)
    }
}
