/*
 * Hosts the home screen of an idiom dictionary: a stack of theme cards read from a bundled JSON
 * file, a bottom sheet holding a daily card, and icons for search, upgrade, history and settings.
 * CardAdapter wraps each Theme in a CardItem and picks one of four holder classes by the item's
 * tag, and the holders send taps back to openItem or openBlankIdiom on the activity. onCreate
 * reads consent and prompt counters from the "first_pref" preferences, shows a consent dialog on
 * first run, and starts remote checks for purchase status and ad mode that later decide whether
 * three cards show a payment dialog. Back presses collapse the sheet first, then either open an
 * exit dialog or need a second press within 1.5 seconds.
 */
package com.prirerix.dict;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.calvera.cidian.App;
import com.calvera.cidian.BlankIdiomActivity;
import com.calvera.cidian.GuessActivity;
import com.calvera.cidian.HistoryActivity;
import com.calvera.cidian.SettingActivity;
import com.calvera.cidian.SlideActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.prirerix.dict.compose.dataset.ComposeManager;
import com.prirerix.dict.daily.DailyCard;
import com.prirerix.dict.theme.Theme;
import com.prirerix.dict.theme.ThemeList;
import com.prirerix.dict.license.ActivationCheck;
import com.prirerix.dict.upgrade.UpgradeManager;
import com.prirerix.dict.upgrade.VersionInfo;
import com.prirerix.dict.utils.ConfigManager;
import com.prirerix.dict.utils.NetworkClient;
import com.prirerix.pudding.utils.AnimUtils;
import com.prirerix.pudding.utils.DensityUtils;
import com.loopeer.cardstack.CardStackView;
import com.qwerjk.better_text.MagicTextView;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import com.umeng.analytics.MobclickAgent;

