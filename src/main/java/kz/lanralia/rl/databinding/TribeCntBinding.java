/*
 * Gives typed access to the two TextViews of the tribe_cnt layout, whose root must be a
 * ConstraintLayout. Both inflate overloads inflate the layout and pass its root to bind. bind
 * looks up tvAA and then tvCnt, and throws NullPointerException naming the first one absent.
 * Otherwise the private constructor stores the three views in final fields that are returned as
 * they are.
 */
package kz.lanralia.rl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kz.lanralia.rl.R;

public final class TribeCntBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvAA;

  @NonNull
  public final TextView tvCnt;

  private TribeCntBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvAA,
      @NonNull TextView tvCnt) {
    this.rootView = rootView;
    this.tvAA = tvAA;
    this.tvCnt = tvCnt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TribeCntBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TribeCntBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout root rather than parent; the
    // attaching below needs a non-null parent.
    View root = inflater.inflate(R.layout.tribe_cnt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TribeCntBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.tvAA;
      TextView tvAA = ViewBindings.findChildViewById(rootView, id);
      if (tvAA == null) {
        break missingId;
      }

      id = R.id.tvCnt;
      TextView tvCnt = ViewBindings.findChildViewById(rootView, id);
      if (tvCnt == null) {
        break missingId;
      }

      // The cast throws ClassCastException when bound to a view that is not a ConstraintLayout.
      return new TribeCntBinding((ConstraintLayout) rootView, tvAA, tvCnt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
