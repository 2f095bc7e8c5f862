/*
 * Binds the item_text_choice row layout to its root LinearLayout and its CheckBox, giving callers
 * one object per inflated row. Inflated and existing views both pass through bind, which confirms
 * the checkbox id before calling the private constructor.
 */
package com.solnovia.waterAffairs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solnovia.waterAffairs.R;

/**
 * @section 列表中每个选项的文字布局
 * <br>关键属性<ul>
 * <li><tt>checkbox</tt> 复选框文字
 * @endsection */
public final class ItemTextChoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * @section 复选框文字
   * @endsection */
  @NonNull
  public final CheckBox checkbox;

  private ItemTextChoiceBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkbox) {
    this.rootView = rootView;
    this.checkbox = checkbox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTextChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params, and attachToParent decides separately
    // whether to add the row, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_text_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextChoiceBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block leads to the error path, which reports the missing id by resource
    // name rather than number; a root of another type throws ClassCastException.
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      return new ItemTextChoiceBinding((LinearLayout) rootView, checkbox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
