/*
 * Lists only the items whose favorite flag is set, filtering the activity's shared list into a new
 * list each time the view is created.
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
import com.welravan.minecraftmods.dao.Item
import com.welravan.minecraftmods.recyclerUtils.RecyclerAdapter

class FavoritesFragment :Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = layoutInflater.inflate(R.layout.fragment, container, false)
        // A separate list, so the adapter cannot change the shared list's membership. The Item
        // objects are the same instances, so flag changes made on them still reach the full list.
        val favorites = arrayListOf<Item>()
        for(item in (requireActivity() as MainActivity).arrayList){
            if(item.favorite){
                favorites.add(item)
            }
        }


        view.findViewById<RecyclerView>(R.id.recycler).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = RecyclerAdapter(favorites, this)
        }
        return view
    }
}
