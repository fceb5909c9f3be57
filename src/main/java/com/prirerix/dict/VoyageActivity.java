/*
 * Full-screen horizontal pager, one item per snap, over entries read from a JSON asset. A first
 * entry with an empty id is a header drawn as a blurred image; every other entry is a card with a
 * name, a date and a background drawable looked up by name. Tapping a page toggles a fading
 * overlay, and starting a drag from rest hides it. onCreate loads data and creates bitmapCache
 * before attaching the adapter, because binding reads both. Blurred bitmaps are kept per entry for
 * the activity's lifetime.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.JsonUtils;

import com.calvera.cidian.App;
import com.prirerix.dict.splash.SplashInfo;
import com.prirerix.dict.splash.SplashList;
import com.prirerix.pudding.utils.BlurUtils;
import com.prirerix.pudding.utils.DensityUtils;

import java.util.HashMap;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class VoyageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Launches the pager with a plain intent carrying no extras.
     */
    public static final void start(Activity activity){
        activity.startActivity(new Intent(activity, VoyageActivity.class));
    }

    private class VoyageAdapter extends RecyclerView.Adapter{

        /**
         * Type 1 (image header) is returned only for position 0 with an empty id; an empty id
         * anywhere else still gets a card.
         */
        @Override
        public int getItemViewType(int position) {
            if(position == 0 && TextUtils.isEmpty(data.getItem(position).getId())){
                return 1;
            }
            return 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = getLayoutInflater();
            RecyclerView.ViewHolder holder = null;
            // getItemViewType only yields 0 or 1, so one of these two branches always builds the
            // holder.
            switch (viewType){
                case 0:
                    View cardView = inflater.inflate(R.layout.item_voyage, parent, false);
                    holder = new CardHolder(cardView);
                    break;
                case 1:
                    View imageView = inflater.inflate(R.layout.item_voyage_image, parent, false);
                    holder = new ImageHolder(imageView);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SplashInfo info = data.getItem(position);
            // The instanceof checks match the two holder classes created in onCreateViewHolder.
            if(holder instanceof CardHolder){
                ((CardHolder)holder).bind(position, info);
            }else if(holder instanceof ImageHolder){
                ((ImageHolder)holder).bind(position, info);
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    private class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        View cardView;
        TextView titleView, subtitleView;
        View iconBackground;

        public CardHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            titleView = itemView.findViewById(R.id.title_view);
            subtitleView = itemView.findViewById(R.id.subtitle_view);
            iconBackground = itemView.findViewById(R.id.content_view);

            cardView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        void bind(int index, SplashInfo item){
            titleView.setText(item.getName());
            subtitleView.setText(item.getDate());
            // The background is resolved by drawable name on each bind, falling back to the
            // launcher background when the name is empty or unknown.
            int resId = getDrawableRes(item);
            iconBackground.setBackgroundResource(resId);
        }

        @Override
        public void onClick(View v) {
            if(v == itemView){
                toggleOverlay();
            }
        }

    }

    private class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView imageView;

        public ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);

            itemView.setOnClickListener(this);
        }

        void bind(int index, SplashInfo item){
            // The first bind of an entry builds and caches its blurred bitmap; later binds reuse
            // it from the cache.
            Bitmap bitmap = loadBitmap(item);
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onClick(View v) {
            if(v == itemView){
                toggleOverlay();
            }
        }

    }

    View overlay;
    View backButton;
    View menuButton;

    RecyclerView recyclerView;
    VoyageAdapter adapter;
    SplashList data;
    /**
     * One blurred bitmap per distinct entry key, kept until the activity is gone.
     */
    HashMap<SplashInfo, Bitmap> bitmapCache;

    /**
     * Only a change from IDLE straight to DRAGGING hides the overlay; a drag that starts while the
     * pager is still settling does not. lastState is updated on every change so that transition
     * can be detected.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        int lastState = RecyclerView.SCROLL_STATE_IDLE;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if(lastState == RecyclerView.SCROLL_STATE_IDLE ){
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    if(isOverlayVisible()){
                        setOverlayVisible(false);
                    }
                }
            }
            lastState = newState;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Maps the entry's splash name to a drawable id in this package. An empty name, or a name
     * getIdentifier cannot find (it returns 0), falls back to the launcher background, so callers
     * never get 0.
     */
    int getDrawableRes(SplashInfo item){
        String resName = item.getSplashUrl();
        if(TextUtils.isEmpty(resName)){
            return R.drawable.ic_launcher_background;
        }
        int resId = getResources().getIdentifier(resName, "drawable", getPackageName());
        if(resId == 0){
            return R.drawable.ic_launcher_background;
        }
        return resId;
    }

    Bitmap loadBitmap(SplashInfo item){
        Bitmap bitmap = bitmapCache.get(item);
        if(bitmap == null){
            int resId = getDrawableRes(item);
            bitmap = createBlurBitmap(resId);
            bitmapCache.put(item, bitmap);
        }
        return bitmap;
    }

    /**
     * 创建一个模糊后的 bitmap
     */
    Bitmap createBlurBitmap(int resId){
        // Without a drawable there is nothing to blur, so null is returned and the image view
        // shows no bitmap.
        Drawable bg = getDrawable(resId);
        if (bg == null) {
            return null;
        }
        int screenWidth = DensityUtils.getScreenWidth();
        // The drawable is laid out at screen width by twice that height, then drawn into a bitmap
        // a quarter of that size. For a 1080-pixel-wide screen the bounds are 1080×2160, the
        // bitmap is 270×540 and the scale is 0.25.
        int screenHeight = 2 * screenWidth;
        bg.setBounds(0, 0, screenWidth, screenHeight);

        int downscale = 4;
        int width = screenWidth/downscale;
        int height = screenHeight/downscale;

        float bgScale = 1.0f*width/screenWidth;
        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.scale(bgScale, bgScale);
        bg.draw(canvas);
        // Blurring the reduced bitmap touches a sixteenth of the full-size pixel count before
        // BlurUtils applies radius 12.5.
        overlay = BlurUtils.blur(this, overlay, 12.5f, true);
        return overlay;
    }

    boolean isOverlayVisible(){
        // Any alpha above zero counts as visible, so an overlay partway through a fade reports
        // visible.
        return overlay.getAlpha()>0f;
    }

    void setOverlayVisible(boolean visible){
        // XOR is false when the current state already matches the request, so repeated calls
        // return without restarting a fade.
        if( !(isOverlayVisible() ^ visible) ){
            return;
        }
        // Cancelling first lets a new fade start from whatever alpha the interrupted one reached.
        overlay.animate().cancel();
        if(visible){
            // Starting at 0.01 rather than 0 makes isOverlayVisible report true at once, so a
            // second show request during the fade-in returns early.
            overlay.setAlpha(0.01f);
            overlay.animate().alpha(1f);
        }else{
            overlay.animate().alpha(0f);
        }
    }

    void toggleOverlay(){
        setOverlayVisible(!isOverlayVisible());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voyage);
        data = JsonUtils.readJsonFromAssets(App.getInstance(), "voyage/voyage_ds.json", SplashList.class);
        bitmapCache = new HashMap<>();

        overlay = findViewById(R.id.overlay);
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        menuButton = findViewById(R.id.menu_button);
        menuButton.setOnClickListener(this);


        // The overlay starts hidden, so the first tap on a page shows it.
        overlay.setAlpha(0f);
        recyclerView = findViewById(R.id.list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // PagerSnapHelper makes each fling settle on a single full page.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(scrollListener);
        // Adds a bounce effect at both horizontal ends of the list.
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);

        adapter = new VoyageAdapter();
        recyclerView.setAdapter(adapter);

        // 默认定位到第一个非头部位置
        if(adapter.getItemCount()>1 && TextUtils.isEmpty(data.getItem(0).getId())){
            // The count check ensures position 1 exists; with only a header entry the pager stays
            // on the header.
            recyclerView.scrollToPosition(1);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == backButton){
            onBackPressed();
        }
    }
}
