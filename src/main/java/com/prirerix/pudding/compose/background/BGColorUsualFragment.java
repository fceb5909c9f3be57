/*
 * Reports colours picked from the usual-colours list as ColorPickEvents tagged "usual" and sets
 * the background hint text once the view exists.
 */
package com.prirerix.pudding.compose.background;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.prirerix.pudding.R;
import com.prirerix.pudding.color.ColorPalette;
import com.prirerix.pudding.compose.ColorUsualFragment;
import com.prirerix.pudding.compose.event.ColorPickEvent;
import org.greenrobot.eventbus.EventBus;

public class BGColorUsualFragment extends ColorUsualFragment {

    @Override
    protected void onColorChanged(int position, int colorIndex) {
        // This variant uses ColorPalette.resolveColor rather than getColor, unlike the picker and
        // plate fragments; index 0 still maps straight to black.
        int color = colorIndex != 0 ? ColorPalette.resolveColor(colorIndex) : Color.BLACK;
        ColorPickEvent event = new ColorPickEvent("usual", color, colorIndex);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The parent must build the view first, since updateDescription acts on the shown
        // fragment.
        super.onViewCreated(view, savedInstanceState);
        updateDescription(true, getString(R.string.hint_color_usual_bg));
    }
}
