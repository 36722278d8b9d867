/*
 * Wraps the hold screen layout, whose root is a horizontal scroll view, and exposes a grid and a
 * vertical scroll view found inside it. Each inflate path ends in bind. bind looks up the required
 * child views and throws with the resource name of any that is absent; otherwise it builds a
 * holder whose fields cannot be reassigned.
 */
package com.syrotro.fishtracing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrotro.fishtracing.R;

public final class HoldFragmentBinding implements ViewBinding {
  @NonNull
  private final HorizontalScrollView rootView;

  @NonNull
  public final GridLayout boxGrid;

  @NonNull
  public final HorizontalScrollView scrollHorizontal;

  @NonNull
  public final ScrollView scrollVertical;

  private HoldFragmentBinding(@NonNull HorizontalScrollView rootView,
      @NonNull GridLayout boxGrid, @NonNull HorizontalScrollView scrollHorizontal,
      @NonNull ScrollView scrollVertical) {
    this.rootView = rootView;
    this.boxGrid = boxGrid;
    this.scrollHorizontal = scrollHorizontal;
    this.scrollVertical = scrollVertical;
  }

  @Override
  @NonNull
  public HorizontalScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static HoldFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HoldFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets parent supply layout parameters. Attaching is
    // then done by hand, so parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.hold_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HoldFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break leaves this labelled block and skips the constructor call. id then still holds the
    // identifier of the view that was just not found, and the code after the block reports it.
    missingId: {
      id = R.id.boxGrid;
      GridLayout boxGrid = ViewBindings.findChildViewById(rootView, id);
      if (boxGrid == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so scrollHorizontal and getRoot return the same
      // object. This cast runs only after boxGrid has been found.
      HorizontalScrollView scrollHorizontal = (HorizontalScrollView) rootView;

      id = R.id.scrollVertical;
      ScrollView scrollVertical = ViewBindings.findChildViewById(rootView, id);
      if (scrollVertical == null) {
        break missingId;
      }

      return new HoldFragmentBinding((HorizontalScrollView) rootView, boxGrid, scrollHorizontal,
          scrollVertical);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
