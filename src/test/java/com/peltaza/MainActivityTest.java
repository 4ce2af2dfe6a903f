/*
 * Runs MainActivity under Robolectric against the real Config values and drives its WebView
 * clients and swipe listener directly, then checks the results through shadows. Each test launches
 * a new activity with launch. The helpers fetch the installed clients, fake a WebResourceRequest
 * and simulate a pull gesture, so the tests can call the callbacks a real WebView or gesture would
 * trigger. Several assertions depend on the current Config flags and messages, so changing a flag
 * in Config means updating the matching test.
 */
package com.peltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity launch() {
        // setup runs create, start and resume, so onCreate has already set up the WebView and
        // tried the first load by the time this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static WebView webViewOf(MainActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static WebViewClient clientOf(MainActivity activity) {
        // Returns the SiteWebViewClient that onCreate installed, read back through the WebView
        // shadow, so the tests call the same instance the app uses.
        return shadowOf(webViewOf(activity)).getWebViewClient();
    }

    // Requisição da página (ou de um recurso dela) como a WebView a entrega ao cliente
    private static WebResourceRequest request(String url, boolean mainFrame) {
        // A dynamic proxy answers getUrl with the parsed URL and every other call with mainFrame.
        // isForMainFrame is the only other method the activity calls.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    private static void pull(MainActivity activity) {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // Sets the spinner to refreshing first, as a real swipe would, so the tests can tell
        // whether the activity turns it off again.
        swipe.setRefreshing(true);
        // The listener the activity installed is read from the layout's field by reflection and
        // called directly, with no touch events.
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
        // The expected values here are the current Config flags. ALWAYS_ALLOW shows that
        // ALLOW_MIXED_CONTENT is on, and the suffix check follows the "<name>/<version>" format
        // that configureWebView appends.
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
        // The latest dialog is the one that onPageStarted created lazily, because launch itself
        // opens none.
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
        // The network is cleared before launch so that onCreate's isOnline check sees no active
        // network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = launch();
        assertEquals(Config.NO_INTERNET_MESSAGE, ShadowToast.getTextOfLatestToast());
        // A null last URL confirms that onCreate skipped loadUrl when offline.
        assertNull(shadowOf(webViewOf(activity)).getLastLoadedUrl());

        // The pull runs isOnline again, which should stop the spinner without calling reload, so
        // the count stays zero.
        pull(activity);
        assertEquals(0, shadowOf(webViewOf(activity)).getReloadInvocations());
        assertFalse(refreshing(activity));
    }

    @Test
    public void onlyAMainFrameErrorShowsTheErrorMessage() {
        MainActivity activity = launch();
        WebViewClient client = clientOf(activity);
        client.onPageStarted(webViewOf(activity), Config.SITE_URL, null);
        // Starts both indicators so the test can check which error stops them.
        pull(activity);

        client.onReceivedError(webViewOf(activity), request(Config.SITE_URL + "/logo.png", false), null);
        // The launch was online, so no toast exists yet, and a null here shows the subresource
        // error stayed silent.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(refreshing(activity));

        client.onReceivedError(webViewOf(activity), request(Config.SITE_URL, true), null);
        assertEquals(Config.ERROR_MESSAGE, ShadowToast.getTextOfLatestToast());
        assertFalse(refreshing(activity));
        // A main-frame error also closes the dialog that onPageStarted opened, through the same
        // stopLoadingIndicators call.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pullReloadsAndFinishStopsTheSpinner() {
        MainActivity activity = launch();
        assertTrue(activity.findViewById(R.id.swipeRefreshLayout).isEnabled());
        pull(activity);
        // Exactly one reload shows the listener reloads rather than loading SITE_URL again.
        assertEquals(1, shadowOf(webViewOf(activity)).getReloadInvocations());

        clientOf(activity).onPageFinished(webViewOf(activity), Config.SITE_URL);
        assertFalse(refreshing(activity));
    }

    @Test
    public void linksFollowConfigRouting() {
        MainActivity activity = launch();
        WebViewClient client = clientOf(activity);
        // This URL is expected to match one of EXTERNAL_BROWSER_URL_PATTERNS, so it should go to
        // an ACTION_VIEW intent even though its host is the site's own.
        String clientArea = "https://salon-site.example/cliente.php?s=42";
        assertTrue(client.shouldOverrideUrlLoading(webViewOf(activity), request(clientArea, true)));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(clientArea, browser.getDataString());

        String sameHost = "https://salon-site.example/admin/clientes.php";
        assertFalse(client.shouldOverrideUrlLoading(webViewOf(activity), request(sameHost, true)));
        String otherHost = "https://other.example/page";
        // A host other than the site's also stays in the WebView, which matches the current Config
        // with OPEN_EXTERNAL_LINKS_IN_BROWSER off.
        assertFalse(client.shouldOverrideUrlLoading(webViewOf(activity), request(otherHost, true)));
        // Only the first URL started an activity, so the queue is now empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fileFieldPicksAFileOrPhotoAndCancelHandsNull() {
        MainActivity activity = launch();
        WebChromeClient chrome = shadowOf(webViewOf(activity)).getWebChromeClient();
        Intent pageIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // Only createIntent matters to the code under test; the other methods just satisfy the
        // abstract class.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return pageIntent; }
        };
        List<Uri[]> received = new ArrayList<>();
        // Each chooser round adds one entry, so indexes 0, 1 and 2 hold the results of the picked
        // file, the photo and the cancel.
        ValueCallback<Uri[]> callback = received::add;

        // Arquivo escolhido
        assertTrue(chrome.onShowFileChooser(webViewOf(activity), callback, params));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Checks that the chooser wraps the page's own intent unchanged, so the accept types from
        // the field are kept.
        assertEquals(pageIntent, chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT));
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, received.get(0)[0]);

        // Foto da câmera, compartilhada pelo FileProvider
        chrome.onShowFileChooser(webViewOf(activity), callback, params);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The prefix confirms the package-based authority and the uploads path set up in
        // onShowFileChooser.
        assertTrue(photo.toString().startsWith("content://com.peltaza.fileprovider/uploads/"));
        // A null result Intent is what makes onActivityResult fall back to the stored camera Uri.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(photo, received.get(1)[0]);

        // Cancelado: a página recebe null
        chrome.onShowFileChooser(webViewOf(activity), callback, params);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        // The list stores the null that the cancel sent, so get(2) returns null instead of
        // throwing.
        assertNull(received.get(2));
    }
}
