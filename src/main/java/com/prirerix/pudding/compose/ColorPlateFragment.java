/*
 * Shows the palette as a ColorPlateView and turns a picked colour back into its palette position.
 * onColorPicked walks the rows in order, counting entries, so the first matching entry wins. A
 * colour that is not in the palette reports nothing.
 */
package com.prirerix.pudding.compose;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.prirerix.pudding.color.ColorPalette;
import com.prirerix.pudding.widget.ColorPlateView;

/**
 * The colour plate: the whole palette as one grid; a pick reports its palette index (1-based).
 */
public class ColorPlateFragment extends Fragment implements ColorPlateView.OnColorPlateListener {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ColorPlateView plate = new ColorPlateView(inflater.getContext());
        plate.setOnColorPlateListener(this);
        return plate;
    }

    @Override
    public void onColorPicked(ColorPlateView view, int color) {
        int index = 0;
        for (int[] row : ColorPalette.getInstance().getColors()) {
            for (int value : row) {
                index++;
                if (value == color) {
                    // The first colour of the second row brings the count to 6, which reports
                    // position 5 and index 6.
                    onColorChanged(index - 1, index);
                    return;
                }
            }
        }
    }

    protected void onColorChanged(int position, int colorIndex) {
    }
}
