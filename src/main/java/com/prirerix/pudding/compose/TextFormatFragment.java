/*
 * Builds the paragraph-format settings panel: a RecyclerView of fixed rows, where each view holder
 * shows one property of the ParagraphStyle kept in the format field. The control flow runs in
 * three lifecycle steps. onAttach finds the host container and, if any ancestor is a
 * ComposeFragment, the ParagraphStyle from ComposeConfig. onViewCreated binds the views and sets
 * up the list, and onActivityCreated attaches the adapter. Stepper and alignment rows report each
 * change by posting an EventBus event. Picker rows (scheme, font, text colour, background, frame)
 * instead ask the host to show a sub-panel that is preset to the current value. When format is
 * null, every row falls back to a default display.
 */
package com.prirerix.pudding.compose;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.greenrobot.eventbus.EventBus;

import com.prirerix.pudding.R;
import com.prirerix.pudding.compose.config.ComposeConfig;
import com.prirerix.pudding.compose.config.ParagraphStyle;
import com.prirerix.pudding.compose.event.IntHolder;
import com.prirerix.pudding.compose.event.Marker;
import com.prirerix.pudding.compose.event.Range;
import com.prirerix.pudding.compose.event.Spacing;
import com.prirerix.pudding.decoration.SectionDividerDecoration;
import com.prirerix.pudding.font.FontEntry;
import com.prirerix.pudding.font.FontManager;
import com.prirerix.pudding.frame.Frame;
import com.prirerix.pudding.frame.FrameManager;
import com.prirerix.pudding.model.Item;
import com.prirerix.pudding.color.ColorPalette;
import com.prirerix.pudding.scheme.SchemeManager;
import com.prirerix.pudding.widget.CheckableImageView;
import com.prirerix.pudding.widget.FormatTitleBar;

import java.util.ArrayList;

public class TextFormatFragment extends Fragment implements FormatTitleBar.OnButtonClickListener {

    /**
     * These constants serve as both the ListItem type and the RecyclerView view type, so
     * onCreateViewHolder and onBindViewHolder switch on them. Each one must therefore be distinct.
     */
    private static final int TYPE_TEXT = 101;
    private static final int TYPE_SPACE = 102;
    private static final int TYPE_FONT = 202;
    private static final int TYPE_FONT_SIZE = 204;
    private static final int TYPE_FONT_COLOR = 205;
    private static final int TYPE_BACKGROUND = 206;
    private static final int TYPE_RADIUS = 207;
    private static final int TYPE_BLUR = 208;
    private static final int TYPE_ALIGNMENT = 209;
    private static final int TYPE_LINE_SPACING = 210;
    private static final int TYPE_PARA_SPACING = 211;
    private static final int TYPE_FRAME = 212;
    private static final int TYPE_SCHEME = 213;

    @BindView(R.id.fmt_title)
    FormatTitleBar mTitleBar;

    @BindView(R.id.fmt_list)
    RecyclerView mRecyclerView;

    /**
     * Set in onViewCreated and released in onDestroyView, so it is only valid while the view
     * exists.
     */
    Unbinder unbinder;
    /**
     * Created in onActivityCreated, which runs after onViewCreated has bound mRecyclerView and
     * given it a layout manager.
     */
    FormatAdapter adapter;
    /**
     * The ChildContainerFragment that displays sub-panels. It stays null when no ancestor is of
     * that type, and then every show*Panel method returns without doing anything.
     */
    ChildContainerFragment host;
    /**
     * Read once in onAttach and only when a ComposeFragment is among the ancestors. Every bind
     * method reads this shared field and uses defaults while it is null.
     */
    ParagraphStyle format = null;

    public TextFormatFragment() {
        // Required empty public constructor
    }

    /**
     * Opens the background sub-panel, preset with the current background texture, text colour and
     * background colour.
     */
    void showBackgroundPanel() {
        if (host == null) {
            return;
        }
        // This local shadows the field of the same name, which is why the field is reached through
        // this.format below.
        SpanStyle format = new SpanStyle();
        if (this.format != null) {
            format.setStyle(this.format.getBgTexture(), this.format.getTextColorValue(), this.format.getBgColorValue());
        }
        host.showFragment(format, "background");
    }

