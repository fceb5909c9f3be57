/*
 * Shows the background panel as a radio-button tab strip that swaps one child fragment into a
 * container: the usual colours, the colour plate or the colour picker. setStyle stores the current
 * texture and colours. onViewCreated hooks up the tabs and checks the usual tab, which loads the
 * first child through onCheckedChanged. Only the usual tab receives bgColor, so setStyle has to
 * run before that tab is built for it to see the colour.
 */
package com.prirerix.pudding.compose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prirerix.pudding.R;
import com.prirerix.pudding.compose.background.BGColorPickerFragment;
import com.prirerix.pudding.compose.background.BGColorPlateFragment;
import com.prirerix.pudding.compose.background.BGColorUsualFragment;

/**
 * The background panel: tabs for the usual colours, the colour plate and the colour picker.
 */
public class SpanStyle extends Fragment implements RadioGroup.OnCheckedChangeListener {

    String bgTexture = "";
    int textColor;
    /**
     * Holds 0, the int default, until setStyle runs, and a usual tab built before then gets 0.
     */
    int bgColor;

    public void setStyle(String bgTexture, int textColor, int bgColor) {
        this.bgTexture = bgTexture;
        this.textColor = textColor;
        this.bgColor = bgColor;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_span_style, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RadioGroup tabs = view.findViewById(R.id.bg_tabs);
        // The listener is set before check() so that, when checking changes the selection,
        // onCheckedChanged runs and the first tab gets loaded.
        tabs.setOnCheckedChangeListener(this);
        tabs.check(R.id.bg_tab_usual);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Fragment tab;
        if (checkedId == R.id.bg_tab_plate) {
            tab = new BGColorPlateFragment();
        } else if (checkedId == R.id.bg_tab_picker) {
            tab = new BGColorPickerFragment();
        } else {
            BGColorUsualFragment usual = new BGColorUsualFragment();
            Bundle args = new Bundle();
            // A new fragment is built on each switch, so the colour handed over under "color" is
            // bgColor as it stands at that moment.
            args.putInt("color", bgColor);
            usual.setArguments(args);
            tab = usual;
        }
        // replace drops whichever tab fragment was in the container before, so only one tab's
        // fragment lives there at a time.
        getChildFragmentManager().beginTransaction().replace(R.id.bg_tab_container, tab).commit();
    }
}
