/*
 * Abstract data-binding class for the plan_confirm layout. It holds final references to the
 * layout's tag groups, text views, flexbox and linear layouts, plus the bindable
 * PlanView.PlanModel that drives them. The static inflate and bind methods pass the layout id
 * R.layout.plan_confirm to ViewDataBinding, which returns the concrete binding. Callers then hand
 * a model to setModel and can read it back through getModel.
 */
package com.pellatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.android.geolo.library.taggroup.GeoloTagGroup;
import com.pellatec.R;
import com.pellatec.view.PlanView;
import com.google.android.flexbox.FlexboxLayout;

/**
 * Each view field is NonNull and assigned once in the constructor, so the concrete subclass must
 * supply every one of these views from the layout.
 */
public abstract class PlanConfirmBinding extends ViewDataBinding {
  @NonNull
  public final GeoloTagGroup planCategories;

  @NonNull
  public final TextView planCategoriesTitle;

  @NonNull
  public final TextView planDatesEndDate;

  @NonNull
  public final TextView planDatesEndTime;

  @NonNull
  public final TextView planDatesStartDate;

  @NonNull
  public final TextView planDatesStartTime;

  @NonNull
  public final TextView planDatesTitle;

  @NonNull
  public final FlexboxLayout planDropSpace;

  @NonNull
  public final GeoloTagGroup planIncludes;

  @NonNull
  public final TextView planIncludesTitle;

  @NonNull
  public final LinearLayout planLocation;

  @NonNull
  public final TextView planLocationChange;

  @NonNull
  public final TextView planLocationTitle;

  @NonNull
  public final TextView planLocationTxt;

  @NonNull
  public final LinearLayout planPeople;

  @NonNull
  public final TextView planPeopleTitle;

  @NonNull
  public final GeoloTagGroup planSubInstances;

  @NonNull
  public final TextView planSubInstancesTitle;

  @NonNull
  public final TextView planTimesTitle;

  @NonNull
  public final TextView planType;

  @NonNull
  public final TextView planTypesTitle;

  /**
   * Current model, written by the subclass's setModel. It is null until a model is set, which is
   * why getModel is Nullable.
   */
  @Bindable
  protected PlanView.PlanModel mModel;

  /**
   * Receives views the subclass has already located, in the same order as the fields, and stores
   * each one. _localFieldCount sizes the observable slots ViewDataBinding tracks for field-change
   * listeners.
   */
  protected PlanConfirmBinding(Object _bindingComponent, View _root, int _localFieldCount,
      GeoloTagGroup planCategories, TextView planCategoriesTitle, TextView planDatesEndDate,
      TextView planDatesEndTime, TextView planDatesStartDate, TextView planDatesStartTime,
      TextView planDatesTitle, FlexboxLayout planDropSpace, GeoloTagGroup planIncludes,
      TextView planIncludesTitle, LinearLayout planLocation, TextView planLocationChange,
      TextView planLocationTitle, TextView planLocationTxt, LinearLayout planPeople,
      TextView planPeopleTitle, GeoloTagGroup planSubInstances, TextView planSubInstancesTitle,
      TextView planTimesTitle, TextView planType, TextView planTypesTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.planCategories = planCategories;
    this.planCategoriesTitle = planCategoriesTitle;
    this.planDatesEndDate = planDatesEndDate;
    this.planDatesEndTime = planDatesEndTime;
    this.planDatesStartDate = planDatesStartDate;
    this.planDatesStartTime = planDatesStartTime;
    this.planDatesTitle = planDatesTitle;
    this.planDropSpace = planDropSpace;
    this.planIncludes = planIncludes;
    this.planIncludesTitle = planIncludesTitle;
    this.planLocation = planLocation;
    this.planLocationChange = planLocationChange;
    this.planLocationTitle = planLocationTitle;
    this.planLocationTxt = planLocationTxt;
    this.planPeople = planPeople;
    this.planPeopleTitle = planPeopleTitle;
    this.planSubInstances = planSubInstances;
    this.planSubInstancesTitle = planSubInstancesTitle;
    this.planTimesTitle = planTimesTitle;
    this.planType = planType;
    this.planTypesTitle = planTypesTitle;
  }

  /**
   * The subclass stores the model, marks its views dirty, notifies observers of the bindable
   * property and schedules a rebind.
   */
  public abstract void setModel(@Nullable PlanView.PlanModel model);

  @Nullable
  public PlanView.PlanModel getModel() {
    return mModel;
  }

  /**
   * Uses the default DataBindingComponent, so adapters installed through DataBindingUtil apply
   * here. attachToRoot decides whether the inflated tree is added to root or only takes layout
   * params from it.
   */
  @NonNull
  public static PlanConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.plan_confirm, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static PlanConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlanConfirmBinding>inflateInternal(inflater, R.layout.plan_confirm, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * to a hierarchy itself.
   */
  @NonNull
  public static PlanConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.plan_confirm, null, false, component)
   */
  @NonNull
  @Deprecated
  public static PlanConfirmBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<PlanConfirmBinding>inflateInternal(inflater, R.layout.plan_confirm, null, false, component);
  }

  /**
   * Binds a view tree that was already inflated from plan_confirm instead of inflating a new one,
   * using the default component.
   */
  public static PlanConfirmBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static PlanConfirmBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from R.layout.plan_confirm, the id
    // ViewDataBinding uses to pick this layout's binding type.
    return (PlanConfirmBinding)bind(component, view, R.layout.plan_confirm);
  }
}
