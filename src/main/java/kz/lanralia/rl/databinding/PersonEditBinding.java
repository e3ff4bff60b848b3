/*
 * Wraps the person_edit layout, whose root is a ScrollView. It inflates that tree or takes one
 * already inflated, looks up each named child view once by id, and keeps them in public final
 * fields, so callers reach the widgets without repeated findViewById calls. Both inflate overloads
 * end in bind, the one place where the lookups happen and where the private constructor is called.
 * A binding is returned only with every field non-null; if any view is absent, bind throws and
 * names the resource of the first one not found.
 */
package kz.lanralia.rl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kz.lanralia.rl.R;
import kz.lanralia.rl.person.DiagonalLineImageView;

public final class PersonEditBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. It is the same object that bind received, cast to
   * ScrollView, so every other field of this binding is one of its descendants.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AutoCompleteTextView acTribe;

  @NonNull
  public final Button btAeuletTree;

  @NonNull
  public final Button btAulet;

  @NonNull
  public final Button btDates;

  @NonNull
  public final Button btLink;

  @NonNull
  public final Button btRelatives;

  @NonNull
  public final Button btRu;

  @NonNull
  public final EditText etAA;

  @NonNull
  public final EditText etBirthDay;

  @NonNull
  public final EditText etDeathDay;

  @NonNull
  public final EditText etDescr;

  @NonNull
  public final EditText etTegi;

  /**
   * ConstraintLayout helpers that anchor constraints and draw nothing; bind still requires both
   * ids to be present in the tree.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final ImageButton ibAvatarChanged;

  @NonNull
  public final ImageButton ibBirthDayChanged;

  @NonNull
  public final ImageButton ibDeathDayChanged;

  @NonNull
  public final ImageButton ibDescrChanged;

  @NonNull
  public final ImageButton ibNameChanged;

  @NonNull
  public final ImageButton ibSelectTribe;

  @NonNull
  public final ImageButton ibTegiChanged;

  @NonNull
  public final ImageButton ibTribeChanged;

  /**
   * Typed as DiagonalLineImageView, so the view under R.id.ivAvatar must be that class or a
   * subclass, or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final DiagonalLineImageView ivAvatar;

  @NonNull
  public final AppCompatImageView ivBirthday;

  @NonNull
  public final AppCompatImageView ivDeathday;

  @NonNull
  public final Spinner spSex;

  @NonNull
  public final TextView tvAA;

  @NonNull
  public final TextView tvAeuletName;

  @NonNull
  public final TextView tvAge;

  @NonNull
  public final TextView tvAgeText;

  @NonNull
  public final TextView tvAvatar;

  @NonNull
  public final TextView tvBirthDay;

  @NonNull
  public final TextView tvDeathDay;

  @NonNull
  public final TextView tvDescr;

  @NonNull
  public final TextView tvGender;

  @NonNull
  public final TextView tvGuide;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvHintHide;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvMarqumdar;

  @NonNull
  public final TextView tvSex;

  @NonNull
  public final TextView tvShare;

  @NonNull
  public final TextView tvShowChanges;

  @NonNull
  public final TextView tvTegi;

  @NonNull
  public final TextView tvTribe;

  /**
   * Private, so instances come only from bind, which has already checked each argument for null;
   * the constructor itself only copies references.
   */
  private PersonEditBinding(@NonNull ScrollView rootView,
      @NonNull AutoCompleteTextView acTribe, @NonNull Button btAeuletTree, @NonNull Button btAulet,
      @NonNull Button btDates, @NonNull Button btLink, @NonNull Button btRelatives,
      @NonNull Button btRu, @NonNull EditText etAA, @NonNull EditText etBirthDay,
      @NonNull EditText etDeathDay, @NonNull EditText etDescr, @NonNull EditText etTegi,
      @NonNull Guideline guideline, @NonNull Guideline guideline2,
      @NonNull ImageButton ibAvatarChanged, @NonNull ImageButton ibBirthDayChanged,
      @NonNull ImageButton ibDeathDayChanged, @NonNull ImageButton ibDescrChanged,
      @NonNull ImageButton ibNameChanged, @NonNull ImageButton ibSelectTribe,
      @NonNull ImageButton ibTegiChanged, @NonNull ImageButton ibTribeChanged,
      @NonNull DiagonalLineImageView ivAvatar, @NonNull AppCompatImageView ivBirthday,
      @NonNull AppCompatImageView ivDeathday, @NonNull Spinner spSex, @NonNull TextView tvAA,
      @NonNull TextView tvAeuletName, @NonNull TextView tvAge, @NonNull TextView tvAgeText,
      @NonNull TextView tvAvatar, @NonNull TextView tvBirthDay, @NonNull TextView tvDeathDay,
      @NonNull TextView tvDescr, @NonNull TextView tvGender, @NonNull TextView tvGuide,
      @NonNull TextView tvHint, @NonNull TextView tvHintHide, @NonNull TextView tvInfo,
      @NonNull TextView tvMarqumdar, @NonNull TextView tvSex, @NonNull TextView tvShare,
      @NonNull TextView tvShowChanges, @NonNull TextView tvTegi, @NonNull TextView tvTribe) {
    this.rootView = rootView;
    this.acTribe = acTribe;
    this.btAeuletTree = btAeuletTree;
    this.btAulet = btAulet;
    this.btDates = btDates;
    this.btLink = btLink;
    this.btRelatives = btRelatives;
    this.btRu = btRu;
    this.etAA = etAA;
    this.etBirthDay = etBirthDay;
    this.etDeathDay = etDeathDay;
    this.etDescr = etDescr;
    this.etTegi = etTegi;
    this.guideline = guideline;
    this.guideline2 = guideline2;
    this.ibAvatarChanged = ibAvatarChanged;
    this.ibBirthDayChanged = ibBirthDayChanged;
    this.ibDeathDayChanged = ibDeathDayChanged;
    this.ibDescrChanged = ibDescrChanged;
    this.ibNameChanged = ibNameChanged;
    this.ibSelectTribe = ibSelectTribe;
    this.ibTegiChanged = ibTegiChanged;
    this.ibTribeChanged = ibTribeChanged;
    this.ivAvatar = ivAvatar;
    this.ivBirthday = ivBirthday;
    this.ivDeathday = ivDeathday;
    this.spSex = spSex;
    this.tvAA = tvAA;
    this.tvAeuletName = tvAeuletName;
    this.tvAge = tvAge;
    this.tvAgeText = tvAgeText;
    this.tvAvatar = tvAvatar;
    this.tvBirthDay = tvBirthDay;
    this.tvDeathDay = tvDeathDay;
    this.tvDescr = tvDescr;
    this.tvGender = tvGender;
    this.tvGuide = tvGuide;
    this.tvHint = tvHint;
    this.tvHintHide = tvHintHide;
    this.tvInfo = tvInfo;
    this.tvMarqumdar = tvMarqumdar;
    this.tvSex = tvSex;
    this.tvShare = tvShare;
    this.tvShowChanges = tvShowChanges;
    this.tvTegi = tvTegi;
    this.tvTribe = tvTribe;
  }

  /**
   * Narrows the ViewBinding return type to ScrollView, so callers can use scroll methods on the
   * root without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no ViewGroup from which to build LayoutParams for the
    // root, so the root's layout attributes take effect only once the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PersonEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build LayoutParams for the root. Attaching is
    // always false here and done by the next step instead, because inflating with attach true
    // would return the parent rather than the inflated root that bind needs.
    View root = inflater.inflate(R.layout.person_edit, parent, false);
    // When attachToParent is true, parent must be non-null; the root is added with the
    // LayoutParams created during inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree whose root is a ScrollView and which contains every id below as a
   * descendant, whether or not it came from inflate. Lookups run in a fixed order and stop at the
   * first one that returns null, so when several views are absent only the earliest in this order
   * is reported.
   */
  @NonNull
  public static PersonEditBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The labeled block lets each failed lookup jump past the constructor call to the throw at the
    // end. id is assigned before every lookup, so on that jump it still holds the id of the view
    // just looked for.
    missingId: {
      id = R.id.acTribe;
      // findChildViewById returns null when no descendant has this id. Its generic result takes
      // its type from the variable, so a view that exists but is of another class fails here with
      // a ClassCastException rather than the missing-view error.
      AutoCompleteTextView acTribe = ViewBindings.findChildViewById(rootView, id);
      if (acTribe == null) {
        break missingId;
      }

      id = R.id.btAeuletTree;
      Button btAeuletTree = ViewBindings.findChildViewById(rootView, id);
      if (btAeuletTree == null) {
        break missingId;
      }

      id = R.id.btAulet;
      Button btAulet = ViewBindings.findChildViewById(rootView, id);
      if (btAulet == null) {
        break missingId;
      }

      id = R.id.btDates;
      Button btDates = ViewBindings.findChildViewById(rootView, id);
      if (btDates == null) {
        break missingId;
      }

      id = R.id.btLink;
      Button btLink = ViewBindings.findChildViewById(rootView, id);
      if (btLink == null) {
        break missingId;
      }

      id = R.id.btRelatives;
      Button btRelatives = ViewBindings.findChildViewById(rootView, id);
      if (btRelatives == null) {
        break missingId;
      }

      id = R.id.btRu;
      Button btRu = ViewBindings.findChildViewById(rootView, id);
      if (btRu == null) {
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

      id = R.id.etDeathDay;
      EditText etDeathDay = ViewBindings.findChildViewById(rootView, id);
      if (etDeathDay == null) {
        break missingId;
      }

      id = R.id.etDescr;
      EditText etDescr = ViewBindings.findChildViewById(rootView, id);
      if (etDescr == null) {
        break missingId;
      }

      id = R.id.etTegi;
      EditText etTegi = ViewBindings.findChildViewById(rootView, id);
      if (etTegi == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.ibAvatarChanged;
      ImageButton ibAvatarChanged = ViewBindings.findChildViewById(rootView, id);
      if (ibAvatarChanged == null) {
        break missingId;
      }

      id = R.id.ibBirthDayChanged;
      ImageButton ibBirthDayChanged = ViewBindings.findChildViewById(rootView, id);
      if (ibBirthDayChanged == null) {
        break missingId;
      }

      id = R.id.ibDeathDayChanged;
      ImageButton ibDeathDayChanged = ViewBindings.findChildViewById(rootView, id);
      if (ibDeathDayChanged == null) {
        break missingId;
      }

      id = R.id.ibDescrChanged;
      ImageButton ibDescrChanged = ViewBindings.findChildViewById(rootView, id);
      if (ibDescrChanged == null) {
        break missingId;
      }

      id = R.id.ibNameChanged;
      ImageButton ibNameChanged = ViewBindings.findChildViewById(rootView, id);
      if (ibNameChanged == null) {
        break missingId;
      }

      id = R.id.ibSelectTribe;
      ImageButton ibSelectTribe = ViewBindings.findChildViewById(rootView, id);
      if (ibSelectTribe == null) {
        break missingId;
      }

      id = R.id.ibTegiChanged;
      ImageButton ibTegiChanged = ViewBindings.findChildViewById(rootView, id);
      if (ibTegiChanged == null) {
        break missingId;
      }

      id = R.id.ibTribeChanged;
      ImageButton ibTribeChanged = ViewBindings.findChildViewById(rootView, id);
      if (ibTribeChanged == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      DiagonalLineImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ivBirthday;
      AppCompatImageView ivBirthday = ViewBindings.findChildViewById(rootView, id);
      if (ivBirthday == null) {
        break missingId;
      }

      id = R.id.ivDeathday;
      AppCompatImageView ivDeathday = ViewBindings.findChildViewById(rootView, id);
      if (ivDeathday == null) {
        break missingId;
      }

      id = R.id.spSex;
      Spinner spSex = ViewBindings.findChildViewById(rootView, id);
      if (spSex == null) {
        break missingId;
      }

      id = R.id.tvAA;
      TextView tvAA = ViewBindings.findChildViewById(rootView, id);
      if (tvAA == null) {
        break missingId;
      }

      id = R.id.tvAeuletName;
      TextView tvAeuletName = ViewBindings.findChildViewById(rootView, id);
      if (tvAeuletName == null) {
        break missingId;
      }

      id = R.id.tvAge;
      TextView tvAge = ViewBindings.findChildViewById(rootView, id);
      if (tvAge == null) {
        break missingId;
      }

      id = R.id.tvAgeText;
      TextView tvAgeText = ViewBindings.findChildViewById(rootView, id);
      if (tvAgeText == null) {
        break missingId;
      }

      id = R.id.tvAvatar;
      TextView tvAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatar == null) {
        break missingId;
      }

      id = R.id.tvBirthDay;
      TextView tvBirthDay = ViewBindings.findChildViewById(rootView, id);
      if (tvBirthDay == null) {
        break missingId;
      }

      id = R.id.tvDeathDay;
      TextView tvDeathDay = ViewBindings.findChildViewById(rootView, id);
      if (tvDeathDay == null) {
        break missingId;
      }

      id = R.id.tvDescr;
      TextView tvDescr = ViewBindings.findChildViewById(rootView, id);
      if (tvDescr == null) {
        break missingId;
      }

      id = R.id.tvGender;
      TextView tvGender = ViewBindings.findChildViewById(rootView, id);
      if (tvGender == null) {
        break missingId;
      }

      id = R.id.tvGuide;
      TextView tvGuide = ViewBindings.findChildViewById(rootView, id);
      if (tvGuide == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvHintHide;
      TextView tvHintHide = ViewBindings.findChildViewById(rootView, id);
      if (tvHintHide == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tvMarqumdar;
      TextView tvMarqumdar = ViewBindings.findChildViewById(rootView, id);
      if (tvMarqumdar == null) {
        break missingId;
      }

      id = R.id.tvSex;
      TextView tvSex = ViewBindings.findChildViewById(rootView, id);
      if (tvSex == null) {
        break missingId;
      }

      id = R.id.tvShare;
      TextView tvShare = ViewBindings.findChildViewById(rootView, id);
      if (tvShare == null) {
        break missingId;
      }

      id = R.id.tvShowChanges;
      TextView tvShowChanges = ViewBindings.findChildViewById(rootView, id);
      if (tvShowChanges == null) {
        break missingId;
      }

      id = R.id.tvTegi;
      TextView tvTegi = ViewBindings.findChildViewById(rootView, id);
      if (tvTegi == null) {
        break missingId;
      }

      id = R.id.tvTribe;
      TextView tvTribe = ViewBindings.findChildViewById(rootView, id);
      if (tvTribe == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded. The root is cast only here, so a tree with
      // every id but a root that is not a ScrollView passes all the checks and then throws
      // ClassCastException.
      return new PersonEditBinding((ScrollView) rootView, acTribe, btAeuletTree, btAulet, btDates,
          btLink, btRelatives, btRu, etAA, etBirthDay, etDeathDay, etDescr, etTegi, guideline,
          guideline2, ibAvatarChanged, ibBirthDayChanged, ibDeathDayChanged, ibDescrChanged,
          ibNameChanged, ibSelectTribe, ibTegiChanged, ibTribeChanged, ivAvatar, ivBirthday,
          ivDeathday, spSex, tvAA, tvAeuletName, tvAge, tvAgeText, tvAvatar, tvBirthDay, tvDeathDay,
          tvDescr, tvGender, tvGuide, tvHint, tvHintHide, tvInfo, tvMarqumdar, tvSex, tvShare,
          tvShowChanges, tvTegi, tvTribe);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so a missing
    // etTegi is reported by that name rather than as a bare integer. It throws
    // Resources.NotFoundException if the id cannot be resolved.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull contract of bind and of both inflate
    // overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
