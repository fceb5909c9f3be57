/*
 * Keeps one shared instance that lazily loads the frame list from the app's assets and caches it,
 * along with a default frame. findFrame resolves an id against that list and falls back to the
 * default frame for an empty or unknown id. resourceIdOf turns a frame's uri into a drawable
 * resource id by name. blendColors and tintFilter are separate colour helpers.
 */
package com.prirerix.pudding.frame;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;

import app.utils.JsonUtils;

import com.calvera.cidian.App;
import com.prirerix.pudding.R;

import palette.color.ColorScheme;

public class FrameManager {

    private static FrameManager instance;

    PorterDuffColorFilter colorFilter;

    FrameList frameList;
    Frame defaultFrame;


    /**
     * Mixes each RGB channel as 0.382 of color1 plus 0.618 of color2, truncated; for example, red
     * 0 and 255 give 157. Alpha is dropped because Color.rgb makes an opaque colour, and the
     * result is the shade that ColorScheme derives from the mix.
     */
    public static int blendColors(int color1, int color2) {
        final float ratio = 0.618f;
        int r = (int) (Color.red(color1) * (1 - ratio) + Color.red(color2) * ratio);
        int g = (int) (Color.green(color1) * (1 - ratio) + Color.green(color2) * ratio);
        int b = (int) (Color.blue(color1) * (1 - ratio) + Color.blue(color2) * ratio);
        int mixed = Color.rgb(r, g, b);

        ColorScheme colors = new ColorScheme(mixed, true);
        return colors.getShade().getColor();
    }


    public static final FrameManager getInstance() {
        if (instance == null) {
            instance = new FrameManager();
        }
        return instance;
    }

    public int resourceIdOf(Frame frame) {
        if (frame == null) {
            return 0;
        }

        String uri = frame.getUri();
        if (TextUtils.isEmpty(uri)) {
            return 0;
        }

        Context context = App.getInstance();
        // getIdentifier returns 0 when no drawable has that name, which matches the 0 returned for
        // a missing frame or uri.
        return context.getResources().getIdentifier(uri, "drawable", context.getPackageName());
    }

    public int resourceIdByName(String name) {
        FrameList frameList = getFrameList();
        // The argument is looked up as an id; the method returns 0 when no frame matches it.
        Frame frame = frameList.findById(name);
        if(frame == null) {
            return 0;
        }
        return resourceIdOf(frame);
    }


    public PorterDuffColorFilter tintFilter(int colorId) {
        // The argument is passed straight to the filter as a colour value. Each call replaces the
        // stored filter.
        colorFilter = new PorterDuffColorFilter(colorId, PorterDuff.Mode.SRC_IN);
        return colorFilter;
    }

    /**
     * 读取板式列表
     */
    public FrameList getFrameList() {
        if (frameList != null) {
            return frameList;
        }

        FrameList frames;
        // A null result becomes an empty list, cached like a loaded one, so the asset is not read
        // again.
        frames = JsonUtils.readJsonFromAssets(App.getInstance(), "frame/frames.json", FrameList.class);
        frameList = (frames == null ? new FrameList() : frames);
        return frameList;
    }


    /**
     * 创建一个默认的显示效果
     */
    public Frame getDefaultFrame() {
        if (defaultFrame != null) {
            return defaultFrame;
        }

        // Has an empty id and the field defaults, so its uri is empty and resourceIdOf gives 0.
        defaultFrame = new Frame("");
        defaultFrame.setName(App.getInstance().getString(R.string.frame_default_name));
        return defaultFrame;
    }

    /**
     * 根据ID获取样式对象
     */
    public Frame findFrame(String frameId) {
        if (TextUtils.isEmpty(frameId)) {
            return getDefaultFrame();
        }

        Frame frame = getFrameList().findById(frameId);
        if (frame == null) {
            return getDefaultFrame();
        }
        return frame;
    }
}
