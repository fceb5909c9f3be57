/*
 * Lists the available frames horizontally, each with its name and scaled thumbnail, and marks the
 * one whose id equals frameId. The list is FrameManager's frames with the default frame appended
 * last. Tapping a card makes it the selection and posts a TextHolder carrying its id on the
 * default EventBus. When the fragment sits anywhere inside a ComposeFragment, each item is
 * coloured from the ComposeConfig paragraph style. The initial id comes from setFrameId's
 * arguments, read in onActivityCreated, where the adapter is built after onViewCreated has found
 * the RecyclerView.
 */
package com.prirerix.pudding.compose;

import android.content.Context;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import com.prirerix.pudding.R;
import com.prirerix.pudding.color.ColorPalette;
import com.prirerix.pudding.compose.event.Marker;
import com.prirerix.pudding.compose.event.TextHolder;
import com.prirerix.pudding.compose.config.ComposeConfig;
import com.prirerix.pudding.compose.config.ParagraphStyle;
import com.prirerix.pudding.frame.Frame;
import com.prirerix.pudding.frame.FrameList;
import com.prirerix.pudding.frame.FrameManager;
import com.prirerix.pudding.utils.DensityUtils;
import com.prirerix.pudding.widget.FormatTitleBar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 *
 * 帧列表容器
 *
 */
public class FrameListFragment extends Fragment implements FormatTitleBar.OnButtonClickListener {

    RecyclerView recyclerView;

    FormatTitleBar titleBar;

    FrameAdapter adapter;

    /**
     * Stays null unless an ancestor is a ComposeFragment; applyColors then does nothing.
     */
    ParagraphStyle paragraphStyle = null;

    /**
     * bind matches it with equals, while onClick compares with equalsIgnoreCase.
     */
    String frameId = "";         // 当前帧Id

    /**
     * Fallback scale used whenever a frame's own scale is outside (0, 1].
     */
    float thumbRatio = 0.38200003f; // 用于指定默认缩放比例

    /**
     * Pixel sizes read in onActivityCreated before the adapter exists, so every applyScale call
     * sees them.
     */
    int thumbWidth;
    int thumbHeight;

    private class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * A copy of the frame list plus the default frame at the end, so the item count is the
         * list size plus one.
         */
        ArrayList<Frame> items = new ArrayList<Frame>();

