package com.solnovia.waterAffairs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solnovia.waterAffairs.R;

/**
 * Typed access to the activity_splash layout: the consent text and its two buttons.
 */
public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView myTextView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonSure;

  private ActivitySplashBinding(@NonNull LinearLayout rootView, @NonNull TextView myTextView,
      @NonNull Button buttonCancel, @NonNull Button buttonSure) {
    this.rootView = rootView;
    this.myTextView = myTextView;
    this.buttonCancel = buttonCancel;
    this.buttonSure = buttonSure;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so bind() gets the layout root; a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup that fails leaves the block with id naming the view that is missing.
    missingId: {
      id = R.id.myTextView;
      TextView myTextView = rootView.findViewById(id);
      if (myTextView == null) {
        break missingId;
      }

      id = R.id.buttonCancel;
      Button buttonCancel = rootView.findViewById(id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonSure;
      Button buttonSure = rootView.findViewById(id);
      if (buttonSure == null) {
        break missingId;
      }

      // The cast requires activity_splash to have a LinearLayout root.
      return new ActivitySplashBinding((LinearLayout) rootView, myTextView, buttonCancel,
          buttonSure);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
