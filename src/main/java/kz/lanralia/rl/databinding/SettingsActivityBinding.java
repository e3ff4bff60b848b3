/*
 * Holds typed references to the views of the settings_activity layout so callers avoid repeated
 * lookups. Either inflate overload inflates that layout and hands the root to bind. bind can also
 * be used on an already inflated view. It looks up each of the 17 required children by id in a
 * fixed order and fails on the first one that is missing. The root must be a ScrollView because
 * bind casts it, and all fields are final and set once by the private constructor.
 */
package kz.lanralia.rl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kz.lanralia.rl.R;

/**
 * Implements ViewBinding so generic code can reach the layout root through getRoot without knowing
 * this class.
 */
public final class SettingsActivityBinding implements ViewBinding {
  /**
   * The layout's top-level view, obtained in bind by casting the view it was given.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field below holds the child view whose R.id entry has the same name; it is never
   * null once the binding exists, because bind refuses to build it otherwise.
   */
  @NonNull
  public final AppCompatSpinner spLanguage;

  @NonNull
  public final Switch swShowDescr;

  @NonNull
  public final Switch swShowListHint;

  @NonNull
  public final Switch swShowPersonEditHint;

  @NonNull
  public final Switch swShowTribe;

  @NonNull
  public final TextView tvAbountDescr;

  @NonNull
  public final TextView tvAbout;

  @NonNull
  public final TextView tvExit;

  @NonNull
  public final TextView tvExitDescr;

  @NonNull
  public final TextView tvLanguage;

  @NonNull
  public final TextView tvMainPerson;

  @NonNull
  public final EditText etMaxParentAge;

  @NonNull
  public final TextView tvMaxParentAge;

  @NonNull
  public final EditText etMinParentAge;

  @NonNull
  public final TextView tvMinParentAge;

  @NonNull
  public final EditText etSpouseAge;

  @NonNull
  public final TextView tvSpouseAge;

  /**
   * Private, so bind is the only way in, and every argument has already been checked for null
   * there. The parameter order differs from the field declaration order, so a new view must go in
   * the same position in both this signature and bind's call.
   */
  private SettingsActivityBinding(@NonNull ScrollView rootView, @NonNull EditText etMaxParentAge,
      @NonNull EditText etMinParentAge, @NonNull EditText etSpouseAge,
      @NonNull AppCompatSpinner spLanguage, @NonNull Switch swShowDescr,
      @NonNull Switch swShowListHint, @NonNull Switch swShowPersonEditHint,
      @NonNull Switch swShowTribe, @NonNull TextView tvAbountDescr, @NonNull TextView tvAbout,
      @NonNull TextView tvExit, @NonNull TextView tvExitDescr, @NonNull TextView tvLanguage,
      @NonNull TextView tvMainPerson, @NonNull TextView tvMaxParentAge,
      @NonNull TextView tvMinParentAge, @NonNull TextView tvSpouseAge) {
    this.rootView = rootView;
    this.etMaxParentAge = etMaxParentAge;
    this.etMinParentAge = etMinParentAge;
    this.etSpouseAge = etSpouseAge;
    this.spLanguage = spLanguage;
    this.swShowDescr = swShowDescr;
    this.swShowListHint = swShowListHint;
    this.swShowPersonEditHint = swShowPersonEditHint;
    this.swShowTribe = swShowTribe;
    this.tvAbountDescr = tvAbountDescr;
    this.tvAbout = tvAbout;
    this.tvExit = tvExit;
    this.tvExitDescr = tvExitDescr;
    this.tvLanguage = tvLanguage;
    this.tvMainPerson = tvMainPerson;
    this.tvMaxParentAge = tvMaxParentAge;
    this.tvMinParentAge = tvMinParentAge;
    this.tvSpouseAge = tvSpouseAge;
  }

