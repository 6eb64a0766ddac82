/*
 * Binds the purchase button, restore button and toolbar from ProActivity's inflated layout into
 * its fields, and clears them all on unbind so the activity no longer holds those views.
 */
package com.solrolix.terra.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.solrolix.terra.R;

public class ProActivity$$ViewBinder<T extends ProActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required and then cast to the field's type; the quoted field name
   * goes into the error raised when the id is missing from the layout.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.getPro, "field 'proButton'");
    target.proButton = finder.castView(view, R.id.getPro, "field 'proButton'");
    view = finder.findRequiredView(source, R.id.resTore, "field 'restoreButton'");
    target.restoreButton = finder.castView(view, R.id.resTore, "field 'restoreButton'");
    view = finder.findRequiredView(source, R.id.proToolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.proToolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    target.proButton = null;
    target.restoreButton = null;
    target.toolbar = null;
  }
}