        FrameAdapter(FrameList frameList, Frame defaultFrame) {
            items.addAll(frameList.getItems());
            items.add(defaultFrame);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            Frame frame = items.get(position);
            FrameViewHolder vh = (FrameViewHolder) holder;
            // Every holder comes from onCreateViewHolder, which only creates FrameViewHolder, so
            // the cast matches.
            vh.bind(position, frame);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_frame, parent, false);
            return new FrameViewHolder(view);
        }
    }


    private class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        CardView card;

        View background;
        ImageView thumb;
        View selectedMark;
        TextView nameView;

        /**
         * Set by bind and read by onClick to know which frame the card shows.
         */
        Frame frame;
        /**
         * Cleared on every bind so a recycled holder never tints the drawable of its previous
         * frame.
         */
        Drawable thumbDrawable;

        public FrameViewHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.frame_card);
            background = itemView.findViewById(R.id.frame_background);
            thumb = itemView.findViewById(R.id.frame_thumb);
            selectedMark = itemView.findViewById(R.id.frame_selected);
            nameView = itemView.findViewById(R.id.frame_name);

            card.setOnClickListener(this);
        }

        void bind(int position, Frame f) {

            frame = f;

            thumbDrawable = null;

            // Reset first because holders are reused; otherwise a recycled item could keep an old
            // selection mark.
            selectedMark.setVisibility(View.INVISIBLE);
            if(frameId.equals(frame.getId()))
                selectedMark.setVisibility(View.VISIBLE);

            nameView.setText(frame.getName());

            // An id of 0 means the frame has no thumbnail, and the image is then cleared with
            // null.
            int resId = FrameManager.getInstance().resourceIdOf(frame);
            Drawable drawable = null;
            if(resId != 0) {

                drawable = getResources().getDrawable(resId, null);
                thumbDrawable = drawable;
            }

            thumb.setImageDrawable(drawable);

            applyScale();
            applyColors();
        }

        @Override
        public void onClick(View v) {

            if(v == card) {
                String id = frame.getId();
                // The whole list is rebound only when the selection really changes, so the old
                // item's mark is hidden.
                if(!id.equalsIgnoreCase(frameId)) {
                    frameId = frame.getId();
                    adapter.notifyDataSetChanged();
                }

                // The event is posted even when the tapped frame was already selected.
                EventBus.getDefault().post(new TextHolder(id));
            }
        }

        void applyColors() {

            ParagraphStyle paragraph = FrameListFragment.this.paragraphStyle;
            if(paragraph == null)
                return;

            // color
            String textureName = paragraph.getBgTexture();
            // An id of 0 means no texture of that name exists, so the solid background colour is
            // used instead.
            int texId = ColorPalette.getInstance().resourceIdByName(textureName);
            if(texId == 0) {
                int bgColor = ColorPalette.resolveColor(FrameListFragment.this.paragraphStyle.getBgColorValue());
                background.setBackgroundColor(bgColor);
            }
            else {
                background.setBackgroundResource(texId);
            }

            int textColor = FrameListFragment.this.paragraphStyle.getTextColorValue();
            nameView.setTextColor(textColor);

            if(thumbDrawable != null) {

                int color = FrameListFragment.this.paragraphStyle.getTextColorValue();
                int bgColor = ColorPalette.resolveColor(FrameListFragment.this.paragraphStyle.getBgColorValue());

                // Thumbnails are tinted with a blend of the text and background colours, not the
                // plain text colour.
                int tintColor = FrameManager.blendColors(color, bgColor);
                PorterDuffColorFilter filter = FrameManager.getInstance().tintFilter(tintColor);

                thumbDrawable.setColorFilter(filter);
            }
        }

        void applyScale() {

            // 比例不在 (0, 1] 范围内时使用默认比例
            float ratio = frame.getScale();
            // For example, a scale of 0.5 is kept, while 0 or 1.5 falls back to 0.382.
            if(ratio <= 0 || ratio > 1)
                ratio = thumbRatio;

            int width = thumbWidth;
            int height = thumbHeight;

            ViewGroup.LayoutParams lp = thumb.getLayoutParams();
            // The layout size is enlarged by 1/ratio and the view is then scaled by ratio, so the
            // drawn size stays thumbWidth × thumbHeight; with a width of 100 and a ratio of 0.5,
            // the layout is 200 wide and draws 100 wide.
            lp.width = (int) (width / ratio );
            lp.height = (int) (height / ratio);

            thumb.setScaleX(ratio);
            thumb.setScaleY(ratio);
        }
    }

    @Override
    public void onButtonClick(FormatTitleBar formatTitleBar, int id) {

        // Button id 1 posts a Marker event and id 5 acts as back; other ids are ignored.
        if(id == 1) {
            EventBus.getDefault().post(new Marker());
        }
        else if(id == 5) {
            // back
            getActivity().onBackPressed();
        }
    }

    public void setFrameId(String id) {

        Bundle args = new Bundle();
        args.putString("frameId", id);

        // Replaces any earlier arguments bundle with one holding only the frame id.
        super.setArguments(args);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 有外部输入值
        Bundle args = getArguments();
        if(args != null) {

            // If the key is absent, the current value, initially "", is kept.
            this.frameId = args.getString("frameId", this.frameId);
        }

        DensityUtils.init();

        thumbWidth = getResources().getDimensionPixelSize(R.dimen.frame_width);
        thumbHeight = getResources().getDimensionPixelSize(R.dimen.frame_height);

        FrameList frameList = FrameManager.getInstance().getFrameList();
        Frame defaultFrame = FrameManager.getInstance().getDefaultFrame();

        // Built here instead of in onViewCreated because it needs frameId and the thumbnail sizes,
        // both set just above.
        adapter = new FrameAdapter(frameList, defaultFrame);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        // Walks every ancestor, so a ComposeFragment at any depth loads the paragraph style.
        while(parent != null) {

            if(parent instanceof ComposeFragment) {
                this.paragraphStyle = ComposeConfig.getInstance().getParagraph();
            }

            parent = parent.getParentFragment();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fmt_frame_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.fmt_list);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);

        // 设置标题
        titleBar = view.findViewById(R.id.fmt_title);
        titleBar.setTitle(R.string.frame_title);
        titleBar.setEditable(false);
        // Back is enabled, which gives the title bar the id 5 button handled in onButtonClick.
        titleBar.setBackable(true);
        titleBar.setOnButtonClickListener(this);
    }
}
