package com.solnovia.waterAffairs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solnovia.waterAffairs.R;
import com.solnovia.waterAffairs.postal.BrowserActivity;

/**
 * Typed access to the activity_browser layout: the URL bar, the logout button and the
 * webContent container that AgentWeb fills.
 */
public final class ActivityBrowserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editUrl;

  @NonNull
  public final Button logout;

  @NonNull
  public final LinearLayout webContent;

  private ActivityBrowserBinding(@NonNull LinearLayout rootView, @NonNull EditText editUrl,
      @NonNull Button logout, @NonNull LinearLayout webContent) {
    this.rootView = rootView;
    this.editUrl = editUrl;
    this.logout = logout;
    this.webContent = webContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Binds the logout button to click.logout().
   */
  public void setClick(@NonNull BrowserActivity.ProxyClick click) {
    logout.setOnClickListener(v -> click.logout());
  }

  @NonNull
  public static ActivityBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so bind() gets the layout root; a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBrowserBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup that fails leaves the block with id naming the view that is missing.
    missingId: {
      id = R.id.editUrl;
      EditText editUrl = rootView.findViewById(id);
      if (editUrl == null) {
        break missingId;
      }

      id = R.id.logout;
      Button logout = rootView.findViewById(id);
      if (logout == null) {
        break missingId;
      }

      // AgentWeb adds the web layout here with LinearLayout.LayoutParams.
      id = R.id.webContent;
      LinearLayout webContent = rootView.findViewById(id);
      if (webContent == null) {
        break missingId;
      }

      // The cast requires activity_browser to have a LinearLayout root.
      return new ActivityBrowserBinding((LinearLayout) rootView, editUrl, logout, webContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
