/*
 * Shows a camera scanner that reads one QR code, closes itself, and one second later interprets
 * the text as "entity:<type>#<id>". The scanner view is created in onCreateInit, given this
 * activity as result handler and started in onResume, and stopped in onPause. When camera
 * permission is missing, onResume also shows a non-cancelable dialog that either requests the
 * permission or finishes. A valid code marks the object as scanned, stores it, reports a "qr"
 * action, and then either awards it as a prize or opens it in EntityActivity.
 */
package com.pellatec.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pellatec.R;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoObject;
import com.pellatec.service.GeoDataService;
import com.pellatec.service.PrizeService;
import com.pellatec.utils.InstanceUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.utils.generic.Logger;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QrReaderActivity extends GenericActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    /**
     * Kept so that a later onResume can dismiss the previous permission dialog before building a
     * new one.
     */
    private AlertDialog dialog;

    public static Intent newInstance(Context context) {
        return new Intent(context, QrReaderActivity.class);
    }

    @Override
    public void onCreateInit() {
        setContentView(R.layout.qr_reader);
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        mScannerView = new ZXingScannerView(this);
        findViewById(R.id.cancel_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentFrame.addView(mScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        // The camera is started before the permission check; when permission is missing, the
        // dialog is shown on top.
        mScannerView.startCamera();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // onResume can run again while the dialog is up, for example after the permission prompt
        // closes, so the old dialog is dismissed to avoid stacking two.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.camera_denied)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Asks for the camera permission with the REQUEST_PERMISSION_CAMERA_OK
                        // request code.
                        ActivityCompat.requestPermissions(QrReaderActivity.this, new String[] {Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA_OK);
                    }
                })
                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(final Result result) {
        // The text is copied out of the result before finishing, because it is used later from the
        // delayed runnable.
        final String text = result.getText();
        // The activity finishes first, and the result is handled 1000 ms later. For that reason
        // showResult saves the action, awards prizes and starts activities through CURRENT_CONTEXT
        // rather than this activity.
        finish();
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        showResult(text);
                    }
                },
                1000);
    }

    private void showResult(String content) {
        // Rejected codes only log a warning. Example: "entity:poi#42" gives entity "poi#42" and
        // parts ["poi", "42"]. "entity:poi" gives one part, and "entity:a#b#c" gives three, so
        // both are rejected. String.split drops trailing empty strings, so "entity:poi#" also
        // yields one part.
        if (StringUtils.isBlank(content)) {
            Logger.w("qr content is empty");
            return;
        }
        if (!content.startsWith("entity:")) {
            Logger.w("unknown qr content: " + content);
            return;
        }
        String entity = content.substring("entity:".length());
        String[] parts = entity.split("#");
        if (parts.length != 2) {
            Logger.w("unknown qr entity: " + entity);
            return;
        }
        // With no current instance there is nowhere to look up the object, so the code stops
        // without logging.
        String currentInstance = InstanceUtils.current(this);
        if (StringUtils.isBlank(currentInstance)) {
            return;
        }
        String entityType = parts[0];
        String entityId = parts[1];
        GeoObject geoObject = Dao.getGeoObject(currentInstance, entityType, entityId);
        // The object is flagged as scanned and written back to the local store before the action
        // is reported with that same true value.
        geoObject.qr = true;
        Dao.objects().put(geoObject);
        GeoDataService.getInstance().saveAction(CURRENT_CONTEXT, geoObject, "qr", geoObject.qr);
        // Prize types are awarded directly, and every other type opens the entity screen for the
        // scanned type and id.
        if (getInstance().isGeoPrize(entityType)) {
            PrizeService.win(CURRENT_CONTEXT, geoObject);
        } else {
            startActivity(EntityActivity.newInstance(CURRENT_CONTEXT, entityType, entityId));
        }
    }

}
