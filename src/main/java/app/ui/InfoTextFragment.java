/*
 * Shows a text page for one station: the toolbar carries the station's name, and the body shows
 * the argument text after StationListBuilder.parseRouteText converts it.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvovia.metromantb.R;

import app.info.StationListBuilder;

import app.update.InfoText;

import base.BaseFragment;

public class InfoTextFragment extends BaseFragment {
    private int station;
    private String text;
    private TextView textView;

    private void readArguments() {
        // 參數為空時不做事
        if (getArguments() == null) {
            return;
        }

        station = getArguments().getInt("PARAM_STATION");
        text = getArguments().getString("PARAM_TEXT");
    }

    public static InfoTextFragment newInstance(int station, String header) {
        Bundle args = new Bundle();
        args.putInt("PARAM_STATION", station);
        // The header argument is stored as PARAM_TEXT and becomes the body text, not the toolbar
        // title.
        args.putString("PARAM_TEXT", header);

        InfoTextFragment fragment = new InfoTextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // 讀取參數
        readArguments();

        // 設定標題與內容
        View root = inflater.inflate(R.layout.fragment_info_text, container, false);
        textView = root.findViewById(R.id.info_text);
        // readArguments ran first, so station and text hold the argument values; without arguments
        // they stay 0 and null.
        initToolbar(root, true, InfoText.stationName(station));
        textView.setText(StationListBuilder.parseRouteText(text));

        return root;
    }
}