    /**
     * Only button code 1 is handled; it posts a Marker event. Any other code is ignored.
     */
    @Override
    public void onButtonClick(FormatTitleBar bar, int code) {
        if (code == 1) {
            EventBus.getDefault().post(new Marker());
        }
    }

    /**
     * Opens the font sub-panel preset to the current font's id. If the font is not found, it
     * passes an empty id instead.
     */
    void showFontPanel() {
        if (host == null) {
            return;
        }
        FontFragment fragment = new FontFragment();
        if (this.format != null) {
            Item item = FontManager.getInstance().findFont(this.format.getFont());
            fragment.setFontId(item == null ? "" : item.getId());
        }
        host.showFragment(fragment, "font");
    }

    /**
     * Opens the text colour sub-panel preset to the current text colour. When format is null, the
     * colour is left unset.
     */
    void showForegroundPanel() {
        if (host == null) {
            return;
        }
        ForegroundColorFragment fragment = new ForegroundColorFragment();
        if (this.format != null) {
            fragment.setColor(this.format.getTextColorValue());
        }
        host.showFragment(fragment, "foreground_color");
    }

    /**
     * Opens the frame list sub-panel, preselecting the current frame id when a format is
     * available.
     */
    void showFramePanel() {
        if (host == null) {
            return;
        }
        FrameListFragment fragment = new FrameListFragment();
        if (this.format != null) {
            fragment.setFrameId(this.format.getFrame());
        }
        host.showFragment(fragment, "frame");
    }

