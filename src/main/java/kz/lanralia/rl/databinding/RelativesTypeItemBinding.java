/*
 * Binds the relatives_type_item layout, a LinearLayout root with a card, an image and three
 * labels, to typed fields. inflate creates the tree and optionally attaches it. bind resolves all
 * five IDs before constructing the object and throws on the first one it cannot find.
 */
package kz.lanralia.rl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kz.lanralia.rl.R;

/**
 * getRoot returns the LinearLayout root, which is the view to add to a container or hand to a
 * RecyclerView holder.
 */
public final class RelativesTypeItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A CardView from androidx.cardview; the lookup succeeds only if the layout declares that class
   * or a subclass.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final TextView tvAA;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvDescr;

  private RelativesTypeItemBinding(@NonNull LinearLayout rootView, @NonNull CardView cardView,
      @NonNull AppCompatImageView imageView, @NonNull TextView tvAA, @NonNull TextView tvCount,
      @NonNull TextView tvDescr) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.imageView = imageView;
    this.tvAA = tvAA;
    this.tvCount = tvCount;
    this.tvDescr = tvDescr;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelativesTypeItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The view is left detached, with no layout params taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelativesTypeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the returned View as the item's own root; addView below does any
    // attaching.
    View root = inflater.inflate(R.layout.relatives_type_item, parent, false);
    // parent must be non-null whenever this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelativesTypeItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Five lookups in field order; a null result breaks out with id set to the ID that failed.
    missingId: {
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.tvAA;
      TextView tvAA = ViewBindings.findChildViewById(rootView, id);
      if (tvAA == null) {
        break missingId;
      }

      id = R.id.tvCount;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tvDescr;
      TextView tvDescr = ViewBindings.findChildViewById(rootView, id);
      if (tvDescr == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new RelativesTypeItemBinding((LinearLayout) rootView, cardView, imageView, tvAA,
          tvCount, tvDescr);
    }
    // For example, a layout missing only tvCount leaves id at R.id.tvCount, since the first three
    // lookups succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
