/*
 * Shows the style schemes as a horizontal list of preview cards and lets the user pick one. The
 * selected scheme id comes in through setSchemeId and the arguments, is read in onActivityCreated,
 * and puts a check mark on the matching card. Each card is drawn from its scheme's alignment,
 * colors, background texture, font and frame icon. Tapping a card moves the check to it and posts
 * a StyleHolder for the scheme on the default EventBus, while the title bar's buttons go back or
 * post a Marker.
 */
package com.prirerix.pudding.compose;

import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvera.cidian.R;
import com.prirerix.pudding.color.ColorPalette;
import com.prirerix.pudding.compose.event.Marker;
import com.prirerix.pudding.compose.event.StyleHolder;
import com.prirerix.pudding.frame.Frame;
import com.prirerix.pudding.frame.FrameManager;
import com.prirerix.pudding.scheme.Scheme;
import com.prirerix.pudding.scheme.SchemeList;
import com.prirerix.pudding.scheme.SchemeManager;
import com.prirerix.pudding.font.FontManager;
import com.prirerix.pudding.utils.DensityUtils;
import com.prirerix.pudding.widget.FormatTitleBar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class SchemeListFragment extends Fragment implements FormatTitleBar.OnButtonClickListener {

    FormatTitleBar titleBar;
    RecyclerView recyclerView;
    SchemeAdapter adapter;

    /**
     * Compared, ignoring case, with each scheme's id to decide which card shows the check mark;
     * onClick updates it.
     */
    String schemeId = "";
    /**
     * Id of the last scheme posted as a StyleHolder; empty until the first tap, so the first tap
     * always posts.
     */
    String lastSelectedId = "";

    int imageWidth;
    int imageHeight;//PX
    /**
     * Fallback for frame scales that are not greater than 0 and at most 1.
     */
    float defaultScale = 0.38200003F;

    /**
     * Replaces the arguments with a bundle holding only this id; the value is read only in
     * onActivityCreated, so a call after that does not change the current list.
     */
    public void setSchemeId(String schemeId) {
        Bundle bundle = new Bundle();
        bundle.putString("schemeId", schemeId);
        super.setArguments(bundle);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            this.schemeId = args.getString("schemeId", "");
        }

        DensityUtils.init();
        // Pixel sizes that applyIcon keeps as each icon's drawn size after scaling.
        imageWidth = getResources().getDimensionPixelSize(R.dimen.chat_avatar_size);
        imageHeight = getResources().getDimensionPixelSize(R.dimen.chat_avatar_height);

        SchemeList schemes = SchemeManager.getInstance().getSchemes();
        Scheme prev = SchemeManager.getInstance().getDefaultScheme();
        // The default scheme is appended after all listed schemes, so it is always the last card.
        adapter = new SchemeAdapter(schemes, prev);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_composela, container, false);
    }

    @Override
    public void onButtonClick(FormatTitleBar v, int id) {
        // Any other button id is ignored.
        switch (id) {
            case 5:
                getActivity().onBackPressed();
                break;

            case 1:
            {
                Marker marker = new Marker();
                EventBus.getDefault().post(marker);
            }
            break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.secondList);
        // Horizontal and not reversed, so the first scheme sits at the start edge.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        titleBar = view.findViewById(R.id.titleBar);
        titleBar.setTitle(R.string.btn_preview);
        titleBar.setEditable(false);
        titleBar.setBackable(true);
        titleBar.setOnButtonClickListener(this);
    }

    private class SchemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        ArrayList<Scheme> schemes;

        SchemeAdapter(SchemeList schemes, Scheme current){
            // Copies the schemes into its own list, so later changes to the SchemeList's structure
            // are not shown.
            this.schemes = new ArrayList<>();
            this.schemes.addAll(schemes.getItems());
            this.schemes.add(current);
        }

        @Override
        public int getItemCount() {
            return this.schemes.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Scheme scheme = this.schemes.get(position);
            SchemeViewHolder viewHolder = (SchemeViewHolder) holder;
            // The cast holds because onCreateViewHolder creates only SchemeViewHolder instances.
            viewHolder.bind(position, scheme);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.layout_li_header_list, parent, false);

            return new SchemeViewHolder(view);
        }
    }


    private class SchemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        CardView card;
        TextView nameView;
        TextView subtitleView;
        View checkMark;
        ImageView image;
        /**
         * Cleared in bind and set again in applyIcon only when the frame name resolves to a
         * drawable resource.
         */
        Drawable icon;
        View background;

        Scheme scheme;

        public SchemeViewHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.chatCV);
            background = itemView.findViewById(R.id.chat_background);

            image = itemView.findViewById(R.id.imageView);
            nameView = itemView.findViewById(R.id.tv_name);
            checkMark = itemView.findViewById(R.id.checkMark);
            subtitleView = itemView.findViewById(R.id.tv_style);

            card.setOnClickListener(this);
        }

        void applyTextStyle(){
            Layout.Alignment alignment = scheme.getAlignment();
            // Center maps to center, opposite to end, and normal or any other alignment to start.
            int mask = alignment == Layout.Alignment.ALIGN_CENTER ? View.TEXT_ALIGNMENT_CENTER :
                    View.TEXT_ALIGNMENT_TEXT_START;
            if(alignment == Layout.Alignment.ALIGN_OPPOSITE){
                mask = View.TEXT_ALIGNMENT_TEXT_END;
            }
            this.nameView.setTextAlignment(mask);

            int color = this.scheme.getTextColor();
            this.nameView.setTextColor(color);

            color = this.scheme.getBgColor();
            this.card.setCardBackgroundColor(color);

            String background = this.scheme.getBgTexture();

            ColorPalette palette = ColorPalette.getInstance();
            int resId = palette.resourceIdByName(background);
            // A name with no matching resource id gives 0, which clears the background so a
            // recycled card does not keep the previous texture.
            if(resId != 0){
                this.background.setBackgroundResource(resId);
            } else {
                this.background.setBackground(null);
            }

            String fontFile = this.scheme.getFont();
            FontManager fontManager = FontManager.getInstance();
            Typeface typeface = fontManager.loadTypeface(fontFile);
            this.nameView.setTypeface(typeface);
        }

        void applyIcon(){
            Frame frame;
            String frameName = this.scheme.getFrame();
            int resId = 0;
            frame = null;
            // An empty frame name skips both lookups, leaving no frame and no icon.
            if(!TextUtils.isEmpty(frameName)) {
                frame = FrameManager.getInstance().findFrame(frameName);
                resId = FrameManager.getInstance().resourceIdByName(frameName);
            }

            if(resId != 0){
                // Mutated, so that each card's tint stays its own.
                this.icon = getResources().getDrawable(resId, null).mutate();
                int color = this.scheme.getTextColor();
                // The tint is computed from both the text color and the resolved background color,
                // not from the text color alone.
                color = FrameManager.blendColors(color, ColorPalette.resolveColor(this.scheme.getBgColor()));
                PorterDuffColorFilter colorFilter = FrameManager.getInstance().tintFilter(color);
                icon.setColorFilter(colorFilter);
                this.image.setImageDrawable(icon);
            } else {
                this.image.setImageDrawable(null);
            }

            if(frame != null){
                float scale = frame.getScale();
                // A non-positive scale or one above 1 is replaced by defaultScale.
                if(scale <= 0|| scale > 1.0f){
                    scale = defaultScale;
                }

                int width = imageWidth;
                int height = imageHeight;

                ViewGroup.LayoutParams layoutParams = this.image.getLayoutParams();
                // The layout size is divided by the scale and the view is then scaled by it, so
                // the drawn size stays imageWidth by imageHeight; a 96 px width at scale 0.5 is
                // laid out at 192 and drawn at 96.
                layoutParams.width = (int) (width / scale);
                layoutParams.height = (int) (height / scale);

                this.image.setScaleX(scale);
                this.image.setScaleY(scale);
            }
        }

        void bind(int position, Scheme scheme){
            // Runs before any of the scheme's values are read for this card.
            SchemeManager.getInstance().applyStyle(scheme);
            this.scheme = scheme;

            this.icon = null;

            applyTextStyle();
            applyIcon();

            String id = this.scheme.getId();

            // Reset first because holders are reused; only the card whose id matches schemeId,
            // ignoring case, shows the check.
            this.checkMark.setVisibility(View.INVISIBLE);
            if(schemeId.equalsIgnoreCase(id)){
                this.checkMark.setVisibility(View.VISIBLE);
            }

            this.nameView.setText(this.scheme.getDisplayText());
            this.subtitleView.setText(this.scheme.getTitle());
        }

        @Override
        public void onClick(View v) {
            if(v == this.card){
                String newId = this.scheme.getId();
                // A new id redraws every card so the check mark moves; tapping the card already
                // checked changes nothing here.
                if(!newId.equalsIgnoreCase(schemeId)){
                    schemeId = newId;
                    adapter.notifyDataSetChanged();
                }
                // Posts only when the tapped id differs, ignoring case, from the last one posted;
                // tapping A, A, B, A posts three times.
                if(!TextUtils.isEmpty(lastSelectedId) && newId.equalsIgnoreCase(lastSelectedId)) {

                } else {
                    lastSelectedId = newId;

                    StyleHolder holder = new StyleHolder(this.scheme);
                    EventBus.getDefault().post(holder);

                }
            }
        }
    }
}
