/*
 * Checks the screens shown after a scan. The success screen shows the deal, its prices and today's
 * date, and shows a group label only for ticket type 2. The fail screen shows a message chosen by
 * its reason code. Both screens beep, vibrate, ignore Back and close themselves after a fixed
 * delay, which assertBeepsAndClosesAfter checks by moving the main looper's clock. Every media
 * source is given a duration so the shadow media player can prepare and play.
 */
package com.fentetec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.fentetec.android.common.cache.CachedData;
import com.fentetec.android.common.utils.TimeHelper;
import com.fentetec.android.view.activity.barcode.ScanFailActivity;
import com.fentetec.android.view.activity.barcode.ScanSuccessActivity;
import com.fentetec.android.view.activity.base.BaseActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ScanResultTest extends AppTestBase {
    @Before
    public void mediaInfo() {
        // Every data source reports a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private static <T extends Activity> T start(Class<T> type, Intent extras) {
        // setClass turns the given intent into an explicit intent for type and keeps its extras.
        return Robolectric.buildActivity(type, extras.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Beeped, vibrated, ignores Back and closes itself after the given time. */
    private static MediaPlayer assertBeepsAndClosesAfter(BaseActivity activity, int seconds) throws Exception {
        // Reads BaseActivity's private mMediaPlayer field through reflection to check that it is
        // playing.
        Field player = BaseActivity.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        MediaPlayer beep = (MediaPlayer) player.get(activity);
        assertTrue(beep.isPlaying());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(BaseActivity.VIBRATE_DURATION, shadowOf(vibrator).getMilliseconds());

        // Back is pressed before the delay runs out; the screen still being open afterwards shows
        // that Back was ignored.
        activity.onBackPressed();
        // Stops 100 ms short of the delay: for 5 seconds, 4.9 seconds pass and the screen must
        // still be open, and the next 100 ms must close it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds).minusMillis(100));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
        return beep;
    }

    @Test
    public void successShowsTheDealAndTheGroupLabelForGroupTickets() throws Exception {
        // Type 2 is the ticket type that shows the group label.
        CachedData.setInt(CachedData.ticketType, 2);
        ScanSuccessActivity activity = start(ScanSuccessActivity.class, new Intent()
                .putExtra("actionName", "Pizza for two").putExtra("companyName", "Punda Pizza")
                .putExtra("price", 2500L).putExtra("newPrice", 1800L).putExtra("discount", 28));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_group).getVisibility());
        assertEquals(TimeHelper.getToday(), text(activity, R.id.txt_today));
        assertEquals("Pizza for two", text(activity, R.id.txt_action_name));
        assertEquals("Punda Pizza", text(activity, R.id.txt_company_name));
        assertEquals("\u20ac 18.00", text(activity, R.id.txt_new_price));
        // The discount line combines the old price and the percentage with a minus sign.
        assertEquals("(\u20ac 25.00, -28%)", text(activity, R.id.txt_discount));
        // Only the old price inside the discount line is struck through.
        assertEquals("\u20ac 25.00", struck(((TextView) activity.findViewById(R.id.txt_discount)).getText()));
        assertBeepsAndClosesAfter(activity, 5);
    }

    @Test
    public void successHidesTheGroupLabelForOtherTickets() {
        CachedData.setInt(CachedData.ticketType, 1);
        // With no extras at all, the screen must still open.
        ScanSuccessActivity activity = start(ScanSuccessActivity.class, new Intent());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_group).getVisibility());
    }

    @Test
    public void failShowsItsReason() throws Exception {
        // Reason 1 gives the expired-payment message and reason 2 gives the one-code-per-day
        // message.
        ScanFailActivity expired = start(ScanFailActivity.class, new Intent().putExtra("reason", 1));
        assertEquals(str(R.string.error_your_payment_is_expired), text(expired, R.id.txt_reason));
        // Built through a controller, so the test can destroy it afterwards.
        ActivityController<ScanFailActivity> again = Robolectric.buildActivity(ScanFailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanFailActivity.class).putExtra("reason", 2)).setup();
        assertEquals(str(R.string.error_scan_one_qr_per_day), text(again.get(), R.id.txt_reason));
        MediaPlayer beep = assertBeepsAndClosesAfter(again.get(), 3);
        again.destroy();
        // Destroying the screen releases its player, which puts the shadow player in the END
        // state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(beep).getState());
    }
}
