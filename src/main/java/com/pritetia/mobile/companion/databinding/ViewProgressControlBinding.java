/*
 * Binds the views of a small control layout whose root is a FrameLayout: a
 * ContentLoadingProgressBar, reload and stop-loading buttons, and a success icon. Inflate builds
 * the view tree and hands it to bind, which checks the four ids in order and throws for the first
 * one not found, so the constructor receives only found views. Unlike the other bindings here,
 * getRoot and the cast in bind use FrameLayout, so the layout's root must be one, or bind throws
 * ClassCastException.
 */
package com.pritetia.mobile.companion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;

import com.pritetia.mobile.companion.R;

public final class ViewProgressControlBinding implements ViewBinding {
  /**
   * Typed FrameLayout because bind casts the given view to it. The four child views are all
   * searched for beneath this root.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ContentLoadingProgressBar itemLoadProgress;

  @NonNull
  public final Button itemReloadButton;

  @NonNull
  public final Button itemStopLoadingButton;

  @NonNull
  public final ImageView itemSuccessIcon;

  private ViewProgressControlBinding(@NonNull FrameLayout rootView,
      @NonNull ContentLoadingProgressBar itemLoadProgress, @NonNull Button itemReloadButton,
      @NonNull Button itemStopLoadingButton, @NonNull ImageView itemSuccessIcon) {
    this.rootView = rootView;
    this.itemLoadProgress = itemLoadProgress;
    this.itemReloadButton = itemReloadButton;
    this.itemStopLoadingButton = itemStopLoadingButton;
    this.itemSuccessIcon = itemSuccessIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewProgressControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProgressControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so this returns the control's own FrameLayout rather than the
    // parent. When the flag is true, the view is added to the parent by hand just below.
    View root = inflater.inflate(R.layout.view_progress_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProgressControlBinding bind(@NonNull View rootView) {
    // The field name of each view is recorded before its lookup so the error names the first missing one.
    String missingId;
    missingId: {
      missingId = "itemLoadProgress";
      // The generic findViewById result is cast to ContentLoadingProgressBar on assignment, so a
      // plain ProgressBar under this id would throw ClassCastException rather than break.
      ContentLoadingProgressBar itemLoadProgress = rootView.findViewById(R.id.item_load_progress);
      if (itemLoadProgress == null) {
        break missingId;
      }

      missingId = "itemReloadButton";
      Button itemReloadButton = rootView.findViewById(R.id.item_reload_button);
      if (itemReloadButton == null) {
        break missingId;
      }

      missingId = "itemStopLoadingButton";
      Button itemStopLoadingButton = rootView.findViewById(R.id.item_stop_loading_button);
      if (itemStopLoadingButton == null) {
        break missingId;
      }

      missingId = "itemSuccessIcon";
      ImageView itemSuccessIcon = rootView.findViewById(R.id.item_success_icon);
      if (itemSuccessIcon == null) {
        break missingId;
      }

      // Both button arguments share a type, so their order must match the constructor's, reload
      // before stop-loading. Otherwise the two fields would point at each other's buttons without
      // any error.
      return new ViewProgressControlBinding((FrameLayout) rootView, itemLoadProgress,
          itemReloadButton, itemStopLoadingButton, itemSuccessIcon);
    }
    // For example, a layout lacking item_success_icon gets here with missingId equal to
    // itemSuccessIcon, after the first three views were found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
