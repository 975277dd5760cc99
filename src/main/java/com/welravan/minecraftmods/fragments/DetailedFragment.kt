/*
 * Shows one item's title, description and asset image. On a button press it copies the item's
 * bundled file into app-specific external storage and hands it to an external app through a
 * content URI. The item travels in the fragment arguments, so the empty constructor lets the
 * system recreate the fragment, and the getter reads the item back each time. If the target
 * package is not installed, the button opens its store listing instead. Other failures are only
 * printed.
 */
package com.welravan.minecraftmods.fragments

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.welravan.minecraftmods.R
import com.welravan.minecraftmods.dao.Item
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

class DetailedFragment() : Fragment() {
    /**
     * Stores the item as a serializable argument. Callers use this constructor, while restoration
     * uses the empty primary one.
     */
    constructor(item: Item) : this() { arguments = Bundle().apply { putSerializable("item", item) } }
    /**
     * Deserializes on every access. It throws if the fragment has no arguments or no item under
     * this key.
     */
    private val item get() = requireArguments().getSerializable("item") as Item

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = layoutInflater.inflate(R.layout.fragment_detailed, container, false)
        // Swallow clicks so they don't reach the views underneath
        view.findViewById<LinearLayout>(R.id.linearDetailed).setOnClickListener {  }
        val textTitle = view.findViewById<TextView>(R.id.textTitleDetailed)
        val textDesc = view.findViewById<TextView>(R.id.textDescriptionDetailed)
        val imageItem = view.findViewById<ImageView>(R.id.imageDetailedItem)
        val buttonDownload = view.findViewById<CardView>(R.id.buttonDownload)
        val imageClose = view.findViewById<ImageView>(R.id.imageClose)

        textTitle.text = item.man_tm
        textDesc.text = item.man_dm
        // A missing or unreadable image asset leaves the image empty instead of crashing the
        // screen.
        try {
            imageItem.setImageDrawable(
                Drawable.createFromStream(
                    requireContext().getAssets().open("mods/" + item.man_im),
                    null
                )
            )
        } catch (e: Exception){
            imageItem.setImageDrawable(null)
        }
        buttonDownload.setOnClickListener {
            try {
                // Serves only as an installed check. It throws NameNotFoundException when the
                // package is absent, which sends control to the store fallback.
                requireContext().packageManager.getPackageInfo("com.mojang.minecraftpe", 0)
                // FileOutputStream truncates, so any earlier copy with the same file name is
                // overwritten.
                val file = File(requireContext().getExternalFilesDir(null), item.man_fm)
                val outputStream = FileOutputStream(file)
                requireContext().getAssets()
                    .open("mods/" + item.man_fm).use { copyFile(it, outputStream) }
                outputStream.flush()
                outputStream.close()
                val intent = requireContext().packageManager.getLaunchIntentForPackage("com.mojang.minecraftpe")
                // Turns the package's launch intent into a view request so the app receives the
                // copied file as data.
                intent!!.action = Intent.ACTION_VIEW;
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The authority is the app's own package name, so a FileProvider must be declared
                // with exactly that authority, or this call throws.
                intent.setData(FileProvider.getUriForFile(requireContext(), requireContext().packageName, file))
                requireContext().startActivity(intent)

            } catch (e: PackageManager.NameNotFoundException){
                requireContext().startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe&hl=ru&gl=US")
                    ).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                )
            } catch (e: Exception){
                println(e.toString())
            }

        }
        imageClose.setOnClickListener {
            parentFragmentManager.popBackStack()
        }

        return view
    }
    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, and the
     * caller closes both.
     */
    private fun copyFile(inputStream: InputStream, outputStream: OutputStream) {
        val buffer_size = 1024
        val buffer = ByteArray(buffer_size)
        var length = -1
        while (inputStream.read(buffer).also { length = it } != -1) {
            outputStream.write(buffer, 0, length)
        }
    }
}
