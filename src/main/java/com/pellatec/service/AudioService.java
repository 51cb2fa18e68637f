/*
 * Runs one reading session at a time from a singleton. playOrStopText stops the current session,
 * splits the object's text into pieces, swaps the button to a close icon, posts an ongoing
 * notification and creates a TextToSpeech engine. The inner Speech listener queues the pieces once
 * the engine is ready. After the last piece or an error, it calls stop on the UI thread. stop
 * shuts the engine down, restores the volume icon and removes the notification.
 */
package com.pellatec.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import com.pellatec.R;
import com.pellatec.activity.AudioStopActivity;
import com.pellatec.model.GeoObject;
import com.pellatec.model.Instance;
import com.pellatec.utils.ImageUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.NotificationUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.generic.Constants;
import com.pellatec.utils.generic.UiThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the name and description of an object aloud with TextToSpeech, one object at a time.
 * While it speaks, the button shows a close icon and a notification offers to stop it
 * (AudioStopActivity).
 */
public class AudioService {

    /**
     * One shared instance, so every screen's button goes through the same session state.
     */
    private final static AudioService INSTANCE = new AudioService();

    // NotificationUtils uses the channels "1" and "2".
    private static final String CHANNEL_ID = "audio";
    private static final int NOTIFICATION_ID = 113311;

    private Context context;
    private TextToSpeech textToSpeech;
    private ImageView button;
    private int color;

    private AudioService() {
    }

    public static AudioService getInstance() {
        return INSTANCE;
    }

    /**
     * Stops what is being spoken. A tap on the button that started it ends there; any other starts
     * reading the object in the instance language.
     */
    public void playOrStopText(Context context, Instance instance, ImageView button, int color, GeoObject geoObject) {
        // Compared before stop(), which clears this.button, so a second tap on the same button
        // counts as a request to stop.
        boolean again = button == this.button;
        stop();
        if (again || geoObject == null) {
            return;
        }

        Object data = geoObject.data();
        // With no data, the name falls back to the object's name field.
        String name = data == null ? geoObject.name : JsonUtils.getString(data, "name");
        List<String> texts = getTexts(name, JsonUtils.getString(data, "description"));
        if (texts.isEmpty()) {
            return;
        }

        // Stored before setIcon, which tints with this context and colour.
        this.context = context;
        this.button = button;
        this.color = color;
        setIcon(R.drawable.ic_close);
        showNotification(name);

        // The engine is created with the listener, so the listener can only learn of the engine
        // afterwards; onInit ignores a callback that arrives before tts is set.
        Speech speech = new Speech(texts, instance.getLanguage());
        textToSpeech = new TextToSpeech(context, speech);
        speech.tts = textToSpeech;
    }

    public void stop() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        // The icon is restored while the context and colour still belong to the session that set
        // it.
        if (button != null) {
            setIcon(R.drawable.ic_volume_up);
            button = null;
        }
        // The context is not cleared, so every later stop also asks to remove the notification.
        if (context != null) {
            NotificationUtils.remove(context, NOTIFICATION_ID);
        }
    }

    private void setIcon(int drawableId) {
        button.setImageDrawable(ImageUtils.tintDrawable(context, drawableId, color));
    }

    /**
     * The name and the description paragraphs as plain text, each piece no longer than the engine
     * accepts.
     */
    private List<String> getTexts(String name, String description) {
        List<String> texts = new ArrayList<>();
        int max = TextToSpeech.getMaxSpeechInputLength();
        // The name forms the first paragraph, and HTML in the description is turned into text
        // before the split on newlines.
        String text = StringUtils.defaultString(name) + "\n" + StringUtils.fromHtml(StringUtils.defaultString(description));
        for (String paragraph : text.split("\n")) {
            paragraph = paragraph.trim();
            while (paragraph.length() > 0) {
                // Paragraphs that are blank after trimming add nothing. With a limit of 4000, a
                // 9000-character paragraph gives pieces of 4000, 4000 and 1000.
                int end = Math.min(max, paragraph.length());
                texts.add(paragraph.substring(0, end));
                paragraph = paragraph.substring(end);
            }
        }
        return texts;
    }

    private void showNotification(String name) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Notification channels exist only from API 26; the channel is created once, at low
        // importance so it makes no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // A tap on the notification and its close action both open AudioStopActivity; the fixed
        // request code makes each session update the same PendingIntent.
        PendingIntent stop = PendingIntent.getActivity(context, NOTIFICATION_ID, new Intent(context, AudioStopActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(Constants.COLOR_BLUE_DARK)
                .setContentTitle(name)
                .setContentIntent(stop)
                .addAction(R.drawable.ic_close, context.getString(R.string.close), stop)
                .setOngoing(true)
                .build());
    }

    /**
     * Speaks the pieces once the engine is ready, and stops everything after the last one.
     */
    private class Speech extends UtteranceProgressListener implements TextToSpeech.OnInitListener {

        private TextToSpeech tts;
        private List<String> texts;
        private String language;

        Speech(List<String> texts, String language) {
            this.texts = texts;
            this.language = language;
        }

        @Override
        public void onInit(int status) {
            // stopped (or replaced) before the engine was ready
            if (tts == null || tts != textToSpeech) {
                return;
            }
            if (status != TextToSpeech.SUCCESS) {
                stop();
                return;
            }
            tts.setLanguage(new Locale(language));
            tts.setOnUtteranceProgressListener(this);
            for (int i = 0; i < texts.size(); i++) {
                // The first piece flushes anything already queued and the rest are appended. Each
                // utterance id is the piece's index, so onDone can spot the last one.
                tts.speak(texts.get(i), i == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, String.valueOf(i));
            }
        }

        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {
            // With three pieces the ids are 0, 1 and 2, and only the end of 2 finishes the
            // session.
            if (String.valueOf(texts.size() - 1).equals(utteranceId)) {
                finish();
            }
        }

        @Override
        public void onError(String utteranceId) {
            // An error in any piece ends the whole session.
            finish();
        }

        private void finish() {
            // called from the engine's thread
            UiThread.run(new UiThread.UiRunnable() {
                @Override
                protected void runUi() {
                    // A session replaced in the meantime has a different engine, so its late
                    // callback leaves the new session playing.
                    if (tts == textToSpeech) {
                        stop();
                    }
                }
            });
        }
    }

}
