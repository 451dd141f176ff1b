/*
 * Connects PrimaryActivity's annotated fields to views in its layout and clears them again. The
 * one-argument constructor searches the window's decor view. Each field's required view is looked
 * up by id, cast to the field's type, and the lookup fails with a message naming the field if the
 * view is missing. unbind nulls every field and may run only once.
 */
package com.valvidex.notificationapps.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvidex.notificationapps.R;

public class PrimaryActivity_ViewBinding implements Unbinder {
  private PrimaryActivity target;

  @UiThread
  public PrimaryActivity_ViewBinding(PrimaryActivity target) {
    // Uses the whole window as the search root, so this must run after setContentView has inflated
    // the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrimaryActivity_ViewBinding(PrimaryActivity target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredView(source, R.id.rootView, "field 'mRootView'");
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mPage1 = Utils.findRequiredViewAsType(source, R.id.page1, "field 'mPage1'", TextView.class);
    target.mPage2 = Utils.findRequiredViewAsType(source, R.id.page2, "field 'mPage2'", TextView.class);
    target.mPage3 = Utils.findRequiredViewAsType(source, R.id.page3, "field 'mPage3'", TextView.class);
    target.mPage4 = Utils.findRequiredViewAsType(source, R.id.page4, "field 'mPage4'", TextView.class);
    target.mPage5 = Utils.findRequiredViewAsType(source, R.id.page5, "field 'mPage5'", TextView.class);
    target.mLabelEditWrapper = Utils.findRequiredView(source, R.id.labelEditWrapper, "field 'mLabelEditWrapper'");
    target.mLabelEditText = Utils.findRequiredViewAsType(source, R.id.labelEditText, "field 'mLabelEditText'", EditText.class);
    target.mLabelDone = Utils.findRequiredViewAsType(source, R.id.labelDone, "field 'mLabelDone'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrimaryActivity target = this.target;
    // The target is cleared before the fields, so a second unbind call hits this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null removes the activity's references to the views.
    target.mRootView = null;
    target.mToolbar = null;
    target.mPage1 = null;
    target.mPage2 = null;
    target.mPage3 = null;
    target.mPage4 = null;
    target.mPage5 = null;
    target.mLabelEditWrapper = null;
    target.mLabelEditText = null;
    target.mLabelDone = null;
  }
}
