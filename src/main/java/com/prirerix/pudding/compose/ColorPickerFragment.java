/*
 * Maps a slider position onto the palette and shows the matching colour in a swatch. The slider
 * covers every palette entry, with position 0 standing for palette index 1. When the user moves
 * it, onColorChanged receives both the position and the 1-based index; that method is empty here,
 * so subclasses supply the reaction.
 */
package com.prirerix.pudding.compose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prirerix.pudding.R;
import com.prirerix.pudding.color.ColorPalette;

/**
 * The colour picker: a slider over the palette with a swatch of the colour it points at; a change
 * reports the palette index (1-based).
 */
public class ColorPickerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    View swatch;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_picker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swatch = view.findViewById(R.id.picker_swatch);
        SeekBar slider = view.findViewById(R.id.picker_slider);
        int[][] colors = ColorPalette.getInstance().getColors();
        // The palette has five rows of five, so the maximum is 24 and positions 0 to 24 cover
        // indices 1 to 25.
        slider.setMax(colors.length * colors[0].length - 1);
        slider.setOnSeekBarChangeListener(this);
        // The swatch starts on index 1 to match progress 0 before any move.
        swatch.setBackgroundColor(ColorPalette.getColor(1));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        swatch.setBackgroundColor(ColorPalette.getColor(progress + 1));
        // Programmatic changes still update the swatch but are not reported.
        if (fromUser) {
            onColorChanged(progress, progress + 1);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    protected void onColorChanged(int position, int colorIndex) {
    }
}
