/*
 * Holds the fourteen views of the activity_relatives_rule_edit layout under a ConstraintLayout
 * root: a Guideline, six Spinners and seven TextViews. The inflate methods build the layout and
 * pass its root to bind, which looks up every view by id and builds the binding only when all are
 * present, throwing otherwise with the resource name of the first one missing.
 */
package kz.lanralia.rl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kz.lanralia.rl.R;

public final class ActivityRelativesRuleEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The Guideline is required like every other view here, so bind fails if the layout drops it.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Spinner spAction;

  @NonNull
  public final Spinner spAge;

  @NonNull
  public final Spinner spKimdi;

  @NonNull
  public final Spinner spKimi;

  @NonNull
  public final Spinner spKimnen;

  @NonNull
  public final Spinner spKimning;

  @NonNull
  public final TextView tvAction;

  @NonNull
  public final TextView tvAge;

  @NonNull
  public final TextView tvKim;

  @NonNull
  public final TextView tvKimdi;

  @NonNull
  public final TextView tvKimi;

  @NonNull
  public final TextView tvKimnen;

  @NonNull
  public final TextView tvKimning;

  private ActivityRelativesRuleEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline, @NonNull Spinner spAction, @NonNull Spinner spAge,
      @NonNull Spinner spKimdi, @NonNull Spinner spKimi, @NonNull Spinner spKimnen,
      @NonNull Spinner spKimning, @NonNull TextView tvAction, @NonNull TextView tvAge,
      @NonNull TextView tvKim, @NonNull TextView tvKimdi, @NonNull TextView tvKimi,
      @NonNull TextView tvKimnen, @NonNull TextView tvKimning) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.spAction = spAction;
    this.spAge = spAge;
    this.spKimdi = spKimdi;
    this.spKimi = spKimi;
    this.spKimnen = spKimnen;
    this.spKimning = spKimning;
    this.tvAction = tvAction;
    this.tvAge = tvAge;
    this.tvKim = tvKim;
    this.tvKimdi = tvKimdi;
    this.tvKimi = tvKimi;
    this.tvKimnen = tvKimnen;
    this.tvKimning = tvKimning;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRelativesRuleEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRelativesRuleEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; the root is added to parent only when attachToParent is true, so parent
    // must then be non-null.
    View root = inflater.inflate(R.layout.activity_relatives_rule_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRelativesRuleEditBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order, the guideline, then the six spinners, then the seven text views;
    // id keeps the last one tried, so a failed lookup breaks out with exactly that id and the
    // exception names the first missing view in this order.
    missingId: {
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.spAction;
      Spinner spAction = ViewBindings.findChildViewById(rootView, id);
      if (spAction == null) {
        break missingId;
      }

      id = R.id.spAge;
      Spinner spAge = ViewBindings.findChildViewById(rootView, id);
      if (spAge == null) {
        break missingId;
      }

      id = R.id.spKimdi;
      Spinner spKimdi = ViewBindings.findChildViewById(rootView, id);
      if (spKimdi == null) {
        break missingId;
      }

      id = R.id.spKimi;
      Spinner spKimi = ViewBindings.findChildViewById(rootView, id);
      if (spKimi == null) {
        break missingId;
      }

      id = R.id.spKimnen;
      Spinner spKimnen = ViewBindings.findChildViewById(rootView, id);
      if (spKimnen == null) {
        break missingId;
      }

      id = R.id.spKimning;
      Spinner spKimning = ViewBindings.findChildViewById(rootView, id);
      if (spKimning == null) {
        break missingId;
      }

      id = R.id.tvAction;
      TextView tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      id = R.id.tvAge;
      TextView tvAge = ViewBindings.findChildViewById(rootView, id);
      if (tvAge == null) {
        break missingId;
      }

      // tvKim is the one text view with no spinner of matching name, yet it is required all the
      // same.
      id = R.id.tvKim;
      TextView tvKim = ViewBindings.findChildViewById(rootView, id);
      if (tvKim == null) {
        break missingId;
      }

      id = R.id.tvKimdi;
      TextView tvKimdi = ViewBindings.findChildViewById(rootView, id);
      if (tvKimdi == null) {
        break missingId;
      }

      id = R.id.tvKimi;
      TextView tvKimi = ViewBindings.findChildViewById(rootView, id);
      if (tvKimi == null) {
        break missingId;
      }

      id = R.id.tvKimnen;
      TextView tvKimnen = ViewBindings.findChildViewById(rootView, id);
      if (tvKimnen == null) {
        break missingId;
      }

      id = R.id.tvKimning;
      TextView tvKimning = ViewBindings.findChildViewById(rootView, id);
      if (tvKimning == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast fails; all fourteen views are non-null
      // by this point.
      return new ActivityRelativesRuleEditBinding((ConstraintLayout) rootView, guideline, spAction,
          spAge, spKimdi, spKimi, spKimnen, spKimning, tvAction, tvAge, tvKim, tvKimdi, tvKimi,
          tvKimnen, tvKimning);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
