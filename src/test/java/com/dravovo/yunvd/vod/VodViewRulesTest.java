/*
 * Calls the static view helpers behind the VOD cards directly, without starting any screen: the
 * quality and rating chips, the year label under a title, poster URL normalisation and the
 * minutes-and-seconds duration text. Each test builds plain views on the application context and
 * feeds the helpers fixed inputs. The expected chip colours are read from the app's own colour
 * resources, so the tests follow any change to those resources.
 */
package com.dravovo.yunvd.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovo.yunvd.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import app.vod.view.PosterLoader;
import app.vod.view.QualityChipBinder;
import app.vod.view.VodTitleFormatter;
import app.vod.view.YearLabelLayout;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring for the title's line count
public class VodViewRulesTest {
    /**
     * Holds the poster files for the URL test and is deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the solid colour of the chip's background after binding. It expects bindQualityChip
     * to set a GradientDrawable; any other drawable fails the cast.
     */
    private int chipColour(String quality) {
        TextView chip = new TextView(context);
        QualityChipBinder.bindQualityChip(chip, quality);
        return ((GradientDrawable) chip.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void qualityChipColourFollowsTheBestLabelAndUnratedIsHidden() {
        // Each pair holds a label and the suffix of the colour resource expected for it. Matching
        // ignores case, a label naming two qualities such as ORI 4K takes the better one, and an
        // unknown label such as SD falls back to default.
        String[][] cases = {{"原画", "ori"}, {"ORI 4K", "ori"}, {"蓝光", "4k"}, {"QHD", "4k"}, {"fhd", "fhd"},
                {"1080P", "fhd"}, {"HD", "hd"}, {"720P", "hd"}, {"SD", "default"}};
        for (String[] c : cases) {
            // The colour is looked up by name at run time, so the table can hold suffixes. An
            // unknown name gives id 0, and getColor then throws.
            int res = context.getResources().getIdentifier("vod_quality_" + c[1], "color", context.getPackageName());
            // The label serves as the assertion message, so a failure names the case that broke.
            assertEquals(c[0], context.getColor(res), chipColour(c[0]));
        }
        TextView chip = new TextView(context);
        // An empty quality hides the chip.
        QualityChipBinder.bindQualityChip(chip, "");
        assertEquals(View.GONE, chip.getVisibility());
        // Empty, integer zero and decimal zero ratings all count as unrated and hide the chip.
        for (String unrated : new String[]{"", "0", "0.0"}) {
            QualityChipBinder.bindRatingChip(chip, unrated);
            assertEquals(View.GONE, chip.getVisibility());
        }
        // Reuses the chip hidden above, so this also checks that binding a real rating shows it
        // again.
        QualityChipBinder.bindRatingChip(chip, "8.6");
        assertEquals(View.VISIBLE, chip.getVisibility());
        assertEquals(context.getColor(R.color.vod_rating_chip_bg),
                ((GradientDrawable) chip.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void yearShowsOnlyForAFourDigitYearUnderAOneLineTitle() {
        // A padded date yields its four-digit year, while a two-digit value yields an empty
        // string.
        assertEquals("2019", YearLabelLayout.extractYear(" 2019-05 "));
        assertEquals("", YearLabelLayout.extractYear("19"));
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        TextView year = new TextView(context);
        card.addView(title);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        card.addView(year, new LinearLayout.LayoutParams(-1, -2));
        // Measured and laid out 200 px wide, so the title has a real width to wrap in.
        card.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        card.layout(0, 0, 200, 400);

        // A short one-line title with a dated string shows only the year.
        YearLabelLayout.bindTitleAndYear(title, year, "短片", "2019-05-01");
        assertEquals(View.VISIBLE, year.getVisibility());
        assertEquals("2019", year.getText().toString());
        // Text without a four-digit year hides the label.
        YearLabelLayout.bindTitleAndYear(title, year, "短片", "未知年份");
        assertEquals(View.GONE, year.getVisibility());
        // This title wraps to two lines at 200 px, which hides the year even though the year is
        // valid.
        YearLabelLayout.bindTitleAndYear(title, year, "一条很长很长的片名用来看看两行标题的样子", "2019");
        assertEquals(View.GONE, year.getVisibility());
    }

    @Test
    public void posterUrlsAreDecodedAndOnlyWebOrExistingLocalFilesPass() throws Exception {
        // The name contains a space, and the three bytes make the file exist and be non-empty.
        File poster = tmp.newFile("a b.png");
        Files.write(poster.toPath(), new byte[]{1, 2, 3});
        File empty = tmp.newFile("empty.png");
        // Web URLs are trimmed and kept.
        assertEquals("http://h/p.png", PosterLoader.normalizeLocalUrl(" http://h/p.png "));
        // Percent-encoded slashes and plus-encoded spaces are decoded back to the real path, which
        // passes because that file exists.
        assertEquals(poster.getPath(), PosterLoader.normalizeLocalUrl(poster.getPath().replace("/", "%2F").replace(" ", "+")));
        assertEquals("file://" + poster.getPath(), PosterLoader.normalizeLocalUrl("file://" + poster.getPath()));
        // A zero-length file, a missing file, a content URI, a content URI inside an encoded
        // query, the literal text null and a bare relative name all return null.
        assertNull(PosterLoader.normalizeLocalUrl(empty.getPath()));
        assertNull(PosterLoader.normalizeLocalUrl("/no/such/file.png"));
        assertNull(PosterLoader.normalizeLocalUrl("content://media/external/images/1"));
        assertNull(PosterLoader.normalizeLocalUrl("x?u=content%3A%2F%2Fmedia"));
        assertNull(PosterLoader.normalizeLocalUrl("null"));
        assertNull(PosterLoader.normalizeLocalUrl("poster.png"));
        // normalizePosterUrl turns null into an empty string rather than null.
        assertEquals("", PosterLoader.normalizePosterUrl(null));
    }

    @Test
    public void durationTextIsMinutesAndTwoDigitSeconds() {
        // 125999 ms is 125 whole seconds, that is 2 minutes and 5 seconds, with the remaining 999
        // ms dropped.
        assertEquals("2分05秒", VodTitleFormatter.formatDuration(125999));
        // Negative durations clamp to zero.
        assertEquals("0分00秒", VodTitleFormatter.formatDuration(-5000));
        // 4500000 ms is 4500 s, or 75 minutes; minutes never roll over into hours.
        assertEquals("75分00秒", VodTitleFormatter.formatDuration(4500000));
        // The title is trimmed and joined to the duration with one space.
        assertEquals("第3集 1分05秒", VodTitleFormatter.buildTitleWithDuration(" 第3集 ", 65000).toString());
        // A null title leaves just the duration, with no leading space.
        assertEquals("1分05秒", VodTitleFormatter.buildTitleWithDuration(null, 65000).toString());
    }
}