import app.data.IdiomGroups;
import app.data.ProgressStore;
import app.dict.ui.PageSwitcher;
import app.utils.AppUtils;
import app.util.device.PrefStore;
import app.dialog.PaymentDialog;
import app.utils.JsonUtils;
import me.leolin.shortcutbadger.ShortcutBadger;
import palette.color.ColorScheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LobbyActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Wraps a Theme so the adapter and holders read its id, name, color and separate flag through
     * one object; the tag, which is the theme id, selects the view type, the action in openItem
     * and whether a count badge shows.
     */
    private class CardItem
    {
        Theme theme;

        CardItem(Theme theme)
        {
            this.theme = theme;
        }

        String getTag()
        {
            return this.theme.getId();
        }

        CharSequence getTitle()
        {
            return this.theme.getName();
        }

        int getColor()
        {
            return this.theme.getColor();
        }

        boolean isSimple()
        {
            return this.theme.isSeparate();
        }
    }

    /**
     * Builds one CardItem per theme in themeList, so themeList must be loaded before this adapter
     * is constructed.
     */
    private class CardAdapter extends CardStackView.Adapter<CardStackView.ViewHolder>
    {
        ArrayList<CardItem> items;

        public CardAdapter()
        {
            this.items = new ArrayList(17);
            for (Theme theme : themeList.getItems())
            {
                CardItem item = new CardItem(theme);
                this.items.add(item);
            }
        }

        @Override
        public int getItemCount()
        {
            return this.items.size();
        }

        /**
         * Tag "blank" gives 20 and "advert" gives 21 before the separate flag is read, so those
         * two tags win even on a separate theme; other separate themes give 19 and all the rest
         * 18.
         */
        @Override
        public int getItemViewType(int position)
        {
            CardItem item = this.items.get(position);
            if (item.getTag().equals("blank"))
            {
                return 20;
            }

            if (item.getTag().equals("advert"))
            {
                return 21;
            }

            if (item.isSimple())
            {
                return 19;
            }

            return 18;
        }

        /**
         * Every view type inflates the same card_item layout; only the holder class differs, and
         * the subclasses change the height or add a badge view in their constructors.
         */
        @Override
        protected CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType)
        {
            View v = getLayoutInflater().inflate(R.layout.card_item, parent, false);
            BaseCardHolder holder = null;
            switch (viewType)
            {
                case 18:
                    holder = new BaseCardHolder(v);
                    break;
                case 19:
                    holder = new SimpleCardHolder(v);
                    break;
                case 20:
                    holder = new BlankCardHolder(v);
                    break;
                case 21:
                    holder = new AdvertCardHolder(v);
                    break;
            }

            return holder;
        }

        /**
         * The cast holds for view types 18 to 21 because all four holder classes extend
         * BaseCardHolder.
         */
        @Override
        protected void onBindViewHolder(CardStackView.ViewHolder holder, int position)
        {
            CardItem item = this.items.get(position);
            BaseCardHolder cardHolder = (BaseCardHolder) holder;
            cardHolder.bind(position, item);
        }
    }

    /**
     * Wraps the bottom sheet's behavior with its header, title and content container; the title
     * and container are handed to DailyCard in onCreate.
     */
    private class BottomSheetHolder implements View.OnClickListener
    {
        FrameLayout container;
        TextView titleView;
        BottomSheetBehavior behavior;
        View toggleView;

        public BottomSheetHolder(View root)
        {
            behavior = BottomSheetBehavior.from(root);
            toggleView = root.findViewById(R.id.sheet_header);
            titleView = root.findViewById(R.id.sheet_header_title);
            container = root.findViewById(R.id.sheet_container);

            toggleView.setOnClickListener(this);
        }

        /**
         * Returns true only when the sheet was not collapsed and has now been told to collapse,
         * which lets back-key handling use up that press instead of leaving the screen.
         */
        boolean collapse()
        {
            if (behavior.getState() != BottomSheetBehavior.STATE_COLLAPSED)
            {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return true;
            }

            return false;
        }

        /**
         * A header tap toggles between collapsed and expanded; in any other state, such as
         * dragging or settling, the tap does nothing.
         */
        @Override
        public void onClick(View v)
        {
            if (v == toggleView)
            {
                int state = behavior.getState();
                switch (state)
                {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        break;
                }
            }
        }
    }

    /**
     * Default holder for a theme card: shows the title in the theme color, sets the elevation from
     * the position, shows a count for badge tags and opens the item on a card tap.
     */
    private class BaseCardHolder extends CardStackView.ViewHolder implements View.OnClickListener
    {
        CardView cardView;
        ViewGroup container;
        MagicTextView titleText;
        MagicTextView countText;
        FrameLayout badgeContainer;

        CardItem item;

        public BaseCardHolder(View v)
        {
            super(v);
            cardView = v.findViewById(R.id.card_main);
            container = v.findViewById(R.id.card_container);
            titleText = v.findViewById(R.id.theme_title_text);
            titleText.addOuterShadow(1.2f,1.0f,1.0f,Color.BLACK);
            countText =v.findViewById(R.id.theme_count_text);
            countText.addOuterShadow(1.2f,1.0f,1.0f,Color.BLACK);
            badgeContainer = v.findViewById(R.id.card_badge);

            cardView.setOnClickListener(this);
        }

        void bind(int position, CardItem item)
        {
            this.item = item;

            titleText.setText(item.getTitle());
            titleText.setTextColor(item.getColor());

            // Elevation grows with position so later cards sit above earlier ones: with a 2dp
            // step, position 0 gets 2dp and position 3 gets 8dp, while the maximum is twice the
            // item count in steps, e.g. 20dp for 5 cards, above the largest card's own 10dp.
            float elevation=DensityUtils.dpToPx(2);

            cardView.setCardElevation(elevation*(position+1));

            cardView.setMaxCardElevation(elevation*(cardAdapter.getItemCount()*2));
            refreshBadge();
        }

        @Override
        public void onItemExpand(boolean b) {
        }

        /**
         * Only tags accepted by hasBadge show a count; for other cards the count view stays
         * invisible but keeps its space in the layout.
         */
        void refreshBadge()
        {
            CardItem item = this.item;

            boolean showBadge = hasBadge(item);
            countText.setVisibility(showBadge ? View.VISIBLE : View.INVISIBLE);
            if (showBadge)
            {
                int clickCount = countFor(item);
                countText.setText(String.valueOf(clickCount));
                countText.setTextColor(item.getColor());
            }
        }

        /**
         * Subclasses override this to add their own tap targets; here only the card itself opens
         * the item.
         */
        @Override
        public void onClick(View v)
        {
            if (v == cardView)
            {
                openItem(item);
            }
        }
    }


    /**
     * Used for separate themes; sets the row height to the card_item_height dimension instead of
     * the inflated layout's height.
     */
    private class SimpleCardHolder extends BaseCardHolder
    {
        public SimpleCardHolder(View v)
        {
            super(v);
            v.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.card_item_height);
        }

    }

    /**
     * The blank-idiom card: adds a corner badge with an icon and a pending count, and splits taps
     * so the icon and the card lead to different entry points.
     */
    private class BlankCardHolder extends SimpleCardHolder
    {
        TextView badgeText;
        ImageView icon;

        public BlankCardHolder(View v)
        {
            super(v);
            badgeContainer.setClickable(true);

            // The badge is inflated against badgeContainer only for its layout params, then added
            // to container, where the gravity pins it to the top-right corner.
            View badgeItem = getLayoutInflater().inflate(R.layout.card_badge_item, badgeContainer, false);
            ((FrameLayout.LayoutParams)badgeItem.getLayoutParams()).gravity = Gravity.TOP | Gravity.RIGHT;
            container.addView(badgeItem);
            icon = badgeItem.findViewById(R.id.badge_ico_sub);
            badgeText = badgeItem.findViewById(R.id.badge_text);

            icon.setOnClickListener(this);
        }

        @Override
        void bind(int position, CardItem item)
        {
            super.bind(position, item);

            refresh();

            // The tint is applied only on the first bind, while the icon's tint mode is not yet
            // SRC_IN; later binds keep the first color.
            if (icon.getImageTintMode() != PorterDuff.Mode.SRC_IN)
            {
                ColorStateList list = ColorStateList.valueOf(item.getColor());
                icon.setImageTintList(list);
                icon.setImageTintMode(PorterDuff.Mode.SRC_IN);
            }
        }

        /**
         * Sets the badge for today: hidden when the stored check time is ahead of now or falls on
         * today, otherwise it shows the incomplete count. Example: 12 incomplete gives "9+" and 3
         * gives "3"; a user with nothing incomplete and nothing done sees "1", while one who has
         * finished everything sees no badge.
         */
        void refresh()
        {
            badgeText.setVisibility(View.INVISIBLE);

            long checkTime = PrefStore.getDailyBlankCheck(cardStack.getContext());
            long now = System.currentTimeMillis();
            if (now <= checkTime)
            {
                return;
            }

            // Zero means no check was ever stored, so only a real timestamp from today hides the
            // badge; openItem, openBlankIdiom and handleIntent write that time.
            if ((checkTime > 0) && AppUtils.isToday(checkTime))
            {
                return;
            }

            ProgressStore progress = App.getAppComponent().getProgressStore();
            int count = progress.countIncomplete();
            // A fresh user with no progress at all still gets a count of 1.
            if (count == 0 && progress.getDoneCount() == 0)
            {
                count = 1;
            }

            if (count != 0)
            {
                String s = count > 9 ? "9+" : String.valueOf(count);
                badgeText.setText(s);
            }
            badgeText.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
        }

        /**
         * Both targets hide the badge at once without waiting for a refresh; the icon goes through
         * openItem, which starts the blank screen at its default and stores the check time, while
         * the card opens at an index picked from topic.
         */
        @Override
        public void onClick(View v)
        {
            if (v == icon)
            {
                badgeText.setVisibility(View.INVISIBLE);
                openItem(item);
                return;
            }

            if (v == cardView)
            {
                badgeText.setVisibility(View.INVISIBLE);
                openBlankIdiom(item);
                return;
            }
        }
    }

    /**
     * The advert card: uses the card_item_height and shows a corner icon whose image and tint
     * follow whether ads should show.
     */
    private class AdvertCardHolder extends BaseCardHolder
    {
        /**
         * Holds the drawable id last set on the icon, 0 before the first refresh, so refresh can
         * skip work when the ad state has not changed.
         */
        int state;
        ImageView icon;

        public AdvertCardHolder(View v)
        {
            super(v);

            this.state = 0;
            v.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.card_item_height);
            badgeContainer.setClickable(false);

            View badgeItem = getLayoutInflater().inflate(R.layout.card_advert_badge_item, badgeContainer, false);
            ((FrameLayout.LayoutParams)badgeItem.getLayoutParams()).gravity = Gravity.TOP | Gravity.RIGHT;
            container.addView(badgeItem);
            icon = badgeItem.findViewById(R.id.advert_badge_icon);
        }

        @Override
        void bind(int position, CardItem item)
        {
            super.bind(position, item);

            refresh();
        }

        /**
         * When ads should show, the icon gets badge_advert tinted with a darker shade of the theme
         * color; otherwise badge_hidden tinted a fixed opaque grey. Each branch returns early when
         * state already names its drawable, so the repeated calls from onResume leave the icon
         * untouched.
         */
        void refresh()
        {
            ColorStateList list=null;
            CardItem item = this.item;
            if (ActivationCheck.shouldShowAd(getContext()))
            {
                if (this.state == R.drawable.badge_advert)
                {
                    return;
                }

                this.state = R.drawable.badge_advert;
                int colorTheme = item.getColor();
                int colorBg = new ColorScheme(colorTheme).toDarker().getColor();
                icon.setImageResource(this.state);
                list = ColorStateList.valueOf(colorBg);
            }
            else
            {
                if (this.state == R.drawable.badge_hidden)
                {
                    return;
                }

                this.state = R.drawable.badge_hidden;
                icon.setImageResource(this.state);
                list = ColorStateList.valueOf(0xff666666);
            }

            icon.setImageTintList(list);
            icon.setImageTintMode(PorterDuff.Mode.SRC_IN);
        }

        /**
         * Only delegates, so a card tap goes to openItem, which starts the advert screen for the
         * "advert" tag.
         */
        @Override
        public void onClick(View v)
        {
            super.onClick(v);
        }
    }

    /**
     * On API 23 and above it returns true when READ_PHONE_STATE is already granted; otherwise it
     * starts a request with code 1024 and returns false because the list is not empty. Below API
     * 23 the list stays empty and the result is true.
     */
    @TargetApi(23)
    private boolean requestPhonePermission()
    {
        List<String> neededPermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                neededPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if(neededPermissions.size() != 0){
                //有权限没有通过，需要申请

                String[] perms = new String[neededPermissions.size()];
                neededPermissions.toArray(perms);

                requestPermissions(perms,1024);
            }else{
                //说明权限都已经通过，可以做你想做的事情去
                return true;
            }

        }
        return neededPermissions.isEmpty();

    }

    /**
     * Shows the paid-feature prompt built from three string resources; openItem calls it for gated
     * cards when the payment check fails.
     */
    private void showPaymentDialog()
    {
        PaymentDialog.show(this, getString(R.string.more_paid1), getString(R.string.more_paid2), getString(R.string.more_paid3), false);

    }

    /**
     * Time of the last back press that showed the "press again" toast; a second press within 1500
     * ms exits.
     */
    private long lastBackTime;
    /**
     * Number of times the consent dialog was accepted, read from "userTag"; zero means the dialog
     * still has to be shown.
     */
    int userTag;
    CardAdapter cardAdapter;

    BottomSheetHolder bottomSheet;
    CardStackView cardStack;

    ThemeList themeList;
    DailyCard dailyCard;

    ImageView upgradeIcon;
    View searchView,  historyView, setupView;
    /**
     * Passed to PageSwitcher.pickWordIndex when the blank screen opens at a picked index; set to
     * -1 after the first such use.
     */
    int topic = 0;
    /**
     * Set by the back handling and by other keys in onKeyDown, and cleared again in onStop.
     */
    boolean exitFlag= false;
    UpgradeManager upgradeManager;
    /**
     * Confirmation dialog shown on back once the prompt counter is past 3; it is built ahead of
     * time in onCreate and rebuilt after each cancel.
     */
    Dialog exitDialog;
    private String channelId="rrrr";
    /**
     * In-memory copy of the "iTag" counter as read in onCreate, plus one if onCreate raised it;
     * openItem needs it at 4 or more before a payment dialog can appear.
     */
    int promptCount=0;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lobby);

     // Final so the purchase, ad-mode and consent callbacks below can write to the same
     // preferences.
     final   SharedPreferences prefs =
                getSharedPreferences("first_pref",
                        Context.MODE_PRIVATE );
        userTag = prefs.getInt("userTag", 0);

      // Showing and at once hiding the dialog makes it build its layout, so the exit and cancel
      // buttons can be found with findViewById on a later back press.
      exitDialog=new AdDialog(this);
       exitDialog.show();
       exitDialog.hide();

        channelId=NetworkClient.getChannelId(LobbyActivity.this);
        promptCount=prefs.getInt("iTag",0);

        // Once consent is given, each launch raises iTag by one until it passes 3: stored values
        // 0, 1, 2, 3 become 1, 2, 3, 4 over four launches, and from the launch that reads 4 the
        // config is enabled and counting stops.
        if((userTag>0) && (promptCount>3)) {
                ConfigManager.getInstance().setEnabled(true);

        }else if((userTag>0) && (promptCount<=3)){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("iTag",++promptCount);
            editor.apply();
        }

        //判断付费成功标志
        NetworkClient.checkPurchase(ConfigManager.getDeviceId(this.getApplicationContext()),
                new NetworkClient.Callback<Map>()
        {
            @Override
            public void onResult(Map map)
            {
                ConfigManager.getInstance().getMode();
                // A non-empty reply stores Paid as 1 for status "200" and 0 for any other status;
                // a null or empty reply opens the story screen and writes no flag.
                if ((map != null) && (map.size() > 0))
                {
                    SharedPreferences.Editor editor = null;
                    String v = (String) map.get("status");
                    if ("200".equals(v))//付费会员ID
                    {
                        editor = prefs.edit();
                        editor.putInt("Paid", 1);
                    } else {
                        editor = prefs.edit();
                        editor.putInt("Paid", 0);
                    }
                    editor.apply();
                }
                else
                {
                    StoryIdiomActivity.start(LobbyActivity.this);
                }
            }
        });
       Log.e("uuurrrlll1",channelId);
        // A true reply sets mode 5 and writes iTag as 5; onKeyDown re-reads iTag, so back presses
        // switch to the exit dialog at once, while promptCount only sees the value on the next
        // launch. A false reply sets mode 0, which keeps openItem from showing the payment prompt.
        NetworkClient.checkShowAd(channelId, new NetworkClient.Callback<Boolean>(){


                    @Override
                    public void onResult(Boolean showAd){

                        if(showAd){
                            ConfigManager.getInstance().setMode(5);
                            Log.e("tttttttttttt555","55555555");
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("iTag",5);
                            editor.apply();
                        } else {
                            ConfigManager.getInstance().setMode(0);

                        }


                    }

        });

        // On first run the consent dialog cannot be closed by an outside touch, and its key
        // listener returns true for every key, back included, so only its two buttons close it.
        if(userTag == 0)
        {
            Dialog dialog = new InfoDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    return true;
                }
            });
            dialog.show();

            TextView infoText = dialog.findViewById(R.id.inner_info);
            // Each link string gets one ClickableSpan over its full length that opens Info, with a
            // different "key" extra for each link.
            SpannableString privacyLink = new SpannableString(getString(R.string.info_link_1));
            SpannableString agreementLink = new SpannableString(getString(R.string.info_link_2));
            privacyLink.setSpan(new ClickableSpan()
            {
                @Override
                public void onClick(@NonNull View widget)
                {
                    Intent toInfo = new Intent(LobbyActivity.this, com.prirerix.dict.Info.class);
                    toInfo.putExtra("key", "yinsi");
                    startActivity(toInfo);
                }
            }, 0, privacyLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            agreementLink.setSpan(new ClickableSpan()
            {
                @Override
                public void onClick(@NonNull View widget)
                {
                    Intent toInfo = new Intent(LobbyActivity.this, com.prirerix.dict.Info.class);
                    toInfo.putExtra("key", "yonghu");
                    startActivity(toInfo);
                }
            }, 0, agreementLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The text is built as plain, link, plain, link, plain; LinkMovementMethod is needed
            // for the spans to receive taps.
            infoText.setText(R.string.info_str_1);
            infoText.append(privacyLink);
            infoText.append(getString(R.string.info_str_2));
            infoText.append(agreementLink);
            infoText.append(getString(R.string.info_str_3));
            infoText.setMovementMethod(LinkMovementMethod.getInstance());

            // Declining finishes the activity, and since userTag stays 0 the dialog comes back on
            // the next launch.
            Button cancelButton = dialog.findViewById(R.id.deny);
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    LobbyActivity.this.finish();
                }
            });

            Button okButton = dialog.findViewById(R.id.check);
            okButton.setOnClickListener(new View.OnClickListener()
            {
                // Accepting requests the phone permission on API 23 and above, then raises userTag
                // both in memory and in preferences so later back presses and launches treat
                // consent as given.
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPhonePermission();
                    }
                    userTag++;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("userTag", userTag);
                    editor.apply();
                    dialog.dismiss();

                }
            });
        }
        else
        {
            // Users who already consented are asked again on each launch while the permission is
            // still missing.
            requestPhonePermission();
        }

        // Must load before CardAdapter is created below, because the adapter constructor iterates
        // themeList.
        themeList = JsonUtils.readJsonFromAssets(App.getInstance(), "home/home_ds.json", ThemeList.class);

        cardStack = findViewById(R.id.lobby_list);
        cardAdapter = new CardAdapter();
        cardStack.setAdapter(cardAdapter);

        searchView = findViewById(R.id.file_top_search);
        searchView.setOnClickListener(this);

        upgradeIcon = findViewById(R.id.file_top_upgrade);
        upgradeIcon.setOnClickListener(this);

        historyView = findViewById(R.id.setup_item_1);
        historyView.setOnClickListener(this);

        setupView = findViewById(R.id.setup_item_2);
        setupView.setOnClickListener(this);

        bottomSheet = new BottomSheetHolder(findViewById(R.id.bottom_sheet));
        // DailyCard takes the sheet's title view and container, so the sheet holder has to exist
        // first.
        dailyCard = new DailyCard(this, getSupportFragmentManager(), bottomSheet.titleView, bottomSheet.container);

        // Extras are only logged here; handleIntent reads the "activity" extra and may jump
        // straight to another screen.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            for (String key : bundle.keySet())
            {
                String s = bundle.get(key).toString();
                Log.w("", key + " = " + s);
            }
        }

        handleIntent(intent);
    }

     /**
      * Dismisses the pre-built exit dialog so its window is not left attached to the destroyed
      * activity.
      */
     @Override
        protected void onDestroy()
        {
            exitDialog.dismiss();
            super.onDestroy();
        }

    /**
     * The first event of a back press, not a key repeat, is always consumed here; other keys
     * update the launcher badge, set exitFlag and fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            // An open bottom sheet takes the first back press.
            if (bottomSheet.collapse())
            {
                return true;
            }
            // iTag is re-read from preferences instead of using promptCount, so a value written by
            // the ad callback applies at once.
            SharedPreferences prefs =
                    getSharedPreferences("first_pref",
                            Context.MODE_PRIVATE );
           int promptCount=prefs.getInt("iTag",0);
            if((userTag>0) && (promptCount>3)) {
                // 退出前先弹出确认对话框
                exitDialog.show();
                // Listeners are set again on each back press on the current dialog instance; the
                // exit button ends the whole process.
                final Button exitButton=exitDialog.findViewById(R.id.button_exit);
                final Button cancelButton=exitDialog.findViewById(R.id.button_cancel1);
                exitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                });
               cancelButton.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // Cancel replaces the dialog with a new pre-built one, so the next back
                       // press shows a fresh dialog.
                       exitDialog.dismiss();
                       exitDialog=new AdDialog(LobbyActivity.this);
                       exitDialog.show();
                       exitDialog.hide();
                   }
               });
            }
            else
                {
                    // Double-press exit: a first press shows the toast and stores the time, and a
                    // second within 1500 ms calls onBackPressed, which passes the same test and
                    // finishes. Presses at 10.0 s and 11.2 s exit; at 10.0 s and 12.0 s the second
                    // press only shows the toast again.
                    if ((System.currentTimeMillis() - lastBackTime) > 1500)
                    {
                        Toast.makeText(LobbyActivity.this, "再次点击返回键退出", Toast.LENGTH_SHORT).show();
                        lastBackTime = System.currentTimeMillis();
                        Log.i("---", "jin ru if zhong");

                    }
                    else
                    {
                        onBackPressed();
                     }
            }

            Log.i("--s-","jin ru else zhong");
            return true;
        }

        // Only non-back keys reach this: the launcher icon badge gets the incomplete count, or 1
        // for a user with no progress at all, matching the blank card's badge.
        ProgressStore progress = App.getAppComponent().getProgressStore();
        int unfinishedCount = progress.countIncomplete();
        if (unfinishedCount == 0 && progress.getDoneCount() == 0)
        {
            unfinishedCount = 1;
        }
        ShortcutBadger.applyCount(LobbyActivity.this, unfinishedCount);

        exitFlag=true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reached from the second back press in onKeyDown and from any other back dispatch; runs the
     * same collapse and double-press test, and whenever it does not collapse the sheet it
     * refreshes the launcher badge and sets exitFlag.
     */
    @Override
    public void onBackPressed()
    {
        if (bottomSheet.collapse())
        {
            return;
        }

        if ((System.currentTimeMillis() - lastBackTime) > 1500)
        {
            Toast.makeText(LobbyActivity.this, "再次点击返回键退出", Toast.LENGTH_SHORT).show();
            lastBackTime = System.currentTimeMillis();
            Log.i("---", "jin ru if zhong");
        }
        else
        {
            finish();
        }

        ProgressStore progress = App.getAppComponent().getProgressStore();
        int unfinishedCount = progress.countIncomplete();
        if (unfinishedCount == 0 && progress.getDoneCount() == 0)
        {
            unfinishedCount = 1;
        }
        ShortcutBadger.applyCount(LobbyActivity.this, unfinishedCount);

        exitFlag = true;
    }

    /**
     * Runs the same intent routing when the running activity receives a new intent, so a jump
     * request also works without recreating the screen.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Routes the "activity" extra, ignoring case: "setting" opens settings with a slide from the
     * left, and "blank_idiom" opens the blank screen at an index picked for topic and stores the
     * check time so the blank card badge hides for today. A missing, empty or other value does
     * nothing.
     */
    void handleIntent(Intent intent)
    {
        String act = intent.getStringExtra("activity");
        if (TextUtils.isEmpty(act))
        {
            return;
        }

        Log.w("", "toActivity = " + act);
        if (act.equalsIgnoreCase("setting"))
        {
            SettingActivity.startWithAnimation(this, R.anim.activity_slide_in_from_left, R.anim.activity_slide_out_to_right);
            return;
        }

        if (act.equalsIgnoreCase("blank_idiom"))
        {
            int bookId = PageSwitcher.pickWordIndex(LobbyActivity.this, this.topic);
            Log.w("", "topic = " + topic + ", id = " + bookId);
            BlankIdiomActivity.startAt(this, bookId);
            topic = -1;

            long now = System.currentTimeMillis();
            PrefStore.setDailyBlankCheck(this, now);
            return;
        }

        return;
    }

    /**
     * Each control opens its own screen; the upgrade icon does nothing until checkUpgrade has
     * created upgradeManager.
     */
    @Override
    public void onClick(View view)
    {
        if (view == upgradeIcon)
        {
            if (this.upgradeManager != null)
            {
                upgradeManager.onUpgradeClick(cardStack);
            }
            return;
        }

        if (view == searchView)
        {
            SearchIdiomActivity.start(this);
            return;
        }

        if (view == historyView)
        {
            HistoryActivity.start(this, R.anim.fade_in, R.anim.fade_out);
            return;
        }

        if (view == setupView)
        {
            SettingActivity.start(this);
            return;
        }
    }

    /**
     * Returns at once when the activity is finishing, since the upgrade result can arrive after
     * the user has left. The icon is visible only when an update exists, tinted with the manager's
     * level color and pulsing when urgent; the snackbar shows only when asked for and info is
     * present, and its action does the same as tapping the icon.
     */
    void applyUpgradeInfo(VersionInfo info, boolean showSnack)
    {
        if (this.isFinishing())
        {
            return;
        }

        if (upgradeManager != null)
        {
            int visibility = upgradeManager.hasUpdate() ? View.VISIBLE : View.GONE;
            upgradeIcon.setVisibility(visibility);
            if (visibility == View.VISIBLE)
            {
                int color = upgradeManager.getLevelColor();
                ColorStateList list = ColorStateList.valueOf(color);
                upgradeIcon.setImageTintList(list);

                if (upgradeManager.isUrgent())
                {
                    AnimUtils.pulse(upgradeIcon, 5).start();
                }
            }
        }

        if (showSnack && (info != null))
        {
            String msg = "成语词典有新的版本「" + info.version + "」";
            Snackbar snackbar = Snackbar.make(cardStack, msg, Snackbar.LENGTH_LONG);
            snackbar.setAction("立即更新", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (upgradeManager != null)
                    {
                        upgradeManager.onUpgradeClick(cardStack);
                    }
                }
            });
            // Lifts the snackbar above the card stack, whose cards carry elevations that grow with
            // their position.
            snackbar.getView().setTranslationZ(1000);
            snackbar.show();
        }
    }
    /**
     * Runs from onStart on each return to the foreground. A null observable makes it apply the
     * manager's current version info at once, without a snackbar; otherwise the check runs on the
     * io scheduler, the result is handled on the main thread, and a snackbar appears only when an
     * update exists. Errors are ignored, so the icon keeps its previous state.
     */
    @SuppressLint("CheckResult")
    void checkUpgrade()
    {
        if (upgradeManager == null)
        {
            upgradeManager = UpgradeManager.getInstance();
        }

        Observable<VersionInfo> sync = upgradeManager.checkUpgrade(false);
        if (sync == null)
        {
            applyUpgradeInfo(upgradeManager.getCurrentVersionInfo(), false);
            return;
        }

        sync
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VersionInfo>()
                {
                    @Override
                    public void accept(VersionInfo data)
                    {
                        if (upgradeManager.hasUpdate())
                        {
                            applyUpgradeInfo(data, true);
                        }
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable)
                    {

                    }
                });
    }

    /**
     * Refreshes the cards on return from other screens, where ad state, favorites, history or
     * composed entries may have changed: the advert holder updates its icon and every holder its
     * count badge.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);

        if (dailyCard != null)
        {
            dailyCard.showTitle();
        }

        AdvertCardHolder advert = cardStack.findViewHolder(AdvertCardHolder.class);
        if (advert != null)
        {
            advert.refresh();
        }

        // Cast through a raw List because every holder CardAdapter creates extends BaseCardHolder.
        List<BaseCardHolder> holders = (List<BaseCardHolder>) (List) cardStack.getViewHolders();
        for (BaseCardHolder holder : holders)
        {
            holder.refreshBadge();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        checkUpgrade();
    }

    /**
     * Clears the flag set by the key and back handling.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (this.exitFlag)
        {
            this.exitFlag = false;
        }
    }

    /**
     * Pairs with the analytics onResume call.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * Dispatches by tag: most tags start a screen directly, "slide", "story" and "guess" ask the
     * server for purchase status first, and "blank" also stores the current time as today's blank
     * check. Unknown tags do nothing.
     */
    void openItem(CardItem item)
    {
        String tag = item.getTag();
       if (tag.equals("advert")){
            AdvertActivity.start(this);
            return;
        }
        if (tag.equals("category"))
        {
            CategoryIdiomActivity.start(this, IdiomGroups.SortMode.Category);
            return;
        }

        if (tag.equals("pinyin"))
        {
            CategoryIdiomActivity.start(this, IdiomGroups.SortMode.Pinyin);
            return;
        }

        if (tag.equals("stroke"))
        {
            CategoryIdiomActivity.start(this, IdiomGroups.SortMode.Stroke);
            return;
        }

        if (tag.equals("count"))
        {
            CategoryIdiomActivity.start(this, IdiomGroups.SortMode.Count);
            return;
        }

        if (tag.equals("random"))
        {
            RandomIdiomActivity.start(this);
            return;
        }

        // The payment dialog shows only when all three hold: the status is not "200", the ad mode
        // is nonzero and promptCount is at least 4. For example status "500", mode 5 and
        // promptCount 4 show it, while mode 0 or promptCount 3 opens the screen. A null or empty
        // reply also opens the screen, and runOnUiThread puts the dialog on the main thread
        // whichever thread runs the callback.
        if (tag.equals("slide"))
           //根据用户ID与获取的status值绑定获取付费状态值
        {
            String deviceId = ConfigManager.getDeviceId(this.getApplicationContext());
            NetworkClient.checkPurchase(deviceId, new NetworkClient.Callback<Map>()
            {

                @Override
                public void onResult(Map map)
                {
                    int mode = ConfigManager.getInstance().getMode();
                    if ((map != null) && (map.size() > 0))
                    {
                        String v = (String) map.get("status");
                        if (!"200".equals(v) && (mode != 0)&&(promptCount>=4))//非付费会员跳转付费
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showPaymentDialog();
                                }
                            });
                        }
                        else
                        {
                            SlideActivity.start(LobbyActivity.this);
                        }
                    }
                    else
                    {
                        SlideActivity.start(LobbyActivity.this);
                    }
                }
            });
            return;
        }

        // Same check as for "slide", opening the story screen when the payment dialog is not
        // needed.
        if (tag.equals("story"))
           //根据用户ID与获取的status值绑定获取付费状态值
        {
            String deviceId = ConfigManager.getDeviceId(this.getApplicationContext());
            NetworkClient.checkPurchase(deviceId, new NetworkClient.Callback<Map>()
            {

                @Override
                public void onResult(Map map)
                {
                    int mode = ConfigManager.getInstance().getMode();
                    if ((map != null) && (map.size() > 0))
                    {
                        String v = (String) map.get("status");
                        if (!"200".equals(v) && (mode != 0) && (promptCount >= 4))//非付费会员跳转付费
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showPaymentDialog();
                                }
                            });
                        }
                        else
                        {
                            StoryIdiomActivity.start(LobbyActivity.this);
                        }
                    }
                    else
                    {
                       StoryIdiomActivity.start(LobbyActivity.this);
                    }
                }
            });
            return;
        }
        // Same check again, opening the guess screen when the payment dialog is not needed.
        if (tag.equals("guess"))
        //根据用户ID与获取的status值绑定获取付费状态值
        {
            String deviceId = ConfigManager.getDeviceId(this.getApplicationContext());
            NetworkClient.checkPurchase(deviceId, new NetworkClient.Callback<Map>()
            {

                @Override
                public void onResult(Map map)
                {
                    int mode = ConfigManager.getInstance().getMode();
                    if ((map != null) && (map.size() > 0))
                    {
                        String v = (String) map.get("status");
                        if (!"200".equals(v) && (mode != 0)&&(promptCount>=4))//非付费会员跳转付费
                        {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showPaymentDialog();
                                    }
                                });
                         }
                        else
                        {
                            GuessActivity.start(LobbyActivity.this);
                        }
                    }
                    else
                    {
                        GuessActivity.start(LobbyActivity.this);
                    }
                }
            });

            return;
        }
        // Storing the time hides the blank card's badge for the rest of today; see
        // BlankCardHolder.refresh.
        if (tag.equals("blank"))
        {
            BlankIdiomActivity.start(this);

            long now = System.currentTimeMillis();
            PrefStore.setDailyBlankCheck(this, now);
            return;
        }

        if (tag.equals("compose"))
        {
            SnippetActivity.start(this);
            return;
        }

        if (tag.equals("favorite"))
        {
            FavoriteIdiomActivity.start(this);
            return;
        }

        if (tag.equals("recent"))
        {
            RecentIdiomActivity.start(this);
            return;
        }
    }

    /**
     * Opens the blank screen at the index PageSwitcher picks for topic; after the first call topic
     * stays -1 for the rest of the activity's life, and the stored check time hides the badge for
     * today.
     */
    void openBlankIdiom(CardItem item)
    {
        BlankIdiomActivity.startAt(this, PageSwitcher.pickWordIndex(this, topic));
        topic = -1;

        long now = System.currentTimeMillis();
        PrefStore.setDailyBlankCheck(this, now);
    }

    /**
     * Only the compose, favorite and recent cards carry a count.
     */
    boolean hasBadge(CardItem item)
    {
        String tag = item.getTag();

        if (tag.equals("compose"))
        {
            return true;
        }

        if (tag.equals("favorite"))
        {
            return true;
        }

        if (tag.equals("recent"))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns the size of the matching store, so 7 favorites show "7"; any other tag gives 0,
     * though refreshBadge only asks about tags that hasBadge accepts.
     */
    int countFor(CardItem item)
    {
        String tag = item.getTag();

        int count = 0;
        if (tag.equals("compose"))
        {
            count = ComposeManager.getInstance().countEntries();
        }

        if (tag.equals("favorite"))
        {
            count = App.getAppComponent().getFavoriteList().size();
        }

        if (tag.equals("recent"))
        {
            count = App.getAppComponent().getHistoryList().size();
        }

        return count;
    }

}
