/*
 * Shows the site at Config.SITE_URL inside a WebView and wires pull-to-refresh, link routing and
 * file upload around it, with every switch read from Config. onCreate applies the settings and
 * installs the two inner clients, then loads the site only when isOnline passes. SiteWebViewClient
 * shows the loading dialog when a page starts and sends some links to an outside app. Page finish
 * and main-frame errors both go through stopLoadingIndicators. FileChooserWebChromeClient stores
 * the page's callback and a camera photo Uri in fields, and onActivityResult later reads them to
 * answer the page.
 */
package com.peltaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Tela principal: exibe o site (Config.SITE_URL) em uma WebView
 * com atualização por arraste.
 */
public class MainActivity extends Activity {
    /**
     * Request code that lets onActivityResult recognise the chooser started by onShowFileChooser
     * and pass every other result to the superclass.
     */
    private static final int FILE_CHOOSER_REQUEST = 1;

    private WebView webView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created on the first page start and reused after that, so it stays null while
     * SHOW_PROGRESS_DIALOG is off; stopLoadingIndicators checks for that null.
     */
    private ProgressDialog progressDialog;

    // Upload de arquivos: callback da página e foto tirada pela câmera
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Filled in by onShowFileChooser before the chooser opens, and used by onActivityResult when
     * the result Intent carries no Uri.
     */
    private Uri cameraPhotoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webview);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        configureWebView();
        webView.setWebViewClient(new SiteWebViewClient());
        webView.setWebChromeClient(new FileChooserWebChromeClient());

        // Atualização por arraste: recarrega a página se houver conexão
        swipeRefreshLayout.setEnabled(Config.ENABLE_PULL_TO_REFRESH);
        // isOnline already shows the toast and stops the spinner when offline, so this listener
        // needs no else branch; when online, onPageFinished or onReceivedError stops the spinner
        // after the reload.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (isOnline()) {
                webView.reload();
            }
        });

        // When offline, nothing is loaded and the user gets only the toast; a later pull starts no
        // load either, because it calls reload and there is no URL to reload.
        if (isOnline()) {
            webView.loadUrl(Config.SITE_URL);
        }
    }

    // Aplica as configurações da WebView definidas em Config
    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(Config.ENABLE_JAVASCRIPT);
        settings.setSupportZoom(Config.ENABLE_ZOOM);
        settings.setBuiltInZoomControls(Config.ENABLE_ZOOM);
        settings.setPluginState(Config.ENABLE_PLUGINS ? WebSettings.PluginState.ON : WebSettings.PluginState.OFF);
        settings.setCacheMode(Config.ENABLE_CACHE ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(Config.ALLOW_FILE_ACCESS);
        settings.setDomStorageEnabled(Config.ENABLE_DOM_STORAGE);

        // Conteúdo misto (HTTP e HTTPS)
        if (Config.ALLOW_MIXED_CONTENT) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        } else if (Config.ENABLE_MIXED_CONTENT) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        } else {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // User Agent padrão seguido do nome e da versão do app
        settings.setUserAgentString(settings.getUserAgentString() + " "
                + Config.CUSTOM_USER_AGENT + "/" + Config.APP_VERSION);

        WebView.setWebContentsDebuggingEnabled(Config.ENABLE_DEBUG);
    }

    // Verifica a conexão; sem internet, avisa o usuário e para o indicador de atualização
    private boolean isOnline() {
        // A null NetworkInfo means there is no active network, and it counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        Toast.makeText(this, Config.NO_INTERNET_MESSAGE, Toast.LENGTH_LONG).show();
        // This is a side effect on every offline check, so each caller can rely on the refresh
        // spinner being stopped.
        swipeRefreshLayout.setRefreshing(false);
        return false;
    }

    // Decide, pelas regras de Config, se o link abre no navegador do dispositivo
    private boolean shouldOpenInBrowser(Uri uri) {
        String url = uri.toString();
        // The pattern check is a plain substring test and runs before the host check, so a
        // matching URL on the site's own host still opens in the browser.
        if (Config.OPEN_ADMIN_CLIENT_AREA_IN_BROWSER) {
            for (String pattern : Config.EXTERNAL_BROWSER_URL_PATTERNS) {
                if (url.contains(pattern)) {
                    return true;
                }
            }
        }
        // Only the hosts are compared, so the scheme, port and path play no part; a link to any
        // page on the site's host falls under the internal-link rule.
        if (Uri.parse(Config.SITE_URL).getHost().equals(uri.getHost())) {
            return !Config.OPEN_INTERNAL_LINKS_IN_WEBVIEW;
        }
        return Config.OPEN_EXTERNAL_LINKS_IN_BROWSER;
    }

    // Devolve à página o arquivo escolhido, a foto tirada, ou null se cancelado
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST || filePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            // A picked file comes back as the Intent's data; the camera writes to EXTRA_OUTPUT and
            // may return no data, so the stored photo Uri is used then.
            results = new Uri[] {data != null && data.getData() != null ? data.getData() : cameraPhotoUri};
        }
        // Any result other than RESULT_OK sends null, which the page treats as a cancel. The field
        // is cleared afterwards so the callback is answered only once.
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }

    // Fecha o diálogo de carregamento e para o indicador de atualização
    private void stopLoadingIndicators() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    private class SiteWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (Config.SHOW_PROGRESS_DIALOG) {
                // The dialog is built only once and shown again on each page start, including
                // redirects and reloads.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(MainActivity.this);
                    progressDialog.setMessage(Config.LOADING_MESSAGE);
                }
                progressDialog.show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true stops the WebView from loading the link after it has been given to
            // another app. Returning false lets the WebView load it as usual.
            if (shouldOpenInBrowser(request.getUrl())) {
                startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            stopLoadingIndicators();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Só erros da própria página, não de seus recursos
            if (request.isForMainFrame()) {
                Toast.makeText(MainActivity.this, Config.ERROR_MESSAGE, Toast.LENGTH_LONG).show();
                stopLoadingIndicators();
            }
        }
    }

    private class FileChooserWebChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                                         FileChooserParams params) {
            // Returning false tells the WebView that no chooser was opened, and the callback is
            // not kept.
            if (!Config.ENABLE_FILE_ACCESS) {
                return false;
            }
            filePathCallback = callback;

            // Opção de câmera: a foto vai para a pasta de xml/file_paths
            File photo = new File(new File(getFilesDir(), "uploads"), "foto_" + System.currentTimeMillis() + ".jpg");
            photo.getParentFile().mkdirs();
            // The authority has to match the FileProvider declared for this package, and the
            // uploads folder has to be one of its shared paths, or getUriForFile throws.
            cameraPhotoUri = FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".fileprovider", photo);
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);
            // Lets the camera app write to the content Uri, since the file sits in this app's
            // private storage.
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Seletor com os tipos aceitos pelo campo da página
            Intent chooser = Intent.createChooser(params.createIntent(), null);
            // The camera is offered next to the page's own file-picking intent, which keeps the
            // accept types from the page's input field.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {camera});
            startActivityForResult(chooser, FILE_CHOOSER_REQUEST);
            return true;
        }
    }
}
