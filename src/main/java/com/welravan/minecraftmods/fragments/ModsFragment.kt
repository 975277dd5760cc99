/*
 * Shows every loaded item by giving the activity's shared list itself, not a copy, to the adapter.
 */
package com.welravan.minecraftmods.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welravan.minecraftmods.MainActivity
import com.welravan.minecraftmods.R
import com.welravan.minecraftmods.recyclerUtils.RecyclerAdapter

class ModsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = layoutInflater.inflate(R.layout.fragment, container, false)

        view.findViewById<RecyclerView>(R.id.recycler).let {
            it.layoutManager = LinearLayoutManager(context)
            // Requires the host to be MainActivity with its list already set. Any other host makes
            // this cast throw.
            it.adapter = RecyclerAdapter((requireActivity() as MainActivity).arrayList, this)


        }

        return view
    }
}
