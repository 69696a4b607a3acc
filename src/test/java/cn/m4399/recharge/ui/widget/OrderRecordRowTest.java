/*
 * Checks OrderRecordRow through rows built from one fixed order record, varying only time, state
 * and row index. Times are offsets from local midnight, which the row must label as today,
 * yesterday, a month-day form for later days or a full date for earlier ones. Index parity picks
 * white or grey cell backgrounds and a matching row bitmap. A long press opens a dialog whose
 * buttons either cancel or copy the full order number to the clipboard with a toast.
 */
package cn.m4399.recharge.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.recharge.model.OrderRecord;

import com.bralatix.MSH52.m4399.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OrderRecordRowTest {

    /**
     * One minute in milliseconds; DAY below is 1,440 of these, 86,400,000 ms.
     */
    private static final long MIN = 60 * 1000L;
    private static final long DAY = 24 * 60 * MIN;
    /**
     * The row is expected to show only "150000123456", the twelve characters after the first six,
     * while a copy must yield all 24.
     */
    private static final String ORDER = "202406150000123456789012";

    private Activity activity;
    private long today;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as the game configures the 4399 SDK: resources are then looked up in the app
        new OperateCenterConfig.Builder(activity).build();
        // Midnight of the current local day in epoch milliseconds, so each case is an exact offset
        // such as today - 1, the last millisecond of yesterday.
        today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private OrderRecordRow row(long time, int state, int index) {
        // The state label "s" + state lets a check see that the record's own label is shown
        // unchanged.
        return new OrderRecordRow(activity, new OrderRecord(time, ORDER, new OrderRecord.State(state, "s" + state), "6.00"), index);
    }

    private static TextView cell(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    private static String format(String pattern, long time) {
        // CHINA locale formats the expected strings the same way the row is checked against;
        // Chinese characters in a pattern are not ASCII letters, so SimpleDateFormat keeps them as
        // literal text.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    private void assertStripes(OrderRecordRow row, int cellColor, int rowPixel) {
        for (int id : new int[]{R.id.tv_record_ptime, R.id.tv_record_porder, R.id.tv_record_pstate, R.id.tv_record_pmoney}) {
            assertEquals(cellColor, ((ColorDrawable) row.findViewById(id).getBackground()).getColor());
        }
        // Only pixel (0,0) of the row's bitmap background is sampled, so the stripe color must
        // fill at least that corner.
        assertEquals(rowPixel, ((BitmapDrawable) row.getBackground()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void rowsShowTheRecordInTheirDayFormatWithStripes() {
        // 9 h 5 min after midnight with index 1 must read "今天 09:05", state 3 in yellow, and white
        // cells over a row pixel of 0xFFFFF1D6.
        OrderRecordRow odd = row(today + 9 * 60 * MIN + 5 * MIN, 3, 1);
        assertEquals("今天 09:05", cell(odd, R.id.tv_record_ptime).getText().toString());
        assertEquals("150000123456", cell(odd, R.id.tv_record_porder).getText().toString());
        assertEquals("s3", cell(odd, R.id.tv_record_pstate).getText().toString());
        assertEquals(color(R.color.m4399_rec_color_yellow), cell(odd, R.id.tv_record_pstate).getCurrentTextColor());
        assertEquals("6.00", cell(odd, R.id.tv_record_pmoney).getText().toString());
        assertStripes(odd, 0xFFFFFFFF, 0xFFFFF1D6);

        // 30 minutes into yesterday with index 2 gives "昨天 00:30", a non-yellow state 1 and the
        // grey stripe pair.
        OrderRecordRow even = row(today - DAY + 30 * MIN, 1, 2);
        assertEquals("昨天 00:30", cell(even, R.id.tv_record_ptime).getText().toString());
        assertNotEquals(color(R.color.m4399_rec_color_yellow), cell(even, R.id.tv_record_pstate).getCurrentTextColor());
        assertStripes(even, 0xFFF6F6F6, 0xFFE4E4E4);

        // The 61-minute offsets land on 01:01, three days back in full-date form and two days
        // ahead in month-day form.
        long earlier = today - 3 * DAY + 61 * MIN;
        assertEquals(format("yyyy-MM-dd HH:mm", earlier), cell(row(earlier, 1, 0), R.id.tv_record_ptime).getText().toString());
        long later = today + 2 * DAY + 61 * MIN;
        assertEquals(format("MM-dd HH:mm", later), cell(row(later, 1, 0), R.id.tv_record_ptime).getText().toString());
    }

    @Test
    public void dayBoundariesPickTheFormat() {
        // One millisecond on each side of yesterday's, today's and tomorrow's midnights; today +
        // DAY is already tomorrow and must switch to "MM-dd HH:mm".
        long[] times = {today - DAY - 1, today - DAY, today - 1, today, today + DAY - 1, today + DAY};
        String[] patterns = {"yyyy-MM-dd HH:mm", "昨天 HH:mm", "昨天 HH:mm", "今天 HH:mm", "今天 HH:mm", "MM-dd HH:mm"};
        for (int i = 0; i < times.length; i++) {
            assertEquals("at " + i, format(patterns[i], times[i]), cell(row(times[i], 1, 0), R.id.tv_record_ptime).getText().toString());
        }
    }

    /**
     * The long press must leave its dialog as Robolectric's latest; the first view whose text
     * contains the label is clicked, so labels must not collide.
     */
    private Dialog pressInEditor(OrderRecordRow row, String button) {
        row.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return dialog;
    }

    @Test
    public void longPressCopiesTheOrderNumberOrCancels() {
        OrderRecordRow row = row(today, 1, 0);
        activity.setContentView(row);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // Cancel closes the dialog and leaves the clipboard empty.
        assertFalse(pressInEditor(row, "取消").isShowing());
        assertFalse(clipboard.hasPrimaryClip());

        // The copy button must close the dialog and place the whole ORDER, not the shortened cell
        // text, under the label "订单号".
        assertFalse(pressInEditor(row, "复制订单号").isShowing());
        ClipData clip = clipboard.getPrimaryClip();
        assertEquals("订单号", clip.getDescription().getLabel().toString());
        assertEquals(ORDER, clip.getItemAt(0).getText().toString());
        assertEquals("订单号已复制", ShadowToast.getTextOfLatestToast());
    }
}
