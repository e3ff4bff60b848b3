/*
 * Wraps the person_item layout, whose root is a ConstraintLayout. inflate creates the tree and
 * hands it to bind, which looks up the child views by id in a fixed order and passes them to the
 * private constructor, so every public field of a returned binding is non-null. A view that is not
 * found makes bind throw with the resource name of the first missing id, in the same way as the
 * edit binding in this package.
 */
package kz.lanralia.rl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kz.lanralia.rl.R;
import kz.lanralia.rl.person.DiagonalLineImageView;

public final class PersonItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout helper positioned from the edges of the views it references; it draws
   * nothing but is still a required id here.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ImageButton btAccept;

  @NonNull
  public final ImageButton btCancel;

  /**
   * The root layout itself, not a child: bind fills it from rootView, so cl and getRoot() return
   * the same object.
   */
  @NonNull
  public final ConstraintLayout cl;

  @NonNull
  public final ImageView ivBirthday;

  @NonNull
  public final ImageView ivDeathday;

  @NonNull
  public final ImageView ivHeart;

  @NonNull
  public final DiagonalLineImageView ivImage;

  @NonNull
  public final ImageView ivSpouse;

  @NonNull
  public final TextView tvAA;

  @NonNull
  public final TextView tvBirthDay;

  @NonNull
  public final TextView tvBirthDayToday;

  @NonNull
  public final TextView tvDeathDay;

  @NonNull
  public final TextView tvId;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvSpouse;

  @NonNull
  public final TextView tvTribe;

  private PersonItemBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull ImageButton btAccept, @NonNull ImageButton btCancel, @NonNull ConstraintLayout cl,
      @NonNull ImageView ivBirthday, @NonNull ImageView ivDeathday, @NonNull ImageView ivHeart,
      @NonNull DiagonalLineImageView ivImage, @NonNull ImageView ivSpouse, @NonNull TextView tvAA,
      @NonNull TextView tvBirthDay, @NonNull TextView tvBirthDayToday, @NonNull TextView tvDeathDay,
      @NonNull TextView tvId, @NonNull TextView tvInfo, @NonNull TextView tvSpouse,
      @NonNull TextView tvTribe) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.btAccept = btAccept;
    this.btCancel = btCancel;
    this.cl = cl;
    this.ivBirthday = ivBirthday;
    this.ivDeathday = ivDeathday;
    this.ivHeart = ivHeart;
    this.ivImage = ivImage;
    this.ivSpouse = ivSpouse;
    this.tvAA = tvAA;
    this.tvBirthDay = tvBirthDay;
    this.tvBirthDayToday = tvBirthDayToday;
    this.tvDeathDay = tvDeathDay;
    this.tvId = tvId;
    this.tvInfo = tvInfo;
    this.tvSpouse = tvSpouse;
    this.tvTribe = tvTribe;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PersonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false and adds the root by hand, so that bind always receives the
    // ConstraintLayout itself rather than the parent.
    View root = inflater.inflate(R.layout.person_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires a root that is a ConstraintLayout containing every id below. The first null lookup
   * ends the labeled block with id still set to that view's id.
   */
  @NonNull
  public static PersonItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.btAccept;
      ImageButton btAccept = ViewBindings.findChildViewById(rootView, id);
      if (btAccept == null) {
        break missingId;
      }

      id = R.id.btCancel;
      ImageButton btCancel = ViewBindings.findChildViewById(rootView, id);
      if (btCancel == null) {
        break missingId;
      }

      // cl needs no lookup because it is the root. Its cast runs after the first three lookups, so
      // a root of another class passes those checks and then fails here with a ClassCastException
      // before the remaining ids are searched.
      ConstraintLayout cl = (ConstraintLayout) rootView;

      id = R.id.ivBirthday;
      ImageView ivBirthday = ViewBindings.findChildViewById(rootView, id);
      if (ivBirthday == null) {
        break missingId;
      }

      id = R.id.ivDeathday;
      ImageView ivDeathday = ViewBindings.findChildViewById(rootView, id);
      if (ivDeathday == null) {
        break missingId;
      }

      id = R.id.ivHeart;
      ImageView ivHeart = ViewBindings.findChildViewById(rootView, id);
      if (ivHeart == null) {
        break missingId;
      }

      id = R.id.ivImage;
      DiagonalLineImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.ivSpouse;
      ImageView ivSpouse = ViewBindings.findChildViewById(rootView, id);
      if (ivSpouse == null) {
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

      id = R.id.tvBirthDayToday;
      TextView tvBirthDayToday = ViewBindings.findChildViewById(rootView, id);
      if (tvBirthDayToday == null) {
        break missingId;
      }

      id = R.id.tvDeathDay;
      TextView tvDeathDay = ViewBindings.findChildViewById(rootView, id);
      if (tvDeathDay == null) {
        break missingId;
      }

      id = R.id.tvId;
      TextView tvId = ViewBindings.findChildViewById(rootView, id);
      if (tvId == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tvSpouse;
      TextView tvSpouse = ViewBindings.findChildViewById(rootView, id);
      if (tvSpouse == null) {
        break missingId;
      }

      id = R.id.tvTribe;
      TextView tvTribe = ViewBindings.findChildViewById(rootView, id);
      if (tvTribe == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView parameter, so the constructor receives the
      // same object twice, as rootView and as cl.
      return new PersonItemBinding((ConstraintLayout) rootView, barrier, btAccept, btCancel, cl,
          ivBirthday, ivDeathday, ivHeart, ivImage, ivSpouse, tvAA, tvBirthDay, tvBirthDayToday,
          tvDeathDay, tvId, tvInfo, tvSpouse, tvTribe);
    }
    // Resolves the missing id to its resource name and throws, so no partly filled binding is ever
    // returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
