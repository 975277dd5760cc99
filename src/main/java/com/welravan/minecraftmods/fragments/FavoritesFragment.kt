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
        // Filtering happens once at view creation, so items unfavorited while this tab is showing
        // stay listed until it is rebuilt.
        val arrayList2 = arrayListOf<Item>()
        for(items in (requireActivity() as MainActivity).arrayList){
            if(items.favorite){
                arrayList2.add(items)
            }
        }


        view.findViewById<RecyclerView>(R.id.recycler).let {
            it.layoutManager = LinearLayoutManager(context)
            // The adapter gets the filtered copy, so changes it makes to the list itself don't
            // reach the shared list, though changes to the items do.
            it.adapter = RecyclerAdapter(arrayList2, this)
        }
        return view
    }
}
