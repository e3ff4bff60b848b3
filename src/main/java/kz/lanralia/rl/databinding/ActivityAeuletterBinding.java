/*
 * Holds the views of the activity_aeuletter layout: the ConstraintLayout root, the tvInfo text
 * view and the tvList view of type TreeFragment.CustomListView. The inflate methods build the
 * layout and pass its root to bind, which looks up each required view by id and throws if either
 * is absent.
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
import kz.lanralia.rl.aeuletter.TreeFragment;

public final class ActivityAeuletterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TreeFragment.CustomListView tvList;

  private ActivityAeuletterBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvInfo,
      @NonNull TreeFragment.CustomListView tvList) {
    this.rootView = rootView;
    this.tvInfo = tvInfo;
    this.tvList = tvList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAeuletterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAeuletterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached; when attachToParent is true the root is then added
    // by hand, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.activity_aeuletter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAeuletterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id keeps the last id tried, so breaking out on a failed lookup reports exactly the first
    // missing view, tvInfo being checked before tvList.
    missingId: {
      id = R.id.tvInfo;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tvList;
      TreeFragment.CustomListView tvList = ViewBindings.findChildViewById(rootView, id);
      if (tvList == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast fails.
      return new ActivityAeuletterBinding((ConstraintLayout) rootView, tvInfo, tvList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
