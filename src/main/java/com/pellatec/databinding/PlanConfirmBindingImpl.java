/*
 * Concrete binding that pushes a PlanView.PlanModel into the plan_confirm views and keeps them in
 * step with six ObservableField values on the model. Pending work is tracked as bits in
 * mDirtyFlags: setModel and invalidateAll set whole-model bits, each observed field sets its own
 * bit through onFieldChange, and each path then requests a rebind. executeBindings later takes and
 * clears those bits under the lock. It reads only the model values whose bits are set,
 * re-registers listeners on the fields it read, and updates just the affected views.
 */
package com.pellatec.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.pellatec.BR;
import com.pellatec.R;

public class PlanConfirmBindingImpl extends PlanConfirmBinding {

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the bindings array, so slots 11 to 25 hold views found by id.
     * Slots 0 to 10 are the other bound views, whose tags the constructor clears.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.plan_location, 11);
        sViewsWithIds.put(R.id.plan_location_title, 12);
        sViewsWithIds.put(R.id.plan_location_txt, 13);
        sViewsWithIds.put(R.id.plan_location_change, 14);
        sViewsWithIds.put(R.id.plan_people, 15);
        sViewsWithIds.put(R.id.plan_people_title, 16);
        sViewsWithIds.put(R.id.plan_types_title, 17);
        sViewsWithIds.put(R.id.plan_dates_title, 18);
        sViewsWithIds.put(R.id.plan_times_title, 19);
        sViewsWithIds.put(R.id.plan_includes_title, 20);
        sViewsWithIds.put(R.id.plan_includes, 21);
        sViewsWithIds.put(R.id.plan_subInstances_title, 22);
        sViewsWithIds.put(R.id.plan_subInstances, 23);
        sViewsWithIds.put(R.id.plan_categories_title, 24);
        sViewsWithIds.put(R.id.plan_categories, 25);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;
    /**
     * Section containers whose visibility follows the model's use flags: mboundView2 for types, 4
     * for dates, 9 for sub-instances and 10 for categories.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView10;
    @NonNull
    private final android.widget.LinearLayout mboundView2;
    @NonNull
    private final android.widget.LinearLayout mboundView4;
    @NonNull
    private final android.widget.LinearLayout mboundView9;

    /**
     * Pending bits: 0x1 type, 0x2 timeFrom, 0x4 timeTo, 0x8 dateFrom, 0x10 people, 0x20 dateTo,
     * 0x40 a new model, 0x80 a full invalidate. Every access is synchronized on this. The
     * constructor's invalidateAll replaces the all-ones start value with 0x80.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public PlanConfirmBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks mapBindings for a 26-slot array built from the root using sViewsWithIds. The
        // private constructor then picks each view out by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private PlanConfirmBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 is the number of listener slots, one per observed model field (0 type through 5
        // dateTo). The array indices follow the parent constructor's field order; for example,
        // bindings[25] becomes planCategories and bindings[3] becomes planType.
        super(bindingComponent, root, 6
            , (com.android.geolo.library.taggroup.GeoloTagGroup) bindings[25]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[18]
            , (com.google.android.flexbox.FlexboxLayout) bindings[1]
            , (com.android.geolo.library.taggroup.GeoloTagGroup) bindings[21]
            , (android.widget.TextView) bindings[20]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (com.android.geolo.library.taggroup.GeoloTagGroup) bindings[23]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[17]
            );
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        // Tags are cleared on each bound view once it has been picked out of the array. setRootTag
        // then marks the root so this binding can be looked up from it.
        this.mboundView0.setTag(null);
        this.mboundView10 = (android.widget.LinearLayout) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (android.widget.LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView9 = (android.widget.LinearLayout) bindings[9];
        this.mboundView9.setTag(null);
        this.planDatesEndDate.setTag(null);
        this.planDatesEndTime.setTag(null);
        this.planDatesStartDate.setTag(null);
        this.planDatesStartTime.setTag(null);
        this.planDropSpace.setTag(null);
        this.planType.setTag(null);
        setRootTag(root);
        // Sets the full-invalidate bit and requests a rebind, so the first pass runs every branch
        // even before a model is set. A null model then hides all four sections and shows the
        // not-selected date text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough because 0x80 alone satisfies every mask checked in
                // the first part of executeBindings.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit, including the initial 0x80, means executeBindings still has work to
            // do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variable id BR.model, the same id setModel notifies under, is accepted. Any other id returns
     * false so the caller can tell it was not applied.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.model == variableId) {
            setModel((com.pellatec.view.PlanView.PlanModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable com.pellatec.view.PlanView.PlanModel Model) {
        // The field is written before the flag, so a rebind that is already queued reads the new
        // model.
        this.mModel = Model;
        synchronized(this) {
            // 0x40 is in 0xc0 and in every per-field mask from 0xc1 to 0xe0. A new model therefore
            // rebinds every view and moves each listener slot onto its fields.
            mDirtyFlags |= 0x40L;
        }
        // Lets observers of the bindable model property see the change. requestRebind then
        // schedules executeBindings.
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings: 0 type, 1
        // timeFrom, 2 timeTo, 3 dateFrom, 4 people, 5 dateTo. Any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeModelType((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeModelTimeFrom((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeModelTimeTo((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeModelDateFrom((androidx.databinding.ObservableField<java.util.Date>) object, fieldId);
            case 4 :
                return onChangeModelPeople((androidx.databinding.ObservableField<java.util.ArrayList<java.lang.String>>) object, fieldId);
            case 5 :
                return onChangeModelDateTo((androidx.databinding.ObservableField<java.util.Date>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelType(androidx.databinding.ObservableField<java.lang.String> ModelType, int fieldId) {
        switch (fieldId) {
            // Only BR._all, the id an ObservableField reports when its value is set, marks the
            // type bit. Any other property id returns false, meaning nothing needs rebinding.
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeModelTimeFrom(androidx.databinding.ObservableField<java.lang.String> ModelTimeFrom, int fieldId) {
        switch (fieldId) {
            // Same rule for timeFrom, which marks bit 0x2.
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeModelTimeTo(androidx.databinding.ObservableField<java.lang.String> ModelTimeTo, int fieldId) {
        switch (fieldId) {
            // Same rule for timeTo, which marks bit 0x4.
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeModelDateFrom(androidx.databinding.ObservableField<java.util.Date> ModelDateFrom, int fieldId) {
        switch (fieldId) {
            // Same rule for dateFrom, which marks bit 0x8.
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeModelPeople(androidx.databinding.ObservableField<java.util.ArrayList<java.lang.String>> ModelPeople, int fieldId) {
        switch (fieldId) {
            // Same rule for people, which marks bit 0x10.
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeModelDateTo(androidx.databinding.ObservableField<java.util.Date> ModelDateTo, int fieldId) {
        switch (fieldId) {
            // Same rule for dateTo, which marks bit 0x20.
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared in one locked step. A change that arrives while views
        // are being updated sets fresh bits and gets its own pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Locals start at defaults. Each one is filled and consumed under the same mask, so a
        // skipped block leaves its value unread.
        int planCategoriesVisibility = 0;
        int planTypesVisibility = 0;
        int planDatesVisibility = 0;
        int planSubInstancesVisibility = 0;
        androidx.databinding.ObservableField<java.lang.String> modelType = null;
        java.lang.String modelTypeGet = null;
        java.lang.String utilsGetTextModelTypeGet = null;
        androidx.databinding.ObservableField<java.lang.String> modelTimeFrom = null;
        java.lang.String modelTimeFromGet = null;
        androidx.databinding.ObservableField<java.lang.String> modelTimeTo = null;
        java.lang.String modelTimeToGet = null;
        androidx.databinding.ObservableField<java.util.Date> modelDateFrom = null;
        java.util.Date modelDateFromGet = null;
        boolean modelDateFromGetNotNull = false;
        int modelDateFromColor = 0;
        java.lang.String modelDateFromString = null;
        java.lang.String planDatesStartDateText = null;
        androidx.databinding.ObservableField<java.util.ArrayList<java.lang.String>> modelPeople = null;
        java.util.ArrayList<java.lang.String> modelPeopleGet = null;
        androidx.databinding.ObservableField<java.util.Date> modelDateTo = null;
        java.util.Date modelDateToGet = null;
        boolean modelDateToGetNotNull = false;
        int modelDateToColor = 0;
        java.lang.String modelDateToString = null;
        java.lang.String planDatesEndDateText = null;
        // Read once, so the whole pass works on one model even if setModel runs meanwhile.
        com.pellatec.view.PlanView.PlanModel model = mModel;

        // 0xff covers bits 0x1 to 0x80. The higher bits tested later are set only inside this
        // block.
        if ((dirtyFlags & 0xffL) != 0) {


            // 0xc1 means a full invalidate (0x80), a new model (0x40) or a type change (0x1). For
            // example, after only timeTo changes, dirtyFlags is 0x4, so only the 0xc4 block runs
            // and only planDatesEndTime gets new text.
            if ((dirtyFlags & 0xc1L) != 0) {

                    // read model.type
                    modelType = model != null ? model.type : null;
                    // Moves listener slot 0 onto the current model's type field and drops any
                    // listener on a previous model's field. A null field simply clears the slot.
                    updateRegistration(0, modelType);

                    // With a null model or field, modelTypeGet stays null and null is what
                    // Utils.getText receives.
                    if (modelType != null) {
                        // read model.type.get()
                        modelTypeGet = modelType.get();
                    }
                    // read com.pellatec.utils.Utils.getText(model.type.get())
                    utilsGetTextModelTypeGet = com.pellatec.utils.Utils.getText(modelTypeGet);
            }
            if ((dirtyFlags & 0xc2L) != 0) {

                    // read model.timeFrom
                    modelTimeFrom = model != null ? model.timeFrom : null;
                    // Slot 1 follows timeFrom. A null field leaves the text value null.
                    updateRegistration(1, modelTimeFrom);

                    if (modelTimeFrom != null) {
                        // read model.timeFrom.get()
                        modelTimeFromGet = modelTimeFrom.get();
                    }
            }
            if ((dirtyFlags & 0xc4L) != 0) {

                    // read model.timeTo
                    modelTimeTo = model != null ? model.timeTo : null;
                    // Slot 2 follows timeTo.
                    updateRegistration(2, modelTimeTo);

                    if (modelTimeTo != null) {
                        // read model.timeTo.get()
                        modelTimeToGet = modelTimeTo.get();
                    }
            }
            if ((dirtyFlags & 0xc8L) != 0) {

                    // read model.dateFrom
                    modelDateFrom = model != null ? model.dateFrom : null;
                    // Slot 3 follows dateFrom. Its date also decides the text color and text
                    // below.
                    updateRegistration(3, modelDateFrom);

                    if (modelDateFrom != null) {
                        // read model.dateFrom.get()
                        modelDateFromGet = modelDateFrom.get();
                    }
                    // read model.dateFrom.get() != null
                    modelDateFromGetNotNull = modelDateFromGet != null;
                    // 0x800 is set only on the local copy. It lets the formatting step below run
                    // only for a non-null start date, so format never receives null.
                    if (modelDateFromGetNotNull) {
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x800000L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x400000L;
                    }
                    // read (model.dateFrom.get() != null) ? @color/gray_darker : @color/trivia_button_wrong
                    modelDateFromColor = getColorFromResource(planDatesStartDate, modelDateFromGetNotNull ? R.color.gray_darker : R.color.trivia_button_wrong);
            }
            if ((dirtyFlags & 0xd0L) != 0) {

                    // read model.people
                    modelPeople = model != null ? model.people : null;
                    // Slot 4 follows the people list, which may be null.
                    updateRegistration(4, modelPeople);

                    if (modelPeople != null) {
                        // read model.people.get()
                        modelPeopleGet = modelPeople.get();
                    }
            }
            if ((dirtyFlags & 0xe0L) != 0) {

                    // read model.dateTo
                    modelDateTo = model != null ? model.dateTo : null;
                    // Slot 5 follows dateTo.
                    updateRegistration(5, modelDateTo);

                    if (modelDateTo != null) {
                        // read model.dateTo.get()
                        modelDateToGet = modelDateTo.get();
                    }
                    // read model.dateTo.get() != null
                    modelDateToGetNotNull = modelDateToGet != null;
                    // 0x8000 plays the same role for the end date as 0x800 does for the start
                    // date.
                    if (modelDateToGetNotNull) {
                            dirtyFlags |= 0x8000L;
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                            dirtyFlags |= 0x10000L;
                    }
                    // read (model.dateTo.get() != null) ? @color/gray_darker : @color/trivia_button_wrong
                    modelDateToColor = getColorFromResource(planDatesEndDate, modelDateToGetNotNull ? R.color.gray_darker : R.color.trivia_button_wrong);
            }
            // The four use flags are plain method calls with no listener, so they are read only on
            // a new model or a full invalidate. A null model leaves all four false and hides every
            // section.
            if ((dirtyFlags & 0xc0L) != 0) {
                    // read model.isUseCategories()
                    boolean modelIsUseCategories = false;
                    // read model.isUseTypes()
                    boolean modelIsUseTypes = false;
                    // read model.isUseSubInstances()
                    boolean modelIsUseSubInstances = false;
                    // read model.isUseDates()
                    boolean modelIsUseDates = false;
                    if (model != null) {
                        // read model.isUseCategories()
                        modelIsUseCategories = model.isUseCategories();
                        // read model.isUseTypes()
                        modelIsUseTypes = model.isUseTypes();
                        // read model.isUseSubInstances()
                        modelIsUseSubInstances = model.isUseSubInstances();
                        // read model.isUseDates()
                        modelIsUseDates = model.isUseDates();
                    }
                    if ((dirtyFlags & 0xc0L) != 0) {
                            dirtyFlags = modelIsUseCategories ? (dirtyFlags | 0x200000L) : (dirtyFlags | 0x100000L);
                    }
                    if ((dirtyFlags & 0xc0L) != 0) {
                            dirtyFlags = modelIsUseTypes ? (dirtyFlags | 0x80000L) : (dirtyFlags | 0x40000L);
                    }
                    if ((dirtyFlags & 0xc0L) != 0) {
                            dirtyFlags = modelIsUseSubInstances ? (dirtyFlags | 0x2000L) : (dirtyFlags | 0x1000L);
                    }
                    if ((dirtyFlags & 0xc0L) != 0) {
                            dirtyFlags = modelIsUseDates ? (dirtyFlags | 0x200L) : (dirtyFlags | 0x100L);
                    }


                    // read model.isUseCategories() ? View.VISIBLE : View.GONE
                    planCategoriesVisibility = modelIsUseCategories ? android.view.View.VISIBLE : android.view.View.GONE;
                    // read model.isUseTypes() ? View.VISIBLE : View.GONE
                    planTypesVisibility = modelIsUseTypes ? android.view.View.VISIBLE : android.view.View.GONE;
                    // read model.isUseSubInstances() ? View.VISIBLE : View.GONE
                    planSubInstancesVisibility = modelIsUseSubInstances ? android.view.View.VISIBLE : android.view.View.GONE;
                    // read model.isUseDates() ? View.VISIBLE : View.GONE
                    planDatesVisibility = modelIsUseDates ? android.view.View.VISIBLE : android.view.View.GONE;
            }
        }

        // Formats the end date with the "dd MMMM" pattern only when 0x8000 marked it non-null in
        // this pass.
        if ((dirtyFlags & 0x8000L) != 0) {
                // read com.pellatec.utils.StringUtils.getDateFormat("dd MMMM").format(model.dateTo.get())
                modelDateToString = com.pellatec.utils.StringUtils.getDateFormat("dd MMMM").format(modelDateToGet);
        }
        // Formats the start date with the same pattern, gated by 0x800.
        if ((dirtyFlags & 0x800L) != 0) {
                // read com.pellatec.utils.StringUtils.getDateFormat("dd MMMM").format(model.dateFrom.get())
                modelDateFromString = com.pellatec.utils.StringUtils.getDateFormat("dd MMMM").format(modelDateFromGet);
        }
        // Example: if dateFrom holds null, 0x800 is not set and modelDateFromString stays null.
        // The text then falls back to the not_selected_date string, shown in the color chosen
        // above.
        if ((dirtyFlags & 0xc8L) != 0) {
                // read (model.dateFrom.get() != null) ? formatted date : @string/not_selected_date
                planDatesStartDateText = modelDateFromGetNotNull ? modelDateFromString : planDatesStartDate.getResources().getString(R.string.not_selected_date);
        }
        // The end date follows the same rule, with not_selected_date used when dateTo holds null.
        if ((dirtyFlags & 0xe0L) != 0) {
                // read (model.dateTo.get() != null) ? formatted date : @string/not_selected_date
                planDatesEndDateText = modelDateToGetNotNull ? modelDateToString : planDatesEndDate.getResources().getString(R.string.not_selected_date);
        }

        // Applies the four section visibilities only when the use flags were re-read.
        if ((dirtyFlags & 0xc0L) != 0) {

            this.mboundView10.setVisibility(planCategoriesVisibility);
            this.mboundView2.setVisibility(planTypesVisibility);
            this.mboundView4.setVisibility(planDatesVisibility);
            this.mboundView9.setVisibility(planSubInstancesVisibility);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            // Color and text for the end date come from the same 0xe0 pass, so they always agree
            // on whether a date is set.
            this.planDatesEndDate.setTextColor(modelDateToColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.planDatesEndDate, planDatesEndDateText);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            // The time string is shown exactly as the field holds it, including null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.planDatesEndTime, modelTimeToGet);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            // Start date color and text are applied together, matching the 0xc8 computation.
            this.planDatesStartDate.setTextColor(modelDateFromColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.planDatesStartDate, planDatesStartDateText);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            // Start time is shown exactly as the field holds it.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.planDatesStartTime, modelTimeFromGet);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            // The list, possibly null, is handed together with planDropSpace to
            // PlanConfirmView.setPeople.
            com.pellatec.view.PlanConfirmView.setPeople(this.planDropSpace, modelPeopleGet);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            // The type text is whatever Utils.getText returned for the field's value.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.planType, utilsGetTextModelTypeGet);
        }
    }
}
