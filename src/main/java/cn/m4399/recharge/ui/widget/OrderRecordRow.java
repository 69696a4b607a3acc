/*
 * Builds one row of a recharge order history table from an OrderRecord. The three-argument
 * constructor inflates the row layout, paints an alternating stripe by index, fills the time,
 * order, state and money cells, and attaches a long-press handler. The time cell's pattern is
 * chosen by comparing the record's timestamp with the server's start of today, so the same record
 * displays differently depending on whether it falls today, yesterday, later or earlier. A long
 * press opens a dialog whose copy action puts the full order id on the clipboard.
 */
package cn.m4399.recharge.ui.widget;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.common.control.BaseDialog;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ServerTimeHelper;
import cn.m4399.recharge.model.OrderRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OrderRecordRow extends LinearLayout {

    private OrderRecord record;
    /**
     * 86,400,000 ms; the int product 1000*60*60 is 3,600,000, which fits in an int before the
     * final 24L widens the result to long.
     */
    private long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24L;

    /**
     * Only inflates the row: record stays null, and no cell text or long-press listener is set.
     */
    public OrderRecordRow(Context c, AttributeSet attrs) {
        super(c, attrs);

        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceUtils.getLayoutId("m4399_rec_item_record_row"), this);
    }

    public OrderRecordRow(Context c, OrderRecord record, int index) {
        super(c);

        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(ResourceUtils.getLayoutId("m4399_rec_item_record_row"), this);
        // Odd indexes get the header drawable and even ones the gray drawable; setStripeBackground
        // applies the same parity to each cell.
        if (index % 2 == 1) {
            view.setBackgroundResource(ResourceUtils.getDrawableId("m4399_rec_record_header_bg"));
        } else {
            view.setBackgroundResource(ResourceUtils.getDrawableId("m4399_rec_record_body_gray_bg"));
        }
        this.record = record;

        setItemText(index);
        // longClickListener is a field initializer, which runs before this constructor body, so it
        // is already non-null here.
        setOnLongClickListener(longClickListener);

    }

    private String getFormattedTime() {
        String timeFormatter;
        // start of the current day
        long cur = ServerTimeHelper.getTodayStart(getContext());
        // record.getTime() must be a decimal string of epoch milliseconds, since it is compared
        // with the server day start and passed to Date; a non-numeric string makes Long.valueOf
        // throw NumberFormatException.
        long chargeAt = Long.valueOf(record.getTime());
        long tomorrow = cur + ONE_DAY_MILLIS;

        // With cur as today's start T: T+26h gets the after-today pattern, T+2h today's, T-3h
        // yesterday's and T-30h the before-yesterday pattern. Each bucket is half-open and
        // includes its own start.
        if (chargeAt >= tomorrow) {
            timeFormatter = getResString("m4399_rec_time_formatter_after_today");
        } else if (chargeAt < tomorrow && chargeAt >= cur) {
            timeFormatter = getResString("m4399_rec_time_formatter_today");
        } else if (chargeAt < cur && chargeAt >= (cur - ONE_DAY_MILLIS)) {
            timeFormatter = getResString("m4399_rec_time_formatter_yestoday");
        } else {
            timeFormatter = getResString("m4399_rec_time_formatter_before_yestorday");
        }

        SimpleDateFormat format = new SimpleDateFormat(timeFormatter, Locale.CHINA);
        return format.format(new Date(Long.valueOf(record.getTime())));
    }

    private void setItemText(int index) {
        TextView tvTime = findViewById(ResourceUtils.getId("tv_record_ptime"));
        setStripeBackground(tvTime, index);
        if (null != tvTime) {
            tvTime.setText(getFormattedTime());
        }

        TextView tvOrder = findViewById(ResourceUtils.getId("tv_record_porder"));
        setStripeBackground(tvOrder, index);
        // The order cell needs an id of at least 18 characters, because substring(6, 18) throws
        // StringIndexOutOfBoundsException otherwise; it shows 12 characters.
        if (null != tvOrder) {
            // show characters 6 to 18 of the order number
            tvOrder.setText(record.getOrderId().substring(6, 18));
        }

        TextView tvState = findViewById(ResourceUtils.getId("tv_record_pstate"));
        setStripeBackground(tvState, index);
        if (null != tvState) {
            tvState.setText(record.getState().toString());
            // A state code of 3 switches the text to yellow; other codes keep the layout's color.
            if (record.getState().getCode() == 3) {
                tvState.setTextColor(getContext().getResources().getColor(ResourceUtils
                        .getColorId("m4399_rec_color_yellow")));
            }
        }

        TextView tvMoney = findViewById(ResourceUtils.getId("tv_record_pmoney"));
        setStripeBackground(tvMoney, index);
        if (null != tvMoney) {
            tvMoney.setText(record.getMoney());
        }
    }

    /**
     * Sets each cell's background by the same index parity as the row: odd indexes get white, even
     * ones the f6f6f6 color resource.
     */
    private void setStripeBackground(TextView view, int index) {

        if (index % 2 == 1) {
            view.setBackgroundColor(getContext().getResources().getColor(ResourceUtils
                    .getColorId("m4399_rec_color_white")));
        } else {
            view.setBackgroundColor(getContext().getResources().getColor(ResourceUtils
                    .getColorId("m4399_rec_color_black_f6f6f6")));
        }
    }

    @SuppressLint("NewApi")
    private OnLongClickListener longClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            final RecordEditorView editorView = new RecordEditorView(getContext());
            final BaseDialog dialog = new BaseDialog.Builder(getContext())
                    .setTheme(ResourceUtils.getStyleId("m4399WhiteDialogStyle"))
                    .setContentView(editorView)
                    .setCancelable(true)
                    .build();

            // The callback closes over dialog, so each action dismisses the dialog built for this
            // press.
            editorView.setEditor(new RecordEditorView.EditorCallback() {

                @Override
                public void onCopy() {
                    ClipboardManager clipboard = (ClipboardManager) getContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // ClipData with a label needs API 11 (HONEYCOMB); older devices fall back to
                    // the plain-text setText call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        clipboard.setPrimaryClip(ClipData.newPlainText(getResString
                                ("m4399_rec_record_editor_paste_label"), record.getOrderId()));
                    } else {
                        clipboard.setText(record.getOrderId());
                    }
                    dialog.dismiss();
                    Toast.makeText(getContext(), getResString("m4399_rec_record_editor_operation_result"),
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });

            dialog.show();
            // Returning false tells the view system the long press was not consumed.
            return false;
        }
    };

    /**
     * 快捷获取字符串资源
     *
     * @param key 键
     * @return 返回一个字符串所对应的值
     */
    private String getResString(String key) {
        return ResourceUtils.getString(key);
    }
}
