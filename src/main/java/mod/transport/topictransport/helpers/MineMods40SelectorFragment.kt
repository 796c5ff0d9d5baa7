/*
 * Shows, in a vertical list, the entries of Syationary.listMine40ItemModDataObjs whose
 * selectorMod40 flag is set, handing a filtered copy to ItemAdapterMods40. The list is built in
 * onCreateView and rebuilt on every onResume, so flag changes made elsewhere appear when the
 * fragment returns.
 */
package mod.transport.topictransport.helpers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mod.transport.topictransport.R
import mod.transport.topictransport.activity.Syationary
import mod.transport.topictransport.dataclass.ModDataObj

class MineMods40SelectorFragment : Fragment() {

    /**
     * Filtered snapshot, reassigned rather than cleared on each rebuild.
     */
    lateinit var selectorVarList: ArrayList<ModDataObj>

    /**
     * Nullable because it is set only after inflation, so onResume skips the adapter while it is
     * null.
     */
    var varRecyclerViewMineSelector: RecyclerView? = null

    override fun onCreateView(
        inflaterMineMods40View: LayoutInflater,
        containerMineMods40View: ViewGroup?,
        savedInstState: Bundle?
    ): View? {
        // Passing false leaves attaching the view to the fragment manager.
        val view = inflaterMineMods40View.inflate(R.layout.mine_selector_mod_fragment, containerMineMods40View, false)

        selectorVarList = ArrayList()

        varRecyclerViewMineSelector =
            view.findViewById(R.id.selector_recycler_view_mods4)

        varRecyclerViewMineSelector?.layoutManager = LinearLayoutManager(context)

        // Keeps only objects with selectorMod40 true, and an empty source gives an empty list.
        selectorVarList.addAll(Syationary.listMine40ItemModDataObjs.filter {
            it.selectorMod40
        })

        varRecyclerViewMineSelector?.adapter = ItemAdapterMods40(selectorVarList)

        return view
    }

    override fun onResume() {
        selectorVarList = ArrayList()


        selectorVarList.addAll(Syationary.listMine40ItemModDataObjs.filter {
            it.selectorMod40
        })

        // A new adapter, rather than a change notice, shows the rebuilt list.
        varRecyclerViewMineSelector?.adapter = ItemAdapterMods40(selectorVarList)

        super.onResume()
    }
}
