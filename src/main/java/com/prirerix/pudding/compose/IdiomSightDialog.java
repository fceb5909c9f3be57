/*
 * Shows one idiom in a full-screen dialog with its title, a favorite star, styled body text, and
 * share and more buttons. Callers use one of two show methods, and the chosen mode (a
 * considerVisible flag or a non-empty hint array) travels in the fragment arguments.
 * onActivityCreated reads those arguments after onViewCreated has looked up the views. The same
 * mode test drives both buildContent and the share action, so shared content follows the mode that
 * was shown. Favorites are read and written through the app component's FavoriteList, and the star
 * is refreshed from it after every toggle.
 */
package com.prirerix.pudding.compose;

import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calvera.cidian.App;
import com.calvera.cidian.R;
import com.prirerix.pudding.ShareActivity;
import com.prirerix.pudding.compose.config.ComposeConfig;
import com.prirerix.pudding.compose.config.ParagraphStyle;
import com.prirerix.pudding.span.IndentTabStop;
import com.prirerix.pudding.span.SpanTextBuilder;
import com.prirerix.pudding.span.TextStyler;
import com.prirerix.pudding.span.WordSpan;
import com.prirerix.pudding.widget.PreviewLayout;

import app.data.FavoriteList;
import app.data.Item;

public class IdiomSightDialog extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * Receives an action code from the dialog; the more button sends 17, after the dialog has
     * already been dismissed.
     */
    public interface OnActionListener {
        public void onAction(IdiomSightDialog dialog, int action);
    }

    Item idiom;
    boolean considerVisible;
    int[] hintArray;
    ImageView favoriteIcon;
    TextView titleView;
    TextView contentView;
    PreviewLayout previewView;
    View shareButton;
    View moreButton;

    /**
     * Held only in this field and not in the arguments, so a dialog recreated by the system has no
     * listener; onClick checks for null before calling it.
     */
    OnActionListener listener;

    /**
     * Sections mode: no hint array is stored, so onActivityCreated reads null and buildContent
     * takes the considerVisible branch.
     */
    public static final void show(FragmentManager manager, int wordId, boolean considerVisible, OnActionListener listener){
        IdiomSightDialog dialog = new IdiomSightDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("idiomId", wordId);
        bundle.putBoolean("considerVisible", considerVisible);
        dialog.setArguments(bundle);
        dialog.listener = listener;
        dialog.show(manager, "quick_sight");
    }

    /**
     * Types mode: considerVisible is not stored and reads back as false; a null or empty array
     * here still falls back to sections mode.
     */
    public static final void show(FragmentManager manager, int wordId, int[] hintArray, OnActionListener listener){
        IdiomSightDialog dialog = new IdiomSightDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("idiomId", wordId);
        bundle.putIntArray("hintArray", hintArray);
        dialog.setArguments(bundle);
        dialog.listener = listener;
        dialog.show(manager, "quick_sight");
    }

    /**
     * Depends on the state restored in onActivityCreated, so it gives the wrong mode if called
     * before that.
     */
    SpanTextBuilder buildContent(){
        if(hintArray == null || hintArray.length == 0) {
            return SpanTextBuilder.ofSections(getActivity(), considerVisible);
        } else {
            return SpanTextBuilder.ofTypes(getActivity(), hintArray);
        }
    }

    public Item getIdiom() {
        return idiom;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stretches the dialog window to fill the screen in both directions; the style set in
        // onCreate removes the title.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Bundle arguments = getArguments();
        this.considerVisible = arguments.getBoolean("considerVisible", false);
        this.hintArray = arguments.getIntArray("hintArray");

        // A missing id argument falls back to 1.
        int idiomId = arguments.getInt("idiomId", 1);
        this.idiom = App.getAppComponent().getIdiomRepository().lookupWord(idiomId);
        this.titleView.setText(idiom.getTitle());

        FavoriteList favorite = App.getAppComponent().getFavoriteList();
        FavoriteList.Favorite find = favorite.getById(idiom.getId());
        // A filled star marks an idiom already in the favorites, an outlined one otherwise.
        int resId = find != null ? R.drawable.ic_star_24dp: R.drawable.ic_star_border_24dp;
        this.favoriteIcon.setImageResource(resId);

        FragmentActivity activity = getActivity();
        ParagraphStyle style = ComposeConfig.getInstance().getParagraph();
        // Styling is applied before the text is set; applySpans runs again after setText because
        // it works on the text the view then holds.
        TextStyler.apply(activity, style, previewView, contentView, true);

        SpanTextBuilder builder = buildContent();
        CharSequence context = builder.buildFiltered(idiom, 1);
        // Only a Spannable result gets the extra spans below; any other CharSequence is shown as
        // built.
        if(context instanceof Spannable) {
            Spannable spannable = (Spannable) context;
            IndentTabStop span = new IndentTabStop(contentView);
            // One IndentTabStop covers the whole text; INCLUSIVE_INCLUSIVE keeps it covering text
            // inserted at either end.
            spannable.setSpan(span, 0, context.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // Word highlights keep their other styling but lose their underline in this dialog.
            WordSpan[] spans = spannable.getSpans(0, context.length(), WordSpan.class);
            if(spans != null && spans.length > 0) {
                for (WordSpan haightlight: spans) {
                    haightlight.setUnderline(false);
                }
            }
        }
        contentView.setText(context);
        TextStyler.applySpans(activity, style, contentView);
    }

    @Override
    public void onClick(View view) {
        // A tap on the root view, which has this dialog as its click listener, closes the dialog.
        if(view == getView()){
            dismiss();
        } else if(view == favoriteIcon){
            // Toggles membership and saves the whole list, then reads the state back so the icon
            // shows what the list now holds.
            FavoriteList favorite = App.getAppComponent().getFavoriteList();
            FavoriteList.Favorite find = favorite.getById(idiom.getId());
            if(find == null) {
                favorite.add(idiom.getId(), idiom.getTitle());
            } else {
                favorite.remove(idiom.getId());
            }
            App.getHelper().saveFavorites(favorite);

            find = favorite.getById(idiom.getId());
            int resId = find != null ? R.drawable.ic_star_24dp: R.drawable.ic_star_border_24dp;
            this.favoriteIcon.setImageResource(resId);
        } else if(view == shareButton){
            // Dismissed before the share screen starts; the same null-or-empty test as
            // buildContent picks sections or types.
            dismiss();
            if(hintArray == null || hintArray.length == 0) {
                ShareActivity.startForSections(this, idiom.getId(), considerVisible);
            } else {
                ShareActivity.startForTypes(this, idiom.getId(), hintArray);
            }
        } else if(view == moreButton){
            dismiss();
            if(listener != null)
                listener.onAction(this, 17);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFullscreenFullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_comparela, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Returns false, so no touch is consumed here and the text view still handles its own
        // touches.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        };

        contentView = view.findViewById(R.id.tv_text);
        titleView = view.findViewById(R.id.tv_title);

        favoriteIcon = view.findViewById(R.id.favoriteButton);
        favoriteIcon.setOnClickListener(this);

        moreButton = view.findViewById(R.id.moreButton);
        moreButton.setOnClickListener(this);

        shareButton = view.findViewById(R.id.shareButton);
        shareButton.setOnClickListener(this);

        previewView = view.findViewById(R.id.ivPreview);

        // getView already returns the inflated root at this point, so the root can be given the
        // click listener.
        View rootView = getView();
        rootView.setOnClickListener(this);
        contentView.setOnTouchListener(touchListener);

    }
}
