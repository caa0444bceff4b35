/*
 * Builds the codec dialog activity from an intent that carries a codec package and the
 * remind-later flag, with a faked device manufacturer. It then checks that the remind-later button
 * is visible, that the FAQ list starts with the kindle_link_text entry, and that the market button
 * starts a store intent and closes the dialog. The manufacturer is faked before setup(), so it is
 * already in place while the activity is created.
 */
package com.selteza.android.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selteza.android.mediaplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * The codec dialog opens with its extras: the codec package names the store page its button
 * opens, remind-later shows only when asked for, and on an Amazon device it lists the Kindle FAQ.
 */
@RunWith(RobolectricTestRunner.class)
public class CodecDialogTest {

    @Test
    public void opensWithItsExtrasAndLinksToTheCodecPackage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CodecDialog.class);
        intent.putExtra("codec_package", "org.example.codec");
        intent.putExtra("show_remind_me_later", true);
        // ShadowBuild overrides Build.MANUFACTURER under Robolectric, and it must do so before
        // buildActivity(...).setup() runs.
        ShadowBuild.setManufacturer("Amazon");
        CodecDialog dialog = Robolectric.buildActivity(CodecDialog.class, intent).setup().get();

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.remind_later_button).getVisibility());
        ListView faq = (ListView) dialog.findViewById(R.id.faq_list);
        assertEquals(dialog.getString(R.string.kindle_link_text),
                ((TextView) faq.getAdapter().getView(0, null, faq)).getText().toString());
        dialog.findViewById(R.id.market_button).performClick();

        Intent store = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.example.codec", store.getDataString());
        assertTrue(dialog.isFinishing());
    }
}
