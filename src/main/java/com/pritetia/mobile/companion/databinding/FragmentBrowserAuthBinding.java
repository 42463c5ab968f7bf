/*
 * Holds typed references to the views of the fragment_browser_auth layout: a FrameLayout root with
 * a login button and a logo image. Callers either call inflate, which builds the layout and hands
 * its root to bind, or call bind on a root they already have. bind looks up each view by ID once,
 * so later code reads the fields instead of searching the tree.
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
import androidx.viewbinding.ViewBinding;

import com.pritetia.mobile.companion.R;

public final class FragmentBrowserAuthBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonLogin;

  @NonNull
  public final ImageView logo;

  private FragmentBrowserAuthBinding(@NonNull FrameLayout rootView, @NonNull Button buttonLogin,
      @NonNull ImageView logo) {
    this.rootView = rootView;
    this.buttonLogin = buttonLogin;
    this.logo = logo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBrowserAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBrowserAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the returned view the layout's own root rather than
    // the parent, which bind needs. Attaching happens separately, so passing true with a null
    // parent throws on addView.
    View root = inflater.inflate(R.layout.fragment_browser_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBrowserAuthBinding bind(@NonNull View rootView) {
    // The field name of each view is recorded before its lookup so the error names the first missing one.
    String missingId;
    missingId: {
      missingId = "buttonLogin";
      Button buttonLogin = rootView.findViewById(R.id.button_login);
      if (buttonLogin == null) {
        break missingId;
      }

      missingId = "logo";
      ImageView logo = rootView.findViewById(R.id.logo);
      if (logo == null) {
        break missingId;
      }

      return new FragmentBrowserAuthBinding((FrameLayout) rootView, buttonLogin, logo);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
