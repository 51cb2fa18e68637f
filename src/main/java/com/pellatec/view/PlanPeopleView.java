/*
 * Builds the traveler and trip-type section of the planning screen and keeps the chosen traveler
 * keys (such as "adult_male") in `model.people`. Travelers are added by tapping a button, by
 * long-pressing one and dropping it on the drop zone, or by detecting faces in a photo. Each add
 * appends the key to the model, notifies observers and puts one rounded image in `dropSpace`;
 * tapping an image removes that key and rebuilds every image. For face detection, the camera or
 * gallery result has to be passed to `onActivityResult`. The image is shrunk into the cache and
 * shown in a dialog, then sent to IBM Watson Visual Recognition on a background task, and
 * accepting turns each face into a traveler key. `getView` must run before anything else, because
 * every lookup goes through the `view` it inflates.
 */
package com.pellatec.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.geolo.library.taggroup.GeoloTagGroup;
import com.pellatec.R;
import com.pellatec.activity.PlanActivity;
import com.pellatec.model.Instance;
import com.pellatec.service.ImageService;
import com.pellatec.utils.DimensUtils;
import com.pellatec.utils.ImageFilePath;
import com.pellatec.utils.ImageUtils;
import com.pellatec.utils.InstanceUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.ViewUtils;
import com.pellatec.utils.generic.Logger;
import com.pellatec.view.tools.RoundedImageView;
import com.ibm.watson.developer_cloud.service.security.IamOptions;
import com.ibm.watson.developer_cloud.visual_recognition.v3.VisualRecognition;
import com.ibm.watson.developer_cloud.visual_recognition.v3.model.DetectFacesOptions;
import com.ibm.watson.developer_cloud.visual_recognition.v3.model.DetectedFaces;
import com.ibm.watson.developer_cloud.visual_recognition.v3.model.Face;
import com.ibm.watson.developer_cloud.visual_recognition.v3.model.ImageWithFaces;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class PlanPeopleView     {

    /**
     * Request codes used both for the permission requests and for `startActivityForResult`;
     * `onActivityResult` picks its branch by comparing against them.
     */
    private static final int CAMERA_REQUEST = 0;
    private static final int GALLERY_PICTURE = 1;

    /**
     * Root of the inflated section; it stays null until `getView` runs, and every `findViewById`
     * in this class goes through it.
     */
    private View view;
    private PlanActivity activity;
    private PlanView.PlanModel model;
    /**
     * Cleared at the start of each detection run and set only on success; `showFacesResult` and
     * `saveTravelers` read it, so accepting before detection finishes adds no travelers.
     */
    private DetectedFaces detectedFacesResult;
    /**
     * Reset to null by `closeDialog`, which makes later close calls from the cancel button, errors
     * or accept no-ops.
     */
    private DialogPlus dialog;
    /**
     * Root of the detection dialog; the face rectangles and labels are added as children of it and
     * positioned by margins.
     */
    private RelativeLayout contentView;
    /**
     * Set just before the camera is launched, because the camera app writes to that file and
     * returns no path of its own.
     */
    private String detectFacesFilePath;
    private ViewGroup dropSpace;

    public PlanPeopleView(PlanActivity activity, PlanView.PlanModel model) {
        this.activity = activity;
        this.model = model;
    }

    /**
     * Each call inflates a new layout and replaces `view`; the type tags and the people controls
     * are set up independently, and each returns early when the model disables it.
     */
    public View getView()   {
        view = LayoutInflater.from(activity).inflate(R.layout.plan_people, null);

        createPeople();
        createTypes();

        return view;
    }

    /**
     * The tag texts are translations, while the model stores raw type values, so the two lists are
     * matched by index.
     */
    private void createTypes()  {
        if(!model.isUseTypes()) return;

        Instance instance = InstanceUtils.get(activity);
        if(instance == null)
            return;

        final List<String> texts = new ArrayList<>();

        // Exactly one text is added per `typeList` entry, in order, so that index i in `texts`
        // always matches index i in `typeList`.
        for(Object o : model.typeList)   {
            String s = o.toString();
            String value = instance.getGeoTranslation("instance", s, true);
            texts.add(value);
        }

        TextView title = view.findViewById(R.id.plan_types_title);
        Utils.setFontCatamaranBold(activity, title);
        title.setTextColor(activity.getColor());

        GeoloTagGroup tagGroup = view.findViewById(R.id.plan_types);
        ViewUtils.initTagsLight(tagGroup, activity.getColor());
        tagGroup.setTags(texts);
        // Only the first tag is marked in the UI here; `model.type` changes only when the listener
        // below fires.
        tagGroup.setCheckedTags(0);
        tagGroup.setOnTagChangeListener(new GeoloTagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(GeoloTagGroup tagGroup, String tag) {

            }

            @Override
            public void onDelete(GeoloTagGroup tagGroup, String tag) {

            }

            @Override
            public void onCheckedChanged(GeoloTagGroup tagGroup, String tag, boolean checked) {
                // `indexOf` returns the first match, so if two types translate to the same text,
                // the first one's raw value is stored.
                int index = texts.indexOf(tag);
                if(index < 0)
                    return;
                // the displayed tag is translated; the type stored in the model is the raw entry at the same index
                if(model.typeList.size() > index)
                    model.type.set((String) model.typeList.get(index));
            }
        });
    }

    /**
     * The face-detection buttons are set up first. Then the buttons of the keys in `peopleList`
     * are bound, and the image restore is posted, so travelers already in the model reappear once
     * `dropSpace` is attached.
     */
    private void createPeople() {
        if(!model.isUsePeople())
            return;

        createDetectFaces();

        dropSpace = view.findViewById(R.id.plan_drop_space);

        TextView dropTitle = view.findViewById(R.id.plan_drop_title);
        Utils.setFontCatamaran(activity, dropTitle);

        TextView seniors = view.findViewById(R.id.plan_people_seniors);
        Utils.setFontCatamaranBold(activity, seniors);
        seniors.setTextColor(activity.getColor());

        TextView adults = view.findViewById(R.id.plan_people_adults);
        Utils.setFontCatamaranBold(activity, adults);
        adults.setTextColor(activity.getColor());

        TextView teen = view.findViewById(R.id.plan_people_teen);
        Utils.setFontCatamaranBold(activity, teen);
        teen.setTextColor(activity.getColor());

        TextView kids = view.findViewById(R.id.plan_people_kids);
        Utils.setFontCatamaranBold(activity, kids);
        kids.setTextColor(activity.getColor());

        // Each key must be one of the eight handled by `getButtonByTraveler`; any other key falls
        // back to the adult-male button and replaces that button's listeners.
        for(Object o : model.peopleList)
            bindTraveler(o.toString());

        // Every event returns true; the framework only sends later drag events, including the
        // drop, to a listener that accepted `ACTION_DRAG_STARTED`. Enter darkens the zone, and
        // exit or end restores the light gray.
        view.findViewById(R.id.plan_drop_drag).setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_ENTERED:
                        v.setBackgroundColor(activity.getResources().getColor(R.color.gray));
                        break;

                    case DragEvent.ACTION_DRAG_ENDED:
                        v.setBackgroundColor(activity.getResources().getColor(R.color.gray_very_light));
                        break;

                    case DragEvent.ACTION_DRAG_EXITED:
                        v.setBackgroundColor(activity.getResources().getColor(R.color.gray_very_light));
                        break;

                    case DragEvent.ACTION_DROP:
                        View dragged = null;
                        if (event.getLocalState() instanceof View)
                            dragged = (View) event.getLocalState();

                        // The dragged button passes itself as local state in `bindTraveler`, so
                        // its tag holds the traveler key; if there is no local state, the drop
                        // target's own tag is used.
                        View view = dragged != null ? dragged : v;
                        String tag = view != null ? (String)view.getTag() : null;
                        if(StringUtils.isNotBlank(tag))
                            addTraveler(tag);
                        else
                            Logger.e("failed drop: " + (view == null ? "?" : view));
                    default:
                        break;
                }
                return true;
            }
        });

        // Posting defers the restore until the view has been queued to run on the UI thread, after
        // the current setup has finished.
        dropSpace.post(new Runnable() {
            @Override
            public void run() {
                addTravelersImages();
            }
        });
    }

    /**
     * Both gestures work on the button found for this key; a tap adds the traveler directly.
     */
    private void bindTraveler(final String traveler)    {
        View button = view.findViewById(PlanPeopleView.getButtonByTraveler(traveler));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTraveler(traveler);
            }
        });
        // A long press drags the button onto plan_drop_drag, which reads the traveler key from
        // the button's tag.
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return view.startDrag(null, new View.DragShadowBuilder(view), view, 0);
            }
        });
    }

    /**
     * Iterates over a snapshot of the model list, so changes to the model during the loop cannot
     * disturb it.
     */
    private void addTravelersImages()   {
        showOrHideDrop();

        List<String> peopleList = new ArrayList<>(model.people.get());
        for(String s : peopleList)
            addTravelerImage(s);
    }

    /**
     * The empty-state text is visible only while the model holds no travelers.
     */
    private void showOrHideDrop()   {
        int size = model.people.get().size();
        boolean hasTravelers = size > 0;

        View dropText = view.findViewById(R.id.plan_drop_empty);
        if(hasTravelers)
            dropText.setVisibility(View.GONE);
        else
            dropText.setVisibility(View.VISIBLE);
    }

    /**
     * The model is updated before the image is added, so the `showOrHideDrop` call inside
     * `addTravelerImage` already sees at least one traveler and hides the placeholder. There is no
     * duplicate check here, and each call adds one image.
     */
    private void addTraveler(final String traveler)    {
         model.people.get().add(traveler);
         model.people.notifyChange();
         addTravelerImage(traveler);
    }

    /**
     * The images don't record which entry they belong to, so every image is cleared and one is
     * redrawn per remaining key. The last `showOrHideDrop` is needed because an empty list adds no
     * image and so never reaches the call inside `addTravelerImage`.
     */
    private void removeTraveler(final String traveler)    {
        model.people.get().remove(traveler);
        model.people.notifyChange();
        dropSpace.removeAllViews();

        List<String> peopleList = new ArrayList<>(model.people.get());
        for(String s : peopleList)
            addTravelerImage(s);

        showOrHideDrop();
    }

    /**
     * Works on a snapshot because `removeTraveler` changes the model list; with n travelers the
     * images are rebuilt n times, ending with an empty drop zone and the placeholder shown.
     */
    private void removeTravelers()    {
        List<String> peopleList = new ArrayList<>(model.people.get());
        for(String s : peopleList)
            removeTraveler(s);
    }

    /**
     * The size comes from the `traveler_size` dimension, with a 10dp margin on every side. A tap
     * removes this key by value from the model, not this exact image.
     */
    private void addTravelerImage(final String traveler) {
        showOrHideDrop();

        ImageView iv = new RoundedImageView(activity);
        int size = DimensUtils.get(activity, R.dimen.traveler_size);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        int inset = DimensUtils.dpToPx(10);
        params.setMargins(inset, inset, inset, inset);
        iv.setLayoutParams(params);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setImageResource(PlanPeopleView.getImageByTraveler(traveler));
        dropSpace.addView(iv);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeTraveler(traveler);
            }
        });
    }

    /**
     * Maps the eight traveler keys to their button ids; note that the "child_*" keys map to the
     * "kid" ids. An unknown key is logged and falls back to the adult-male button, and a null key
     * throws a NullPointerException from the string switch.
     */
    public static int getButtonByTraveler(String traveler)    {
        switch (traveler)   {
            case "senior_male":
                return R.id.plan_people_senior_male;
            case "senior_female":
                return R.id.plan_people_senior_female;
            case "adult_male":
                return R.id.plan_people_adult_male;
            case "adult_female":
                return R.id.plan_people_adult_female;
            case "teen_male":
                return R.id.plan_people_teen_male;
            case "teen_female":
                return R.id.plan_people_teen_female;
            case "child_male":
                return R.id.plan_people_kid_male;
            case "child_female":
                return R.id.plan_people_kid_female;
        }

        Logger.e("people not implemented: "  + traveler);

        return R.id.plan_people_adult_male;
    }

    /**
     * Uses the same eight keys as `getButtonByTraveler` and `saveTravelers`, with the same
     * adult-male fallback for unknown keys.
     */
    public static int getImageByTraveler(String traveler)    {
        switch (traveler)   {
            case "senior_male":
                return R.drawable.plan_trip_people_senior_male;
            case "senior_female":
                return R.drawable.plan_trip_people_senior_female;
            case "adult_male":
                return R.drawable.plan_trip_people_adult_male;
            case "adult_female":
                return R.drawable.plan_trip_people_adult_female;
            case "teen_male":
                return R.drawable.plan_trip_people_teen_male;
            case "teen_female":
                return R.drawable.plan_trip_people_teen_female;
            case "child_male":
                return R.drawable.plan_trip_people_kid_male;
            case "child_female":
                return R.drawable.plan_trip_people_kid_female;
        }

        Logger.e("people not implemented: "  + traveler);

        return R.drawable.plan_trip_people_adult_male;
    }

    /**
     * Runs only when `Utils.isGenericApp` is true; otherwise the detect-faces container keeps its
     * default visibility and both buttons stay unbound.
     */
    private void createDetectFaces()    {
        if(!Utils.isGenericApp(activity))
            return;

        View detectFacesButton = view.findViewById(R.id.detect_faces);
        detectFacesButton.setVisibility(View.VISIBLE);

        View gallerieFacesButton = view.findViewById(R.id.gallerie);
        gallerieFacesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the permission is missing, the click only requests it and returns; the user
                // must tap again to open the picker.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, GALLERY_PICTURE);
                    return;
                }
                Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getContentIntent.setType("image/*");
                Intent pickIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");
                // The chooser lists `ACTION_GET_CONTENT` handlers and adds the media-store
                // `ACTION_PICK` intent as an extra initial choice, so that gallery apps answering
                // either action appear.
                Intent chooserIntent = Intent.createChooser(getContentIntent,
                        activity.getString(R.string.select_image));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
                activity.startActivityForResult(Intent.createChooser(chooserIntent,
                        activity.getString(R.string.select_image)), GALLERY_PICTURE);
            }
        });

        View groupfieFacesButton = view.findViewById(R.id.groupfie);
        groupfieFacesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As with the gallery, a missing camera permission only triggers the request on
                // this click.
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
                    return;
                }
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The photo goes into `cache/images` under a millisecond timestamp name.
                // `FileProvider` turns the file into a content URI that the camera app is allowed
                // to write to.
                File imagesDir = new File(activity.getCacheDir(), "images");
                if(!imagesDir.exists())
                    imagesDir.mkdirs();
                String fileName = "detectFaces" + new Date().getTime() + ".jpg";
                File file = new File(imagesDir, fileName);
                detectFacesFilePath = file.getAbsolutePath();
                Uri contentUri = FileProvider.getUriForFile(activity,
                        "geo.mx.tequila.fileprovider", file);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                activity.startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }
        });
    }

    /**
     * The activity must forward its results here. The camera branch depends on detectFacesFilePath
     * set by the groupfie click (without it, the error toast is shown), and the gallery branch
     * needs non-null data.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_REQUEST) {
            // The path is lost when the app was killed while the camera was open.
            File file = detectFacesFilePath != null ? new File(detectFacesFilePath) : null;
            if (file == null || !file.exists()) {
                Logger.w("Image file not exist");
                Utils.showToast(activity, R.string.detect_faces_error);
                return;
            }
            try {
                processImage(file);
            }
            catch (Exception e) {
                Logger.e(e.getMessage(), e);
                Utils.showToast(activity, R.string.detect_faces_error);
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == GALLERY_PICTURE && data!=null) {
            try {
                // The picked item arrives as a content URI, and `ImageFilePath` resolves it to a
                // file-system path; a null path shows the same error toast as a missing camera
                // file.
                String imageFilePath = ImageFilePath.getPath(activity, data.getData());
                if (imageFilePath == null) {
                    Logger.w("Image file path not exist");
                    Utils.showToast(activity, R.string.detect_faces_error);
                    return;
                }
                processImage(new File(imageFilePath));
            }
            catch (Exception e) {
                Logger.e(e.getMessage(), e);
                Utils.showToast(activity, R.string.detect_faces_error);
            }
        }
    }

    /**
     * Writes a smaller JPEG copy to the cache, then opens the dialog and starts detection. The
     * file is only swapped for the copy after compression succeeds, so if any step fails the
     * original image is shown and uploaded instead.
     */
    private void processImage(File file)  {
        try {
            File cacheDir = activity.getCacheDir();
            if (cacheDir != null)   {
                File imagesDir = new File(cacheDir, "images");
                if(!imagesDir.exists())
                    imagesDir.mkdirs();

                // A random name keeps repeated runs from overwriting each other; the delete only
                // covers the unlikely case of a name collision.
                File newFile = new File(imagesDir, "_" + StringUtils.getRandomKey() + ".jpg");

                if (newFile.exists())
                    newFile.delete();

                int w = DimensUtils.get(activity, R.dimen.faces_image_size_w);
                int h = DimensUtils.get(activity, R.dimen.faces_image_size_h);

                // Decodes at roughly the target size, rotates based on the source file, then
                // resizes exactly to w×h before saving at JPEG quality 40.
                Bitmap bitmap = ImageUtils.decodeFile(file, w, h);
                bitmap = ImageUtils.rotateIfNeeded(bitmap, file.getAbsolutePath());
                bitmap = ImageUtils.resize(bitmap, w, h);

                FileOutputStream out = new FileOutputStream(newFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
                out.close();

                file = newFile;
            }
        } catch (Exception e) {
            Logger.e("Error compressing image", e);
        }

        contentView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.detect_faces, null,
                false);
        ImageView image = contentView.findViewById(R.id.image);
        ImageService.setFile(activity, image, file);

        // The dialog is shown before detection starts, so the face overlays from `showFacesResult`
        // are added to a dialog that is already visible.
        dialog = DialogPlus.newDialog(activity)
                .setContentHolder(new ViewHolder(contentView))
                .create();
        dialog.show();

        View accept = contentView.findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTravelers();
            }
        });

        View cancel = contentView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        process(file);
    }

    /**
     * The network call runs in `doInBackground`; any exception becomes a null result. On the UI
     * thread, a null result closes the dialog and shows an alert, and a non-null one is stored and
     * drawn.
     */
    private void process(File file) {
        Utils.showLoading(activity);
        detectedFacesResult = null;

        new AsyncTask<Void, Void, DetectedFaces> () {
            @Override
            protected DetectedFaces doInBackground(Void ... voids) {
                try {
                    return detectFaces(file);
                }
                catch (Exception e) {
                    Logger.w(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(DetectedFaces detectedFaces) {
                super.onPostExecute(detectedFaces);
                Utils.hideLoading();
                if (detectedFaces == null) {
                    closeDialog();
                    Utils.showAlertMessage(activity, R.string.error_detect_faces);
                    return;
                }
                detectedFacesResult = detectedFaces;
                showFacesResult();
            }
        }.execute();
    }

    /**
     * Face coordinates are used directly as pixel margins inside `contentView`, without scaling.
     * For example, a face with top 40, left 30, width 80 and height 100 gets an 80×100 rectangle
     * at margins (30, 40), and its "gender min-max" label gets top margin 140, just below it.
     */
    private void showFacesResult() {
        int faces = 0;
        if (detectedFacesResult != null && contentView != null)   {
            for (ImageWithFaces imageWithFaces : detectedFacesResult.getImages()) {
                for (Face face : imageWithFaces.getFaces()) {
                    Double top = face.getFaceLocation().getTop();
                    Double left = face.getFaceLocation().getLeft();
                    Double height = face.getFaceLocation().getHeight();
                    Double width = face.getFaceLocation().getWidth();
                    Long max = face.getAge().getMax();
                    Long min = face.getAge().getMin();
                    String gender = face.getGender().getGender();
                    View faceRectangle = new View(activity);
                    faceRectangle.setId(new Random().nextInt());
                    faceRectangle.setBackgroundResource(R.drawable.background_border_white);
                    RelativeLayout.LayoutParams faceRectangleParams = new RelativeLayout.LayoutParams(
                            width.intValue(), height.intValue());
                    faceRectangleParams.topMargin = top.intValue();
                    faceRectangleParams.leftMargin = left.intValue();
                    faceRectangle.setLayoutParams(faceRectangleParams);
                    contentView.addView(faceRectangle);
                    TextView facesDescription = new TextView(activity);
                    RelativeLayout.LayoutParams facesDescriptionParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    facesDescriptionParams.topMargin = top.intValue() + height.intValue();
                    facesDescriptionParams.leftMargin = left.intValue();
                    facesDescription.setLayoutParams(facesDescriptionParams);
                    int spacingTop = DimensUtils.get(activity, R.dimen.faces_spacing_top);
                    int spacingLeft = DimensUtils.get(activity, R.dimen.faces_spacing_left);
                    facesDescription.setPadding(spacingLeft, spacingTop, spacingLeft, spacingTop);
                    facesDescription.setBackgroundColor(Color.WHITE);
                    facesDescription.setTextColor(Color.BLACK);
                    facesDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            activity.getResources().getDimension(R.dimen.text_min));
                    facesDescription.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                    facesDescription.setText(gender + " " + min + "-" + max);
                    contentView.addView(facesDescription);
                    faces++;
                }
            }
        }
        // No faces closes the dialog and shows a toast; otherwise the toast shows the count, such
        // as 3 followed by the found text.
        if (faces == 0) {
            closeDialog();
            Utils.showToast(activity, R.string.detect_faces_not_found);
        }
        else
            Utils.showToast(activity, faces + " " + activity.getString(R.string.detect_faces_found));
    }

    /**
     * Replaces every current traveler with one key per detected face, based on the estimated age
     * range and the exact gender string "MALE". Any other value, including null, selects the
     * female key.
     */
    private void saveTravelers()  {
        removeTravelers();

        if (detectedFacesResult != null)   {
            for (ImageWithFaces imageWithFaces : detectedFacesResult.getImages()) {
                for (Face face : imageWithFaces.getFaces()) {
                    Long max = face.getAge().getMax();
                    Long min = face.getAge().getMin();
                    String gender = face.getGender().getGender();
                    String travelerType;
                    // For example, min 3 and max 12 is child because min ≤ 5. Min 12 and max 17 is
                    // teen because max is not over 20. Min 25 and max 34 is adult because max ≤
                    // 60. Min 56 and max 64 is senior because max > 60 and min > 55.
                    if (max <= 10 || min <= 5) {
                        travelerType = "MALE".equals(gender) ? "child_male" :
                                "child_female";
                    }
                    else if (max > 20 && min > 15){
                        if (max <= 60 || min <= 55) {
                            travelerType = "MALE".equals(gender) ? "adult_male" :
                                    "adult_female";
                        }
                        else {
                            travelerType = "MALE".equals(gender) ? "senior_male" :
                                    "senior_female";
                        }
                    }
                    else {
                        travelerType = "MALE".equals(gender) ? "teen_male" :
                                "teen_female";
                    }

                    addTraveler(travelerType);
                }
            }
        }
        closeDialog();
     }

    /**
     * Safe to call repeatedly; the field is cleared so that only the first call dismisses the
     * dialog.
     */
    private void closeDialog()  {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Builds IAM credentials and the Visual Recognition client, whose endpoint and IAM URL come
     * from string resources, then uploads the file and waits for the reply. Because `execute()`
     * blocks on network I/O, this must run off the main thread, as `process` does.
     */
    private DetectedFaces detectFaces(File file) throws Exception  {
        IamOptions options = new IamOptions.Builder()
                .apiKey("YOUR_IBM_API_KEY")
                .url(activity.getString(R.string.watson_iam_url))
                .build();

        VisualRecognition service = new VisualRecognition("2018-03-19", options);
        service.setEndPoint(activity.getString(R.string.watson_url));

        DetectFacesOptions detectFacesOptions = new DetectFacesOptions.Builder()
                .imagesFile(file)
                .build();

        return service
                .detectFaces(detectFacesOptions)
                .execute();
    }
}
