/*
 * Binds the grid_cell layout, rooted in a FrameLayout, to five typed child views: three text views
 * and two image views. inflate builds the view tree and passes it to bind, which fetches
 * coordText, faoText, iceOverlay, unavailableOverlay and weightText in that order. If all are
 * present it returns an instance holding them. The first absent one causes a NullPointerException
 * carrying its resource name.
 */
package com.syrotro.fishtracing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrotro.fishtracing.R;

public final class GridCellBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView coordText;

  @NonNull
  public final TextView faoText;

  @NonNull
  public final ImageView iceOverlay;

  @NonNull
  public final ImageView unavailableOverlay;

  @NonNull
  public final TextView weightText;

  /**
   * Private; bind is the only caller and supplies only non-null views.
   */
  private GridCellBinding(@NonNull FrameLayout rootView, @NonNull TextView coordText,
      @NonNull TextView faoText, @NonNull ImageView iceOverlay,
      @NonNull ImageView unavailableOverlay, @NonNull TextView weightText) {
    this.rootView = rootView;
    this.coordText = coordText;
    this.faoText = faoText;
    this.iceOverlay = iceOverlay;
    this.unavailableOverlay = unavailableOverlay;
    this.weightText = weightText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridCellBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The root is always inflated unattached, so inflate returns it rather than parent, and bind
    // receives the FrameLayout itself.
    View root = inflater.inflate(R.layout.grid_cell, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridCellBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any null lookup breaks here with id set to that view. For example, a missing iceOverlay
    // leaves id as R.id.iceOverlay, and unavailableOverlay and weightText are never looked up.
    missingId: {
      id = R.id.coordText;
      TextView coordText = ViewBindings.findChildViewById(rootView, id);
      if (coordText == null) {
        break missingId;
      }

      id = R.id.faoText;
      TextView faoText = ViewBindings.findChildViewById(rootView, id);
      if (faoText == null) {
        break missingId;
      }

      id = R.id.iceOverlay;
      ImageView iceOverlay = ViewBindings.findChildViewById(rootView, id);
      if (iceOverlay == null) {
        break missingId;
      }

      id = R.id.unavailableOverlay;
      ImageView unavailableOverlay = ViewBindings.findChildViewById(rootView, id);
      if (unavailableOverlay == null) {
        break missingId;
      }

      id = R.id.weightText;
      TextView weightText = ViewBindings.findChildViewById(rootView, id);
      if (weightText == null) {
        break missingId;
      }

      // Casting requires the root to be a FrameLayout.
      return new GridCellBinding((FrameLayout) rootView, coordText, faoText, iceOverlay,
          unavailableOverlay, weightText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
