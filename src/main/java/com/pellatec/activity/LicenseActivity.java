/*
 * Displays a license document read as JSON from geo/license/<id>.json, where the id comes from the
 * intent. The server callback hands the object to init. init uses the object's name field as the
 * toolbar title and renders its HTML description field as the body text. A null id gives the path
 * geo/license/null.json.
 */
package com.pellatec.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.pellatec.R;
import com.pellatec.service.ServerService;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.generic.Constants;
import com.pellatec.utils.generic.GenericActivity;

public class LicenseActivity extends GenericActivity {

    private String id;

    public static Intent newInstance(Context context, String id) {
        Intent intent = new Intent(context, LicenseActivity.class);
        intent.putExtra("id", id);
        return intent;
    }

    @Override
    public void onCreateInit() {
        setToolbarColor(Constants.COLOR_BLUE_DARK);

        id = getIntent().getStringExtra("id");

        String path = "geo/license/" + id + ".json";

        ServerService.getInstance().getObject(this, path, null, false, true, path, new ServerService.OnRequestedObject() {
            @Override
            public void onData(Object data) {
                init(data);
            }
        });
    }

    private void init(final Object data) {
        setToolbarTitle(JsonUtils.getString(data, "name"));

        // The text arrives twice (cached, then fresh): each arrival replaces the content, so
        // license_text is always the one on screen. attachToRoot is false, so the layout is added
        // by addView only.
        getContent().removeAllViews();
        getContent().addView(LayoutInflater.from(this).inflate(R.layout.license, getContent(), false));
        ((TextView) findViewById(R.id.license_text)).setText(StringUtils.fromHtml(JsonUtils.getString(data, "description")));
    }

}
