/*
 * Binds the person_new layout to eleven typed views, including two buttons, text inputs, a Spinner
 * and several labels. inflate creates the tree from R.layout.person_new and can attach it to a
 * parent. It then hands the root to bind, which must find all eleven child IDs before it calls the
 * private constructor. A single missing view ends bind with a NullPointerException naming that
 * view's resource, so any ID renamed in the layout has to be renamed here too.
 */
package kz.lanralia.rl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kz.lanralia.rl.R;

public final class PersonNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btCancel;

  @NonNull
  public final Button btOk;

  /**
   * An AutoCompleteTextView, so it takes an adapter for suggestions as well as plain text input.
   */
  @NonNull
  public final AutoCompleteTextView etAA;

  @NonNull
  public final EditText etBirthDay;

  @NonNull
  public final ImageButton ibSelect;

  /**
   * Typed as AppCompatImageView rather than ImageView, so the layout must declare that class or a
   * subclass of it for the lookup to match.
   */
  @NonNull
  public final AppCompatImageView ivBirthday;

  /**
   * The Spinner shows its choices only after an adapter is set on it by the caller.
   */
  @NonNull
  public final Spinner spSpouse;

  @NonNull
  public final TextView tvAA;

  @NonNull
  public final TextView tvBirthDayGen;

  @NonNull
  public final TextView tvSpouse;

  @NonNull
  public final TextView tvTitle;

  /**
   * Parameters follow the same order as the lookups in bind; swapping two of the same type, such
   * as btCancel and btOk, would compile yet bind the wrong views.
   */
  private PersonNewBinding(@NonNull ConstraintLayout rootView, @NonNull Button btCancel,
      @NonNull Button btOk, @NonNull AutoCompleteTextView etAA, @NonNull EditText etBirthDay,
      @NonNull ImageButton ibSelect, @NonNull AppCompatImageView ivBirthday,
      @NonNull Spinner spSpouse, @NonNull TextView tvAA, @NonNull TextView tvBirthDayGen,
      @NonNull TextView tvSpouse, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btCancel = btCancel;
    this.btOk = btOk;
    this.etAA = etAA;
    this.etBirthDay = etBirthDay;
    this.ibSelect = ibSelect;
    this.ivBirthday = ivBirthday;
    this.spSpouse = spSpouse;
    this.tvAA = tvAA;
    this.tvBirthDayGen = tvBirthDayGen;
    this.tvSpouse = tvSpouse;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PersonNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attach returns the layout root itself, which is what bind and getRoot
    // expect.
    View root = inflater.inflate(R.layout.person_new, parent, false);
    // parent may only be null when this flag is false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonNewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // The block exits early at the first null lookup, and id keeps that lookup's value for the
    // message below.
    missingId: {
      id = R.id.btCancel;
      Button btCancel = ViewBindings.findChildViewById(rootView, id);
      if (btCancel == null) {
        break missingId;
      }

      id = R.id.btOk;
      Button btOk = ViewBindings.findChildViewById(rootView, id);
      if (btOk == null) {
        break missingId;
      }

      id = R.id.etAA;
      AutoCompleteTextView etAA = ViewBindings.findChildViewById(rootView, id);
      if (etAA == null) {
        break missingId;
      }

      id = R.id.etBirthDay;
      EditText etBirthDay = ViewBindings.findChildViewById(rootView, id);
      if (etBirthDay == null) {
        break missingId;
      }

      id = R.id.ibSelect;
      ImageButton ibSelect = ViewBindings.findChildViewById(rootView, id);
      if (ibSelect == null) {
        break missingId;
      }

      id = R.id.ivBirthday;
      AppCompatImageView ivBirthday = ViewBindings.findChildViewById(rootView, id);
      if (ivBirthday == null) {
        break missingId;
      }

      id = R.id.spSpouse;
      Spinner spSpouse = ViewBindings.findChildViewById(rootView, id);
      if (spSpouse == null) {
        break missingId;
      }

      id = R.id.tvAA;
      TextView tvAA = ViewBindings.findChildViewById(rootView, id);
      if (tvAA == null) {
        break missingId;
      }

      id = R.id.tvBirthDayGen;
      TextView tvBirthDayGen = ViewBindings.findChildViewById(rootView, id);
      if (tvBirthDayGen == null) {
        break missingId;
      }

      id = R.id.tvSpouse;
      TextView tvSpouse = ViewBindings.findChildViewById(rootView, id);
      if (tvSpouse == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root; a different root class throws ClassCastException
      // instead of the missing-view error.
      return new PersonNewBinding((ConstraintLayout) rootView, btCancel, btOk, etAA, etBirthDay,
          ibSelect, ivBirthday, spSpouse, tvAA, tvBirthDayGen, tvSpouse, tvTitle);
    }
    // Example: if btCancel, btOk and etAA are found but etBirthDay is not, id equals
    // R.id.etBirthDay and its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
