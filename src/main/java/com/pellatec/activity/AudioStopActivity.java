/*
 * Stops the shared audio playback as soon as it is created, then closes itself at once without
 * showing any content.
 */
package com.pellatec.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pellatec.service.AudioService;

public class AudioStopActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AudioService.getInstance().stop();
        finish();
    }

}
