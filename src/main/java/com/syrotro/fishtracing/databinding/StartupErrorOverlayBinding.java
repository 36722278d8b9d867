/*
 * Binds a startup error overlay: a frame-layout root holding a message text and two buttons. bind
 * finds the three children in order and then takes the overlay field from the root itself. If a
 * child is missing, it throws a NullPointerException naming the first one absent.
 */
package com.syrotro.fishtracing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrotro.fishtracing.R;

public final class StartupErrorOverlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button changeIpButton;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final Button retryButton;

  /**
   * Refers to the root view itself, so it is the same object that getRoot returns.
   */
  @NonNull
  public final FrameLayout startupErrorOverlay;

  private StartupErrorOverlayBinding(@NonNull FrameLayout rootView,
      @NonNull Button changeIpButton, @NonNull TextView errorMessage, @NonNull Button retryButton,
      @NonNull FrameLayout startupErrorOverlay) {
    this.rootView = rootView;
    this.changeIpButton = changeIpButton;
    this.errorMessage = errorMessage;
    this.retryButton = retryButton;
    this.startupErrorOverlay = startupErrorOverlay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartupErrorOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartupErrorOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, so parent only supplies layout parameters. Attaching happens below and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.startup_error_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartupErrorOverlayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // On each break, id holds the identifier whose lookup just returned null, and the code after
    // the block turns it into a name.
    missingId: {
      id = R.id.changeIpButton;
      Button changeIpButton = ViewBindings.findChildViewById(rootView, id);
      if (changeIpButton == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.retryButton;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      // This cast, and the one in the constructor call, throw ClassCastException if the root is
      // not a FrameLayout. It runs only after both buttons and the message text have been found.
      FrameLayout startupErrorOverlay = (FrameLayout) rootView;

      return new StartupErrorOverlayBinding((FrameLayout) rootView, changeIpButton, errorMessage,
          retryButton, startupErrorOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
