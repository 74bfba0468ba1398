/*
 * Drives a WebView that shows the grades page from the school host. initConfigCalificaciones must
 * run first: it enables JavaScript and DOM storage, mirrors load progress into the given bar and
 * label, shows the progress layout for remote pages and replaces a failed load with a local HTML
 * message. mostrarCalificaciones then joins the parameters into a query string and loads the
 * grades URL, while mostrarMensajeWebView renders text as an inline page. History is cleared
 * whenever the grades page or a local message loads, so Back does not lead to the pages shown
 * before them.
 */
package com.tallanix.sieweb.ajax_webservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.clases.Funciones;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.apache.http.util.EncodingUtils;

public class webViewCalificaciones {
    private String TAG_NAME = "webViewCalificaciones";

    private WebView mWebView;

    private final static Funciones _funciones = new Funciones();

    /**
     * Read from the singleton when the object is built, so the school host must already be known
     * at that point.
     */
    private final String urlCalificaciones = DatosLoginClass.getInstance().getGlobalHostColegio() + "/movil/calificaciones/mostrar";
    /**
     * Prefix of pages loaded through loadData; it tells local message pages apart from remote
     * ones.
     */
    private final String urlLocal = "data:text/html";

    /**
     * Never set to true here, so mostrarCalificaciones always takes the query-string path.
     */
    private boolean usarPost = false;

    public webViewCalificaciones(WebView webView) {
        mWebView = webView;
    }

    public void limpiarHistorial() {
        mWebView.clearHistory();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initConfigCalificaciones(final Activity activity,
                                         final FrameLayout progressBarLayout,
                                         final ProgressBar progressBar,
                                         final TextView progressStatus) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Resetting to 0 before adding newProgress makes the bar show newProgress itself,
                // not a running total.
                progressBar.setProgress(0);
                progressBar.incrementProgressBy(newProgress);

                progressStatus.setText(String.valueOf(newProgress) + "%");
            }

        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onFormResubmission(WebView view, Message dontResend,
                                           Message resend) {
                // Resubmits the form data without asking the user.
                resend.sendToTarget();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes this WebView load every link itself, without handing it to
                // another app.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                String mensajeError = "";
                // With no connection the message stays empty, so a blank page replaces the
                // WebView's error page.
                if (_funciones.verificarConexionInternet(activity)) {
                    mensajeError = description;
                }

                mostrarMensajeWebView(mensajeError);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Local message pages load without the progress overlay.
                if (!url.startsWith(urlLocal)) {
                    progressBarLayout.setVisibility(View.VISIBLE);
                }

                // History is cleared when such a page starts and again when it finishes, so those
                // pages begin a fresh back stack.
                if (url.startsWith(urlCalificaciones) || url.startsWith(urlLocal)) {
                    limpiarHistorial();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Hidden for every page that finishes, local ones included.
                progressBarLayout.setVisibility(View.GONE);

                if (url.startsWith(urlCalificaciones) || url.startsWith(urlLocal)) {
                    limpiarHistorial();
                }
            }

        });

    }

    public void mostrarMensajeWebView(String Mensaje) {
        String HtmlStr;
        String div = "<div>" + Mensaje + "</div>";
        HtmlStr = "<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"utf-8\"></head><body>"
                + div + "</body></html>";

        // Cleared here as well as in the page callbacks, before the message page is loaded.
        limpiarHistorial();
        mWebView.loadData(HtmlStr, "text/html", "utf-8");
    }

    public void mostrarCalificaciones(final HashMap<String, String> params) {

        StringBuilder postDataBuilder = new StringBuilder();

        // Pairs are joined in HashMap iteration order, which is not fixed, and keys and values are
        // appended as given; for example, one entry usu=5 gives "usu=5", and two entries give
        // "k1=v1&k2=v2" in either order.
        Iterator<Entry<String, String>> entries = params.entrySet().iterator();
        int indice = 0;
        boolean continuar = true;

        while (continuar) {
            if (entries.hasNext()) {
                Entry<String, String> seleccion = entries.next();

                String key = seleccion.getKey();
                String value = seleccion.getValue();

                // The separator goes before every pair except the first.
                if (indice > 0) {
                    postDataBuilder.append("&");
                }
                postDataBuilder.append(key).append("=").append(value);
                indice += 1;
            } else {
                continuar = false;
            }

        }

        // An empty map gives an empty string, so the loaded URL ends in a bare '?'.
        String postData = postDataBuilder.toString();

        if (usarPost) {
            mWebView.postUrl(urlCalificaciones, EncodingUtils.getBytes(
                    postData, "BASE64"));
        } else {
            // The parameters travel in the URL of a GET load.
            mWebView.loadUrl(urlCalificaciones + "?" + postData);
        }
    }

}
