/*
 * Binds the views of the activity_main layout to typed fields so callers can use them without
 * repeated lookups. Callers get an instance through either inflate overload, which inflates the
 * layout and hands the root to bind, or they call bind directly on an already inflated root. bind
 * looks up sixteen child views by id and, if every one is present, passes them with the root to
 * the private constructor. The first absent view aborts binding with an exception naming its id.
 * Once built, the instance only holds final references and does no further work.
 */
package com.syrotro.fishtracing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrotro.fishtracing.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts it to FrameLayout, so any other root type fails there
   * with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button actionMenuButton;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final Spinner depthSpinner;

  @NonNull
  public final LinearLayout depthSpinnerArea;

  @NonNull
  public final TextView firstWeighingOut;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final ImageView holdSelectBtnImage;

  @NonNull
  public final Spinner holdSpinner;

  @NonNull
  public final LinearLayout holdSpinnerArea;

  @NonNull
  public final TextView lastWeighingIn;

  @NonNull
  public final ImageView menuStack;

  @NonNull
  public final TextView modeLabel;

  @NonNull
  public final ProgressBar syncProgressBar;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Typed only as View, so callers get no widget-specific methods from this field.
   */
  @NonNull
  public final View unsyncedIndicator;

  @NonNull
  public final TextView weighingQueueSize;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull Button actionMenuButton,
      @NonNull LinearLayout bottomBar, @NonNull Spinner depthSpinner,
      @NonNull LinearLayout depthSpinnerArea, @NonNull TextView firstWeighingOut,
      @NonNull FragmentContainerView fragmentContainer, @NonNull ImageView holdSelectBtnImage,
      @NonNull Spinner holdSpinner, @NonNull LinearLayout holdSpinnerArea,
      @NonNull TextView lastWeighingIn, @NonNull ImageView menuStack, @NonNull TextView modeLabel,
      @NonNull ProgressBar syncProgressBar, @NonNull Toolbar toolbar,
      @NonNull View unsyncedIndicator, @NonNull TextView weighingQueueSize) {
    this.rootView = rootView;
    this.actionMenuButton = actionMenuButton;
    this.bottomBar = bottomBar;
    this.depthSpinner = depthSpinner;
    this.depthSpinnerArea = depthSpinnerArea;
    this.firstWeighingOut = firstWeighingOut;
    this.fragmentContainer = fragmentContainer;
    this.holdSelectBtnImage = holdSelectBtnImage;
    this.holdSpinner = holdSpinner;
    this.holdSpinnerArea = holdSpinnerArea;
    this.lastWeighingIn = lastWeighingIn;
    this.menuStack = menuStack;
    this.modeLabel = modeLabel;
    this.syncProgressBar = syncProgressBar;
    this.toolbar = toolbar;
    this.unsyncedIndicator = unsyncedIndicator;
    this.weighingQueueSize = weighingQueueSize;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for the three-argument form with a null parent and no attachment.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attachment is requested, so the returned
    // view is the layout root itself; a non-null parent is still passed so its layout params are
    // applied.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Attachment is done by hand afterwards; attachToParent true with a null parent throws
    // NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in field order. Any null breaks out of this block with id still holding the
    // failed lookup's id, skipping the construction below. Example: if depthSpinner is absent,
    // actionMenuButton and bottomBar succeed, id is left at R.id.depthSpinner, and control jumps
    // to the error path.
    missingId: {
      id = R.id.actionMenuButton;
      Button actionMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (actionMenuButton == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.depthSpinner;
      Spinner depthSpinner = ViewBindings.findChildViewById(rootView, id);
      if (depthSpinner == null) {
        break missingId;
      }

      id = R.id.depthSpinnerArea;
      LinearLayout depthSpinnerArea = ViewBindings.findChildViewById(rootView, id);
      if (depthSpinnerArea == null) {
        break missingId;
      }

      id = R.id.firstWeighingOut;
      TextView firstWeighingOut = ViewBindings.findChildViewById(rootView, id);
      if (firstWeighingOut == null) {
        break missingId;
      }

      // The resource id is fragment_container while the field is fragmentContainer; an error
      // message would show the resource name.
      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.holdSelectBtnImage;
      ImageView holdSelectBtnImage = ViewBindings.findChildViewById(rootView, id);
      if (holdSelectBtnImage == null) {
        break missingId;
      }

      id = R.id.holdSpinner;
      Spinner holdSpinner = ViewBindings.findChildViewById(rootView, id);
      if (holdSpinner == null) {
        break missingId;
      }

      id = R.id.holdSpinnerArea;
      LinearLayout holdSpinnerArea = ViewBindings.findChildViewById(rootView, id);
      if (holdSpinnerArea == null) {
        break missingId;
      }

      id = R.id.lastWeighingIn;
      TextView lastWeighingIn = ViewBindings.findChildViewById(rootView, id);
      if (lastWeighingIn == null) {
        break missingId;
      }

      id = R.id.menuStack;
      ImageView menuStack = ViewBindings.findChildViewById(rootView, id);
      if (menuStack == null) {
        break missingId;
      }

      id = R.id.modeLabel;
      TextView modeLabel = ViewBindings.findChildViewById(rootView, id);
      if (modeLabel == null) {
        break missingId;
      }

      id = R.id.syncProgressBar;
      ProgressBar syncProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (syncProgressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.unsyncedIndicator;
      View unsyncedIndicator = ViewBindings.findChildViewById(rootView, id);
      if (unsyncedIndicator == null) {
        break missingId;
      }

      id = R.id.weighingQueueSize;
      TextView weighingQueueSize = ViewBindings.findChildViewById(rootView, id);
      if (weighingQueueSize == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups returned non-null views.
      return new ActivityMainBinding((FrameLayout) rootView, actionMenuButton, bottomBar,
          depthSpinner, depthSpinnerArea, firstWeighingOut, fragmentContainer, holdSelectBtnImage,
          holdSpinner, holdSpinnerArea, lastWeighingIn, menuStack, modeLabel, syncProgressBar,
          toolbar, unsyncedIndicator, weighingQueueSize);
    }
    // Converts the remembered id into its full resource name, in the package:type/entry form, so
    // the message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException rather than returned, so a layout missing any required view
    // fails at binding time rather than later at first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
