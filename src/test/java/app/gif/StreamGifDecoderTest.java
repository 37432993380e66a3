/*
 * Checks a StreamGifDecoder built through GifDecoderRegistration against Glide's registry. An int
 * table holding a two-frame GIF is turned into fresh byte streams; the decoder must claim and
 * decode one, and must refuse it once animation is disabled in the options.
 */
package app.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class StreamGifDecoderTest {

    // A 1x1 looping GIF with two frames: black, then white.
    private static final int[] GIF = {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0,
            0, 0, 0, 0xFF, 0xFF, 0xFF,
            0x21, 0xFF, 11, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, 0, 0, 0,
            0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 0x01, 0,
            0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4C, 0x01, 0,
            0x3B};

    /**
     * Builds a new stream on each call because handles and decode each read the stream they are
     * given. The narrowing cast keeps only the low byte, so entries above 127, such as 0xFF,
     * become negative bytes.
     */
    private static ByteArrayInputStream gifStream() {
        byte[] bytes = new byte[GIF.length];
        for (int i = 0; i < GIF.length; i++) {
            bytes[i] = (byte) GIF[i];
        }
        return new ByteArrayInputStream(bytes);
    }

    @Test
    public void decodesAnimatedGifStreamUnlessAnimationIsDisabled() throws IOException {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        StreamGifDecoder decoder = GifDecoderRegistration.create(RuntimeEnvironment.getApplication(), glide, glide.getRegistry());
        Options options = new Options();

        assertTrue(decoder.handles(gifStream(), options));
        Resource<?> resource = decoder.decode(gifStream(), 1, 1, options);
        // The expected count matches the two frames in the table, so a decode that stopped after
        // the first frame fails here.
        assertEquals(2, ((GifDrawable) resource.get()).getFrameCount());

        // Setting the flag on the same Options object used above is enough to make handles refuse
        // the identical bytes.
        options.set(GifOptions.DISABLE_ANIMATION, true);
        assertFalse(decoder.handles(gifStream(), options));
    }
}
