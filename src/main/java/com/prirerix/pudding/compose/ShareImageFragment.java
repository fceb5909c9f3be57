/*
 * Shows one word entry as a styled card, renders that card to a JPEG on a background thread, and
 * then shares it to a chosen app, copies its text or saves it to the gallery. onViewCreated finds
 * the preview, the content view and the share button, and onActivityCreated then reads the
 * arguments, looks up the item, fills and styles the text and inflates the card into the preview.
 * Choices from the share dialog arrive in onShareItemSelected or onShareAppSelected and go through
 * dispatchShare, which renders the JPEG only while imageFile is null and otherwise reuses it.
 * Returning from the author page clears imageFile so the next share renders again, and the static
 * helpers build the card, bind author, avatar and number, and launch the share or view intents.
 */
package com.prirerix.pudding.compose;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calvera.cidian.App;
import com.google.android.material.snackbar.Snackbar;
import com.prirerix.pudding.AuthorActivity;
import com.prirerix.pudding.setting.Setting;
import com.prirerix.pudding.widget.PreviewLayout;
import com.calvera.cidian.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import app.data.Item;
import app.utils.AppUtils;
import app.utils.ClipboardUtils;
import app.utils.FileProviderUtils;

import com.prirerix.pudding.bitmap.BitmapUtils;
import com.prirerix.pudding.compose.config.ComposeConfig;
import com.prirerix.pudding.compose.config.ParagraphStyle;
import com.prirerix.pudding.model.AppContext;
import com.prirerix.pudding.font.FontManager;
import com.prirerix.pudding.permission.PermissionHelper;
import com.prirerix.pudding.record.page.PageCache;
import com.prirerix.pudding.span.ExplanationBuilder;
import com.prirerix.pudding.span.IndentTabStop;
import com.prirerix.pudding.span.SpanTextBuilder;
import com.prirerix.pudding.span.TextStyler;
import com.prirerix.pudding.span.WordSpan;
import com.prirerix.pudding.utils.DensityUtils;
import com.prirerix.pudding.utils.ImageSaver;

