/*
 * Shows the palette's colors as rows of swatches, plus a default swatch standing for transparent,
 * and tracks one selected color in `selectedColor`. `onViewCreated` finds the views, builds one
 * row per palette color array and makes the fragment the click listener for the swatches.
 * `onActivityCreated` runs after that, so it can read the "color" argument and check the matching
 * swatch. A click goes through `selectColorView`, which rechecks the swatches and posts a
 * `NamedValue` named "usual" on the default `EventBus` only when the color really changed.
 * `setSelectedColor` only updates the checks and posts nothing.
 */
package com.prirerix.pudding.compose;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prirerix.pudding.R;
import com.prirerix.pudding.color.ColorPalette;
import com.prirerix.pudding.compose.event.NamedValue;
import com.prirerix.pudding.widget.ColorLayout;
import com.prirerix.pudding.widget.ColorView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ColorUsualFragment extends Fragment implements View.OnClickListener {

    ColorView defaultColorView;
    TextView descriptionView;
    View noneItem;

    LinearLayout colorRowsContainer;
    /**
     * Every palette swatch in row order, filled by `addColorRows`; clicks, `hasColor` and
     * `checkColor` all look colors up in this list.
     */
    ArrayList<ColorView> colorViews = new ArrayList<>();
    /**
     * `Color.TRANSPARENT` here means the default swatch is the selected one.
     */
    int selectedColor = Color.TRANSPARENT;

    /**
     * Inflates one row and appends each new swatch to `result` as well as to the row, so the
     * caller's list follows display order; for three colors the row holds swatch, separator,
     * swatch, separator, swatch.
     */
    ColorLayout createColorRow(LayoutInflater inflater, LinearLayout parent, int[] colors, List<ColorView> result) {
        ColorLayout colorLayout = (ColorLayout) inflater.inflate(R.layout.include_color_layout, parent, false);
        LinearLayout colorContainer = colorLayout.getContainer();

        final int size = colors.length;
        for (int i = 0; i < size; i++) {
            ColorView colorView = createColorView(inflater, colorContainer, colors[i]);
            colorLayout.addToContainer(colorView);
            result.add(colorView);
            // separator between colors, not after the last one
            if (i+1 != size) {
                colorLayout.addToContainer(inflater.inflate(R.layout.include_space_line, colorContainer, false));
            }
        }

        return colorLayout;
    }

    ColorView createColorView(LayoutInflater inflater, LinearLayout parent, int color) {
        ColorView colorView = (ColorView) inflater.inflate(R.layout.include_color_view, parent, false);
        colorView.setColor(color);
        return colorView;
    }

    void uncheckAll() {
        defaultColorView.setChecked(false);
        for (ColorView item: colorViews) {
            item.setChecked(false);
        }
    }

    protected void onColorChanged(int oldColor, int newColor) {
        EventBus.getDefault().post(new NamedValue("usual", newColor));
    }

    /**
     * The old color is kept before any checks change, so that selecting the swatch that is already
     * selected posts no event.
     */
    void selectColorView(View selectedView) {
        final int oldColor = selectedColor;

        uncheckAll();

        for (ColorView item: colorViews) {
            if (item == selectedView) {
                selectedColor = item.getColor();
                item.setChecked(true);
                break;
            }
        }

        // The default swatch is not in `colorViews`, so it is handled apart and always maps to
        // transparent.
        if (selectedView == defaultColorView) {
            selectedColor = Color.TRANSPARENT;
            defaultColorView.setChecked(true);
        }

        if (oldColor != selectedColor) {
            onColorChanged(oldColor, selectedColor);
        }
    }

    public void updateDescription(boolean enabled, CharSequence charSequence) {
        defaultColorView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        descriptionView.setText(charSequence);
    }

    void addColorRows() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout parent = colorRowsContainer;

        ColorPalette palette = ColorPalette.getInstance();
        ArrayList<ColorView> result = colorViews;
        // Views of an earlier layout of this fragment are dropped first.
        result.clear();
        for (int[] colorArray : palette.getColors()) {
            ColorLayout colorLayout = createColorRow(inflater, parent, colorArray, result);
            colorRowsContainer.addView(colorLayout);
        }

    }

    /**
     * True when any palette swatch has this color; transparent also counts only while the default
     * swatch is visible, which `updateDescription` controls.
     */
    public boolean hasColor(int color) {
        for (ColorView item: colorViews) {
            if (item.getColor() == color) {
                return true;
            }
        }

        return defaultColorView.getVisibility() == View.VISIBLE && color == Color.TRANSPARENT;
    }

    /**
     * With duplicate colors only the first matching swatch is checked; a color that is neither in
     * the palette nor transparent leaves every swatch unchecked.
     */
    void checkColor(int color) {
        uncheckAll();

        final int newColor = color;

        for (ColorView item: colorViews) {
            if (item.getColor() == newColor) {
                item.setChecked(true);
                break;
            }
        }
        if (newColor == Color.TRANSPARENT) {
            defaultColorView.setChecked(true);
        }
    }

    /**
     * Unlike a click, this does not call `onColorChanged`, so no event is posted.
     */
    public void setSelectedColor(int color) {
        selectedColor = color;
        checkColor(selectedColor);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing "color" key gives transparent; without any arguments the current
            // `selectedColor` is kept.
            selectedColor = arguments.getInt("color", Color.TRANSPARENT);
        }

        checkColor(selectedColor);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // A click on `noneItem` changes nothing; a view that is neither the default swatch nor in
        // `colorViews` is ignored too.
        if (v != noneItem){
            if (v == defaultColorView) {
                selectColorView(defaultColorView);
            }
            else if (colorViews.contains(v)) {
                selectColorView(v);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_usual, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noneItem = view.findViewById(R.id.fcu_item_none);
        noneItem.setOnClickListener(this);

        defaultColorView = view.findViewById(R.id.fcu_color_view_default);
        defaultColorView.setOnClickListener(this);

        descriptionView = view.findViewById(R.id.fcu_description);

        colorRowsContainer = view.findViewById(R.id.fcu_color_rows_container);

        // Listeners are attached only after the rows exist, since `addColorRows` creates the
        // swatches.
        addColorRows();
        for (ColorView item : colorViews) {
            item.setOnClickListener(this);
        }
    }
}
