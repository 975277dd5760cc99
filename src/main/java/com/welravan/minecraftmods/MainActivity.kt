/*
 * Loads the item list from a bundled JSON asset, sets each item's favorite flag from private
 * preferences keyed by its file name, and keeps that list in a public field that the tab fragments
 * read through the activity. The tab bar swaps a full list and a favorites list in one container.
 * Each swap first pops the top back-stack entry. Back presses and reselecting a tab also only pop
 * that stack.
 */
package com.welravan.minecraftmods

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welravan.minecraftmods.dao.Item
import com.welravan.minecraftmods.fragments.FavoritesFragment
import com.welravan.minecraftmods.fragments.ModsFragment

class MainActivity : AppCompatActivity() {
    lateinit var tabLayout: TabLayout
    /**
     * Must be assigned in onCreate before any fragment view is created, because both list
     * fragments cast the activity and read this field.
     */
    lateinit var arrayList: ArrayList<Item>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabLayout = findViewById(R.id.tabLayout)

        val gson = Gson()
        // Parsed on every onCreate. The anonymous TypeToken keeps the generic element type so Gson
        // builds Item objects. A missing or malformed asset throws here.
        arrayList = gson.fromJson(assets.open("file.json").bufferedReader().readText(), object : TypeToken<ArrayList<Item>>() {}.type)
        val sharedPreferences = getSharedPreferences("favorites", MODE_PRIVATE)

        for(item in arrayList){
            // A file name that has no stored value defaults to false, so a new item starts as not
            // a favorite.
            item.favorite = sharedPreferences.getBoolean(item.man_fm, false)
        }

        // The first tab's fragment is added directly, not replaced, so nothing sits in the
        // container before it; a recreated activity gets its fragments back.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .setReorderingAllowed(false)
            .add(R.id.fcv, ModsFragment())
            .commit()

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Drops the top back-stack entry, if there is one, before the container's fragment
                // is replaced.
                supportFragmentManager.popBackStack()
                // Both tabs read the same list instance, so a favorite toggled in one is seen
                // by the other when it is rebuilt.
                when(tab?.position){
                    0 -> supportFragmentManager.beginTransaction()
                        .setReorderingAllowed(false)
                        .setCustomAnimations(R.anim.enter_mods, R.anim.exit_favorites)
                        .replace(R.id.fcv, ModsFragment())
                        .commit()
                    1 -> supportFragmentManager.beginTransaction()
                        .setReorderingAllowed(false)
                        .setCustomAnimations(R.anim.enter_favorites, R.anim.exit_mods)
                        .replace(R.id.fcv, FavoritesFragment())
                        .commit()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            // Reselecting the current tab keeps its list fragment and only pops the top back-stack
            // entry.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                supportFragmentManager.popBackStack()
            }
        })
    }

    override fun onBackPressed() {

        // Back only pops the fragment back stack. With an empty stack nothing is popped and the
        // activity stays open.
        supportFragmentManager.popBackStack()
    }
}
