/*
 * Binds the three child views of the fragment_weighing_queue layout, whose root is a LinearLayout,
 * to typed fields. The inflate overloads inflate the layout and defer to bind. bind finds
 * closeQueueButton, queueEmptyText and queueRecycler in that order and constructs the binding only
 * if none is missing; otherwise it throws, naming the absent view.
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

public final class FragmentWeighingQueueBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView closeQueueButton;

  @NonNull
  public final TextView queueEmptyText;

  @NonNull
  public final RecyclerView queueRecycler;

  /**
   * Reached only from bind once all three views are found.
   */
  private FragmentWeighingQueueBinding(@NonNull LinearLayout rootView,
      @NonNull TextView closeQueueButton, @NonNull TextView queueEmptyText,
      @NonNull RecyclerView queueRecycler) {
    this.rootView = rootView;
    this.closeQueueButton = closeQueueButton;
    this.queueEmptyText = queueEmptyText;
    this.queueRecycler = queueRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWeighingQueueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWeighingQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the returned view is the layout root, which bind expects.
    View root = inflater.inflate(R.layout.fragment_weighing_queue, parent, false);
    // A null parent with attachToParent true throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWeighingQueueBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Example: if queueEmptyText is absent, id stays at R.id.queueEmptyText, queueRecycler is
    // never looked up, and control falls to the throw below.
    missingId: {
      id = R.id.closeQueueButton;
      TextView closeQueueButton = ViewBindings.findChildViewById(rootView, id);
      if (closeQueueButton == null) {
        break missingId;
      }

      id = R.id.queueEmptyText;
      TextView queueEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (queueEmptyText == null) {
        break missingId;
      }

      id = R.id.queueRecycler;
      RecyclerView queueRecycler = ViewBindings.findChildViewById(rootView, id);
      if (queueRecycler == null) {
        break missingId;
      }

      // Throws ClassCastException here if the given root is not a LinearLayout.
      return new FragmentWeighingQueueBinding((LinearLayout) rootView, closeQueueButton,
          queueEmptyText, queueRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
