/*
 * Converts between the opening-hours dialog's three rows and a JSON array string of objects with
 * start_time, end_time and day. Row 1 is day "1-5", row 2 is day "6" and row 3 is day "0", and a
 * single "1-0" entry with 24/7 times stands for every day. initLastResults loads the previous
 * result string into the checkboxes and time fields, and getResultString builds the same format
 * back from them. A closed day is written by leaving its entry out, which is why loading starts
 * with rows 2 and 3 marked closed.
 */
package com.dortarex.ui.dialog.inflatable;

import android.widget.CheckBox;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.flavor_base.ui.dialogs.inflatable.FlavourBasePopUpServiceHoursEdit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopUpServiceHoursEdit extends FlavourBasePopUpServiceHoursEdit {
    public PopUpServiceHoursEdit(String lastResult, TAction<String> onFinish) {
        super(lastResult, onFinish);
    }

    @Override
    protected void initLastResults() {
//Last results if exists

        clearAllCheckboxes(2, 2);
        ((CheckBox) getActivityDialog().findViewById(R.id.close_2_checkbox)).setChecked(true);

        clearAllCheckboxes(2, 3);
        ((CheckBox) getActivityDialog().findViewById(R.id.close_3_checkbox)).setChecked(true);

        try {
            String openHours;
            String closeHours;
            String day;
            // Parse the last results into a JSONArray
            JSONArray ja = new JSONArray(lastResult);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject tempJo = ja.getJSONObject(i);
                openHours = tempJo.getString("start_time");
                closeHours = tempJo.getString("end_time");
                day = tempJo.getString("day");


                // A start_time of "24/7" marks the row open all day; otherwise both times are
                // copied into the row. A day of "1-0" checks the all-days box and sets every row to
                // 24/7. Entries with any other day value are skipped.
                if (day.equals("1-5")) {

                    // For 24/7, the all-day box is checked and clearAllCheckboxes(1, row) follows.
                    // For explicit times, both fields are set and then clearAllCheckboxes(0, row)
                    // is called. Rows 2 and 3 use the same 1 or 0 pattern with their own row
                    // number.
                    if (openHours.equals("24/7")) {
                        ((CheckBox) getActivityDialog().findViewById(R.id.all_day_1_check_box)).setChecked(true);
                        clearAllCheckboxes(1, 1);
                    } else {
                        ((TextView) getActivityDialog().findViewById(R.id.open_time_1)).setText(openHours);
                        ((TextView) getActivityDialog().findViewById(R.id.close_time_1)).setText(closeHours);
                        clearAllCheckboxes(0, 1);
                    }

                } else if (day.equals("6")) {
                    if (openHours.equals("24/7")) {
                        ((CheckBox) getActivityDialog().findViewById(R.id.all_day_2_check_box)).setChecked(true);
                        clearAllCheckboxes(1, 2);
                    } else {
                        ((TextView) getActivityDialog().findViewById(R.id.open_time_2)).setText(openHours);
                        ((TextView) getActivityDialog().findViewById(R.id.close_time_2)).setText(closeHours);
                        clearAllCheckboxes(0, 2);
                    }
                } else if (day.equals("0")) {
                    if (openHours.equals("24/7")) {
                        ((CheckBox) getActivityDialog().findViewById(R.id.all_day_3_check_box)).setChecked(true);
                        clearAllCheckboxes(1, 3);
                    } else {
                        ((TextView) getActivityDialog().findViewById(R.id.open_time_3)).setText(openHours);
                        ((TextView) getActivityDialog().findViewById(R.id.close_time_3)).setText(closeHours);
                        clearAllCheckboxes(0, 3);
                    }
                } else if (day.equals("1-0")) {
                    ((CheckBox) getActivityDialog().findViewById(R.id.all_days_check_box)).setChecked(true);
                    ((CheckBox) getActivityDialog().findViewById(R.id.all_day_1_check_box)).setChecked(true);
                    clearAllCheckboxes(1, 1);
                    ((CheckBox) getActivityDialog().findViewById(R.id.all_day_2_check_box)).setChecked(true);
                    clearAllCheckboxes(1, 2);
                    ((CheckBox) getActivityDialog().findViewById(R.id.all_day_3_check_box)).setChecked(true);
                    clearAllCheckboxes(1, 3);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getResultString() {
        // Stays empty if building the JSON throws, so callers get an empty string rather than a
        // partial array.
        String result = "";
        // All days
        CheckBox all247CB = (CheckBox) getActivityDialog().findViewById(R.id.all_days_check_box);

        try {
            JSONArray ja = new JSONArray();

            // 1-5
            JSONObject jo = new JSONObject();

            // Row 1 is written whenever the all-days box is off, while rows 2 and 3 are written
            // only when their closed box is unchecked. For example, weekdays 09:00 to 18:00,
            // Saturday closed and Sunday all day give
            // [{"start_time":"09:00","end_time":"18:00","day":"1-5"},{"start_time":"24/7","end_time":"24/7","day":"0"}].
            if (!all247CB.isChecked()) {

                if (((CheckBox) getActivityDialog().findViewById(R.id.all_day_1_check_box)).isChecked()) {
                    jo.put("start_time", "24/7");
                    jo.put("end_time", "24/7");

                } else {

                    // Times are taken as the text shown in the fields, with no check of their
                    // format or that the start comes before the end.
                    jo.put("start_time", ((TextView) getActivityDialog().findViewById(R.id.open_time_1)).getText().toString());
                    jo.put("end_time", ((TextView) getActivityDialog().findViewById(R.id.close_time_1)).getText().toString());

                }

                jo.put("day", "1-5");
                ja.put(jo);


                //day 6
                jo = new JSONObject();

                // A checked closed box drops this row's entry entirely, and initLastResults reads
                // a missing entry as closed through its defaults.
                if (!((CheckBox) getActivityDialog().findViewById(R.id.close_2_checkbox)).isChecked()) {

                    if (((CheckBox) getActivityDialog().findViewById(R.id.all_day_2_check_box)).isChecked()) {
                        jo.put("start_time", "24/7");
                        jo.put("end_time", "24/7");

                    } else {

                        jo.put("start_time", ((TextView) getActivityDialog().findViewById(R.id.open_time_2)).getText().toString());
                        jo.put("end_time", ((TextView) getActivityDialog().findViewById(R.id.close_time_2)).getText().toString());

                    }

                    jo.put("day", "6");
                    ja.put(jo);
                }

                //day 0
                jo = new JSONObject();

                if (!((CheckBox) getActivityDialog().findViewById(R.id.close_3_checkbox)).isChecked()) {

                    if (((CheckBox) getActivityDialog().findViewById(R.id.all_day_3_check_box)).isChecked()) {
                        jo.put("start_time", "24/7");
                        jo.put("end_time", "24/7");

                    } else {

                        jo.put("start_time", ((TextView) getActivityDialog().findViewById(R.id.open_time_3)).getText().toString());
                        jo.put("end_time", ((TextView) getActivityDialog().findViewById(R.id.close_time_3)).getText().toString());

                    }

                    jo.put("day", "0");
                    ja.put(jo);
                }

            } else {
                // All days collapse into one entry that ignores every row's own settings.
                // initLastResults expands it back into three all-day rows.
                jo.put("start_time", "24/7");
                jo.put("end_time", "24/7");
                jo.put("day", "1-0");

                ja.put(jo);
            }

            result = ja.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
