/*
 * Binds the views of a sign-in form layout to typed fields: email and password inputs, buttons,
 * texts, images and a check box. Callers either inflate the layout through one of the inflate
 * overloads, which both end in bind, or pass an already inflated root to bind directly. Bind looks
 * up sixteen views by id in a fixed order and either builds the binding or throws for the first
 * one it cannot find. Because of this, a constructed instance never holds a null view, and it
 * keeps no state beyond these references.
 */
package com.pritetia.mobile.companion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.pritetia.mobile.companion.R;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. All public view
 * fields are final and set once by the private constructor.
 */
public final class FragmentPritetiaAuthBinding implements ViewBinding {
  /**
   * Typed ConstraintLayout because bind casts the given view to that class. It stays private and
   * is exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backgroundTab;

  @NonNull
  public final ImageView backgroundWaves;

  @NonNull
  public final EditText emailInput;

  @NonNull
  public final LinearLayout emailLayout;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final Button eyeButton;

  @NonNull
  public final Button logInButton;

  @NonNull
  public final TextView mainTitle;

  @NonNull
  public final ImageView pritetiaLogo;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final LinearLayout passwordLayout;

  @NonNull
  public final CheckBox rememberMeCheckBox;

  @NonNull
  public final TextView remindPasswordLink;

  @NonNull
  public final TextView signUpLink;

  @NonNull
  public final TextView signUpTitle;

  @NonNull
  public final Space startSpace;

  /**
   * Private so that instances come only from bind, which passes a view here only after every
   * lookup has succeeded.
   */
  private FragmentPritetiaAuthBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backgroundTab, @NonNull ImageView backgroundWaves,
      @NonNull EditText emailInput, @NonNull LinearLayout emailLayout,
      @NonNull TextView errorMessage, @NonNull Button eyeButton, @NonNull Button logInButton,
      @NonNull TextView mainTitle, @NonNull ImageView pritetiaLogo, @NonNull EditText passwordInput,
      @NonNull LinearLayout passwordLayout, @NonNull CheckBox rememberMeCheckBox,
      @NonNull TextView remindPasswordLink, @NonNull TextView signUpLink,
      @NonNull TextView signUpTitle, @NonNull Space startSpace) {
    this.rootView = rootView;
    this.backgroundTab = backgroundTab;
    this.backgroundWaves = backgroundWaves;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.errorMessage = errorMessage;
    this.eyeButton = eyeButton;
    this.logInButton = logInButton;
    this.mainTitle = mainTitle;
    this.pritetiaLogo = pritetiaLogo;
    this.passwordInput = passwordInput;
    this.passwordLayout = passwordLayout;
    this.rememberMeCheckBox = rememberMeCheckBox;
    this.remindPasswordLink = remindPasswordLink;
    this.signUpLink = signUpLink;
    this.signUpTitle = signUpTitle;
    this.startSpace = startSpace;
  }

  /**
   * Returns the view handed to bind, so for a binding made by inflate this is the freshly inflated
   * layout root.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout params are not built from any container and the view is not
   * attached, so the caller must add it to a hierarchy.
   */
  @NonNull
  public static FragmentPritetiaAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPritetiaAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. attachToRoot
    // stays false so this call returns the layout's own root rather than the parent, and
    // attachment is decided just below.
    View root = inflater.inflate(R.layout.fragment_pritetia_auth, parent, false);
    // When attachToParent is true, addView is called on parent, so a null parent is not allowed in
    // that case. The view is attached before bind runs, so the returned binding's root is already
    // in the hierarchy.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPritetiaAuthBinding bind(@NonNull View rootView) {
    // The field name of each view is recorded before its lookup so the error names the first missing one.
    String missingId;
    // Each failed lookup breaks out of this labelled block to the throw after it. The return at
    // the end of the block leaves the method, so the throw runs only when a view was not found.
    missingId: {
      missingId = "backgroundTab";
      ImageView backgroundTab = rootView.findViewById(R.id.background_tab);
      if (backgroundTab == null) {
        break missingId;
      }

      missingId = "backgroundWaves";
      ImageView backgroundWaves = rootView.findViewById(R.id.background_waves);
      if (backgroundWaves == null) {
        break missingId;
      }

      // If this lookup returns null, the message reads "Missing required view with ID:
      // emailInput". It uses the field name, not the resource name email_input.
      missingId = "emailInput";
      EditText emailInput = rootView.findViewById(R.id.email_input);
      if (emailInput == null) {
        break missingId;
      }

      missingId = "emailLayout";
      LinearLayout emailLayout = rootView.findViewById(R.id.email_layout);
      if (emailLayout == null) {
        break missingId;
      }

      missingId = "errorMessage";
      TextView errorMessage = rootView.findViewById(R.id.error_message);
      if (errorMessage == null) {
        break missingId;
      }

      missingId = "eyeButton";
      Button eyeButton = rootView.findViewById(R.id.eye_button);
      if (eyeButton == null) {
        break missingId;
      }

      missingId = "logInButton";
      Button logInButton = rootView.findViewById(R.id.log_in_button);
      if (logInButton == null) {
        break missingId;
      }

      missingId = "mainTitle";
      TextView mainTitle = rootView.findViewById(R.id.main_title);
      if (mainTitle == null) {
        break missingId;
      }

      missingId = "pritetiaLogo";
      ImageView pritetiaLogo = rootView.findViewById(R.id.pritetia_logo);
      if (pritetiaLogo == null) {
        break missingId;
      }

      missingId = "passwordInput";
      EditText passwordInput = rootView.findViewById(R.id.password_input);
      if (passwordInput == null) {
        break missingId;
      }

      missingId = "passwordLayout";
      LinearLayout passwordLayout = rootView.findViewById(R.id.password_layout);
      if (passwordLayout == null) {
        break missingId;
      }

      missingId = "rememberMeCheckBox";
      CheckBox rememberMeCheckBox = rootView.findViewById(R.id.remember_me_check_box);
      if (rememberMeCheckBox == null) {
        break missingId;
      }

      missingId = "remindPasswordLink";
      TextView remindPasswordLink = rootView.findViewById(R.id.remind_password_link);
      if (remindPasswordLink == null) {
        break missingId;
      }

      missingId = "signUpLink";
      TextView signUpLink = rootView.findViewById(R.id.sign_up_link);
      if (signUpLink == null) {
        break missingId;
      }

      missingId = "signUpTitle";
      TextView signUpTitle = rootView.findViewById(R.id.sign_up_title);
      if (signUpTitle == null) {
        break missingId;
      }

      missingId = "startSpace";
      Space startSpace = rootView.findViewById(R.id.start_space);
      if (startSpace == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a ConstraintLayout. Any other root type fails
      // here with ClassCastException even after all sixteen lookups succeed.
      return new FragmentPritetiaAuthBinding((ConstraintLayout) rootView, backgroundTab,
          backgroundWaves, emailInput, emailLayout, errorMessage, eyeButton, logInButton, mainTitle,
          pritetiaLogo, passwordInput, passwordLayout, rememberMeCheckBox, remindPasswordLink,
          signUpLink, signUpTitle, startSpace);
    }
    // Reached only after a break, so missingId always names the lookup that failed, and no view
    // after it was searched for.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
