package com.pellatec.service;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.signature.ObjectKey;
import com.pellatec.R;
import com.pellatec.dao.Dao;
import com.pellatec.utils.DimensUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.generic.Constants;
import com.pellatec.utils.generic.GenericActivity;

import java.io.File;

/**
 * Loads images into views with Glide. A value is either an http(s) URL or a media id; a media id
 * is read from the thumbnails of the offline download when there, else from the media_url setting.
 */
public class ImageService {

    public static void setImage(GenericActivity activity, ImageView imageView, String idOrUrl) {
        setImage(activity, imageView, idOrUrl, -1);
    }

    public static void setImage(GenericActivity activity, ImageView imageView, int resource) {
        Glide.with(activity).load(resource).into(imageView);
    }

    public static void setImage(GenericActivity activity, ImageView imageView, String idOrUrl, int placeHolderColorIndex) {
        setImage(activity, imageView, idOrUrl, placeHolderColorIndex, false);
    }

    /**
     * A placeHolderColorIndex of 0 or more shows a block of that COLORS_LIST colour while loading.
     */
    public static void setImage(GenericActivity activity, ImageView imageView, String idOrUrl, int placeHolderColorIndex, boolean roundedCorners) {
        RequestBuilder<Drawable> builder = Glide.with(activity).load(getSource(activity, idOrUrl));
        if (placeHolderColorIndex >= 0) {
            builder = builder.placeholder(new ColorDrawable(Constants.COLORS_LIST.get(placeHolderColorIndex % Constants.COLORS_LIST.size())));
        }
        if (roundedCorners) {
            builder = builder.transform(new RoundedCorners(DimensUtils.dpToPx(8)));
        }
        // a recycled row may have hidden the view when it had no image
        imageView.setVisibility(View.VISIBLE);
        builder.into(imageView);
    }

    /**
     * The icon of an entity type ("entity") or of a sub-instance ("instance"), read the way item
     * images are (geo_image, else the first geo_media image): from the entity in the instance's
     * entityList, or from the stored object of entity "instance". Without one nothing is shown.
     */
    public static void setImageEntity(GenericActivity activity, ImageView imageView, String type, String id) {
        Object item;
        if ("instance".equals(type)) {
            item = Dao.getGeoObject(activity.getInstanceId(), "instance", id);
        } else {
            item = activity.getInstance().getEntity(id);
        }
        String image = JsonUtils.getItemImage(activity, item);
        if (StringUtils.isNotBlank(image)) {
            setImage(activity, imageView, image);
        }
    }

    public static void setFile(GenericActivity activity, ImageView imageView, File file) {
        // the date keeps a new file under an old name from showing the old image
        Glide.with(activity).load(file).signature(new ObjectKey(file.lastModified())).into(imageView);
    }

    private static Object getSource(Context context, String idOrUrl) {
        if (idOrUrl.startsWith("http://") || idOrUrl.startsWith("https://")) {
            return idOrUrl;
        }
        File thumb = new File(context.getCacheDir(), "thumbs" + File.separator + idOrUrl + ".png");
        if (thumb.exists()) {
            return thumb;
        }
        return context.getString(R.string.media_url) + idOrUrl + ".big";
    }

}
