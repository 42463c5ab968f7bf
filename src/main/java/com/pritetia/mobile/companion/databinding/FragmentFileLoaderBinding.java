/*
 * Holds typed references to the nine views of the fragment_file_loader layout under a
 * ConstraintLayout root: two buttons, a RecyclerView, five text views and a constraint Group.
 * inflate builds the layout and passes its root to bind, and bind also accepts a root that is
 * already inflated. Each view is looked up once, in a fixed order. The object is created only when
 * all nine are found, so every final field is non-null for the binding's lifetime.
 */
package com.pritetia.mobile.companion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.pritetia.mobile.companion.R;

public final class FragmentFileLoaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonSelectFiles;

  @NonNull
  public final RecyclerView filesRecycler;

  @NonNull
  public final TextView firstTip;

  @NonNull
  public final TextView header;

  /**
   * A ConstraintLayout Group is a helper whose visibility and elevation are applied to the views
   * it references. Toggling it shows or hides those views together.
   */
  @NonNull
  public final Group noFilesGroup;

  @NonNull
  public final TextView noFilesText;

  @NonNull
  public final TextView progressTitle;

  @NonNull
  public final TextView secondTip;

  @NonNull
  public final Button stopAllButton;

  private FragmentFileLoaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonSelectFiles, @NonNull RecyclerView filesRecycler,
      @NonNull TextView firstTip, @NonNull TextView header, @NonNull Group noFilesGroup,
      @NonNull TextView noFilesText, @NonNull TextView progressTitle, @NonNull TextView secondTip,
      @NonNull Button stopAllButton) {
    this.rootView = rootView;
    this.buttonSelectFiles = buttonSelectFiles;
    this.filesRecycler = filesRecycler;
    this.firstTip = firstTip;
    this.header = header;
    this.noFilesGroup = noFilesGroup;
    this.noFilesText = noFilesText;
    this.progressTitle = progressTitle;
    this.secondTip = secondTip;
    this.stopAllButton = stopAllButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFileLoaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFileLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root, which bind then casts to
    // ConstraintLayout. A supplied parent still decides the root's layout parameters.
    // attachToParent true needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.fragment_file_loader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFileLoaderBinding bind(@NonNull View rootView) {
    // The field name of each view is recorded before its lookup so the error names the first missing one.
    String missingId;
    // The labelled block lets any failed lookup jump straight to the throw below. For example, if
    // the five lookups before it succeed and no_files_text is absent, missingId is "noFilesText".
    // The message then ends with that field name, not the resource name.
    missingId: {
      missingId = "buttonSelectFiles";
      Button buttonSelectFiles = rootView.findViewById(R.id.button_select_files);
      if (buttonSelectFiles == null) {
        break missingId;
      }

      missingId = "filesRecycler";
      RecyclerView filesRecycler = rootView.findViewById(R.id.files_recycler);
      if (filesRecycler == null) {
        break missingId;
      }

      missingId = "firstTip";
      TextView firstTip = rootView.findViewById(R.id.first_tip);
      if (firstTip == null) {
        break missingId;
      }

      missingId = "header";
      TextView header = rootView.findViewById(R.id.header);
      if (header == null) {
        break missingId;
      }

      missingId = "noFilesGroup";
      Group noFilesGroup = rootView.findViewById(R.id.no_files_group);
      if (noFilesGroup == null) {
        break missingId;
      }

      missingId = "noFilesText";
      TextView noFilesText = rootView.findViewById(R.id.no_files_text);
      if (noFilesText == null) {
        break missingId;
      }

      missingId = "progressTitle";
      TextView progressTitle = rootView.findViewById(R.id.progress_title);
      if (progressTitle == null) {
        break missingId;
      }

      missingId = "secondTip";
      TextView secondTip = rootView.findViewById(R.id.second_tip);
      if (secondTip == null) {
        break missingId;
      }

      missingId = "stopAllButton";
      Button stopAllButton = rootView.findViewById(R.id.stop_all_button);
      if (stopAllButton == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the given root is not a ConstraintLayout.
      return new FragmentFileLoaderBinding((ConstraintLayout) rootView, buttonSelectFiles,
          filesRecycler, firstTip, header, noFilesGroup, noFilesText, progressTitle, secondTip,
          stopAllButton);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
