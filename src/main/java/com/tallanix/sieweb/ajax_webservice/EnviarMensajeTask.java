/*
 * Sends a message with up to three file attachments to the school host as a multipart POST,
 * showing a blocking spinner while it runs. The constructor copies the logged-in user's codes from
 * the application context and builds the dialog. enviarMensaje starts a WebServiceAsincrono: its
 * onPreExecute shows the dialog and sets cargandoData, doInBackground builds the request and posts
 * it through the shared SubirArchivoClass, and onPostExecute clears the flag and passes the
 * server's reply to the subclass's funcionOnPostExecute.
 */
package com.tallanix.sieweb.ajax_webservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;

import com.tallanix.sieweb.R;
import com.tallanix.sieweb.clases.DatosLoginClass;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public abstract class EnviarMensajeTask {
	private String TAG_NAME = "EnviarMensajeTask";

	private ProgressDialog pDialog;
	private WebServiceAsincrono myTask = null;

	/**
	 * Static, so every instance of this class posts through the same HTTP client.
	 */
	private final static SubirArchivoClass SubirArchivo = new SubirArchivoClass();

	private String globalUsuCod;
	private String globalFamCod;
	private String globalAlucod;
	private String globalUsuNom;
	private String globalTipCod;
	private String globalProfCod;

	/**
	 * Built once per instance from the singleton's host, so the host must be set before this
	 * object is created; a later host change is not picked up.
	 */
	private String URL = DatosLoginClass.getInstance().getGlobalHostColegio()
			+ "/webservice/procesar-mensajeria/enviar-mensaje";

	/**
	 * Set in onPreExecute and cleared in onPostExecute, both on the UI thread; it keeps a second
	 * send from starting while one is running.
	 */
	private boolean cargandoData = false;

	/**
	 * Receives the trimmed response body, or an empty string when the request failed or building a
	 * text part threw.
	 */
	public abstract void funcionOnPostExecute(String datos);

	/**
	 * The activity's application context must be a DatosLoginClass, or this cast throws.
	 */
	public EnviarMensajeTask(Activity activity) {
		DatosLoginClass datosLogin = (DatosLoginClass) activity.getApplicationContext();
		globalUsuCod = datosLogin.getGlobalUsuCod();
		globalFamCod = datosLogin.getGlobalFamCod();
		globalAlucod = datosLogin.getGlobalAluCod();
		globalUsuNom = datosLogin.getGlobalUsuNom();
		globalTipCod = datosLogin.getGlobalTipCod();
		globalProfCod = datosLogin.getGlobalProfCod();

		pDialog = new ProgressDialog(activity);
		pDialog.setTitle(activity.getString(R.string.act_text_titulo_pDialog));
		pDialog.setMessage(activity.getString(R.string.act_text_enviando_msj));
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setIndeterminate(true);
		// Not cancelable, so the user cannot dismiss it before the reply arrives.
		pDialog.setCancelable(false);
	}

	@SuppressLint("NewApi")
	public void enviarMensaje(String txtpara_hid, String txtcc_hid, String reenv_adj, String txtasunto,
							  String txtcuerpo, File fileAdjunto1, File fileAdjunto2, File fileAdjunto3) {

		// A call made while a send is in flight is dropped silently, and funcionOnPostExecute is
		// not called for it.
		if (!cargandoData) {
			// Crear y ejecutar la tarea de envio del mensaje
			myTask = new WebServiceAsincrono(txtpara_hid, txtcc_hid, reenv_adj, txtasunto,
					txtcuerpo, fileAdjunto1, fileAdjunto2, fileAdjunto3);
			// From Honeycomb on, execute() runs AsyncTasks one at a time, so the thread pool lets
			// this send run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				myTask.execute();
		}
	}

	public class WebServiceAsincrono extends AsyncTask<String, String, String> {

		private String txtpara_hid;
		private String txtcc_hid;
		private String reenv_adj;
		private String txtasunto;
		private String txtcuerpo;
		private File fileAdjunto1;
		private File fileAdjunto2;
		private File fileAdjunto3;

		public WebServiceAsincrono(String txtpara_hid, String txtcc_hid, String reenv_adj, String txtasunto,
								   String txtcuerpo, File fileAdjunto1, File fileAdjunto2, File fileAdjunto3) {

			this.txtpara_hid = txtpara_hid;
			this.txtcc_hid = txtcc_hid;
			this.reenv_adj = reenv_adj;
			this.txtasunto = txtasunto;
			this.txtcuerpo = txtcuerpo;
			this.fileAdjunto1 = fileAdjunto1;
			this.fileAdjunto2 = fileAdjunto2;
			this.fileAdjunto3 = fileAdjunto3;
		}

		protected void onPreExecute() {
			pDialog.show();
			cargandoData = true;
		}

		protected String doInBackground(String... parametros) {
			String result = "";
			// Creando la peticion multipart que se enviara al servicio web
			try {
				Charset chars = Charset.forName("UTF-8");
				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				// Each attachment part is added only when its file is non-null, so the server
				// receives between zero and three file parts.
				if (fileAdjunto1 != null)
					reqEntity.addPart("archivo",
							new FileBody(fileAdjunto1));

				if (fileAdjunto2 != null)
					reqEntity.addPart("archivo2",
							new FileBody(fileAdjunto2));

				if (fileAdjunto3 != null)
					reqEntity.addPart("archivo3",
							new FileBody(fileAdjunto3));

				// The message fields here and the user's session codes below are all sent as UTF-8
				// text parts.
				reqEntity.addPart("txtpara_hid", new StringBody(txtpara_hid, chars));
				reqEntity.addPart("txtcc_hid", new StringBody(txtcc_hid, chars));
				reqEntity.addPart("reenv_adj", new StringBody(reenv_adj, chars));
				reqEntity.addPart("txtasunto", new StringBody(txtasunto, chars));
				reqEntity.addPart("txtcuerpo", new StringBody(txtcuerpo, chars));

				reqEntity.addPart("usucod", new StringBody(globalUsuCod, chars));
				reqEntity.addPart("user", new StringBody(globalUsuNom, chars));
				reqEntity.addPart("tipcod", new StringBody(globalTipCod, chars));
				reqEntity.addPart("profcod", new StringBody(globalProfCod, chars));
				reqEntity.addPart("alucod", new StringBody(globalAlucod, chars));
				reqEntity.addPart("famcod", new StringBody(globalFamCod, chars));

				// A network failure inside subirArchivo comes back as an empty string, not as an
				// exception.
				result = SubirArchivo.subirArchivo(reqEntity, URL);

			} catch (UnsupportedEncodingException e1) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The flag is reset before the callback runs, so the callback may itself start another
			// send.
			pDialog.dismiss();
			cargandoData = false;

			funcionOnPostExecute(result);
		}
	}

}
