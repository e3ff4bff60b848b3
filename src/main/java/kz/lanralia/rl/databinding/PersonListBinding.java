/*
 * Binds the person_list layout, whose root is a LinearLayout, to six typed view fields. The flow
 * is inflate, then optional attach, then bind. bind must find every child ID before it constructs
 * the object, and the first missing one ends it with an exception.
 */
package kz.lanralia.rl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import kz.lanralia.rl.R;

public final class PersonListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * AdView comes from Google Mobile Ads; this binding only stores the reference and loads nothing
   * into it.
   */
  @NonNull
  public final AdView adView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final LinearLayout llSpace;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvTitle;

  private PersonListBinding(@NonNull LinearLayout rootView, @NonNull AdView adView,
      @NonNull FrameLayout fragmentContainer, @NonNull LinearLayout llSpace,
      @NonNull TabLayout tabLayout, @NonNull TextView tvInfo, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.adView = adView;
    this.fragmentContainer = fragmentContainer;
    this.llSpace = llSpace;
    this.tabLayout = tabLayout;
    this.tvInfo = tvInfo;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonListBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload leaves the root detached and sizes it without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PersonListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is deliberately false here, so the inflater returns the layout root itself; attaching
    // is done by hand below.
    View root = inflater.inflate(R.layout.person_list, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonListBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      // The layout ID is fragment_container while the field is named fragmentContainer; the lookup
      // has to use the layout's own name.
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.llSpace;
      LinearLayout llSpace = ViewBindings.findChildViewById(rootView, id);
      if (llSpace == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so the layout file must keep a LinearLayout at its top.
      return new PersonListBinding((LinearLayout) rootView, adView, fragmentContainer, llSpace,
          tabLayout, tvInfo, tvTitle);
    }
    // Reached only through a break, so id names the last lookup attempted, for example
    // R.id.tabLayout if the first three were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
