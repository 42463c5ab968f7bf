/*
 * Hosts a file import or export screen. The factory packs the account, profile and loader type
 * into arguments, and a lazily built presenter reads them on first use. The presenter gets the
 * bound view between onViewCreated and onDestroyView. Through the inner navigation class it can
 * open a system chooser that accepts any file type and multiple picks. The picked results come
 * back through onActivityResult and are flattened into a Uri array for the presenter. Attaching
 * also requests write access to external storage and shows a dialog when that is refused.
 */
package com.pritetia.mobile.companion.fileloader

import android.Manifest
import android.accounts.Account
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.pritetia.mobile.companion.R
import com.pritetia.mobile.companion.auth.pritetia.data.Profile
import com.pritetia.mobile.companion.databinding.FragmentFileLoaderBinding
import com.pritetia.mobile.companion.fileloader.internal.FileLoaderPresenter
import com.pritetia.mobile.companion.fileloader.internal.FileLoaderViewWrapper

class FragmentFileLoader : Fragment(R.layout.fragment_file_loader) {
    companion object {
        private const val REQUEST_PICK_FILE = 0
        private const val ARG_ACCOUNT_GOOGLE = "ARG_ACCOUNT_GOOGLE"
        private const val ARG_ACCOUNT_PRITETIA = "ARG_ACCOUNT_PRITETIA"
        private const val ARG_TYPE = "ARG_TYPE"

        /**
         * Arguments survive fragment re-creation, so the lazy properties below can read them back;
         * the Bundle capacity matches the three entries.
         */
        fun create(type: LoaderType, account: Account, profile: Profile): Fragment {
            return FragmentFileLoader().apply {
                arguments = Bundle(3).apply {
                    putParcelable(ARG_ACCOUNT_GOOGLE, account)
                    putParcelable(ARG_ACCOUNT_PRITETIA, profile)
                    putSerializable(ARG_TYPE, type)
                }
            }
        }
    }

    /**
     * Throws IllegalStateException on first access if the fragment was not built through create,
     * because the argument is then absent.
     */
    private val account by lazy {
        checkNotNull(arguments?.getParcelable<Account>(ARG_ACCOUNT_GOOGLE))
    }
    /**
     * First read in onViewCreated, so requireContext is valid there; a missing type argument makes
     * the cast fail.
     */
    private val presenter: FileLoaderPresenter by lazy {
        FileLoaderPresenter(
            requireContext(),
            this,
            arguments?.getSerializable(ARG_TYPE) as LoaderType,
            account,
            checkNotNull(arguments?.getParcelable<Profile>(ARG_ACCOUNT_PRITETIA)),
            FileManagerNavigation()
        )
    }
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>

    /**
     * Lets the presenter open the picker; the result returns to onActivityResult tagged with
     * REQUEST_PICK_FILE.
     */
    private inner class FileManagerNavigation : FileLoaderPresenter.Navigation {
        override fun showFilePicker() {
            startActivityForResult(
                Intent.createChooser(Intent(Intent.ACTION_GET_CONTENT).apply {
                    type = "*/*"
                    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                }, getString(R.string.text_file_picker)),
                REQUEST_PICK_FILE
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registered in onAttach because result launchers must be registered before the fragment
        // is started; a granted result needs no action.
        requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (!isGranted) {
                // True when the user refused but can still be asked, which gets the rationale
                // dialog; otherwise the blocking dialog is shown.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionRationaleDialog()
                } else {
                    showPermissionBlockingDialog()
                }
            }
        }
        requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = FragmentFileLoaderBinding.bind(view)
        presenter.attachView(FileLoaderViewWrapper(binding))
    }

    override fun onDestroyView() {
        super.onDestroyView()

        presenter.detachView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_PICK_FILE) {
            processPicked(resultCode, data)
        }
    }

    private fun showPermissionRationaleDialog() {
        AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.dialog_rationale_title)
            setMessage(R.string.dialog_rationale_description)
            // Relaunching from here re-enters the launcher callback above, so a further refusal
            // again picks one of the two dialogs.
            setNeutralButton(R.string.dialog_rationale_button_grant) { dialog, _ ->
                requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                dialog.dismiss()
            }
            setCancelable(false)
            show()
        }
    }

    private fun showPermissionBlockingDialog() {
        AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.dialog_rationale_title)
            setMessage(R.string.dialog_rationale_block)
            // It has no buttons and cannot be cancelled, so once shown it stays over the screen.
            setCancelable(false)
            show()
        }
    }

    private fun processPicked(resultCode: Int, data: Intent?) {
        // A cancelled chooser ends here, and nothing is passed to the presenter.
        if (resultCode != Activity.RESULT_OK) return

        val intent = checkNotNull(data)
        val clipData = intent.clipData
        // Without clip data, one slot is made for intent.data, and a null there throws. With three
        // picks and intent.data set, slot 0 takes intent.data, and slots 1 and 2 take clip items 1
        // and 2.
        val count = clipData?.itemCount ?: 1
        // The first file may come as the intent's data, the rest from the clip data
        val files: Array<Uri> = Array(count) { i ->
            checkNotNull(
                if (i == 0 && intent.data != null) {
                    intent.data
                } else {
                    clipData?.getItemAt(i)?.uri
                }
            )
        }
        presenter.onFilesPickedFromGallery(files)
    }
}
