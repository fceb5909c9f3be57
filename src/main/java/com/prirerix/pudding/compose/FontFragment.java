/*
 * Lists every font from FontManager, draws each name in its own typeface, marks the current one
 * and posts the user's choice on the EventBus. The current id comes from the "fontId" argument,
 * which is read in onViewCreated. Clicking a row updates that id, rebinds the list and posts a
 * ValueHolder wrapping the FontEntry. Title-bar button 1 posts a Marker and button 5 goes back.
 * ButterKnife binds the views in onViewCreated and unbinds them in onDestroyView.
 */
package com.prirerix.pudding.compose;

import android.os.Bundle;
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

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prirerix.pudding.R;
import com.prirerix.pudding.compose.event.Marker;
import com.prirerix.pudding.compose.event.ValueHolder;
import com.prirerix.pudding.font.FontEntry;
import com.prirerix.pudding.font.FontManager;
import com.prirerix.pudding.widget.FormatTitleBar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The font panel: every registered font, each named in its own face; a pick is posted as a
 * ValueHolder.
 */
public class FontFragment extends Fragment implements FormatTitleBar.OnButtonClickListener {

    FormatTitleBar mTitleBar;
    RecyclerView mRecyclerView;
    Unbinder unbinder;
    /**
     * Empty means no font has been chosen; bind then checks whichever entry findFont("") returns.
     */
    String fontId = "";

    /**
     * Replaces any earlier arguments. The value is read only once, when the view is created.
     */
    public void setFontId(String id) {
        Bundle args = new Bundle();
        args.putString("fontId", id);
        super.setArguments(args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_font_panel, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        mTitleBar.setEditable(false);
        mTitleBar.setTitle(R.string.label_font);
        mTitleBar.setOnButtonClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (getArguments() != null) {
            // Keeps the current value when the argument is absent.
            fontId = getArguments().getString("fontId", fontId);
        }
        // A new ArrayList holds the fonts, so the adapter's list is separate from the one
        // FontManager returns.
        mRecyclerView.setAdapter(new FontAdapter(new ArrayList<>(FontManager.getInstance().getAllFonts())));
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onButtonClick(FormatTitleBar bar, int id) {
        if (id == 1) {
            EventBus.getDefault().post(new Marker());
        } else if (id == 5) {
            getActivity().onBackPressed();
        }
    }

    private class FontAdapter extends RecyclerView.Adapter<FontHolder> {
        final List<FontEntry> fonts;

        FontAdapter(List<FontEntry> fonts) {
            this.fonts = fonts;
        }

        @NonNull
        @Override
        public FontHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FontHolder(getLayoutInflater().inflate(R.layout.item_composing_check_name, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FontHolder holder, int position) {
            holder.bind(fonts.get(position));
        }

        @Override
        public int getItemCount() {
            return fonts.size();
        }
    }

    private class FontHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameView;
        final TextView checkView;
        FontEntry font;

        FontHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.title);
            checkView = itemView.findViewById(R.id.value);
            itemView.setOnClickListener(this);
        }

        void bind(FontEntry font) {
            this.font = font;
            FontManager manager = FontManager.getInstance();
            nameView.setText(font.getName());
            nameView.setTypeface(manager.createTypeface(font));
            // A row is checked when its id equals fontId, or, with no id chosen, when it is the
            // same object findFont("") returns (compared by reference).
            boolean selected = TextUtils.equals(font.getId(), fontId)
                    || (TextUtils.isEmpty(fontId) && font == manager.findFont(""));
            checkView.setText(selected ? getString(R.string.pudding_label_checked) : "");
        }

        @Override
        public void onClick(View v) {
            // fontId is set before the rebind so that bind sees the new choice.
            fontId = font.getId();
            // Every row rebinds, so the old row loses its check and the new one gains it.
            mRecyclerView.getAdapter().notifyDataSetChanged();
            EventBus.getDefault().post(new ValueHolder(font));
        }
    }
}
