/*
 * Builds Android views in code with shared layout parameters, text sizes, fonts and colours, and
 * runs fade transitions between them. It also shows the popup menus for a GeoObject in a list and
 * for an item of a SmartDay plan. Each menu handler toggles or changes the object, stores it
 * through the DAO layer, records the action with GeoDataService and then refreshes the list, map
 * or activity. Menus are wired by item id: showOptions adds ids 1 to 4, which onClickOptions
 * dispatches, and showOptionsEdit adds ids 5 to 7, which onClickOptionsEdit dispatches. Apart from
 * the static SmartsListActivity.SMART_DATE written by changeDay, the only state touched is on the
 * objects and views passed in.
 */
package com.pellatec.utils;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.android.geolo.library.taggroup.GeoloTagGroup;
import com.pellatec.R;
import com.pellatec.activity.ListActivity;
import com.pellatec.activity.SmartsListActivity;
import com.pellatec.dao.Dao;
import com.pellatec.dao.SmartDao;
import com.pellatec.model.GeoObject;
import com.pellatec.model.SmartDay;
import com.pellatec.model.SmartItem;
import com.pellatec.service.GeoDataService;
import com.pellatec.service.ImageService;
import com.pellatec.utils.generic.Constants;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.utils.generic.Logger;
import com.pellatec.view.MapView;
import com.pellatec.view.RateView;
import com.pellatec.view.tools.ExpandableTextView;
import com.pellatec.view.tools.NestedRecyclerView;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.orhanobut.dialogplus.SimpleAnimationListener;

import devs.mulham.horizontalcalendar.HorizontalCalendar;
import devs.mulham.horizontalcalendar.HorizontalCalendarView;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarPredicate;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds only static helpers and no fields, so callers share no state through it; every method
 * works on the views and activities it is given.
 */
public class ViewUtils {

    /**
     * The layout params only take effect when the caller adds the view to a CoordinatorLayout.
     */
    public static NestedScrollView createScrollView(Context context) {
        NestedScrollView scrollView = new NestedScrollView(context);
        CoordinatorLayout.LayoutParams coordinatorParams = new CoordinatorLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        // The scrolling behaviour makes the coordinator place this view below an AppBarLayout and
        // pass its scroll on to that bar; without it the content would sit under the bar.
        coordinatorParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        scrollView.setLayoutParams(coordinatorParams);
        return scrollView;
    }

    /**
     * The params are RelativeLayout.LayoutParams, so they are read correctly only when the parent
     * is itself a RelativeLayout.
     */
    public static RelativeLayout createRelativeLayout(Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        return layout;
    }

    /**
     * Vertical, full width and as tall as its content; the horizontal variant below differs only
     * in orientation.
     */
    public static LinearLayout createLinearLayout(Context context) {
        return createLinearLayout(context, true, WRAP_CONTENT);
    }

    public static LinearLayout createLinearLayoutHorizontal(Context context) {
        return createLinearLayout(context, false, WRAP_CONTENT);
    }