import palette.color.ColorScheme;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShareImageFragment extends Fragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener, ShareDialogFragment.OnShareListener {
    // 配置参数
    int[] hintArray;
    /**
     * Read from the arguments with a default of true, and passed to the section builders only when
     * no hint array was given.
     */
    boolean considerVisible;
    View cardView;

    ImageView avatarView;
    TextView authorView;

    View shareButton;
    PreviewLayout previewLayout;
    TextView contentView;

    /**
     * The rendered JPEG, set only by SaveBitmapTask when the snapshot and write succeed and
     * cleared in onActivityResult; while it is null, every share first renders the preview again.
     */
    File imageFile;
    /**
     * Pixel size of the last render, kept because the bitmap itself is recycled and ImageSaver
     * needs the size when saving the file.
     */
    int imageWidth;
    int imageHeight;

    /**
     * Looked up in onActivityCreated; every share, copy and file-name path dereferences it.
     */
    Item idiom;
    float ratio = 0.81f;


    /**
     * Carries the dialog's choice, a menu code or a chosen app with code -1, across the background
     * render so shareWithRequest can act on it once the file exists.
     */
    private class ShareRequest {
        int code;
        ResolveInfo app;

        ShareRequest(int code, ResolveInfo app) {
            this.code = code;
            this.app = app;
        }
    }

    // 在后台生成分享图片
    private class SaveBitmapTask implements ObservableOnSubscribe<ShareRequest> {
        Activity activity;
        ShareRequest request;

        SaveBitmapTask(Activity activity, ShareRequest request) {
            this.activity = activity;
            this.request = request;
        }

        /**
         * Runs on the io scheduler and writes the outer fragment's fields from that thread. The
         * request is emitted even when the snapshot or write fails; imageFile then stays null and
         * shareWithRequest does nothing.
         */
        @Override
        public void subscribe(ObservableEmitter<ShareRequest> emitter) {
            File imageFile = imageFileFor(idiom);
            Bitmap bitmap = saveViewAsJpeg(activity, previewLayout, imageFile, 60);
            if (bitmap != null) {
                ShareImageFragment.this.imageFile = imageFile;
                ShareImageFragment.this.imageWidth = bitmap.getWidth();
                ShareImageFragment.this.imageHeight = bitmap.getHeight();
                // Only the file and its size are needed afterwards, so the pixel memory is
                // released at once.
                bitmap.recycle();
            }
            emitter.onNext(request);
            emitter.onComplete();
        }
    }


    /**
     * Replaces the whole arguments bundle, so of the two setters only the last call counts; with
     * no hint array the text is built by sections.
     */
    public void setIdiomArgs(int idiomId, boolean considerVisible) {
        Bundle args = new Bundle();
        args.putInt("idiomId", idiomId);
        args.putBoolean("considerVisible", considerVisible);
        super.setArguments(args);
    }

    /**
     * With this setter considerVisible is absent and onActivityCreated falls back to true.
     */
    public void setIdiomHintArgs(int idiomId, int[] array) {
        Bundle args = new Bundle();
        args.putInt("idiomId", idiomId);
        args.putIntArray("hintArray", array);
        super.setArguments(args);
    }

    // 保存为 jpeg
    public static Bitmap saveViewAsJpeg(Activity activity, View view, File picFile, int quality) {
        // On success the live snapshot is returned and the caller must recycle it. When the
        // snapshot is null or the write throws, null is returned, and in the second case the
        // bitmap is recycled first.
        Bitmap bitmap = BitmapUtils.snapshot(view);
        if (bitmap != null) {
            // The requested quality is raised to at least 60 before the height penalty is applied.
            quality = quality < 60 ? 60 : quality;

            // 图片越高，压缩质量越低
            int lineHeight = DensityUtils.getLineHeight(activity);
            // Example: a snapshot 20 lines tall loses (20 - 12) * 3 = 24, so 60 becomes 36; a
            // 30-line one drops to 6 and is then raised to the floor of 20.
            int lines = bitmap.getHeight() / lineHeight;
            if (lines > 12) {
                quality = quality - (lines - 12) * 3;
            }

            try {
                quality = quality < 20 ? 20 : quality;

                // The name depends only on the item id, so an earlier image for the same item is
                // replaced.
                picFile.delete();
                picFile.createNewFile();
                FileOutputStream os = new FileOutputStream(picFile);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                    os.flush();
                } finally {
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                bitmap.recycle();
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * Inflates the card, colours and sets the typeface of its texts from the paragraph config,
     * adds the card to parent and returns it.
     */
    public static View inflateIdiomCard(Activity context, ViewGroup parent, Item idiom, int hintId) {
        // 字体配置
        String fontName = ComposeConfig.getInstance().getParagraph().getFont();
        Typeface typeface = FontManager.getInstance().loadTypeface(fontName);

        // 颜色配置
        int mainColor = ComposeConfig.getInstance().getParagraph().getTextColorValue();

        View layout = context.getLayoutInflater().inflate(R.layout.item_card_layout, parent, false);

        // 分割线颜色，半透明
        ColorScheme mutedScheme = new ColorScheme(mainColor).toMuted();
        // Alpha 128 of 255 makes the dividers about half transparent over the muted text colour.
        ColorScheme scheme = new ColorScheme(mutedScheme.getRed(), mutedScheme.getGreen(), mutedScheme.getBlue(), 128);
        layout.findViewById(R.id.divider).setBackgroundColor(scheme.getColor());
        layout.findViewById(R.id.divider2).setBackgroundColor(scheme.getColor());

        // 日期、作者、头像
        ImageView avatarView = layout.findViewById(R.id.authorAvatar);
        TextView dateView = layout.findViewById(R.id.date);
        TextView authorView = layout.findViewById(R.id.author);
        ImageView icon = layout.findViewById(R.id.badgeIcon);
        TextView appNameView = layout.findViewById(R.id.appName);
        TextView idiomNumView = layout.findViewById(R.id.badgeText);

        dateView.setTextColor(mainColor);
        authorView.setTextColor(mainColor);
        appNameView.setTextColor(mainColor);
        idiomNumView.setTextColor(mainColor);
        dateView.setTypeface(typeface);
        authorView.setTypeface(typeface);
        appNameView.setTypeface(typeface);
        idiomNumView.setTypeface(typeface);


        Date today = new Date();
        dateView.setText(new SimpleDateFormat("yyyy.MM.dd").format(today));
        String userName = Setting.instance().getAuthor();
        if(TextUtils.isEmpty(userName))
            userName = context.getString(R.string.default_author);
        authorView.setText(userName);

        icon.setImageResource(R.drawable.logo);
        ColorScheme decorScheme = new ColorScheme(mainColor).toAccent();
        String appName = context.getString(R.string.app_name);
        // hintId must be a format string that puts the app name into the text, because the colour
        // and bold spans are laid over the first place where that name occurs.
        String badge = context.getString(hintId, appName);
        SpannableString spanText = new SpannableString(badge);
        int start = badge.indexOf(appName);
        int end = start + appName.length();
        spanText.setSpan(new ForegroundColorSpan(decorScheme.getColor()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        appNameView.setText(spanText);


        // 着色序号的背景
        Drawable heart = idiomNumView.getBackground();
        if(heart != null) {
            // For an opaque colour the alpha byte becomes 0xFF & 0x20 = 0x20, about an eighth of
            // full opacity, while the RGB bits pass through unchanged.
            int background = 0x20FFFFFF & new ColorScheme(mainColor).toMuted().getColor();
            heart.setColorFilter(background, PorterDuff.Mode.SRC_IN);
        }

        if(layout != null)
            parent.addView(layout);
        return layout;
    }

    /**
     * The intent starts as an image send and falls back to plain text when there is no attachment
     * or the chosen app does not resolve the image intent.
     */
    public static void startShareToApp(Activity activity, ResolveInfo resolveInfo, String content, File attachment) {
        boolean withAttachment = (attachment != null);

        // 附带图片分享
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if(withAttachment) {
            withAttachment = AppUtils.isResolvedBy(activity, resolveInfo, intent);
            if(!withAttachment) intent.setType("text/plain");
        } else {
            // 文本分享
            intent.setType("text/plain");
        }
        // An explicit component sends the intent only to the app picked in the dialog, with no
        // chooser.
        intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));

        if(!TextUtils.isEmpty(content))
            intent.putExtra(Intent.EXTRA_TEXT, content);

        if(withAttachment) {
            // 添加图片有两种形式：单个或多个
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SEND)) {
                intent.removeExtra(Intent.EXTRA_STREAM);
                // The file is passed as a FileProvider content URI, and the read-grant flag set
                // above lets the receiving app open it.
                intent.putExtra(Intent.EXTRA_STREAM, FileProviderUtils.getFileUri(activity, attachment));
            }
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SEND_MULTIPLE)) {
                ArrayList<Uri> uriList = new ArrayList<Uri>();
                uriList.add(FileProviderUtils.getFileUri(activity, attachment));

                intent.removeExtra(Intent.EXTRA_STREAM);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            }
        }

        // Launch failures are swallowed, so the user sees no message when the target app cannot
        // start.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // unexpected exception
        }
    }

    /**
     * The number comes from PageCache.reservePage for the item id; examples: 7 gives "NO.007", and
     * 1234 takes the second format and gives "NO.1234".
     */
    public static void bindIdiomNumber(Activity context, View cardView, Item idiom) {
        if(cardView == null)
            return ;

        // 序号
        TextView idiomNumView = cardView.findViewById(R.id.badgeText);
        if(idiomNumView != null) {
            int index = PageCache.getInstance().reservePage(idiom.getId());
            String text = String.format(index < 100 ? "NO.%1$03d" : "NO.%1$d", index);
            idiomNumView.setText(text);
        }
    }

    /**
     * Refreshes the author name, with the default string when the setting is empty, and the
     * circular avatar; when no avatar file exists the image view is left untouched.
     */
    public static void bindAuthorAndAvatar(Activity activity, View cardView, boolean skipCache) {
        if(cardView == null)
            return ;

        // 作者
        TextView authorView = cardView.findViewById(R.id.author);
        ImageView avatarView = cardView.findViewById(R.id.authorAvatar);

        if(authorView != null) {
            String userName = Setting.instance().getAuthor();
            if (TextUtils.isEmpty(userName))
                userName = activity.getString(R.string.default_author);
            authorView.setText(userName);
        }

        if(avatarView != null) {
            File avatarFile = AppContext.getAvatarFile();
            if (avatarFile.exists()) {
                // Loading through Glide with memory and disk cache off means an avatar file
                // rewritten at the same path shows its new content instead of a cached copy.
                if (skipCache) {
                    com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.circleCropTransform()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                    com.bumptech.glide.Glide.with(activity).load(Uri.fromFile(avatarFile)).apply(options).into(avatarView);
                } else {
                    // Decodes the file on the calling thread into a circular drawable; when it
                    // cannot be decoded the view keeps its current image.
                    RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(activity.getResources(), avatarFile.getAbsolutePath());
                    if(rbd != null) {
                        rbd.setCircular(true);
                        avatarView.setImageDrawable(rbd);
                    }
                }
            }
        }
    }

    /**
     * Opens a saved image in a viewer through a content URI; NO_HISTORY keeps the viewer out of
     * the back stack once the user leaves it.
     */
    public static void openImageFile(Context context, File file) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProviderUtils.getFileUri(context, file);
        intent.setDataAndType(uri, "image/*");

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // unexpected exception
        }
    }

    /**
     * A non-empty hint array selects the builders by type, and otherwise they work by sections.
     * trim true gives a SpanTextBuilder, used for the on-screen preview, and false gives an
     * ExplanationBuilder, used for shared and copied text.
     */
    SpanTextBuilder buildIdiomText(boolean trim) {
        boolean fillHint = (hintArray != null && hintArray.length != 0);
        SpanTextBuilder builder = null;
        if(fillHint) {
            builder = trim ? SpanTextBuilder.ofTypes(getActivity(), hintArray) : ExplanationBuilder.ofTypes(getActivity(), hintArray);
        } else {
            builder = trim ? SpanTextBuilder.ofSections(getActivity(), considerVisible) : ExplanationBuilder.ofSections(getActivity(), considerVisible);
        }
        return builder;
    }

    /**
     * Example: item id 42 maps to Idiom_00042.jpg in the share directory, so every render of one
     * item writes to the same path.
     */
    File imageFileFor(Item idiom) {
        File externalDirectory = AppContext.getShareDirectory();
        return new File(externalDirectory, imageFileName(idiom));
    }

    /**
     * Saves at once when storage write permission is held; otherwise saving happens only in the
     * helper's onGranted callback, and a denial leaves nothing saved.
     */
    void checkPermissionAndSave() {
        if(PermissionHelper.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            saveImageAndNotify();
        } else {
            PermissionHelper helper = new PermissionHelper(getActivity(), "save_to_gallery");
            helper.setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            helper.setRationaleMessage(R.string.request_storage_permission_to_save);
            helper.setSettingsMessage(R.string.settings_storage_permission_to_save);
            helper.setCallback(new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(PermissionHelper helper, String action) {
                    saveImageAndNotify();
                }
            });
            helper.requestPermission();
        }
    }

    /**
     * Does nothing when the render failed. A chosen app takes priority over the code, code 769
     * saves to the gallery, and any other code without an app is ignored.
     */
    void shareWithRequest(int code, ResolveInfo app) {
        if(imageFile == null)
            return ;

        if(app != null) {
            String text = buildIdiomText(false).build(idiom).toString();
            startShareToApp(getActivity(), app, text, imageFile);
        }
        // 保存到手机
        else if(code == 769) {
            checkPermissionAndSave();
        }
    }

    /**
     * Code 770 copies the full text to the clipboard without rendering an image; every other code
     * goes through dispatchShare with no app.
     */
    @Override
    public void onShareItemSelected(ShareDialogFragment dialog, int code) {
        boolean directShare = (code == 770);
        if(directShare) {
            // 复制文本
            String text = buildIdiomText(false).build(idiom).toString();

            ClipboardUtils.copyToClipboard(getActivity(), text);
            String message = getString(R.string.share_action_copy_text_success);
            Snackbar.make(shareButton, message, Snackbar.LENGTH_SHORT).show();
        } else {
            dispatchShare(code, null);
        }
    }

    /**
     * Code -1 marks an app choice, so only the app branch of shareWithRequest can fire.
     */
    @Override
    public void onShareAppSelected(ShareDialogFragment dialog, ResolveInfo app) {
        dispatchShare(-1, app);
    }

    String imageFileName(Item idiom) {
        return String.format("Idiom_%1$05d.jpg", idiom.getId());
    }

    /**
     * Uses the item title as the gallery title, or the app name when it is empty. The snackbar and
     * its View action, which opens the saved copy, appear only when ImageSaver returns a file.
     */
    void saveImageAndNotify() {
        // 保存
        FragmentActivity activity = getActivity();
        String title = idiom.getTitle();
        if(TextUtils.isEmpty(title))
            title = getString(R.string.app_name);

        File saved = ImageSaver.saveToGallery(activity, title, imageWidth, imageHeight, imageFile);
        if(saved != null) {
            String message = getString(R.string.share_trigger_save_notify, getString(R.string.app_name));
            Snackbar snackbar = Snackbar.make(shareButton, message, Snackbar.LENGTH_LONG);
            snackbar.setAction(getString(R.string.view), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImageFile(v.getContext(), saved);
                }
            });
            snackbar.show();
        }
    }

    /**
     * With a cached image the request is served at once on the calling thread. Otherwise the page
     * is recorded and persisted, the preview is rendered in the background, and the request is
     * replayed on the main thread.
     */
    void dispatchShare(int code, ResolveInfo app) {
        // 缓存图片
        if(imageFile != null) {
            shareWithRequest(code, app);
            return ;
        }

        // 记录页码
        PageCache.getInstance().addPage(idiom.getId());
        PageCache.getInstance().save();

        ShareRequest request = new ShareRequest(code, app);
        Observable<ShareRequest> flowable = Observable.create(new SaveBitmapTask(getActivity(), request));
        // Each render replaces saveTask, so only the most recent subscription is disposed in
        // onDestroy.
        saveTask = flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ShareRequest>() {
            @Override
            public void accept(ShareRequest request) {
                shareWithRequest(request.code, request.app);
            }
        });
    }

    /** The save under way, disposed when the screen goes so that its result is not delivered. */
    Disposable saveTask;

    @Override
    public void onDestroy() {
        if (saveTask != null) {
            saveTask.dispose();
        }
        super.onDestroy();
    }

    /**
     * Shown on the child fragment manager with this fragment as listener, so the dialog's choices
     * return to the two callbacks above.
     */
    void showShareDialog() {
        FragmentManager manager = getChildFragmentManager();
        ShareDialogFragment dialog = new ShareDialogFragment();
        dialog.setOnShareListener(this);
        dialog.show(manager, "share_action");
    }

    /**
     * Request code 4097 is the one onActivityResult matches to rebuild the card after the author
     * page.
     */
    void openAuthorPage() {
        AuthorActivity.startForResult(this, 4097, Setting.instance().getAuthor());
    }

    /**
     * Runs after onViewCreated, so previewLayout and contentView are already found. Arguments must
     * have been set by one of the setters, and the item id defaults to 1 when absent.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        considerVisible = args.getBoolean("considerVisible", true);
        hintArray = args.getIntArray("hintArray");

        int idiomId = args.getInt("idiomId", 1);
        idiom = App.getAppComponent().getIdiomRepository().lookupWord(idiomId);


        DensityUtils.init();
        DensityUtils.getLineHeight(getActivity());

        // 修改文字样式
        FragmentActivity context = getActivity();
        ParagraphStyle config = ComposeConfig.getInstance().getParagraph();
        // The paragraph style is applied to the views before the text is set, and its spans are
        // applied after.
        TextStyler.apply(context, config, previewLayout, contentView, true);

        CharSequence text = buildIdiomText(true).build(idiom);
        if(text instanceof Spannable) {
            Spannable spannable = (Spannable)text;

            // 段前缩进
            spannable.setSpan(new IndentTabStop(contentView), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // 去掉下划线
            WordSpan[] spans = spannable.getSpans(0, text.length(), WordSpan.class);
            if(spans != null && spans.length > 0) {
                int i, N = spans.length;
                for(i=0; i<N; ++i) {
                    // Word links are shown without underline because the preview is what gets
                    // rendered into the image.
                    spans[i].setUnderline(false);
                }
            }
        }

        contentView.setText(text);
        TextStyler.applySpans(context, config, contentView);

        // 填充卡片布局
        View cardView = ShareImageFragment.inflateIdiomCard(getActivity(), previewLayout, idiom, R.string.verse_poem_my_today);
        ShareImageFragment.bindAuthorAndAvatar(getActivity(), cardView, true);
        ShareImageFragment.bindIdiomNumber(getActivity(), cardView, idiom);
        this.cardView = cardView;

        // 作者
        avatarView = cardView.findViewById(R.id.authorAvatar);
        if(avatarView != null)
            avatarView.setOnClickListener(this);
        authorView = cardView.findViewById(R.id.author);
        if(authorView != null)
            authorView.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 4097) {
            // 重新创建图片
            imageFile = null;
            bindAuthorAndAvatar(getActivity(), cardView, true);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == shareButton) {
            showShareDialog();
        } else if(v == avatarView || v == authorView) {
            openAuthorPage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_idiom_user_gallery_share, container, false);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId() == R.id.action_edit_or_shoot) {
            openAuthorPage();
        }
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        toolbar.inflateMenu(R.menu.menu_share_image);
        toolbar.setOnMenuItemClickListener(this);



        previewLayout = view.findViewById(R.id.preview);

        contentView = view.findViewById(R.id.idiom_content);

        // 事件
        shareButton = view.findViewById(R.id.action_button);
        shareButton.setOnClickListener(this);
    }
}
