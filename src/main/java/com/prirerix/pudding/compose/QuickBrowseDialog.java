/*
 * Runs a keyword search in a full-screen dialog that hosts a WebView, with radio buttons to switch
 * between four search sites. Callers pass an action code and keyword through the arguments;
 * onActivityCreated reads them, checks the matching radio button and calls loadSearch, which
 * replaces the WebView with a fresh one for each search. The two client objects drive the progress
 * bar, title and back button, keep http and https pages inside the WebView and hand other schemes
 * to the system. Every callback checks the webView field, which onDismiss clears after destroying
 * the view, so late callbacks do nothing.
 */
package com.prirerix.pudding.compose;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calvera.cidian.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QuickBrowseDialog extends AppCompatDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    WebView webView;
    View backButton;
    View openButton;
    RadioGroup engineGroup;
    TextView titleView;
    FrameLayout container;
    ProgressBar progressBar;

    /**
     * Both clients are fields shared by every WebView that createWebView builds; loadSearch and
     * onDismiss detach them before a view is destroyed.
     */
    WebChromeClient chromeClient = new WebChromeClient(){
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if(webView == null)
                return;

            progressBar.setProgress(newProgress);
            // At 100 the bar fades out and the back button is rechecked; below 100 it fades back
            // in only once it has reached alpha 0, so a fade already under way is left alone.
            if(newProgress >= 100) {
                updateBackButton();
                progressBar.animate().cancel();
                progressBar.animate().alpha(0);
            } else {
                if(progressBar.getAlpha() == 0)
                    progressBar.animate().alpha(1);
            }
        }

        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if(webView == null)
                return;
            titleView.setText(title);
        }
    };
    WebViewClient webClient = new WebViewClient(){
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(webView == null)
                return;
            updateBackButton();
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(webView == null)
                return;
            updateBackButton();
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any TLS certificate error cancels the load, with no prompt to go on.
            handler.cancel();
        }

        // Returning true stops the WebView from loading the URL; returning false lets it load in
        // place.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.w("AA", url);
            if(webView == null)
                return true;
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // A URL with no scheme skips these checks and takes the default handling at the end.
            if(!TextUtils.isEmpty(scheme)) {
                String sc = scheme.toLowerCase();
                // Schemes other than http and https go to whatever app handles ACTION_VIEW; if
                // starting it throws, the exception is dropped and the URL is still not loaded
                // here.
                if (!sc.equals("http") && !sc.equals("https")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    try {
                        getActivity().startActivity(intent);
                    } catch (Exception e){

                    }
                    return true;
                }

                // This one address is never loaded, so navigating to it leaves the current page
                // showing.
                if(url.equals("https://m.weibo.cn/c/lite"))
                    return true;
                return false;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    // action codes: 11 web search, 21 dictionary, 31 encyclopedia, 41 weibo
    int action = 11;
    String keyword = "";
    /**
     * When false, the engine radio group is hidden, so the dialog stays on the engine it was
     * opened with.
     */
    boolean tab = true;

    /**
     * Engine tabs are shown by default.
     */
    public static final void show(FragmentManager manager, int action, String keyword){
        show(manager, action, keyword, true);
    }

    public static final void show(FragmentManager manager, int action, String keyword, boolean tab){
        QuickBrowseDialog dialog = new QuickBrowseDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        bundle.putString("keyword", keyword);
        bundle.putBoolean("tab", tab);
        dialog.setArguments(bundle);
        dialog.show(manager, "quick_browse");
    }


    WebView createWebView(Activity activity){

        // Each view is transparent, has JavaScript and database storage on, and has text zoom
        // fixed at 100 percent.
        WebView webView = new WebView(activity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSupportZoom(true);
        settings.setTextZoom(100);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webClient);

        return webView;
    }

    void updateBackButton(){
        // Shown only while there is history to go back to; GONE otherwise, so it takes no room.
        if(webView != null && webView.canGoBack()) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setEnabled(webView.canGoBack());
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Recreates the WebView instead of reusing it, so each engine switch starts with no old page
     * or history; the old view's clients are detached first so it sends no more callbacks.
     */
    void loadSearch(int action, String text){
        if(webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.stopLoading();
            webView.destroy();
        }

        webView = createWebView(getActivity());
        container.removeAllViews();
        container.addView(webView);

        String url = buildUrl(action, text);

        webView.removeAllViews();
        webView.clearHistory();

        webView.loadUrl(url);
        webView.scrollTo(0, 0);
        webView.clearHistory();

        // Stored after loading, so the open button can rebuild this URL when the WebView reports
        // none.
        this.action = action;
        this.keyword = text;
    }

    /**
     * Inverse of radioForAction; any button not listed, rb_sousuo included, maps to 11.
     */
    int actionForRadio(int resId){
        if(resId == R.id.rb_zhuyin){
            return 21;
        }

        if(resId == R.id.rb_baike){
            return 31;
        }

        if(resId == R.id.rb_weibo){
            return 41;
        }

        return 11;
    }

    /**
     * URLEncoder uses form encoding, so a space becomes '+'; action 21 with "a b" yields the
     * dictionary base followed by "a+b". If encoding fails, the raw text is appended instead.
     */
    String buildUrl(int action, String text){
        String url = baseUrl(action);
        String encoded = text;
        try {
            encoded = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url + encoded;
    }

    /**
     * Unknown action codes fall back to the web-search base; the weibo base already ends inside an
     * encoded parameter, and the keyword is appended to it encoded only once.
     */
    String baseUrl(int action){
        String url = "https://m.baidu.com/s?word=";
        if(action == 31){
            return "https://wapbaike.baidu.com/search?word=";
        }
        if(action == 21){
            return "http://smartisandict.youdao.com/dict?q=";
        }
        if(action == 41){
            return "https://m.weibo.cn/p/searchall?containerid=100103type%3D1%26q%3D";
        }
        return url;
    }

    /**
     * Any code other than 21, 31 and 41 selects rb_sousuo, which actionForRadio maps back to 11.
     */
    int radioForAction(int action){
        if(action == 31){
            return R.id.rb_baike;
        }
        if(action == 21){
            return R.id.rb_zhuyin;
        }
        if(action == 41){
            return R.id.rb_weibo;
        }
        return R.id.rb_sousuo;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Bundle arguments = getArguments();
        // Without arguments the field defaults stay: action 11, an empty keyword, and tabs shown.
        if(arguments != null){
            this.action = arguments.getInt("action", action);
            this.keyword = arguments.getString("keyword", keyword);
            this.tab = arguments.getBoolean("tab", true);
        }
        View rootView = getView();
        rootView.setOnClickListener(this);
        titleView.setText(keyword);
        int radioId = radioForAction(action);
        // The checked listener is attached only after the initial check, so that check starts no
        // load; loadSearch below runs the first search once.
        engineGroup.check(radioId);
        engineGroup.setOnCheckedChangeListener(this);
        if(!tab)
            engineGroup.setVisibility(View.INVISIBLE);

        loadSearch(action, keyword);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switches engine for the same keyword; loadSearch discards the old page and its history.
        int action = actionForRadio(checkedId);
        loadSearch(action, keyword);
    }

    @Override
    public void onClick(View view) {
        // Root view taps fall through to the dismiss at the end.
        if(view == getView()){

        } else if(view == backButton){
            // Going back keeps the dialog open.
            if(webView != null)
                webView.goBack();
            return;
        } else if(view == openButton){
            if(webView == null)
                return;
            // Falls back to the URL built from the stored action and keyword when the WebView has
            // none yet; an exception from startActivity is dropped and the dialog still closes.
            String url = webView.getUrl();
            if(TextUtils.isEmpty(url)){
                url = buildUrl(action, keyword);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 启动新的任务
            try {
                getActivity().startActivity(intent);
            } catch (Exception e){

            }
        } else {
            // Clicks from any other view leave the dialog open.
            return;
        }

        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogFullscreenFullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_browsela, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Detaches the clients, stops and destroys the view, then nulls the field that every
        // callback checks.
        if(webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.tv_title);
        // The container starts empty; loadSearch adds each new WebView to it.
        container = view.findViewById(R.id.container);
        progressBar = view.findViewById(R.id.progress_bar);
        engineGroup = view.findViewById(R.id.rg_search);
        backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        // Hidden until a page reports history to go back to.
        backButton.setVisibility(View.GONE);
        openButton = view.findViewById(R.id.openButton);
        openButton.setOnClickListener(this);
    }
}