  /**
   * Narrows the ViewBinding return type to ScrollView so callers need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With a null parent the layout root gets no layout parameters from a parent, and the caller
   * must add getRoot to a hierarchy itself, for example via setContentView.
   */
  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the layout root rather than the
    // parent (which it returns when it attaches); parent is passed only to supply layout
    // parameters, and attaching is done separately below.
    View root = inflater.inflate(R.layout.settings_activity, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; a null parent here throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Builds the binding only when all 17 children are found below rootView; otherwise it throws
   * with the name of the first missing id.
   */
  @NonNull
  public static SettingsActivityBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The order matters for error reporting: if etMinParentAge and tvAbout are both absent, the
      // check for etMinParentAge runs first, so the message names it.
      id = R.id.etMaxParentAge;
      EditText etMaxParentAge = ViewBindings.findChildViewById(rootView, id);
      if (etMaxParentAge == null) {
        break missingId;
      }

      id = R.id.etMinParentAge;
      EditText etMinParentAge = ViewBindings.findChildViewById(rootView, id);
      if (etMinParentAge == null) {
        break missingId;
      }

      id = R.id.etSpouseAge;
      EditText etSpouseAge = ViewBindings.findChildViewById(rootView, id);
      if (etSpouseAge == null) {
        break missingId;
      }

      id = R.id.spLanguage;
      AppCompatSpinner spLanguage = ViewBindings.findChildViewById(rootView, id);
      if (spLanguage == null) {
        break missingId;
      }

      id = R.id.swShowDescr;
      Switch swShowDescr = ViewBindings.findChildViewById(rootView, id);
      if (swShowDescr == null) {
        break missingId;
      }

      id = R.id.swShowListHint;
      Switch swShowListHint = ViewBindings.findChildViewById(rootView, id);
      if (swShowListHint == null) {
        break missingId;
      }

      id = R.id.swShowPersonEditHint;
      Switch swShowPersonEditHint = ViewBindings.findChildViewById(rootView, id);
      if (swShowPersonEditHint == null) {
        break missingId;
      }

      id = R.id.swShowTribe;
      Switch swShowTribe = ViewBindings.findChildViewById(rootView, id);
      if (swShowTribe == null) {
        break missingId;
      }

      id = R.id.tvAbountDescr;
      TextView tvAbountDescr = ViewBindings.findChildViewById(rootView, id);
      if (tvAbountDescr == null) {
        break missingId;
      }

      id = R.id.tvAbout;
      TextView tvAbout = ViewBindings.findChildViewById(rootView, id);
      if (tvAbout == null) {
        break missingId;
      }

      id = R.id.tvExit;
      TextView tvExit = ViewBindings.findChildViewById(rootView, id);
      if (tvExit == null) {
        break missingId;
      }

      id = R.id.tvExitDescr;
      TextView tvExitDescr = ViewBindings.findChildViewById(rootView, id);
      if (tvExitDescr == null) {
        break missingId;
      }

      id = R.id.tvLanguage;
      TextView tvLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguage == null) {
        break missingId;
      }

      id = R.id.tvMainPerson;
      TextView tvMainPerson = ViewBindings.findChildViewById(rootView, id);
      if (tvMainPerson == null) {
        break missingId;
      }

      id = R.id.tvMaxParentAge;
      TextView tvMaxParentAge = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxParentAge == null) {
        break missingId;
      }

      id = R.id.tvMinParentAge;
      TextView tvMinParentAge = ViewBindings.findChildViewById(rootView, id);
      if (tvMinParentAge == null) {
        break missingId;
      }

      id = R.id.tvSpouseAge;
      TextView tvSpouseAge = ViewBindings.findChildViewById(rootView, id);
      if (tvSpouseAge == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ScrollView; binding any other view throws
      // ClassCastException here, but only after all children were found.
      return new SettingsActivityBinding((ScrollView) rootView, etMaxParentAge, etMinParentAge,
          etSpouseAge, spLanguage, swShowDescr, swShowListHint, swShowPersonEditHint, swShowTribe,
          tvAbountDescr, tvAbout, tvExit, tvExitDescr, tvLanguage, tvMainPerson, tvMaxParentAge,
          tvMinParentAge, tvSpouseAge);
    }
    // Reached only through a break, so id still holds the missing view's id; getResourceName turns
    // it into the package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as NullPointerException whose message ends with the resource name, for
    // example id/tvSpouseAge.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
