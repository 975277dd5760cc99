/*
 * Fills each row of a list with an Item: its man_tm title, an image read from the app assets under
 * mods/, and a star that shows and toggles its favorite flag. Toggling flips the flag on the Item
 * object itself and stores it in the private favorites preferences under man_fm. Tapping elsewhere
 * on the row stacks a DetailedFragment for that item into the fcv container.
 */
package com.welravan.minecraftmods.recyclerUtils

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.welravan.minecraftmods.R
import com.welravan.minecraftmods.dao.Item
import com.welravan.minecraftmods.fragments.DetailedFragment

class RecyclerAdapter(
    private val arrayList: ArrayList<Item>,
    private val fragment: Fragment
) : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {

    /**
     * Looks up the three row views once per inflated row, so rebinding on scroll reuses them.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageItem: ImageView = view.findViewById(R.id.imageItem)
        val textTitle: TextView = view.findViewById(R.id.textTitleItem)
        val imageFavorite: ImageView = view.findViewById(R.id.imageFavorite)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item, parent, false))

    override fun getItemCount(): Int = arrayList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = arrayList[position]
        val context = holder.itemView.context
        holder.textTitle.text = item.man_tm
        // A missing or undecodable image leaves the view empty, as on the detail screen.
        holder.imageItem.setImageDrawable(try {
            Drawable.createFromStream(context.assets.open("mods/" + item.man_im), null)
        } catch (e: Exception) {
            null
        })
        showFavorite(holder.imageFavorite, item)
        holder.imageFavorite.setOnClickListener {
            // The Item is changed in place, so a later rebind of this row draws the new state
            // without reloading it.
            item.favorite = !item.favorite
            // Keyed by man_fm, the mod file name, not by the title; apply updates memory at once
            // and writes to disk in the background.
            context.getSharedPreferences("favorites", Context.MODE_PRIVATE).edit()
                .putBoolean(item.man_fm, item.favorite)
                .apply()
            showFavorite(holder.imageFavorite, item)
        }
        // Added over the list; the tab switch, the close icon and Back pop it.
        holder.itemView.setOnClickListener {
            // Uses the manager that holds the list fragment, so the detail lands in the same fcv
            // container.
            fragment.parentFragmentManager.beginTransaction()
                .add(R.id.fcv, DetailedFragment(item))
                .addToBackStack(null)
                .commit()
        }
    }

    private fun showFavorite(imageFavorite: ImageView, item: Item) {
        imageFavorite.setImageResource(
            if (item.favorite) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off
        )
    }
}
