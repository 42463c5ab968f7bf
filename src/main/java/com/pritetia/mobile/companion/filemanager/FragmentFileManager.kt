/*
 * Hosts two file loader screens, export and import, as child fragments in one container and
 * switches between them from a bottom navigation bar. It hides and shows them rather than
 * replacing them, so each keeps its state. The Google account and profile come from the arguments
 * set by create, and onViewCreated throws if either is missing. Export is added as soon as the
 * navigator is built and import only on first selection. Children are looked up by tag first, so
 * after recreation the existing fragments are reused instead of added twice.
 */
package com.pritetia.mobile.companion.filemanager

import android.accounts.Account
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pritetia.mobile.companion.R
import com.pritetia.mobile.companion.auth.pritetia.data.Profile
import com.pritetia.mobile.companion.databinding.FragmentFileManagerBinding
import com.pritetia.mobile.companion.fileloader.FragmentFileLoader
import com.pritetia.mobile.companion.fileloader.LoaderType

class FragmentFileManager : Fragment(R.layout.fragment_file_manager) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        FragmentFileManagerBinding.bind(view).run {
            // A new navigator is built each time the view is created, and its lookups by tag keep
            // it from adding the loaders again.
            bottomNavigation.setOnNavigationItemSelectedListener(
                BottomNavigator(
                    childFragmentManager,
                    checkNotNull(arguments?.getParcelable<Account>(ARG_ACCOUNT_GOOGLE)),
                    checkNotNull(arguments?.getParcelable<Profile>(ARG_ACCOUNT_PRITETIA))
                )
            )
        }
    }

    private class BottomNavigator(
        private val manager: FragmentManager,
        googleAccount: Account,
        pritetiaAccount: Profile
    ) : BottomNavigationView.OnNavigationItemSelectedListener {

        private val fragmentExport = manager.findFragmentByTag(EXPORT_TAG) ?: FragmentFileLoader.create(
            LoaderType.EXPORT,
            googleAccount,
            pritetiaAccount
        ).also { fragment ->
            manager.beginTransaction()
                .add(R.id.container, fragment, EXPORT_TAG)
                .commit()
        }

        // The import screen is only created and attached the first time it is selected
        private val fragmentImport by lazy {
            manager.findFragmentByTag(IMPORT_TAG) ?: FragmentFileLoader.create(
                LoaderType.IMPORT,
                googleAccount,
                pritetiaAccount
            ).also { fragment ->
                manager.beginTransaction()
                    .add(R.id.container, fragment, IMPORT_TAG)
                    .commit()
            }
        }

        /**
         * Commits run asynchronously, so on first creation the just-added export fragment may not
         * yet be in manager.fragments and the fallback supplies it. After recreation, the visible
         * child is found here.
         */
        private var activeFragment: Fragment = manager.fragments.firstOrNull { !it.isHidden } ?: fragmentExport

        /**
         * Unknown item ids return false, so the bar does not mark them selected.
         */
        override fun onNavigationItemSelected(item: MenuItem) = when (item.itemId) {
            R.id.navigation_export -> activateFragment(fragmentExport)
            R.id.navigation_import -> activateFragment(fragmentImport)
            else -> false
        }

        /**
         * Returns true so the bar marks the item selected. Choosing the already active item hides
         * and shows the same fragment in one transaction.
         */
        private fun activateFragment(fragment: Fragment): Boolean {
            manager.beginTransaction()
                .hide(activeFragment)
                .show(fragment)
                .also { activeFragment = fragment }
                .commit()

            return true
        }
    }

    companion object {
        private const val ARG_ACCOUNT_GOOGLE = "ARG_ACCOUNT_GOOGLE"
        private const val ARG_ACCOUNT_PRITETIA = "ARG_ACCOUNT_PRITETIA"
        private const val EXPORT_TAG = "EXPORT_TAG"
        private const val IMPORT_TAG = "IMPORT_TAG"

        /**
         * The arguments bundle carries both accounts so onViewCreated can read them back after the
         * fragment is recreated.
         */
        fun create(account: Account, profile: Profile): Fragment = FragmentFileManager().apply {
            arguments = Bundle(2).apply {
                putParcelable(ARG_ACCOUNT_GOOGLE, account)
                putParcelable(ARG_ACCOUNT_PRITETIA, profile)
            }
        }
    }
}
