/*
 * Holds typed references to the nine required views of the person_list2 layout. inflate builds the
 * view tree from R.layout.person_list2, adds it to a parent if asked, and passes the root to bind.
 * bind looks up each view by ID and builds the binding only when all nine are present. Otherwise
 * it throws, naming the first ID it could not find.
 */
package kz.lanralia.rl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kz.lanralia.rl.R;

/**
 * Every public field is final and is set once by the constructor, so each binding refers to the
 * views of one view tree only.
 */
public final class PersonList2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageButton ibClear;

  @NonNull
  public final ImageView ivSearch;

  /**
   * Despite its prefix, this field holds a RecyclerView, so callers work with it through
   * RecyclerView methods.
   */
  @NonNull
  public final RecyclerView lvPersons;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitleHide;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private PersonList2Binding(@NonNull ConstraintLayout rootView, @NonNull EditText etSearch,
      @NonNull ImageButton ibClear, @NonNull ImageView ivSearch, @NonNull RecyclerView lvPersons,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView tvHint,
      @NonNull TextView tvInfo, @NonNull TextView tvTitle, @NonNull TextView tvTitleHide) {
    this.rootView = rootView;
    this.etSearch = etSearch;
    this.ibClear = ibClear;
    this.ivSearch = ivSearch;
    this.lvPersons = lvPersons;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvHint = tvHint;
    this.tvInfo = tvInfo;
    this.tvTitle = tvTitle;
    this.tvTitleHide = tvTitleHide;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonList2Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout attributes on the root that need a container are not applied, and the
    // view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PersonList2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always called with attach set to false so that it returns the layout's own
    // root rather than the parent; passing parent still lets the root get layout params from it.
    View root = inflater.inflate(R.layout.person_list2, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonList2Binding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Lookups run in field order and each one overwrites id before it is tried, so a break leaves
    // id on the view that failed.
    missingId: {
      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.ibClear;
      ImageButton ibClear = ViewBindings.findChildViewById(rootView, id);
      if (ibClear == null) {
        break missingId;
      }

      id = R.id.ivSearch;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.lvPersons;
      RecyclerView lvPersons = ViewBindings.findChildViewById(rootView, id);
      if (lvPersons == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTitleHide;
      TextView tvTitleHide = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleHide == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new PersonList2Binding((ConstraintLayout) rootView, etSearch, ibClear, ivSearch,
          lvPersons, swipeRefreshLayout, tvHint, tvInfo, tvTitle, tvTitleHide);
    }
    // For example, if etSearch and ibClear are found but ivSearch is not, id is still
    // R.id.ivSearch and the message carries that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