    /**
     * Width is always MATCH_PARENT; height is either a pixel count or one of the MATCH_PARENT or
     * WRAP_CONTENT constants. Any value of vertical other than true gives a horizontal layout.
     */
    public static LinearLayout createLinearLayout(Context context, boolean vertical, int height) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, height));
        if (vertical) {
            layout.setOrientation(LinearLayout.VERTICAL);
        } else {
            layout.setOrientation(LinearLayout.HORIZONTAL);
        }
        return layout;
    }

    /**
     * Starts from the plain text view at title size, then centres, bolds and recolours it.
     */
    public static TextView createTitleView(Context context, CharSequence text, int color) {
        TextView detailTitle = createTextView(context, text, R.dimen.text_title, false, false, false);
        detailTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        Utils.setFontCatamaranBold(context, detailTitle);
        int dimPad = DimensUtils.getHorizontalMargin(context);
        // This call must come after createTextView, because it replaces the padding that
        // DimensUtils.setPaddings applied there with the horizontal margin at both sides, a larger
        // top gap and a minimal bottom gap.
        detailTitle.setPadding(dimPad, DimensUtils.get(context, R.dimen.vertical_margin_title), dimPad, DimensUtils.get(context, R.dimen.vertical_margin_min));
        detailTitle.setTextColor(color);
        return detailTitle;
    }

    public static TextView createTextViewWithLink(Context context, CharSequence text) {
        return createTextView(context, text, R.dimen.text_size, false, true, false);
    }

    public static TextView createTextView(Context context, CharSequence text) {
        return createTextView(context, text, R.dimen.text_size, false, false, false);
    }

    /**
     * Links are enabled so that anchors in the HTML can be tapped; the "-" placeholder is replaced
     * at once by the parsed HTML.
     */
    public static TextView createTextViewFromHtml(Context context, String html) {
        TextView text = createTextView(context, "-", R.dimen.text_size, false, true, false);
        text.setText(StringUtils.fromHtml(html));
        return text;
    }

    /**
     * The string goes to setText as it is, inside an ExpandableTextView with link handling on.
     */
    public static TextView createExpandableTextViewFromHtml(Context context, String html) {
        return createTextView(context, html, R.dimen.text_size, false, true, true);
    }

    /**
     * Shared builder behind the other text helpers. The size is read as a dimension already
     * converted to pixels and is applied with COMPLEX_UNIT_PX, so it is not scaled again. For
     * example, a 16sp dimension at a scale of 2 gives 32 px; setting that value as sp would scale
     * it a second time.
     */
    public static TextView createTextView(Context context, CharSequence text, int dimenTextSize, boolean bold, boolean link, boolean expand) {
        TextView textView;
        // Only the class changes with expand; the layout, padding, font, colour and text set below
        // are the same for both kinds.
        if (expand) {
            textView = new ExpandableTextView(context);
        } else {
            textView = new TextView(context);
        }
        textView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        DimensUtils.setPaddings(context, textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(dimenTextSize));
        // Bold is a different font family, sans-serif-medium, rather than Typeface.BOLD on the
        // regular face.
        if (!bold) {
            textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        } else {
            textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        }
        textView.setTextColor(Color.DKGRAY);
        textView.setText(text);
        if (link) {
            // Only views built with link set get a movement method, so plain text views never
            // react to taps on URL spans.
            textView.setMovementMethod(new LinkMovementMethod() {
                // Links are only followed on release; other touch events are not consumed
                @Override
                public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        return super.onTouchEvent(widget, buffer, event);
                    }
                    // Down and move events are reported as not handled by the movement method.
                    return false;
                }
            });
        }
        return textView;
    }

    /**
     * Loads the image from a local resource right after the view has been built.
     */
    public static ImageView createImageView(Context context, boolean centerCrop, int idResImage) {
        ImageView imageView = createImageView(context, centerCrop);
        imageView.setImageResource(idResImage);
        return imageView;
    }

    /**
     * The image is looked up by a string id through ImageService, which is also given the
     * placeholder resource.
     */
    public static ImageView createImageView(GenericActivity activity, boolean centerCrop, String idStringImage, int placeHolder) {
        ImageView imageView = createImageView(activity, centerCrop);
        ImageService.setImage(activity, imageView, idStringImage, placeHolder);
        return imageView;
    }

    /**
     * When centerCrop is false the scale type is left at the ImageView default, FIT_CENTER.
     */
    public static ImageView createImageView(Context context, boolean centerCrop) {
        ImageView mediaView = new ImageView(context);
        mediaView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        if (centerCrop) {
            mediaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        return mediaView;
    }

    /**
     * Builds a zoomable PhotoView that fills its parent. The mediaId parameter is final so that
     * the overridden onDraw can name it in the log.
     */
    public static View createPhotoView(GenericActivity activity, final String mediaId, int placeHolder) {
        PhotoView mediaView = new PhotoView(activity) {

            @Override
            protected void onDraw(Canvas canvas) {
                // An exception thrown while drawing is logged with the media id and goes no
                // further, so the frame is left without the image.
                try {
                    super.onDraw(canvas);
                } catch (Exception e) {
                    Logger.w("Error drawing media " + mediaId, e);
                }
            }

        };
        mediaView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        ImageService.setImage(activity, mediaView, mediaId, placeHolder, true);
        return mediaView;
    }

    /**
     * Starts from the borderless button-bar style and then replaces its background with
     * R.drawable.button.
     */
    public static Button createButton(Context context, String text) {
        Button button = new Button(context, null, android.R.attr.buttonBarButtonStyle);
        button.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_min));
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.button);
        Utils.setFontCatamaranBold(context, button);

        // setShapeColor recolours whatever getBackground returns, so it must run after
        // setBackgroundResource; called earlier, it would tint the style's default background,
        // which is replaced on the next line.
        setShapeColor(button, Constants.COLOR_BLUE_DARK);
        // 50 dp of padding on the left and right and none at the top or bottom, so the button's
        // height comes from its text.
        int pad = DimensUtils.dpToPx(50);
        button.setPadding(pad, 0, pad, 0);
        return button;
    }

    /**
     * Square button whose side is the btn_img dimension. The transparent background leaves only
     * the icon visible, and FIT_CENTER scales the icon to fit inside that square.
     */
    public static ImageButton createButtonImage(Context context, int idResImage) {
        ImageButton imageButton = new ImageButton(context);
        imageButton.setLayoutParams(new LinearLayout.LayoutParams(DimensUtils.get(context, R.dimen.btn_img), DimensUtils.get(context, R.dimen.btn_img)));
        imageButton.setImageResource(idResImage);
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageButton;
    }

    /**
     * Inflating with attachToRoot false makes inflate return the TextInputLayout itself and still
     * builds layout params from the container; with true it would return the container and the
     * cast would fail. The view is then added to the container explicitly.
     */
    public static TextInputLayout createInput(Context context, ViewGroup container, String hint) {
        TextInputLayout textInputLayout = (TextInputLayout) LayoutInflater.from(context).inflate(R.layout.input, container, false);
        textInputLayout.setHint(hint);
        container.addView(textInputLayout);
        return textInputLayout;
    }

    /**
     * Has horizontal margins on both sides and a vertical margin at the bottom only. No label is
     * set, so the caller must supply the text.
     */
    public static CheckBox createCheckBox(Context context) {
        CheckBox checkBox = new CheckBox(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        int margins = DimensUtils.get(context, R.dimen.horizontal_margin);
        params.setMargins(margins, 0, margins, DimensUtils.get(context, R.dimen.vertical_margin));
        checkBox.setLayoutParams(params);
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_bigger));
        checkBox.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        checkBox.setTextColor(Color.DKGRAY);
        return checkBox;
    }

    /**
     * Adds one RadioButton per label, in the order given, with none checked. Each button, the last
     * one included, gets a bottom margin of vertical_margin_max. With no labels the group comes
     * back empty.
     */
    public static RadioGroup createRadioGroup(Context context, String... labels) {
        RadioGroup rg = new RadioGroup(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        int margins = DimensUtils.get(context, R.dimen.horizontal_margin);
        params.setMargins(margins, 0, margins, 0);
        rg.setLayoutParams(params);
        rg.setOrientation(RadioGroup.VERTICAL);
        for (String label : labels) {
            RadioButton radioButton = new RadioButton(context);
            RadioGroup.LayoutParams radioButtonParams = new RadioGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            radioButtonParams.setMargins(0, 0, 0, DimensUtils.get(context, R.dimen.vertical_margin_max));
            radioButton.setLayoutParams(radioButtonParams);
            radioButton.setText(label);
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_bigger));
            radioButton.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            radioButton.setTextColor(Color.DKGRAY);
            rg.addView(radioButton);
        }
        return rg;
    }

    // Uses reflection on the internal popup helper to show icons in the menu
    public static void setForceShowIcon(PopupMenu popupMenu) {
        // The fields are scanned on the runtime class of popupMenu, and the loop stops at the
        // first field named mPopup. Any failure, such as a missing field or method or a null
        // helper, is caught and printed, and the menu then shows without icons.
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    // Resolves the helper's class from its own name so that
                    // setForceShowIcon(boolean) can be looked up and called on it.
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the fill colour according to the kind of drawable: through its Paint for a
     * ShapeDrawable and through setColor for a GradientDrawable or ColorDrawable. Any other kind
     * of background, such as a layer or state list, or no background at all, is only logged, and
     * the view keeps its colours.
     */
    public static void setShapeColor(View view, int color) {
        Drawable background = view.getBackground();
        if (background instanceof ShapeDrawable) {
            ShapeDrawable shapeDrawable = (ShapeDrawable) background;
            shapeDrawable.getPaint().setColor(color);
        } else if (background instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) background;
            gradientDrawable.setColor(color);
        } else if (background instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) background;
            colorDrawable.setColor(color);
        } else if (background != null) {
            Logger.e("not implemented type " + background.getClass());
        } else {
            Logger.e("not implemented type - background null");
        }
    }

    /**
     * Only a GradientDrawable can take a stroke; the border is set to 2 dp converted to pixels.
     * Every other case is logged and left unchanged.
     */
    public static void setShapeBorderColor(View view, int color) {
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) background;
            gradientDrawable.setStroke(DimensUtils.dpToPx(2), color);
        } else if (background != null) {
            Logger.e("not implemented type " + background.getClass());
        } else {
            Logger.e("not implemented type - background null");
        }
    }

    /**
     * Light style: unchecked tags show their text in the border colour, and checked tags show
     * white text on a background filled with the border colour.
     */
    public static void initTagsLight(GeoloTagGroup tagsView, int colorBorder) {
        initTags(tagsView, colorBorder, colorBorder, Color.WHITE);
    }

    /**
     * Dark style: the text is white whether a tag is checked or not, so unchecked tags suit a dark
     * backdrop.
     */
    public static void initTagsDark(GeoloTagGroup tagsView, int colorBorder) {
        initTags(tagsView, colorBorder, Color.WHITE, Color.WHITE);
    }

    // The tag group exposes no setters for its colors, so they are set by reflection
    public static void initTags(GeoloTagGroup tagsView, int colorBorder, int colorText, int checkedColorText) {
        // The fields are written in this order, and the first lookup or write that fails stops the
        // rest; values already written stay. The unchecked background is always transparent, while
        // the checked and pressed backgrounds use the border colour.
        try {
            ReflectUtils.getField(tagsView.getClass(), "borderColor").set(tagsView, colorBorder);
            ReflectUtils.getField(tagsView.getClass(), "textColor").set(tagsView, colorText);
            ReflectUtils.getField(tagsView.getClass(), "backgroundColor").set(tagsView, Color.TRANSPARENT);
            ReflectUtils.getField(tagsView.getClass(), "checkedBorderColor").set(tagsView, colorBorder);
            ReflectUtils.getField(tagsView.getClass(), "checkedTextColor").set(tagsView, checkedColorText);
            ReflectUtils.getField(tagsView.getClass(), "checkedBackgroundColor").set(tagsView, colorBorder);
            ReflectUtils.getField(tagsView.getClass(), "pressedBackgroundColor").set(tagsView, colorBorder);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Inflates the calendar without attaching it, so the caller must add the returned view to the
     * container. The dates shown run from dateMin to dateMax, with dateStart selected and
     * disablePredicate greying out days. Both text colours come from the activity, so a selected
     * day stands out only through the selector colour.
     */
    public static HorizontalCalendarView createCalendarView(GenericActivity activity, ViewGroup container, Calendar dateStart, Calendar dateMin, Calendar dateMax, HorizontalCalendarPredicate disablePredicate, HorizontalCalendarListener calendarListener) {
        HorizontalCalendarView calendarView = (HorizontalCalendarView) LayoutInflater.from(activity).inflate(R.layout.calendar_horizontal, container, false);
        int selectColor = activity.getTextColor();
        int unselectColor = activity.getTextColor();
        // Stores dateStart as the activity's selected date before any listener is attached, so
        // planItem has that date to use until something else changes it.
        activity.setSelectedDate(dateStart.getTime());
        // The top line shows the weekday and month abbreviations, the middle line shows the
        // default day number, and the bottom text is hidden.
        HorizontalCalendar horizontalCalendar = new HorizontalCalendar.Builder(calendarView, R.id.calendarView)
                .defaultSelectedDate(dateStart)
                .range(dateMin, dateMax).configure().showBottomText(false).formatTopText("EEE MMM")
                .sizeTopText(12f).sizeMiddleText(18f)
                .selectorColor(selectColor)
                .colorTextTop(unselectColor, selectColor).colorTextMiddle(unselectColor, selectColor)
                .end().disableDates(disablePredicate).build();
        horizontalCalendar.setCalendarListener(calendarListener);
        return calendarView;
    }

    public static void fadeIn(Context context, final View view) {
        fadeIn(context, view, null);
    }

    /**
     * A view that is already VISIBLE is not animated, and the runnable then runs at once on the
     * calling thread. Otherwise the view is made visible first so that the fade can be seen, and
     * the runnable is deferred to the end of the animation.
     */
    public static void fadeIn(Context context, final View view, final Runnable runnable) {
        if (view.getVisibility() == VISIBLE) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        view.setVisibility(VISIBLE);
        showAnimation(context, view, R.anim.fade_in, runnable);
    }

    public static void fadeOut(Context context, final View view) {
        fadeOut(context, view, null);
    }

    /**
     * A view that is already GONE is left alone and the runnable runs at once. Otherwise
     * visibility is set to GONE before the fade_out animation starts, and the runnable is tied to
     * that animation's end.
     */
    public static void fadeOut(Context context, final View view, final Runnable runnable) {
        if (view.getVisibility() == GONE) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        view.setVisibility(GONE);
        showAnimation(context, view, R.anim.fade_out, runnable);
    }

    /**
     * If the view is null, no animation starts and the runnable never runs. Only the end callback
     * is used, so callers learn nothing about the start or repeats.
     */
    public static void showAnimation(Context context, final View view, int anim, final Runnable runnable) {
        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(context, anim);
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation anim) {
                    if (null != runnable) {
                        runnable.run();
                    }
                }
            });
            view.startAnimation(animation);
        }
    }

    /**
     * An empty container just receives newView and fades it in. Otherwise the whole container
     * fades out first; the callback then swaps the children and fades the container back in, so
     * old and new content are never shown at the same time.
     */
    public static void showAnimated(final Context context, final ViewGroup container, final View newView) {
        if (container.getChildCount() == 0) {
            container.addView(newView);
            fadeIn(context, newView);
            return;
        }
        fadeOut(context, container, () -> {
            container.removeAllViews();
            container.addView(newView);
            // The container, not newView, is faded here, because fadeOut left the container GONE.
            fadeIn(context, container);
        });
    }

    /**
     * The default divider is light grey with 10 dp above and below it.
     */
    public static void createDivider(Context context, LinearLayout view) {
        createDivider(context, view, Color.LTGRAY);
    }

    public static void createDivider(Context context, LinearLayout view, int color) {
        int margin = DimensUtils.dpToPx(10);
        createDivider(context, view, color, margin, margin);
    }

    public static void createDivider(Context context, LinearLayout view, int color, int marginTop, int marginBottom) {
        int dividerHeight = DimensUtils.dpToPx(1);
        LinearLayout.LayoutParams layoutParamsDivider = new LinearLayout.LayoutParams(MATCH_PARENT, dividerHeight);
        layoutParamsDivider.setMargins(0, marginTop, 0, marginBottom);
        View divider = new View(context);
        divider.setBackgroundColor(color);
        divider.setLayoutParams(layoutParamsDivider);
        view.addView(divider);
    }

    /**
     * The GeoObject is looked up once, when the menu opens, and the click listener captures it.
     * Plan (id 1) and check-in (id 2) are offered only for schedule or location entity types, and
     * plan also needs the agenda feature and hideAgenda to be false. Favorite (3) and rate (4) are
     * always offered. The check-in and favorite labels reflect the current state, so an item
     * already set offers removal. The ids must match the cases in onClickOptions.
     */
    public static void showOptions(final GenericActivity activity, final NestedRecyclerView listView, View view, String elementType, String elementId, boolean hideAgenda, int position) {
        final GeoObject go = Dao.getGeoObject(activity.getInstanceId(), elementType, elementId);
        PopupMenu popupMenu = new PopupMenu(activity, view);
        ViewUtils.setForceShowIcon(popupMenu);
        int itemSize = DimensUtils.get(activity, R.dimen.popup_item_size);
        if (activity.getInstance().isGeoSchedule(go.entityType) || activity.getInstance().isGeoLocation(go.entityType)) {
            if (!hideAgenda && activity.getInstance().get().hasAgenda) {
                // The arguments are group 1, item id 1 and order 1; the id is what onClickOptions
                // switches on.
                popupMenu.getMenu().add(1, 1, 1, R.string.plan).setIcon(ImageUtils.tintDrawable(activity, R.drawable.ic_today, Color.BLACK, itemSize));
            }
            popupMenu.getMenu().add(1, 2, 2, go.checkin ? R.string.checkin_remove : R.string.checkin).setIcon(ImageUtils.tintDrawable(activity, R.drawable.ic_check, Color.BLACK, itemSize));
        }
        popupMenu.getMenu().add(1, 3, 3, go.favorite ? R.string.favorite_remove : R.string.favorite).setIcon(ImageUtils.tintDrawable(activity, R.drawable.ic_favorite, Color.BLACK, itemSize));
        popupMenu.getMenu().add(1, 4, 4, R.string.rate).setIcon(ImageUtils.tintDrawable(activity, R.drawable.ic_star, Color.BLACK, itemSize));
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(item -> onClickOptions(activity, listView, item, go, position));
    }

    /**
     * Ids 5 to 7 are separate from those of showOptions and are dispatched by onClickOptionsEdit.
     */
    public static void showOptionsEdit(final SmartsListActivity activity, View view, final SmartDay sd, final SmartItem si) {
        PopupMenu popupMenu = new PopupMenu(activity, view);
        ViewUtils.setForceShowIcon(popupMenu);
        int itemSize = DimensUtils.get(activity, R.dimen.popup_item_size);
        popupMenu.getMenu().add(1, 5, 5, R.string.change_position).setIcon(ImageUtils.tintDrawable(activity, R.drawable.ic_unfold_more, Color.BLACK, itemSize));
        popupMenu.getMenu().add(1, 6, 6, R.string.change_day).setIcon(ImageUtils.tintDrawable(activity, R.drawable.ic_calendar, Color.BLACK, itemSize));
        popupMenu.getMenu().add(1, 7, 7, R.string.remove).setIcon(ImageUtils.tintDrawable(activity, R.drawable.ic_delete, Color.BLACK, itemSize));
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(item -> onClickOptionsEdit(activity, item, sd, si));
    }

    /**
     * Returns true for every id it knows, so the menu consumes the click, and false for any other
     * id. Only check-in and favorite refresh the row at the given position, so its label or badge
     * follows the new state; planning and rating leave the row as it is.
     */
    private static boolean onClickOptions(GenericActivity activity, NestedRecyclerView<GenericActivity, Object> listView, MenuItem item, GeoObject go, int position) {
        switch (item.getItemId()) {
            case 1:
                planItem(activity, go);
                return true;
            case 2:
                setCheckin(activity, go);
                listView.refreshItem(position);
                return true;
            case 3:
                setFavorite(activity, go);
                listView.refreshItem(position);
                return true;
            case 4:
                RateView.getInstance().show(activity, go);
                return true;
        }
        return false;
    }

    /**
     * The GeoObject is looked up when the item is tapped, not when the menu opens, and is passed
     * to each action for action logging.
     */
    private static boolean onClickOptionsEdit(final SmartsListActivity activity, MenuItem item, final SmartDay sd, final SmartItem si) {
        final GeoObject go = Dao.getGeoObject(activity.getInstanceId(), si.getEntityType(), si.getEntityId());
        switch (item.getItemId()) {
            case 5:
                changePosition(activity, sd, si, go);
                return true;
            case 6:
                changeDay(activity, sd, si, go);
                return true;
            case 7:
                removeItemAlert(activity, sd, si, go);
                return true;
        }
        return false;
    }

    /**
     * Flips the flag, stores the object, records the new value, then shows a toast for the new
     * state. For example, favorite false becomes true, so "favorite" is saved with true and
     * favorite_added is shown.
     */
    public static void setFavorite(GenericActivity activity, GeoObject go) {
        go.favorite = !go.favorite;
        Dao.objects().put(go);
        GeoDataService.getInstance().saveAction(activity, go, "favorite", go.favorite);
        if (go.favorite) {
            Utils.showToast(activity, R.string.favorite_added);
        } else {
            Utils.showToast(activity, R.string.favorite_removed);
        }
    }

    /**
     * Same toggle, store, log and toast sequence as setFavorite. The map marker is then refreshed,
     * but only when the activity is a ListActivity or SmartsListActivity and its map view is not
     * null.
     */
    public static void setCheckin(GenericActivity activity, GeoObject go) {
        go.checkin = !go.checkin;
        Dao.objects().put(go);
        GeoDataService.getInstance().saveAction(activity, go, "checkin", go.checkin);
        if (go.checkin) {
            Utils.showToast(activity, R.string.checkin_added);
        } else {
            Utils.showToast(activity, R.string.checkin_removed);
        }
        MapView mapView = null;
        if (activity instanceof ListActivity) {
            mapView = ((ListActivity) activity).getMapView();
        } else if (activity instanceof SmartsListActivity) {
            mapView = ((SmartsListActivity) activity).getMapView();
        }
        if (null != mapView) {
            mapView.refreshMapItem(go.entityId);
        }
    }

    /**
     * For a schedule-type object with a selected date, the item is planned on that date, written
     * as yyyy-MM-dd, at the time JsonUtils derives for that date. All other cases, including
     * location-type objects and a null selected date, use the SmartDao.planItem overload without a
     * date.
     */
    public static void planItem(GenericActivity activity, GeoObject go) {
        if (activity.getInstance().isGeoSchedule(go.entityType) && activity.getSelectedDate() != null) {
            String selectedDate = StringUtils.getDateFormat("yyyy-MM-dd").format(activity.getSelectedDate());
            SmartDao.planItem(activity, go, selectedDate, JsonUtils.getScheduleTime(go, selectedDate), null);
        } else {
            SmartDao.planItem(activity, go);
        }
    }

    /**
     * Lists seven reasons, with item_7 first and then items 1 to 6, and none preselected (index
     * -1). Tapping a reason removes the item at once and closes the dialog, with no separate
     * confirm step. The text of the chosen reason is what gets logged. Cancel has an empty
     * listener, and the dialog's own button handling closes it.
     */
    public static void removeItemAlert(final SmartsListActivity activity, final SmartDay sd, final SmartItem si, final GeoObject go) {
        final String[] options = new String[]{activity.getString(R.string.smarts_confirm_remove_item_7),
                activity.getString(R.string.smarts_confirm_remove_item_1),
                activity.getString(R.string.smarts_confirm_remove_item_2),
                activity.getString(R.string.smarts_confirm_remove_item_3),
                activity.getString(R.string.smarts_confirm_remove_item_4),
                activity.getString(R.string.smarts_confirm_remove_item_5),
                activity.getString(R.string.smarts_confirm_remove_item_6)};
        new AlertDialog.Builder(activity).setTitle(R.string.smarts_confirm_remove_item).setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String reason = options[which];
                removeItem(activity, sd, si, go, reason);
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Removes the item from the day, logs the reason, refreshes the activity and then shows a
     * toast.
     */
    public static void removeItem(SmartsListActivity activity, SmartDay sd, SmartItem si, GeoObject go, String reason) {
        SmartDao.removeItem(sd, si);
        GeoDataService.getInstance().saveAction(activity, go, "smart_remove", reason);
        activity.refresh();
        Utils.showToast(activity, R.string.removed);
    }

    /**
     * Labels are "n. name", numbered from 1 in the day's item order. A label longer than 25
     * characters is cut to its first 24 characters plus " ...": a 30-character label becomes 28
     * characters.
     */
    private static void changePosition(final SmartsListActivity activity, final SmartDay sd, final SmartItem si, final GeoObject go) {
        List<String> options = new ArrayList<>();
        int pos = 1;
        for (SmartItem dayItem : sd.items) {
            GeoObject dayItemObject = Dao.getGeoObject(sd.instance, dayItem.getEntityType(), dayItem.getEntityId());
            String label = pos + ". " + dayItemObject.name;
            if (label.length() > 25) {
                label = label.substring(0, 24) + " ...";
            }
            options.add(label);
            pos++;
        }
        // The selectable range runs from 1 to the size of the activity's list.
        Utils.selectNumber(activity, 1, activity.getListView().getList().size(), options.toArray(new String[options.size()]), new Utils.OnSelectedNumber() {
            @Override
            public void withValue(int number) {
                // The chosen number is 1-based and moveItem takes a 0-based index, so choosing 3
                // moves the item to index 2. Logging, refresh and the toast happen only when
                // moveItem reports a change.
                boolean changed = SmartDao.moveItem(sd, si, number - 1);
                if (changed) {
                    GeoDataService.getInstance().saveAction(activity, go, "smart_move", number);
                    activity.refresh();
                    Utils.showToast(activity, R.string.moved);
                }
            }
        });
    }

    /**
     * Moves the item to another day chosen in a date picker.
     */
    private static void changeDay(final SmartsListActivity activity, final SmartDay sd, final SmartItem si, final GeoObject go) {
        Utils.selectDay(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar selectedCalendar = Calendar.getInstance();
                // DatePicker and Calendar both count months from 0, so month is passed unchanged;
                // for example 0 means January. The time is set to 00:00, and only the date part is
                // formatted below.
                selectedCalendar.set(year, month, dayOfMonth, 0, 0);
                String selectedDateStr = StringUtils.getDateFormat("yyyy-MM-dd").format(selectedCalendar.getTime());
                // Logging, the static date update, the refresh and the toast all happen only when
                // moveItemToDay reports that the item moved.
                boolean moved = SmartDao.moveItemToDay(activity, sd, si, selectedDateStr);
                if (moved) {
                    GeoDataService.getInstance().saveAction(activity, go, "smart_move_to_day", selectedDateStr);
                    // Stores the target date in the static SMART_DATE before refresh is called.
                    SmartsListActivity.SMART_DATE = selectedDateStr;
                    activity.refresh();
                    Utils.showToast(activity, R.string.moved);
                }
            }
        });
    }

}
