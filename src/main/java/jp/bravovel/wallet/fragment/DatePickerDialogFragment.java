/*
 * Builds a date picker dialog whose range ends today. When setStartDate has supplied a start year
 * and month, the range begins on day 1 of that month or of the month 14 months back, whichever is
 * later. The picked date goes to the hosting activity, and the start date survives recreation
 * through the saved-state bundle.
 */
package jp.bravovel.wallet.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.bravovel.wallet.activity.UsageDetailsInputActivity;
import jp.bravovel.wallet.util.LogUtil;

public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Upper bound on how many months, counting the current one, the picker may span.
     */
    private static int MAX_MONTH_SELECTOR = 15;

    private static final String KEY_START_YEAR = "start_year";

    private static final String KEY_START_MONTH = "start_month";

    /** 開始日(年) */
    private int mStartYear;

    /** 開始日(月) */
    private int mStartMonth;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            mStartYear = savedInstanceState.getInt(KEY_START_YEAR, mStartYear);
            mStartMonth = savedInstanceState.getInt(KEY_START_MONTH, mStartMonth);
        }

        final Calendar calendar = Calendar.getInstance();
        int yearInt = calendar.get(Calendar.YEAR);
        int monthInt = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        int yearMonthSize;
        // Counts months from the start month to the current one inclusive, both zero-based as
        // Calendar.MONTH gives them. For example, a start in month 5 of last year with the current
        // month 2 gives (2+12)-5+1 = 10. A gap of three or more years skips the arithmetic and
        // uses the cap.
        if (yearInt == mStartYear) {
            yearMonthSize = monthInt - mStartMonth + 1;
        } else if (yearInt - mStartYear == 1) {
            yearMonthSize = (monthInt + 12) - mStartMonth + 1;
        } else if (yearInt - mStartYear == 2) {
            yearMonthSize = (monthInt + 24) - mStartMonth + 1;
        } else {
            yearMonthSize = MAX_MONTH_SELECTOR;
        }

        LogUtil.d("yearMonthSize:" + yearMonthSize);

        // The listener is the activity cast to UsageDetailsInputActivity, so the fragment must be
        // hosted by that activity or this throws ClassCastException; the picker opens on today.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (UsageDetailsInputActivity)getActivity(),
                yearInt, monthInt, dayOfMonth);

        DatePicker datePicker = datePickerDialog.getDatePicker();

        GregorianCalendar maxCalendar = new GregorianCalendar();
        GregorianCalendar minCalendar = new GregorianCalendar();

        maxCalendar.set(yearInt, monthInt, dayOfMonth);
        // （最大）は当月の当日
        datePicker.setMaxDate(maxCalendar.getTimeInMillis());

        // Without a start date no minimum is set.
        if (mStartYear != 0) {
            // At 15 months or more the stored start is ignored, and the window is clamped to the
            // last 15 months.
            if (yearMonthSize >= MAX_MONTH_SELECTOR) {
                final Calendar startCal = Calendar.getInstance();
                // Goes back 14 months, then pins to day 1 of that month. Example: on
                // 2024/3/10 the minimum is 2023/1/1, so 15 months are shown.
                startCal.add(Calendar.MONTH, -(MAX_MONTH_SELECTOR - 1));
                // 15か月分をカレンダーで実現するために
                startCal.set(Calendar.DAY_OF_MONTH, 1);

                minCalendar.set(
                        startCal.get(Calendar.YEAR),
                        startCal.get(Calendar.MONTH),
                        1);
            } else {
                minCalendar.set(mStartYear, mStartMonth, 1);
            }

            datePicker.setMinDate(minCalendar.getTimeInMillis());
        }

        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker pView, int pYear, int pMonthOfYear, int pDayOfMonth) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_START_YEAR, mStartYear);
        outState.putInt(KEY_START_MONTH, mStartMonth);
    }

    /**
     * 開始日設定
     *
     * @param pStartYear　開始日(年)
     * @param pStartMonth 開始日(月)
     */
    public void setStartDate(int pStartYear, int pStartMonth) {
        mStartYear = pStartYear;
        mStartMonth = pStartMonth;
    }
}
