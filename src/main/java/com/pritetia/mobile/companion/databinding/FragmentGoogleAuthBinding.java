/*
 * Holds a typed reference to the single login button of the fragment_google_auth layout under a
 * FrameLayout root. Both inflate overloads end in bind, which looks up the button by ID and builds
 * the binding only when it is found. A missing button raises a NullPointerException whose message
 * ends in "buttonLogin".
 */
package com.pritetia.mobile.companion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pritetia.mobile.companion.R;

public final class FragmentGoogleAuthBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonLogin;

  private FragmentGoogleAuthBinding(@NonNull FrameLayout rootView, @NonNull Button buttonLogin) {
    this.rootView = rootView;
    this.buttonLogin = buttonLogin;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGoogleAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGoogleAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the FrameLayout root itself, which bind needs.
    // The parent only supplies layout parameters here.
    View root = inflater.inflate(R.layout.fragment_google_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so the root is already in the parent when the lookup happens.
    return bind(root);
  }

  @NonNull
  public static FragmentGoogleAuthBinding bind(@NonNull View rootView) {
    // The field name of each view is recorded before its lookup so the error names the first missing one.
    String missingId;
    missingId: {
      missingId = "buttonLogin";
      Button buttonLogin = rootView.findViewById(R.id.button_login);
      if (buttonLogin == null) {
        break missingId;
      }

      return new FragmentGoogleAuthBinding((FrameLayout) rootView, buttonLogin);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
