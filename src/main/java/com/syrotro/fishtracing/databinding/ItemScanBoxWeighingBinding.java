/*
 * Holds the seven views of one scanned-box weighing row, whose root is a linear layout. Callers
 * either inflate the row layout or pass an existing root to bind. bind searches the root's
 * children for each required view in a fixed order and fails on the first one that is absent, so
 * it never returns a partial holder. The views are public final fields, and the root is reached
 * through getRoot.
 */
package com.syrotro.fishtracing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrotro.fishtracing.R;

public final class ItemScanBoxWeighingBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the return type to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView boxWeighingIndex;

  @NonNull
  public final TextView boxWeighingLegal;

  /**
   * Unlike the other views of the row, this one is a layout container, so bind looks it up as a
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout boxWeighingLegalRow;

  @NonNull
  public final TextView boxWeighingPosition;

  @NonNull
  public final TextView boxWeighingSpecies;

  @NonNull
  public final TextView boxWeighingTime;

  @NonNull
  public final TextView boxWeighingWeight;

  private ItemScanBoxWeighingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView boxWeighingIndex, @NonNull TextView boxWeighingLegal,
      @NonNull LinearLayout boxWeighingLegalRow, @NonNull TextView boxWeighingPosition,
      @NonNull TextView boxWeighingSpecies, @NonNull TextView boxWeighingTime,
      @NonNull TextView boxWeighingWeight) {
    this.rootView = rootView;
    this.boxWeighingIndex = boxWeighingIndex;
    this.boxWeighingLegal = boxWeighingLegal;
    this.boxWeighingLegalRow = boxWeighingLegalRow;
    this.boxWeighingPosition = boxWeighingPosition;
    this.boxWeighingSpecies = boxWeighingSpecies;
    this.boxWeighingTime = boxWeighingTime;
    this.boxWeighingWeight = boxWeighingWeight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemScanBoxWeighingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no parent-derived layout parameters and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemScanBoxWeighingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third inflate argument is always false here. Attaching is done by hand below, which
    // throws NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.item_scan_box_weighing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemScanBoxWeighingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the identifier in id before the lookup, so a break leaves id naming exactly
    // the missing view. If both boxWeighingLegal and boxWeighingTime were missing, only
    // boxWeighingLegal would be reported.
    missingId: {
      id = R.id.boxWeighingIndex;
      TextView boxWeighingIndex = ViewBindings.findChildViewById(rootView, id);
      if (boxWeighingIndex == null) {
        break missingId;
      }

      id = R.id.boxWeighingLegal;
      TextView boxWeighingLegal = ViewBindings.findChildViewById(rootView, id);
      if (boxWeighingLegal == null) {
        break missingId;
      }

      id = R.id.boxWeighingLegalRow;
      LinearLayout boxWeighingLegalRow = ViewBindings.findChildViewById(rootView, id);
      if (boxWeighingLegalRow == null) {
        break missingId;
      }

      id = R.id.boxWeighingPosition;
      TextView boxWeighingPosition = ViewBindings.findChildViewById(rootView, id);
      if (boxWeighingPosition == null) {
        break missingId;
      }

      id = R.id.boxWeighingSpecies;
      TextView boxWeighingSpecies = ViewBindings.findChildViewById(rootView, id);
      if (boxWeighingSpecies == null) {
        break missingId;
      }

      id = R.id.boxWeighingTime;
      TextView boxWeighingTime = ViewBindings.findChildViewById(rootView, id);
      if (boxWeighingTime == null) {
        break missingId;
      }

      id = R.id.boxWeighingWeight;
      TextView boxWeighingWeight = ViewBindings.findChildViewById(rootView, id);
      if (boxWeighingWeight == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout. It runs only after
      // all seven lookups succeed.
      return new ItemScanBoxWeighingBinding((LinearLayout) rootView, boxWeighingIndex,
          boxWeighingLegal, boxWeighingLegalRow, boxWeighingPosition, boxWeighingSpecies,
          boxWeighingTime, boxWeighingWeight);
    }
    // getResourceName returns the full form, for example
    // "com.syrotro.fishtracing:id/boxWeighingTime".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
