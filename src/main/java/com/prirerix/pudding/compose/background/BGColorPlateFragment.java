/*
 * Posts each colour chosen on the plate as a ColorPickEvent with source "plate" on the default
 * EventBus, so subscribers can tell it from picker and usual choices.
 */
package com.prirerix.pudding.compose.background;

import android.graphics.Color;

import com.prirerix.pudding.color.ColorPalette;
import com.prirerix.pudding.compose.ColorPlateFragment;
import com.prirerix.pudding.compose.event.ColorPickEvent;
import org.greenrobot.eventbus.EventBus;

public class BGColorPlateFragment extends ColorPlateFragment {

    @Override
    protected void onColorChanged(int position, int colorIndex) {
        // Index 0 skips ColorPalette and yields Color.BLACK; any other index is looked up with
        // getColor.
        int color = colorIndex != 0 ? ColorPalette.getColor(colorIndex) : Color.BLACK;
        ColorPickEvent event = new ColorPickEvent("plate", color, colorIndex);
        EventBus.getDefault().post(event);
    }

}
