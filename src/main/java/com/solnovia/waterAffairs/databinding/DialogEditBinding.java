/*
 * Pairs a dialog_edit root LinearLayout with its edit_fail EditText. Both inflate overloads end in
 * bind, the only path to the private constructor, and bind checks that the child exists first.
 */
package com.solnovia.waterAffairs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solnovia.waterAffairs.R;

public final class DialogEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editFail;

  private DialogEditBinding(@NonNull LinearLayout rootView, @NonNull EditText editFail) {
    this.rootView = rootView;
    this.editFail = editFail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so parent only supplies layout params; the view is added below only on
    // request, and then parent must not be null.
    View root = inflater.inflate(R.layout.dialog_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditBinding bind(@NonNull View rootView) {
    int id;
    // A missing child breaks out of this block to report the id by resource name; a root that is
    // not a LinearLayout fails the cast instead.
    missingId: {
      id = R.id.edit_fail;
      EditText editFail = rootView.findViewById(id);
      if (editFail == null) {
        break missingId;
      }

      return new DialogEditBinding((LinearLayout) rootView, editFail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
