package com.peltaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Tela principal: exibe o site (Config.SITE_URL) em uma WebView
 * com atualização por arraste.
 */
public class MainActivity extends Activity {
    private WebView webView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webview);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        configureWebView();
        webView.setWebViewClient(new SiteWebViewClient());

        // Atualização por arraste: recarrega a página se houver conexão
        swipeRefreshLayout.setEnabled(Config.ENABLE_PULL_TO_REFRESH);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (isOnline()) {
                webView.reload();
            }
        });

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
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        Toast.makeText(this, Config.NO_INTERNET_MESSAGE, Toast.LENGTH_LONG).show();
        swipeRefreshLayout.setRefreshing(false);
        return false;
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
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(MainActivity.this);
                    progressDialog.setMessage(Config.LOADING_MESSAGE);
                }
                progressDialog.show();
            }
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
}
