/*
 * Drives text-to-speech from an entity screen's speaker button. The first tap creates a
 * TextToSpeech, speaks the name and the description paragraphs, and posts a notification. A second
 * tap, or the notification's Close action run through AudioStopActivity, shuts the engine down and
 * removes the notification.
 */
package com.pellatec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;

import com.pellatec.GuideTestBase;
import com.pellatec.activity.AudioStopActivity;
import com.pellatec.activity.EntityActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

/** Job 22: the description's speaker reads the object aloud; a second tap or the notification's stop ends it. */
public class AudioServiceTest extends GuideTestBase {

    @Test
    public void theSpeakerReadsTheObjectAndStops() {
        EntityActivity cathedral = openEntity("place", "p-cathedral", "Valencia Cathedral");
        ViewGroup title = (ViewGroup) find(cathedral, "Description").getParent();
        // The speaker is the second child of the row that holds the Description heading.
        View speaker = title.getChildAt(1);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));

        reachAndTap(speaker);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Robolectric's engine never initialises by itself, so onInit is called with SUCCESS to
        // let the queued text be spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(List.of("Valencia Cathedral",
                "Built from 1262 on the site of the old mosque, the Cathedral mixes Romanesque, Gothic and Baroque styles.",
                "Climb the Micalet tower for a view over the old town."), shadowOf(tts).getSpokenTextList());
        // The playing notification is posted under id 113311; both stop paths check that this id
        // is gone.
        Notification playing = notifications.getNotification(113311);
        assertEquals("Valencia Cathedral", playing.extras.getString(Notification.EXTRA_TITLE));
        tap(speaker);
        assertTrue(shadowOf(tts).isShutdown());
        assertNull(notifications.getNotification(113311));

        // A further tap starts reading again, giving a fresh engine and notification for the Close
        // path.
        tap(speaker);
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        playing = notifications.getNotification(113311);
        assertEquals("Close", playing.actions[0].title.toString());
        // The action's PendingIntent is unwrapped to its saved Intent, and AudioStopActivity is
        // run with it as a tap on the action would.
        Robolectric.buildActivity(AudioStopActivity.class, shadowOf(playing.actions[0].actionIntent).getSavedIntent()).setup();
        assertTrue(shadowOf(tts).isShutdown());
        assertNull(notifications.getNotification(113311));
    }
}
