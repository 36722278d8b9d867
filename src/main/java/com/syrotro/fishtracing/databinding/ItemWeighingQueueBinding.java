/*
 * Binds one weighing queue row: a linear-layout root with four text views for index, info, time
 * and a remove control. inflate creates the row from its layout and hands it to bind. bind
 * collects the four views or throws a NullPointerException naming the first one missing, and the
 * returned holder keeps them in final fields for the caller.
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

public final class ItemWeighingQueueBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView weighingIndex;

  @NonNull
  public final TextView weighingInfo;

  /**
   * If the view with this id is not a TextView, the assignment in bind fails with
   * ClassCastException rather than with the missing-view error.
   */
  @NonNull
  public final TextView weighingRemoveButton;

  @NonNull
  public final TextView weighingTime;

  private ItemWeighingQueueBinding(@NonNull LinearLayout rootView,
      @NonNull TextView weighingIndex, @NonNull TextView weighingInfo,
      @NonNull TextView weighingRemoveButton, @NonNull TextView weighingTime) {
    this.rootView = rootView;
    this.weighingIndex = weighingIndex;
    this.weighingInfo = weighingInfo;
    this.weighingRemoveButton = weighingRemoveButton;
    this.weighingTime = weighingTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWeighingQueueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWeighingQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only guides layout parameters here. The row is added to it below only when
    // attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.item_weighing_queue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWeighingQueueBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The breaks exit this block with id set to the view that was not found. Lookups run in the
    // order index, info, remove button, time, so the first missing one in that order is named.
    missingId: {
      id = R.id.weighingIndex;
      TextView weighingIndex = ViewBindings.findChildViewById(rootView, id);
      if (weighingIndex == null) {
        break missingId;
      }

      id = R.id.weighingInfo;
      TextView weighingInfo = ViewBindings.findChildViewById(rootView, id);
      if (weighingInfo == null) {
        break missingId;
      }

      id = R.id.weighingRemoveButton;
      TextView weighingRemoveButton = ViewBindings.findChildViewById(rootView, id);
      if (weighingRemoveButton == null) {
        break missingId;
      }

      id = R.id.weighingTime;
      TextView weighingTime = ViewBindings.findChildViewById(rootView, id);
      if (weighingTime == null) {
        break missingId;
      }

      return new ItemWeighingQueueBinding((LinearLayout) rootView, weighingIndex, weighingInfo,
          weighingRemoveButton, weighingTime);
    }
    // getResourceName turns the numeric id back into its package-qualified name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
