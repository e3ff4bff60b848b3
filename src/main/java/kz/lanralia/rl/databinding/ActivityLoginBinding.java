/*
 * Holds the eight views of the activity_login layout under a ConstraintLayout root: the button and
 * exit buttons, the etAA and etBirthDay fields, a progress bar, and the tvAA, tvBirthDay and
 * tvTitle text views. The inflate methods build the layout and pass its root to bind, which looks
 * each view up by id and throws on the first one missing.
 */
package kz.lanralia.rl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kz.lanralia.rl.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final EditText etAA;

  @NonNull
  public final EditText etBirthDay;

  @NonNull
  public final Button exit;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvAA;

  @NonNull
  public final TextView tvBirthDay;

  @NonNull
  public final TextView tvTitle;

  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
      @NonNull EditText etAA, @NonNull EditText etBirthDay, @NonNull Button exit,
      @NonNull ProgressBar progressBar, @NonNull TextView tvAA, @NonNull TextView tvBirthDay,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.button = button;
    this.etAA = etAA;
    this.etBirthDay = etBirthDay;
    this.exit = exit;
    this.progressBar = progressBar;
    this.tvAA = tvAA;
    this.tvBirthDay = tvBirthDay;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; the root is added to parent only when attachToParent is true, so parent
    // must then be non-null.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Ids are checked in field order, button first and tvTitle last; id keeps the last one tried,
    // so a failed lookup breaks out with the id of the first missing view, which the exception
    // names through its resource name.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.etAA;
      EditText etAA = ViewBindings.findChildViewById(rootView, id);
      if (etAA == null) {
        break missingId;
      }

      id = R.id.etBirthDay;
      EditText etBirthDay = ViewBindings.findChildViewById(rootView, id);
      if (etBirthDay == null) {
        break missingId;
      }

      id = R.id.exit;
      Button exit = ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvAA;
      TextView tvAA = ViewBindings.findChildViewById(rootView, id);
      if (tvAA == null) {
        break missingId;
      }

      id = R.id.tvBirthDay;
      TextView tvBirthDay = ViewBindings.findChildViewById(rootView, id);
      if (tvBirthDay == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast fails; all eight views are non-null by
      // this point.
      return new ActivityLoginBinding((ConstraintLayout) rootView, button, etAA, etBirthDay, exit,
          progressBar, tvAA, tvBirthDay, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