    /**
     * Opens the scheme list sub-panel, preselecting the current scheme id when a format is
     * available.
     */
    void showSchemePanel() {
        if (host == null) {
            return;
        }
        SchemeListFragment fragment = new SchemeListFragment();
        if (this.format != null) {
            fragment.setSchemeId(this.format.getScheme());
        }
        host.showFragment(fragment, "scheme");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter constructor calls getString, so it needs an attached fragment. It is created
        // here, after the view and list are set up.
        this.adapter = new FormatAdapter(getActivity());
        mRecyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Walks every ancestor without stopping early. If several ChildContainerFragments are
        // nested, host ends up as the outermost one. format is loaded if any ancestor is a
        // ComposeFragment, and a fragment that is both types satisfies both checks.
        for (Fragment fragment = getParentFragment(); fragment != null; fragment = fragment.getParentFragment()) {
            if (fragment instanceof ChildContainerFragment) {
                this.host = (ChildContainerFragment) fragment;
            }
            if (fragment instanceof ComposeFragment) {
                format = ComposeConfig.getInstance().getParagraph();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_composing_text, container, false);
    }

    @Override
    public void onDestroyView() {
        // Unbinding first clears the ButterKnife-bound view fields before the view is torn down.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        // The title bar only shows the paragraph label here; its clicks arrive in onButtonClick.
        mTitleBar.setEditable(false);
        mTitleBar.setTitle(R.string.label_paragraph);
        mTitleBar.setOnButtonClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        Activity activity = getActivity();
        Drawable drawable = activity.getDrawable(R.drawable.divider);
        SectionDividerDecoration decoration = new SectionDividerDecoration(activity);
        // The stepper holders implement this decoration's IndentProvider, so the decoration can
        // ask each of them for a row indent through getIndent.
        decoration.setDrawFirst(false);
        decoration.setDrawable(drawable);
        mRecyclerView.addItemDecoration(decoration);
    }

    /**
     * Base class for numeric rows with a minus and a plus button. Subclasses load value from
     * format in bind and then call super.bind, which clamps value into [min, max]. onClick moves
     * value by step, clamps it again and calls onValueChanged. For example, with min 50, max 300
     * and step 10, a plus press at 295 gives 305, which is clamped to 300, and the plus button is
     * then disabled.
     */
    private abstract class StepperHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView valueView;
        View minusButton;
        View plusButton;

        /**
         * The current value, kept within [min, max] after bind and after every click.
         */
        int value;
        int min;
        int max;
        int step;

        StepperHolder(View itemView, int min, int max, int step) {
            super(itemView);

            this.min = min;
            this.max = max;
            this.step = step;

            titleView = itemView.findViewById(R.id.title);
            valueView = itemView.findViewById(R.id.value);
            minusButton = itemView.findViewById(R.id.minus);
            minusButton.setOnClickListener(this);
            plusButton = itemView.findViewById(R.id.plus);
            plusButton.setOnClickListener(this);
        }

        /**
         * Clamping only adjusts what is shown and what later steps start from. No event is posted
         * and format is not changed. A stored value of 3 with min 8 is therefore displayed as 8.
         */
        void bind(int position, ListItem item) {
            // clamp the value into [min, max]
            this.value = this.value >= this.min ? this.value : this.min;
            this.value = this.value <= this.max ? this.value : this.max;

            valueView.setText(formatValue(this.value));
            // Each button is enabled only while a step in its direction can still change value.
            minusButton.setEnabled(value > min);
            plusButton.setEnabled(value < max);
        }

        /**
         * Called only after a click has actually moved value. It receives the value before the
         * click and the clamped value after it.
         */
        abstract void onValueChanged(int oldValue, int newValue);
        /**
         * The default text for Blur, Radius and text-size rows formats value through the
         * format_percent string resource. A negative value yields null, which leaves the TextView
         * empty.
         */
        CharSequence formatValue(int value) {
            String valueText = null;
            if (value >= 0) {
                valueText = getString(R.string.format_percent, value);
            }
            return valueText;
        }

        @Override
        public void onClick(View view) {
            if (view == minusButton) {
                final int oldValue = this.value;
                // The value moves only while it is above min. The button states are refreshed
                // either way, so a stale enabled state is corrected.
                if (this.value > this.min) {
                    int newValue = this.value - this.step;
                    // Both bounds are applied after subtracting, so min is reached exactly even
                    // when step does not divide the range. For example, 12 minus 5 with min 8
                    // gives 8, not 7.
                    newValue = newValue >= this.min ? newValue : this.min;
                    this.value = newValue <= this.max ? newValue : this.max;

                    valueView.setText(formatValue(this.value));
                    onValueChanged(oldValue, this.value);
                }
                minusButton.setEnabled(value > min);
                plusButton.setEnabled(value < max);
            } else if (view == plusButton) {
                final int oldValue = this.value;
                // Mirrors the minus branch: the value moves only while it is below max, and it is
                // clamped on both sides.
                if (this.value < this.max) {
                    int newValue = this.value + this.step;
                    newValue = newValue >= this.min ? newValue : this.min;
                    this.value = newValue <= this.max ? newValue : this.max;

                    valueView.setText(formatValue(this.value));
                    onValueChanged(oldValue, this.value);
                }
                minusButton.setEnabled(value > min);
                plusButton.setEnabled(value < max);
            }
        }
    }

    /**
     * A blank row that separates groups in the list. Nothing is bound to it.
     */
    private class SpaceHolder extends RecyclerView.ViewHolder {

        public SpaceHolder(View itemView) {
            super(itemView);
        }
    }

    private class TextHolder extends RecyclerView.ViewHolder {

        TextView textView;
        public TextHolder(View itemView) {
            super(itemView);
            // The item_text layout's root view is cast directly, so it must be a TextView.
            this.textView = (TextView) itemView;
        }

        /**
         * Only TEXT rows carry a ListItem text; here that is the section heading set in the
         * adapter.
         */
        void bind (int position, ListItem item) {
            this.textView.setText(item.text);
        }
    }

    private class SchemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        SchemeHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        /**
         * Shows the title of the current scheme found through SchemeManager. When format is null,
         * the text is null and the label stays empty.
         */
        void bind(int position, ListItem item) {
            String schemeName = null;
            if (format != null) {
                String schemeId = format.getScheme();
                schemeName = SchemeManager.getInstance().getScheme(schemeId).getTitle();
            }
            nameView.setText(schemeName);
        }

