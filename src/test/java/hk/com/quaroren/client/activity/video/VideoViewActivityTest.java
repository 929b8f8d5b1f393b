package hk.com.quaroren.client.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import hk.com.quaroren.client.Phone;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: goods 2's seeded video plays from its product page, pauses, resumes and starts over at its end. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    /** Time passes while the person watches. */
    private static void watch(Phone phone, int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        phone.settle();
    }

    @Test
    public void goodsVideoPlaysPausesResumesAndStartsOverAtItsEnd() throws Exception {
        Phone phone = new Phone().launch();
        phone.back();
        phone.click("layoutProduct1");
        phone.click("playVideoBtn");

        assertTrue(phone.foreground() instanceof VideoViewActivity);
        SeekBar seekBar = (SeekBar) phone.view("seekBar");
        assertEquals(30, seekBar.getMax());
        // what the seek bar shows, one value each time it moves
        final List<Integer> shown = new ArrayList<>();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                shown.add(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        phone.click("playBtn");
        int paused = seekBar.getProgress();
        shown.clear();
        watch(phone, 20);
        assertTrue(shown.toString(), shown.isEmpty());
        assertEquals(String.format("%02d:%02d", paused / 60, paused % 60),
                ((TextView) phone.view("duration")).getText().toString());

        phone.click("playBtn");
        watch(phone, 40);
        // it plays on from where it paused, reaches the end and starts over from 0
        assertTrue(shown.toString(), shown.get(0) > paused && shown.contains(30));
        int end = shown.indexOf(30);
        assertEquals(shown.toString(), 0, (int) shown.get(end + 1));
        assertTrue(shown.toString(), shown.get(shown.size() - 1) > 0);
    }
}
