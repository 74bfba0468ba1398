package com.tallanix.sieweb.contactos_mensajeria;

import android.os.Handler;
import android.os.Message;

/*
 * handler que recibe la data de contactos cargada por el hilo
 * para actualizar la vista
 */
abstract class HandlerContactos extends Handler {
	/**
	 * Abstract, so each loader must supply its own handling of the loaded data.
	 */
	@Override
	public abstract void handleMessage(Message msg);
}