        @Override
        public void onClick(View view) {
            if (view == itemView) {
                showSchemePanel();
            }
        }
    }

    private class ForegroundHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View colorView;

        ForegroundHolder(View itemView) {
            super(itemView);

            this.colorView = itemView.findViewById(R.id.swatch);

            itemView.setOnClickListener(this);
        }

        /**
         * Shows the current text colour as the swatch background, or black when there is no
         * format.
         */
        void bind(int position, ListItem item) {
            int color = Color.BLACK;
            if (format != null) {
                color = format.getTextColorValue();
            }
            this.colorView.setBackgroundColor(color);
        }

        @Override
        public void onClick(View view) {
            if (view == itemView) {
                showForegroundPanel();
            }
        }
    }

    private class BackgroundHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View swatchView;

        BackgroundHolder(View itemView) {
            super(itemView);

            // This row shares its layout with ForegroundHolder, so the title is set here in code
            // to tell the two apart.
            TextView titleView = itemView.findViewById(R.id.title);
            titleView.setText(R.string.label_caption_bg);
            this.swatchView = itemView.findViewById(R.id.swatch);

            itemView.setOnClickListener(this);
        }

        /**
         * A named texture takes priority. If its name resolves to a non-zero resource id, the
         * swatch uses that drawable. If the name is empty or does not resolve, the swatch falls
         * back to the colour returned by ColorPalette.resolveColor for the background colour
         * value. When format is null, that colour is black.
         */
        void bind(int position, ListItem item) {
            int textColor = Color.BLACK;
            String texture = null;
            if (format != null) {
                textColor = ColorPalette.resolveColor(format.getBgColorValue());
                texture = format.getBgTexture();
            }

            int textureResId = 0;
            if (!TextUtils.isEmpty(texture)) {
                textureResId = ColorPalette.getInstance().resourceIdByName(texture);
            }
            if (textureResId != 0) {
                this.swatchView.setBackgroundResource(textureResId);
            } else {
                this.swatchView.setBackgroundColor(textColor);
            }
        }

        @Override
        public void onClick(View view) {
            if (view == itemView) {
                showBackgroundPanel();
            }
        }
    }

    private class AlignmentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Caches the alignment last bound or chosen, so onClick can compare against it and record
         * the new value.
         */
        Layout.Alignment alignment;
        CheckableImageView normalButton;
        CheckableImageView centerButton;
        CheckableImageView oppositeButton;

        AlignmentHolder(View itemView) {
            super(itemView);

            this.normalButton = itemView.findViewById(R.id.normal);
            this.normalButton.setOnClickListener(this);
            this.centerButton = itemView.findViewById(R.id.center);
            this.centerButton.setOnClickListener(this);
            this.oppositeButton = itemView.findViewById(R.id.opposite);
            this.oppositeButton.setOnClickListener(this);

            // Defaults to ALIGN_NORMAL until bind loads the format's alignment.
            this.alignment = Layout.Alignment.ALIGN_NORMAL;
        }

        void bind(int position, ListItem item) {
            this.alignment = Layout.Alignment.ALIGN_NORMAL;
            if (format != null) {
                this.alignment = format.getAlignment();
            }
            updateChecked(this.alignment);
        }

        /**
         * Clears all three buttons and then checks the one that matches. An alignment outside the
         * three handled ones leaves every button unchecked.
         */
        void updateChecked(Layout.Alignment alignment) {
            this.normalButton.setChecked(false);
            this.centerButton.setChecked(false);
            this.oppositeButton.setChecked(false);

            CheckableImageView button = null;
            if (alignment == Layout.Alignment.ALIGN_NORMAL) {
                button = this.normalButton;
            } else if (alignment == Layout.Alignment.ALIGN_CENTER) {
                button = this.centerButton;
            } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
                button = this.oppositeButton;
            }

            if (button != null) {
                button.setChecked(true);
            }
        }

        /**
         * Only newValue is posted. The event class shares its simple name with this holder, so it
         * is written fully qualified.
         */
        void notifyAlignmentChanged(Layout.Alignment oldValue, Layout.Alignment newValue) {
            EventBus.getDefault().post(new com.prirerix.pudding.compose.event.AlignmentHolder(newValue));
        }

        void selectButton(CheckableImageView button) {
            this.normalButton.setChecked(false);
            this.centerButton.setChecked(false);
            this.oppositeButton.setChecked(false);
            button.setChecked(true);
        }

        /**
         * Tapping a button that is already checked returns early, so choosing the same alignment
         * again posts no event.
         */
        @Override
        public void onClick(View view) {
            if (view == this.normalButton) {
                if (this.normalButton.isChecked()) return;
                selectButton(this.normalButton);

                Layout.Alignment oldValue = this.alignment;
                this.alignment = Layout.Alignment.ALIGN_NORMAL;
                notifyAlignmentChanged(oldValue, this.alignment);
            } else if (view == this.centerButton) {
                if (this.centerButton.isChecked()) return;
                selectButton(this.centerButton);

                Layout.Alignment oldValue = this.alignment;
                this.alignment = Layout.Alignment.ALIGN_CENTER;
                notifyAlignmentChanged(oldValue, this.alignment);
            } else if (view == this.oppositeButton) {
                if (this.oppositeButton.isChecked()) return;
                selectButton(this.oppositeButton);

                Layout.Alignment oldValue = this.alignment;
                this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
                notifyAlignmentChanged(oldValue, this.alignment);
            }
        }
    }

    private class FontHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;

        FontHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.value);
            itemView.setOnClickListener(this);
        }

        /**
         * Shows the current font's base name in that font's own typeface as a preview. If the font
         * id is not found, the name is null and the label is blank.
         */
        void bind(int position, ListItem item) {
            String name = null;
            if (format != null) {
                String fontId = format.getFont();

                FontManager manager = FontManager.getInstance();
                // 字体名称
                FontEntry selectedFont = manager.findFont(fontId);
                if (selectedFont != null) {
                    name = selectedFont.getBaseName();
                }
                Typeface wysiwyg = manager.createTypeface(selectedFont);
                this.nameView.setTypeface(wysiwyg);
            }
            this.nameView.setText(name);
        }

        @Override
        public void onClick(View view) {
            if (view == itemView) {
                showFontPanel();
            }
        }
    }

    /**
     * Steps the format's letter multiplier from 50 to 200 in steps of 5 and displays it in
     * hundredths.
     */
    private class ParagraphSpacingHolder extends StepperHolder implements SectionDividerDecoration.IndentProvider {

        ParagraphSpacingHolder(View itemView, int min, int max, int step) {
            super(itemView, min, max, step);
            titleView.setText(R.string.label_paragraph_spacing);
        }

        /**
         * Returns the list_divider_indents dimension in pixels for the divider decoration.
         * LineSpacingHolder and BlurStepperHolder return 0 instead.
         */
        @Override
        public int getIndent() {
            Resources resources = getActivity().getResources();
            return resources.getDimensionPixelSize(R.dimen.list_divider_indents);
        }

        @Override
        void bind(int position, ListItem item) {
            // 获取ParagraphStyle
            ParagraphStyle format = TextFormatFragment.this.format;
            this.value = 0;
            if (format != null) {
                this.value = format.getLetterMultiplier();
            }
            super.bind(position, item);
        }

        @Override
        void onValueChanged(int oldValue, int newValue) {
            // Range carries two slots. This row fills the second and leaves the first at -1, and
            // LineSpacingHolder does the reverse.
            EventBus.getDefault().post(new Range(-1, newValue));
        }

        @Override
        CharSequence formatValue(int value) {
            // value is in hundredths; a trailing zero digit is dropped
            StringBuilder builder = new StringBuilder();
            // For example, 125 gives integer 1, tenth 25 and unit 5, so the output is "1.25". For
            // 105, tenth is 5 and unit is 5, so a '0' is inserted and the output is "1.05". For
            // 150, tenth is 50 and unit is 0, so tenth becomes 5 and the output is "1.5". 200
            // skips the fraction and shows "2".
            int integer = value / 100;
            int tenth = value % 100;
            int unit = value % 10;

            builder.append(integer);
            if (tenth != 0 || unit != 0) {
                builder.append('.');
                if (unit != 0) {
                    if (tenth < 10) builder.append('0');
                } else {
                    tenth = tenth / 10;
                }
                builder.append(tenth);
            }
            return builder;
        }
    }

    /**
     * Steps the format's line multiplier from 50 to 300 in steps of 10 and posts it in the first
     * Range slot.
     */
    private class LineSpacingHolder extends StepperHolder implements SectionDividerDecoration.IndentProvider {
        LineSpacingHolder(View itemView, int min, int max, int step) {
            super(itemView, min, max, step);
            titleView.setText(R.string.label_line_spacing);
        }

        @Override
        public int getIndent() {
            return 0;
        }

        @Override
        void bind(int position, ListItem item) {
            // 获取ParagraphStyle
            ParagraphStyle format = TextFormatFragment.this.format;
            this.value = 0;
            if (format != null) {
                this.value = format.getLineMultiplier();
            }
            super.bind(position, item);
        }

        @Override
        void onValueChanged(int oldValue, int newValue) {
            EventBus.getDefault().post(new Range(newValue, -1));
        }

        @Override
        CharSequence formatValue(int value) {
            // value is in hundredths; a trailing zero digit is dropped
            StringBuilder builder = new StringBuilder();
            // Stepping by 10 from 50 keeps values at multiples of 10, so the unit == 0 branch
            // applies. For example, 120 gives tenth 20, which becomes 2, and the output is "1.2".
            // 50 shows "0.5" and 300 shows "3".
            int integer = value / 100;
            int tenth = value % 100;
            int unit = value % 10;

            builder.append(integer);
            if (tenth != 0 || unit != 0) {
                builder.append('.');
                builder.append(unit == 0 ? tenth / 10 : tenth);
            }
            return builder;
        }
    }

    /**
     * Loads its value from getPaddingTop, ranges from 8 to 84 in steps of 1, and shows it with the
     * default percent text.
     */
    private class BlurStepperHolder extends StepperHolder implements SectionDividerDecoration.IndentProvider {
        BlurStepperHolder(View itemView, int min, int max, int step) {
            super(itemView, min, max, step);
            titleView.setText(R.string.label_blur);
        }

        @Override
        public int getIndent() {
            return 0;
        }

        @Override
        void bind(int position, ListItem item) {
            // 获取ParagraphStyle
            ParagraphStyle format = TextFormatFragment.this.format;
            this.value = 0;
            if (format != null) {
                this.value = format.getPaddingTop();
            }
            super.bind(position, item);
        }

        @Override
        void onValueChanged(int oldValue, int newValue) {
            // Spacing also has two slots. This row sets the second, and RadiusStepperHolder sets
            // the first, with -1 in the unused slot.
            EventBus.getDefault().post(new Spacing(-1, newValue));
        }
    }

    /**
     * Loads its value from getPaddingLeft, ranges from 8 to 56 in steps of 1, and posts it in the
     * first Spacing slot.
     */
    private class RadiusStepperHolder extends StepperHolder implements SectionDividerDecoration.IndentProvider {
        RadiusStepperHolder(View itemView, int min, int max, int step) {
            super(itemView, min, max, step);
            titleView.setText(R.string.label_radius);
        }

        @Override
        public int getIndent() {
            Resources resources = getActivity().getResources();
            return resources.getDimensionPixelSize(R.dimen.list_divider_indents);
        }

        @Override
        void bind(int position, ListItem item) {
            // 获取ParagraphStyle
            ParagraphStyle format = TextFormatFragment.this.format;
            this.value = 0;
            if (format != null) {
                this.value = format.getPaddingLeft();
            }
            super.bind(position, item);
        }

        @Override
        void onValueChanged(int oldValue, int newValue) {
            EventBus.getDefault().post(new Spacing(newValue,-1));
        }
    }

    /**
     * The FONT_SIZE row. It loads its value from getTextSize, ranges from 8 to 108 in steps of 1,
     * and posts each change as an IntHolder. No title is set in code, so its title comes from the
     * layout.
     */
    private class OffsetStepperHolder extends StepperHolder implements SectionDividerDecoration.IndentProvider {

        OffsetStepperHolder(View itemView, int min, int max, int step) {
            super(itemView, min, max, step);
        }

        @Override
        public int getIndent() {
            Resources resources = getActivity().getResources();
            return resources.getDimensionPixelSize(R.dimen.list_divider_indents);
        }

        @Override
        void bind(int position, ListItem item) {
            // 获取ParagraphStyle
            ParagraphStyle format = TextFormatFragment.this.format;
            this.value = 0;
            if (format != null) {
                this.value = format.getTextSize();
            }
            super.bind(position, item);
        }

        @Override
        void onValueChanged(int oldValue, int newValue) {
            EventBus.getDefault().post(new IntHolder(newValue));
        }
    }

    /**
     * One list entry: a view type plus optional text, which only TEXT rows use.
     */
    private class ListItem {
        int type;
        CharSequence text;

        ListItem(int type) {
            this.type = type;
        }

        ListItem(int type, CharSequence text) {
            this.type = type;
            this.text = text;
        }
    }

    /**
     * Holds a fixed list of 16 rows built once in the constructor, with TYPE_SPACE rows separating
     * the groups. Rows are never added or removed afterwards, so positions stay stable.
     */
    private class FormatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Activity activity;
        ArrayList<ListItem> items;

        FormatAdapter(Activity activity) {
            this.activity = activity;

            items = new ArrayList<>();

            // getString here requires the fragment to be attached when the adapter is built.
            items.add(new ListItem(TYPE_TEXT, getString(R.string.label_text_style)));

            items.add(new ListItem(TYPE_SCHEME));
            items.add(new ListItem(TYPE_SPACE));

            items.add(new ListItem(TYPE_FONT));
            items.add(new ListItem(TYPE_FONT_SIZE));
            items.add(new ListItem(TYPE_FONT_COLOR));
            items.add(new ListItem(TYPE_SPACE));

            items.add(new ListItem(TYPE_ALIGNMENT));
            items.add(new ListItem(TYPE_SPACE));

            items.add(new ListItem(TYPE_BACKGROUND));
            items.add(new ListItem(TYPE_FRAME));
            items.add(new ListItem(TYPE_RADIUS));
            items.add(new ListItem(TYPE_BLUR));
            items.add(new ListItem(TYPE_SPACE));

            items.add(new ListItem(TYPE_PARA_SPACING));
            items.add(new ListItem(TYPE_LINE_SPACING));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Returning the stored type lets onCreateViewHolder pick the holder class from the same
         * constant.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            LayoutInflater inflater = activity.getLayoutInflater();
            // Every type placed in items has a case here. FONT and FRAME share one layout, and
            // FONT_COLOR and BACKGROUND share another. The stepper cases pass each row's min, max
            // and step.
            switch (viewType) {
                case TYPE_TEXT: {
                    View view = inflater.inflate(R.layout.item_text, parent, false);
                    holder = new TextHolder(view);
                } break;

                case TYPE_FRAME: {
                    View view = inflater.inflate(R.layout.item_composing_check_name, parent, false);
                    holder = new FrameHolder(view);
                } break;

                case TYPE_SCHEME: {
                    View view = inflater.inflate(R.layout.item_paper_scheme_format, parent, false);
                    holder = new SchemeHolder(view);
                } break;

                case TYPE_FONT: {
                    View view = inflater.inflate(R.layout.item_composing_check_name, parent, false);
                    holder = new FontHolder(view);
                } break;

                case TYPE_FONT_COLOR: {
                    View view = inflater.inflate(R.layout.list_item_format_horizontal, parent, false);
                    holder = new ForegroundHolder(view);
                } break;

                case TYPE_FONT_SIZE: {
                    View view = inflater.inflate(R.layout.list_item_format_stepper, parent, false);
                    holder = new OffsetStepperHolder(view, 8, 108, 1);
                } break;

                case TYPE_BACKGROUND: {
                    View view = inflater.inflate(R.layout.list_item_format_horizontal, parent, false);
                    holder = new BackgroundHolder(view);
                } break;

                case TYPE_ALIGNMENT: {
                    View view = inflater.inflate(R.layout.list_item_format_alignment, parent, false);
                    holder = new AlignmentHolder(view);
                } break;

                case TYPE_LINE_SPACING: {
                    View view = inflater.inflate(R.layout.list_item_format_stepper, parent, false);
                    holder = new LineSpacingHolder(view, 50, 300, 10);
                } break;

                case TYPE_PARA_SPACING: {
                    View view = inflater.inflate(R.layout.list_item_format_stepper, parent, false);
                    holder = new ParagraphSpacingHolder(view, 50, 200, 5);
                } break;

                case TYPE_BLUR: {
                    View view = inflater.inflate(R.layout.list_item_format_stepper, parent, false);
                    holder = new BlurStepperHolder(view, 8, 84, 1);
                } break;

                case TYPE_RADIUS: {
                    View view = inflater.inflate(R.layout.list_item_format_stepper, parent, false);
                    holder = new RadiusStepperHolder(view, 8, 56, 1);
                } break;

                case TYPE_SPACE: {
                    View view = inflater.inflate(R.layout.list_item_format_space, parent, false);
                    holder = new SpaceHolder(view);
                } break;

                default:
                    holder = null;
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Each cast relies on onCreateViewHolder having created the matching holder class for
            // the same view type. Adding a type means updating both switches together.
            int viewType = getItemViewType(position);
            ListItem item = items.get(position);
            switch (viewType) {
                case TYPE_SCHEME:
                    ((SchemeHolder) holder).bind(position, item);
                    break;

                case TYPE_TEXT:
                    ((TextHolder) holder).bind(position, item);
                    break;

                case TYPE_FRAME:
                    ((FrameHolder) holder).bind(position, item);
                    break;

                case TYPE_FONT:
                    ((FontHolder) holder).bind(position, item);
                    break;

                case TYPE_FONT_COLOR:
                    ((ForegroundHolder) holder).bind(position, item);
                    break;

                case TYPE_BACKGROUND:
                    ((BackgroundHolder) holder).bind(position, item);
                    break;

                case TYPE_ALIGNMENT:
                    ((AlignmentHolder) holder).bind(position, item);
                    break;

                case TYPE_FONT_SIZE:
                    ((OffsetStepperHolder) holder).bind(position, item);
                    break;

                case TYPE_LINE_SPACING:
                    ((LineSpacingHolder) holder).bind(position, item);
                    break;

                case TYPE_PARA_SPACING:
                    ((ParagraphSpacingHolder) holder).bind(position, item);
                    break;

                case TYPE_RADIUS:
                    ((RadiusStepperHolder) holder).bind(position, item);
                    break;

                case TYPE_BLUR:
                    ((BlurStepperHolder) holder).bind(position, item);
                    break;

                // Spacer rows have nothing to bind.
                case TYPE_SPACE:
                default:
                    break;
            }
        }
    }

    /**
     * Shows the name of the current frame found through FrameManager. If there is no format or no
     * matching frame, the text is null.
     */
    private class FrameHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;

        FrameHolder(View itemView) {
            super(itemView);

            TextView titleView = itemView.findViewById(R.id.title);
            // Shares its layout with FontHolder, so the title is set here to label the row as the
            // frame row.
            titleView.setText(R.string.label_frame);
            this.nameView = itemView.findViewById(R.id.value);

            itemView.setOnClickListener(this);
        }

        void bind(int position, ListItem item) {
            String name = null;
            if (format != null) {
                FrameManager manager = FrameManager.getInstance();
                Frame frame = manager.findFrame(format.getFrame());
                if (frame != null) {
                    name = frame.getName();
                }
            }
            nameView.setText(name);
        }

        @Override
        public void onClick(View view) {
            if (view == itemView) {
                showFramePanel();
            }
        }
    }
}
