/*
 * Binds the views of an item layout showing a file's name, size and format texts, an image, an
 * inner ConstraintLayout and a ProgressControlView from this project's progresscontrol package.
 * Inflation follows the same flow as the other bindings here: inflate ends in bind, bind looks up
 * six views in order, and the private constructor stores them only after all are found. The custom
 * view is resolved like any other view. The layout must therefore declare that class under its id,
 * or the generic findViewById assignment fails with ClassCastException.
 */
package com.pritetia.mobile.companion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.pritetia.mobile.companion.R;
import com.pritetia.mobile.companion.progresscontrol.ProgressControlView;

public final class ItemFileLoadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView itemFileName;

  @NonNull
  public final TextView itemFileSize;

  @NonNull
  public final TextView itemFormat;

  /**
   * A ConstraintLayout found by id inside the root and held apart from rootView, which is what
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final ImageView itemPic;

  @NonNull
  public final ProgressControlView progressControlView;

  private ItemFileLoadBinding(@NonNull ConstraintLayout rootView, @NonNull TextView itemFileName,
      @NonNull TextView itemFileSize, @NonNull TextView itemFormat,
      @NonNull ConstraintLayout itemLayout, @NonNull ImageView itemPic,
      @NonNull ProgressControlView progressControlView) {
    this.rootView = rootView;
    this.itemFileName = itemFileName;
    this.itemFileSize = itemFileSize;
    this.itemFormat = itemFormat;
    this.itemLayout = itemLayout;
    this.itemPic = itemPic;
    this.progressControlView = progressControlView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFileLoadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFileLoadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so this returns the item's own root. Attachment below needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_file_load, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileLoadBinding bind(@NonNull View rootView) {
    // The field name of each view is recorded before its lookup so the error names the first missing one.
    String missingId;
    missingId: {
      missingId = "itemFileName";
      TextView itemFileName = rootView.findViewById(R.id.item_file_name);
      if (itemFileName == null) {
        break missingId;
      }

      missingId = "itemFileSize";
      TextView itemFileSize = rootView.findViewById(R.id.item_file_size);
      if (itemFileSize == null) {
        break missingId;
      }

      missingId = "itemFormat";
      TextView itemFormat = rootView.findViewById(R.id.item_format);
      if (itemFormat == null) {
        break missingId;
      }

      missingId = "itemLayout";
      // Looked up by id like the other children, so this field and getRoot may refer to different
      // layouts. getRoot always returns the view passed to bind.
      ConstraintLayout itemLayout = rootView.findViewById(R.id.item_layout);
      if (itemLayout == null) {
        break missingId;
      }

      missingId = "itemPic";
      ImageView itemPic = rootView.findViewById(R.id.item_pic);
      if (itemPic == null) {
        break missingId;
      }

      missingId = "progressControlView";
      ProgressControlView progressControlView = rootView.findViewById(R.id.progress_control_view);
      if (progressControlView == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Swapping two of the same type,
      // such as itemFileName and itemFileSize, would still compile but point each field at the
      // wrong view.
      return new ItemFileLoadBinding((ConstraintLayout) rootView, itemFileName, itemFileSize,
          itemFormat, itemLayout, itemPic, progressControlView);
    }
    // For example, a layout without progress_control_view lands here with missingId equal to
    // progressControlView, after the five earlier lookups succeed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
