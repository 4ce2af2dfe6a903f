package com.peltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static WebView webViewOf(MainActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static WebViewClient clientOf(MainActivity activity) {
        return shadowOf(webViewOf(activity)).getWebViewClient();
    }

    // Requisição da página (ou de um recurso dela) como a WebView a entrega ao cliente
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    private static void pull(MainActivity activity) {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    private static boolean refreshing(MainActivity activity) {
        return ((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing();
    }

    @Test
    public void launchLoadsSiteUrl() {
        MainActivity activity = launch();
        assertEquals(Config.SITE_URL, shadowOf(webViewOf(activity)).getLastLoadedUrl());
    }

    @Test
    public void webViewTakesConfigSettings() {
        WebSettings settings = webViewOf(launch()).getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.supportZoom());
        assertTrue(settings.getBuiltInZoomControls());
        assertEquals(WebSettings.PluginState.ON, settings.getPluginState());
        assertEquals(WebSettings.LOAD_DEFAULT, settings.getCacheMode());
        assertTrue(settings.getAllowFileAccess());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, settings.getMixedContentMode());
        assertTrue(settings.getUserAgentString().endsWith(" Site Salão App/1.0"));
    }

    @Test
    public void loadingDialogShowsWhileThePageLoads() {
        MainActivity activity = launch();
        clientOf(activity).onPageStarted(webViewOf(activity), Config.SITE_URL, null);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Config.LOADING_MESSAGE, shadowOf(dialog).getMessage().toString());

        clientOf(activity).onPageFinished(webViewOf(activity), Config.SITE_URL);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void offlineShowsNoInternetAndRequestsNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = launch();
        assertEquals(Config.NO_INTERNET_MESSAGE, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(webViewOf(activity)).getLastLoadedUrl());

        pull(activity);
        assertEquals(0, shadowOf(webViewOf(activity)).getReloadInvocations());
        assertFalse(refreshing(activity));
    }

    @Test
    public void onlyAMainFrameErrorShowsTheErrorMessage() {
        MainActivity activity = launch();
        WebViewClient client = clientOf(activity);
        client.onPageStarted(webViewOf(activity), Config.SITE_URL, null);
        pull(activity);

        client.onReceivedError(webViewOf(activity), request(Config.SITE_URL + "/logo.png", false), null);
        assertNull(ShadowToast.getLatestToast());
        assertTrue(refreshing(activity));

        client.onReceivedError(webViewOf(activity), request(Config.SITE_URL, true), null);
        assertEquals(Config.ERROR_MESSAGE, ShadowToast.getTextOfLatestToast());
        assertFalse(refreshing(activity));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pullReloadsAndFinishStopsTheSpinner() {
        MainActivity activity = launch();
        assertTrue(activity.findViewById(R.id.swipeRefreshLayout).isEnabled());
        pull(activity);
        assertEquals(1, shadowOf(webViewOf(activity)).getReloadInvocations());

        clientOf(activity).onPageFinished(webViewOf(activity), Config.SITE_URL);
        assertFalse(refreshing(activity));
    }
}
