/*
 * Drives the real MainActivity under Robolectric and checks the mod list, favourites, the detail
 * screen and downloads against the bundled file.json catalogue. The activity is built and set up
 * when the test object is created, so every test starts on the list with the first tab. Each
 * helper that touches the UI idles the main looper afterwards, so posted fragment transactions and
 * layouts finish before the next assertion. top and rows read whatever fragment currently fills
 * fcv, so the same helpers can inspect either the list or an open detail.
 */
package com.welravan.minecraftmods

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.welravan.minecraftmods.dao.Item
import com.welravan.minecraftmods.fragments.DetailedFragment
import org.json.JSONArray
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val game = "com.mojang.minecraftpe"
    /**
     * Field initialisers run in order: controller must exist before catalogue reads assets through
     * activity.
     */
    private val controller = start()
    /**
     * A getter, not a stored value, so after rotate it yields the recreated activity instance.
     */
    private val activity get() = controller.get()
    private val catalogue = JSONArray(activity.assets.open("file.json").reader().readText())

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    private fun rotate() = controller.recreate().also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun back() = activity.onBackPressed().also { idle() }

    private fun top(on: MainActivity = activity) = on.supportFragmentManager.findFragmentById(R.id.fcv)!!.requireView()

    /**
     * Returns only the rows the RecyclerView has laid out as child views, in screen order.
     */
    private fun rows(on: MainActivity = activity) = (top(on) as RecyclerView).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    private fun titles() = rows().map { it.findViewById<TextView>(R.id.textTitleItem).text.toString() }

    private fun click(view: View) = view.performClick().also { idle() }

    private fun selectTab(position: Int) = activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)!!.select().also { idle() }

    /**
     * Opens the row's detail, then presses the download button inside that detail.
     */
    private fun download(row: Int) {
        click(rows()[row])
        click(top().findViewById(R.id.buttonDownload))
    }

    /**
     * Registers a package with a launcher activity in the shadow package manager, so the app sees
     * the game as installed.
     */
    private fun installGame() {
        val launcher = ComponentName(game, "$game.MainActivity")
        shadowOf(activity.packageManager).apply {
            installPackage(PackageInfo().apply { packageName = game })
            addActivityIfNotPresent(launcher)
            addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    @Test
    fun startListsTheWholeCatalogueWithImages() {
        assertTrue(catalogue.length() > 1)
        assertEquals((0 until catalogue.length()).map { catalogue.getJSONObject(it).getString("man_tm") }, titles())
        rows().forEach { assertNotNull(it.findViewById<ImageView>(R.id.imageItem).drawable) }
        val all = titles()
        rotate()
        assertEquals(all, titles())
    }

    @Test
    fun favouriteIsStoredUnderTheFileNameAndRestored() {
        val preferences = activity.getSharedPreferences("favorites", android.content.Context.MODE_PRIVATE)
        val file = catalogue.getJSONObject(0).getString("man_fm")
        val star = rows()[0].findViewById<ImageView>(R.id.imageFavorite)
        click(star)
        assertTrue(preferences.getBoolean(file, false))
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(star.drawable).createdFromResId)
        // Starts a fresh activity whose first row must have reloaded the stored true flag, since
        // one click there stores false.
        click(rows(start().get())[0].findViewById(R.id.imageFavorite))
        assertFalse(preferences.getBoolean(file, true))
    }

    @Test
    fun favoritesTabListsOnlyFavouritesAndModsTabAllAgain() {
        val all = titles()
        click(rows()[1].findViewById(R.id.imageFavorite))
        selectTab(1)
        // Only row 1 was starred, so the favourites tab holds exactly its title.
        assertEquals(listOf(all[1]), titles())
        selectTab(0)
        assertEquals(all, titles())
    }

    @Test
    fun rowOpensItsDetailsAndCloseIconPopsThem() {
        val item = catalogue.getJSONObject(2)
        click(rows()[2])
        assertEquals(item.getString("man_tm"), top().findViewById<TextView>(R.id.textTitleDetailed).text)
        assertEquals(item.getString("man_dm"), top().findViewById<TextView>(R.id.textDescriptionDetailed).text)
        assertNotNull(top().findViewById<ImageView>(R.id.imageDetailedItem).drawable)
        // The detail fragment must survive recreation and still show the same item.
        rotate()
        assertEquals(item.getString("man_tm"), top().findViewById<TextView>(R.id.textTitleDetailed).text)
        click(top().findViewById(R.id.imageClose))
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        assertTrue(top() is RecyclerView)
    }

    @Test
    fun downloadWithTheGameSharesTheCopiedModFile() {
        installGame()
        download(1)
        val file = catalogue.getJSONObject(1).getString("man_fm")
        // The mod file is copied byte for byte from assets into the app's external files directory
        // before it is shared.
        assertArrayEquals(activity.assets.open("mods/$file").readBytes(), File(activity.getExternalFilesDir(null), file).readBytes())
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!.startsWith("content://com.welravan.minecraftmods/"))
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.flags)
    }

    @Test
    fun downloadWithoutTheGameOpensItsStorePage() {
        download(0)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // No game is installed here, so the intent targets a store page whose id query parameter
        // is the game package.
        assertEquals(game, intent.data!!.getQueryParameter("id"))
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
    }

    @Test
    fun itemWithoutAssetsShowsNoImageAndDownloadStartsNothing() {
        installGame()
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.fcv, DetailedFragment(Item("Missing", "No files", "missing.png", "missing.mcpack"))).commitNow()
        assertNull(top().findViewById<ImageView>(R.id.imageDetailedItem).drawable)
        click(top().findViewById(R.id.buttonDownload))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun backAndTabSelectionPopAnOpenDetail() {
        val all = titles()
        // Back on the bare list must not finish the activity.
        back()
        assertFalse(activity.isFinishing)
        assertEquals(all, titles())
        // Each way of leaving a detail is checked from a freshly opened one and must empty the
        // back stack.
        for (close in listOf({ back() }, { selectTab(0) }, { selectTab(1) })) {
            click(rows()[0])
            close()
            assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
            assertTrue(top() is RecyclerView)
        }
    }
}
