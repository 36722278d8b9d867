/*
 * Binds the views of the fragment_scan_box layout, whose root is a LinearLayout, to five typed
 * fields. Either inflate overload inflates the layout and passes the root to bind. bind looks up
 * closeScanBoxButton, scanBoxActionGrid, scanBoxCode, scanBoxEmptyText and scanBoxRecycler in that
 * order and builds the instance only when all are found. A missing view ends binding with a
 * NullPointerException naming its resource.
 */
package com.syrotro.fishtracing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrotro.fishtracing.R;

public final class FragmentScanBoxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView closeScanBoxButton;

  @NonNull
  public final RecyclerView scanBoxActionGrid;

  @NonNull
  public final TextView scanBoxCode;

  @NonNull
  public final TextView scanBoxEmptyText;

  @NonNull
  public final RecyclerView scanBoxRecycler;

  /**
   * Only bind calls this, after confirming each view is non-null.
   */
  private FragmentScanBoxBinding(@NonNull LinearLayout rootView,
      @NonNull TextView closeScanBoxButton, @NonNull RecyclerView scanBoxActionGrid,
      @NonNull TextView scanBoxCode, @NonNull TextView scanBoxEmptyText,
      @NonNull RecyclerView scanBoxRecycler) {
    this.rootView = rootView;
    this.closeScanBoxButton = closeScanBoxButton;
    this.scanBoxActionGrid = scanBoxActionGrid;
    this.scanBoxCode = scanBoxCode;
    this.scanBoxEmptyText = scanBoxEmptyText;
    this.scanBoxRecycler = scanBoxRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScanBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScanBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout root is returned; parent, if given, only supplies
    // layout params.
    View root = inflater.inflate(R.layout.fragment_scan_box, parent, false);
    // Manual attach; requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScanBoxBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The first failed lookup breaks out with id naming it. For example, a missing scanBoxCode
    // leaves id equal to R.id.scanBoxCode and skips the last two lookups.
    missingId: {
      id = R.id.closeScanBoxButton;
      TextView closeScanBoxButton = ViewBindings.findChildViewById(rootView, id);
      if (closeScanBoxButton == null) {
        break missingId;
      }

      id = R.id.scanBoxActionGrid;
      RecyclerView scanBoxActionGrid = ViewBindings.findChildViewById(rootView, id);
      if (scanBoxActionGrid == null) {
        break missingId;
      }

      id = R.id.scanBoxCode;
      TextView scanBoxCode = ViewBindings.findChildViewById(rootView, id);
      if (scanBoxCode == null) {
        break missingId;
      }

      id = R.id.scanBoxEmptyText;
      TextView scanBoxEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (scanBoxEmptyText == null) {
        break missingId;
      }

      id = R.id.scanBoxRecycler;
      RecyclerView scanBoxRecycler = ViewBindings.findChildViewById(rootView, id);
      if (scanBoxRecycler == null) {
        break missingId;
      }

      // Cast fails with ClassCastException if the bound root is not a LinearLayout.
      return new FragmentScanBoxBinding((LinearLayout) rootView, closeScanBoxButton,
          scanBoxActionGrid, scanBoxCode, scanBoxEmptyText, scanBoxRecycler);
    }
    // Resolves the failed id to its resource name for the exception message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
