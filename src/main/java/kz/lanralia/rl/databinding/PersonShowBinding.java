/*
 * Wraps the person_show layout, a ConstraintLayout with three buttons, one image and three labels,
 * in a binding object. inflate creates and optionally attaches the tree. bind then resolves the
 * seven IDs in a fixed order and builds the object only when none of them is missing.
 */
package kz.lanralia.rl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kz.lanralia.rl.R;

public final class PersonShowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btClose;

  @NonNull
  public final Button btNext;

  @NonNull
  public final Button btPrior;

  @NonNull
  public final ImageView ivPicture;

  @NonNull
  public final TextView tvAction;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvToday;

  /**
   * Reachable only from bind, after all seven lookups have returned non-null views.
   */
  private PersonShowBinding(@NonNull ConstraintLayout rootView, @NonNull Button btClose,
      @NonNull Button btNext, @NonNull Button btPrior, @NonNull ImageView ivPicture,
      @NonNull TextView tvAction, @NonNull TextView tvName, @NonNull TextView tvToday) {
    this.rootView = rootView;
    this.btClose = btClose;
    this.btNext = btNext;
    this.btPrior = btPrior;
    this.ivPicture = ivPicture;
    this.tvAction = tvAction;
    this.tvName = tvName;
    this.tvToday = tvToday;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonShowBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is detached; the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PersonShowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes the inflater return the layout root, so bind receives person_show's top
    // view and not the parent.
    View root = inflater.inflate(R.layout.person_show, parent, false);
    // With this flag true, a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonShowBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // The order of lookups decides which view is reported when several are absent: with btNext and
    // tvName both missing, btNext is named.
    missingId: {
      id = R.id.btClose;
      Button btClose = ViewBindings.findChildViewById(rootView, id);
      if (btClose == null) {
        break missingId;
      }

      id = R.id.btNext;
      Button btNext = ViewBindings.findChildViewById(rootView, id);
      if (btNext == null) {
        break missingId;
      }

      id = R.id.btPrior;
      Button btPrior = ViewBindings.findChildViewById(rootView, id);
      if (btPrior == null) {
        break missingId;
      }

      id = R.id.ivPicture;
      ImageView ivPicture = ViewBindings.findChildViewById(rootView, id);
      if (ivPicture == null) {
        break missingId;
      }

      id = R.id.tvAction;
      TextView tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvToday;
      TextView tvToday = ViewBindings.findChildViewById(rootView, id);
      if (tvToday == null) {
        break missingId;
      }

      // The ConstraintLayout cast is where a layout with a different root class fails, with
      // ClassCastException.
      return new PersonShowBinding((ConstraintLayout) rootView, btClose, btNext, btPrior, ivPicture,
          tvAction, tvName, tvToday);
    }
    // id holds the ID that made the block break, and getResourceName turns it into the readable
    // name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
