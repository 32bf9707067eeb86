/*
 * Edits the search time kept in ResultStore, using a four-way trip type segment and a 24-hour date
 * picker. setupViews maps timeMode 0 to 3 onto the departure, arrival, first and last radios. Mode
 * 4 ("now") is shown as departure with the picker set to the current time. Done maps the checked
 * radio back to a mode and stores the picked date. The toolbar's "now" button sets mode 4 with a
 * null date. Both actions pop back, and SearchFragment re-reads the store when it becomes visible.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.jalvovia.metromantb.R;

import app.util.DateFormats;

import app.core.DateUtils;
import app.core.TransitData;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Date;

import app.update.ResultStore;

import base.BaseFragment;

public class TimeFragment extends BaseFragment implements View.OnClickListener {
    private SegmentedGroup tripTypeGroup;
    private RadioButton depRadio;
    private RadioButton arrRadio;
    private RadioButton firstRadio;
    private RadioButton lastRadio;
    private SingleDateAndTimePicker datePicker;
    private RelativeLayout doneLayout;
    private TextView doneLabel;

    private void setupViews() {
        depRadio.setText(TransitData.getLangName("SearchTypeDep"));
        arrRadio.setText(TransitData.getLangName("SearchTypeArr"));
        firstRadio.setText(TransitData.getLangName("SearchTypeFirst"));
        lastRadio.setText(TransitData.getLangName("SearchTypeLast"));

        // Mode 4 has no radio of its own, so it reuses departure. Any value outside 0 to 4 leaves
        // the group unchecked here.
        switch (ResultStore.timeMode) {
            case 0:
                tripTypeGroup.check(R.id.time_dep_radio);break;
            case 1:
                tripTypeGroup.check(R.id.time_arr_radio);break;
            case 2:
                tripTypeGroup.check(R.id.time_first_radio);break;
            case 3:
                tripTypeGroup.check(R.id.time_last_radio);break;
            case 4:
                tripTypeGroup.check(R.id.time_dep_radio);break;
        }
        datePicker.setDisplayDays(true);
        datePicker.setDisplayHours(true);
        datePicker.setDisplayMinutes(true);
        datePicker.setStepSizeMinutes(1);
        datePicker.setIsAmPm(false);
        datePicker.setDayFormatter(DateFormats.dayFormatter);
        // The selectable range follows the current date: today and about a year ahead.
        datePicker.setMinDate(new Date());
        // 365 × 24 × 60 = 525,600 minutes ahead of the moment the screen is built.
        datePicker.setMaxDate(DateUtils.addMinutes(new Date(), 365 * 24 * 60));
        // In mode 4 timeDate is null, so the picker starts at the current time instead.
        datePicker.setDefaultDate(
                ResultStore.timeMode == 4 ? new Date() : ResultStore.timeDate);
        doneLabel.setText(TransitData.getLangName("Done"));
        doneLayout.setOnClickListener(this);
    }

    public static TimeFragment newInstance() {
        Bundle args = new Bundle();
        TimeFragment fragment = new TimeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_button) {
            ResultStore.timeMode = 4;
            ResultStore.timeDate = null;
        } else if (v.getId() == R.id.time_done) {
            int tripType = tripTypeGroup.getCheckedRadioButtonId();
            Date selected = datePicker.getDate();
            // Picking a departure that DateFormats.compareDates ranks equal to the current time is
            // stored as mode 4 with a null date. Any other departure is stored as mode 0 with the
            // picked date.
            if (tripType == R.id.time_dep_radio) {
                // departing at the current time is the same as "now"
                if (DateFormats.compareDates(selected, new Date()) == 0) {
                    ResultStore.timeMode = 4;
                    ResultStore.timeDate = null;
                } else {
                    ResultStore.timeMode = 0;
                    ResultStore.timeDate = selected;
                }
            } else if (tripType == R.id.time_arr_radio) {
                ResultStore.timeMode = 1;
                ResultStore.timeDate = selected;
            } else if (tripType == R.id.time_first_radio) {
                ResultStore.timeMode = 2;
                ResultStore.timeDate = selected;
            } else if (tripType == R.id.time_last_radio) {
                ResultStore.timeMode = 3;
                ResultStore.timeDate = selected;
            }
        } else {
            // Clicks from any other view return here without leaving the screen.
            return;
        }
        pop();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_time, container, false);

        tripTypeGroup = view.findViewById(R.id.time_segmented);
        depRadio = view.findViewById(R.id.time_dep_radio);
        arrRadio = view.findViewById(R.id.time_arr_radio);
        firstRadio = view.findViewById(R.id.time_first_radio);
        lastRadio = view.findViewById(R.id.time_last_radio);
        datePicker = view.findViewById(R.id.time_picker);
        doneLayout = view.findViewById(R.id.time_done);
        doneLabel = view.findViewById(R.id.time_done_label);

        setupToolbarWithButton(view, true, TransitData.getLangName("Time"), TransitData.getLangName("SearchTypeNow"), this);

        // setupViews runs after every field is bound and the toolbar is set up with this fragment
        // as the handler for its "now" button.
        setupViews();

        return view;
    }
}
