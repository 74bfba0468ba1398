package servidor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data and the work of the stand-in school (see ServidorColegio): users, students,
 * classrooms, the feed resources, the mailboxes and the grades, loaded from a JSON file and kept
 * in memory. Every SOAP method answers one string, built the way the app reads it. Dates in the
 * data are written relative to today ("hoy-3", "mes/12" = day 12 of this month, "mes+1/05") or
 * as dd/mm/yyyy, so the agenda always has tasks in the current month.
 */
final class Colegio {

	static final String FAMILIA = "004", ALUMNO = "005";
	private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

	/** One message as a user's mailbox holds it: tipo "b" received / "e" sent; idetiq 1 inbox, 2 sent, 3 trash, 4 deleted. */
	static final class Copia {
		final String msg, usucod, tipo, tipodest;
		String idetiq, lectura = "";
		boolean leido;

		Copia(String msg, String usucod, String tipo, String tipodest, String idetiq, boolean leido) {
			this.msg = msg; this.usucod = usucod; this.tipo = tipo; this.tipodest = tipodest;
			this.idetiq = idetiq; this.leido = leido;
		}
	}

	/** An uploaded file part. */
	record Adjunto(String nombre, byte[] datos) {}

	/** An HTML answer with its HTTP status. */
	record Pagina(int estado, String html) {}

	final JSONObject colegio;
	final String ano, carpeta;
	final Path trabajo, archivos;
	String host = "";
	private final JSONObject perfiles, datosNotas;
	private final Map<String, JSONObject> usuarios = new LinkedHashMap<>(), alumnos = new LinkedHashMap<>(),
			salones = new LinkedHashMap<>(), mensajes = new LinkedHashMap<>();
	private final List<JSONObject> recursos = new ArrayList<>();
	private final List<Copia> copias = new ArrayList<>();
	private final Map<String, Set<String>> gcm = new HashMap<>();
	private int ultimoMensaje;

	Colegio(Path datos, Path trabajo) throws IOException, JSONException {
		JSONObject d = new JSONObject(Files.readString(datos));
		this.trabajo = trabajo;
		archivos = trabajo.resolve("archivos");
		copiarCarpeta(datos.toAbsolutePath().getParent().resolve("archivos"), archivos);
		colegio = d.getJSONObject("colegio");
		ano = anio(colegio.optString("ano", "actual"));
		carpeta = colegio.optString("carpeta", "");
		perfiles = d.optJSONObject("perfiles") != null ? d.getJSONObject("perfiles") : new JSONObject();
		datosNotas = d.optJSONObject("calificaciones") != null ? d.getJSONObject("calificaciones") : new JSONObject();
		for (JSONObject u : objetos(d, "usuarios")) usuarios.put(u.getString("usucod"), u);
		for (JSONObject a : objetos(d, "alumnos")) alumnos.put(a.getString("alucod"), a);
		for (JSONObject s : objetos(d, "salones")) salones.put(s.getString("key"), s);
		for (JSONObject r : objetos(d, "recursos")) {
			r.put("_fecha", dia(r.optString("fecha", "hoy")).atTime(hora(r.optString("hora", "08:00"))).toString());
			r.put("_fechaf", r.has("fechaf") ? dia(r.getString("fechaf")).toString() : "");
			r.put("ano", anio(r.optString("ano", "actual")));
			recursos.add(r);
		}
		for (JSONObject m : objetos(d, "mensajes")) {
			String id = m.getString("id");
			m.put("_fecha", dia(m.optString("fecha", "hoy")).atTime(hora(m.optString("hora", "08:00"))).toString());
			mensajes.put(id, m);
			ultimoMensaje = Math.max(ultimoMensaje, Integer.parseInt(id));
			Set<String> leidos = new HashSet<>(textos(m.optJSONArray("leidoPor")));
			repartir(id, m.getString("de"), textos(m.optJSONArray("para")), textos(m.optJSONArray("cc")), leidos);
			for (Copia c : copias) if (c.msg.equals(id) && c.tipo.equals("b") && c.leido) c.lectura = fecha(m) + " " + LocalDateTime.parse(m.getString("_fecha")).format(HM);
			for (String u : textos(m.optJSONArray("papelera")))
				for (Copia c : copias) if (c.msg.equals(id) && c.usucod.equals(u)) c.idetiq = "3";
		}
	}

	// ---------------------------------------------------------------- SOAP methods

	synchronized String llamar(String metodo, Map<String, List<String>> args) throws JSONException {
		List<String> p = args.getOrDefault("parametros", List.of());
		switch (metodo) {
			case "obtenerHostColegio": return colegio.optString("identificador").equalsIgnoreCase(uno(args, "identificadorColegio").trim()) ? host : "";
			case "login": return login(uno(args, "usuario").trim(), uno(args, "clave"));
			case "obtenerListaRecursosFamiliaAlumno": return recursosFamiliaAlumno(pide(p, 9));
			case "obtenerListaRecursosOtros": return recursosOtros(pide(p, 7));
			case "obtenerListaTareasFamiliaAlumno": return tareasFamiliaAlumno(pide(p, 5));
			case "obtenerListaTareasPorPerfil": return tareasPorPerfil(pide(p, 5));
			case "obtenerSalonesyAlumnosPorUsuario": return salonesyAlumnos(pide(p, 2));
			case "misMensajes": pide(p, 3); return bandeja(p.get(0), "1", "", p.get(1), p.get(2));
			case "enviados": pide(p, 3); return bandeja(p.get(0), "2", "", p.get(1), p.get(2));
			case "carpetasPapelera": pide(p, 3); return bandeja(p.get(0), "3", "", p.get(1), p.get(2));
			case "buscarMensaje": pide(p, 5); return bandeja(p.get(0), p.get(4), p.get(3), p.get(1), p.get(2));
			case "mensajedetalle": return mensajeDetalle(pide(p, 4));
			case "eliminarMensaje": return eliminarMensaje(pide(p, 3));
			case "misContactos": return misContactos(pide(p, 5));
			case "registrarGcm": return registrarGcm(pide(p, 3));
			default: throw new IllegalArgumentException("método desconocido: " + metodo);
		}
	}

	private String login(String usuario, String clave) throws JSONException {
		JSONObject u = usuarios.values().stream().filter(x -> x.optString("usuario").equalsIgnoreCase(usuario)).findFirst().orElse(null);
		if (u == null || !u.optString("clave").equals(clave))
			return new JSONObject().put("estado", 0).put("data", new JSONArray().put(new JSONObject().put("mensaje", "Usuario o contraseña incorrectos.")))
					.put("datahijo", new JSONArray()).put("datamenus", new JSONArray()).toString();
		JSONObject data = new JSONObject();
		for (String k : List.of("usucod", "famcod", "alucod", "usunom", "tipcod", "profcod")) data.put(k, u.optString(k));
		data.put("ano", ano).put("nombrecolegio", colegio.optString("nombre")).put("colcod", colegio.optString("colcod")).put("carpetacolegio", carpeta);
		JSONArray hijos = new JSONArray();
		if (FAMILIA.equals(u.optString("tipcod")))
			for (JSONObject a : alumnos.values())
				if (a.optString("famcod").equals(u.optString("famcod")))
					hijos.put(new JSONObject().put("alucod", a.getString("alucod")).put("nombres", a.optString("nombres")).put("estado", a.optString("estado", "V")));
		JSONObject menus = new JSONObject();
		for (String k : List.of("1", "3", "4", "5", "6", "7")) menus.put(k, "S");
		JSONObject propios = u.optJSONObject("menus");
		if (propios != null) for (String k : claves(propios)) menus.put(k, propios.getString(k));
		return new JSONObject().put("estado", 1).put("data", new JSONArray().put(data)).put("datahijo", hijos)
				.put("datamenus", new JSONArray().put(menus)).toString();
	}

	/** tipcod, famcod, alucod, recursos, titulo, pagina, items, ano, usucod. */
	private String recursosFamiliaAlumno(List<String> p) throws JSONException {
		List<JSONObject> estudiantes = estudiantesDe(p.get(0), p.get(1), p.get(2), false);
		List<JSONObject> filas = new ArrayList<>();
		for (JSONObject r : recursos) {
			if (!r.getString("ano").equals(p.get(7))) continue;
			List<JSONObject> suyos = estudiantes.stream().filter(a -> dirigidoA(r, a)).collect(Collectors.toList());
			if (suyos.isEmpty()) continue;
			String nombres = nombres(suyos), autor = nombre(r.optString("autor"));
			filas.add(fila(r, p.get(8), r.getString("recurso").equals("C") ? autor : nombres, nombres));
		}
		filas.addAll(filasMensajes(p.get(8)));
		return pagina(filas, p.get(3), p.get(4), p.get(5), p.get(6));
	}

	/** tipcod, usucod, recursos, titulo, pagina, items, ano. */
	private String recursosOtros(List<String> p) throws JSONException {
		String usucod = p.get(1);
		Set<String> mios = salonesDe(usucod);
		boolean todo = esPersonal(usuarios.get(usucod)) && !asignado(usucod);
		List<JSONObject> filas = new ArrayList<>();
		for (JSONObject r : recursos) {
			if (!r.getString("ano").equals(p.get(6))) continue;
			String tipo = r.getString("recurso"), salon = r.optString("salon");
			JSONObject tarea = buscar(r.optString("tarea"));
			boolean ve = todo || usucod.equals(r.optString("autor"))
					|| (tipo.equals("C") && (salon.isEmpty() || mios.contains(salon)))
					|| (tipo.equals("R") && tarea != null && usucod.equals(tarea.optString("autor")));
			if (!ve) continue;
			List<JSONObject> integrantes = integrantes(r);
			String explicitos = r.optJSONArray("alumnos") != null && r.getJSONArray("alumnos").length() > 0 ? nombres(integrantes) : "";
			filas.add(fila(r, usucod, tipo.equals("C") ? nombre(r.optString("autor")) : explicitos, nombres(integrantes)));
		}
		filas.addAll(filasMensajes(usucod));
		return pagina(filas, p.get(2), p.get(3), p.get(4), p.get(5));
	}

	/** tipusu, famcod, alucod, mes, ano: the tasks due that month of the student, or of all the family's children. */
	private String tareasFamiliaAlumno(List<String> p) throws JSONException {
		List<JSONObject> filas = new ArrayList<>();
		for (JSONObject a : estudiantesDe(p.get(0), p.get(1), p.get(2), true))
			for (JSONObject r : tareasDelMes(p.get(3), p.get(4)))
				if (dirigidoA(r, a)) filas.add(fila(r, "", a.optString("nombres"), a.optString("nombres")));
		return new JSONObject().put("data", ordenPorEntrega(filas)).toString();
	}

	/** usucod, mes, ano, nemocod, tipoactividad ("1" the user's own tasks, "2" all in the user's classrooms). */
	private String tareasPorPerfil(List<String> p) throws JSONException {
		String usucod = p.get(0), nemocod = p.get(3);
		Set<String> mios = salonesDe(usucod);
		List<JSONObject> filas = new ArrayList<>();
		for (JSONObject r : tareasDelMes(p.get(1), p.get(2))) {
			boolean ve = p.get(4).equals("1") ? usucod.equals(r.optString("autor")) : mios.contains(r.optString("salon"));
			if (ve && (nemocod.isEmpty() || nemocod.equals(r.optString("salon"))))
				filas.add(fila(r, usucod, "", nombres(integrantes(r))));
		}
		return new JSONObject().put("data", ordenPorEntrega(filas)).toString();
	}

	/** usucod, ano. */
	private String salonesyAlumnos(List<String> p) throws JSONException {
		JSONArray lista = new JSONArray();
		JSONObject porSalon = new JSONObject();
		if (p.get(1).equals(ano))
			for (String key : salonesDe(p.get(0))) {
				lista.put(new JSONObject().put("key", key).put("value", salones.get(key).optString("nombre")));
				JSONArray suyos = new JSONArray();
				for (JSONObject a : alumnosDeSalon(key)) suyos.put(new JSONObject().put("key", a.getString("alucod")).put("value", a.optString("nombres")));
				porSalon.put(key, suyos);
			}
		return new JSONObject().put("salones", lista).put("alumnos", porSalon).toString();
	}

	/** One page of a box ("1" inbox, "2" sent, "3" trash) of the user, optionally only subjects containing tema. */
	private String bandeja(String usucod, String caja, String tema, String pagina, String items) throws JSONException {
		List<JSONObject> filas = new ArrayList<>();
		for (Copia c : copias) {
			boolean enCaja = caja.equals("3") ? c.idetiq.equals("3")
					: caja.equals("2") ? c.tipo.equals("e") && c.idetiq.equals("2") : c.tipo.equals("b") && c.idetiq.equals("1");
			JSONObject m = mensajes.get(c.msg);
			if (!c.usucod.equals(usucod) || !enCaja || !contiene(m.optString("tema"), tema)) continue;
			String usunom;
			if (c.tipo.equals("b")) usunom = nombre(m.getString("de"));
			else {
				List<String> para = destinatarios(c.msg);
				usunom = para.size() == 1 ? nombre(para.get(0)) : String.valueOf(para.size());
			}
			filas.add(new JSONObject().put("id", c.msg).put("tema", m.optString("tema")).put("fecenv", fecha(m))
					.put("estadj", adjuntos(m).length() > 0 ? "1" : "0").put("idetiq", c.idetiq).put("tipo", c.tipo)
					.put("leido", c.leido ? "S" : "N").put("codenv", m.getString("de")).put("usunom", usunom).put("_orden", m.getString("_fecha")));
		}
		return pagina(filas, "", "", pagina, items);
	}

	/** idmensaje, tipo, usucod, tipousu: opening a received message marks it read for that user. */
	private String mensajeDetalle(List<String> p) throws JSONException {
		Copia c = copia(p.get(2), p.get(0), p.get(1));
		if (c == null) return new JSONObject().put("data", new JSONObject()).toString();
		if (c.tipo.equals("b") && !c.leido) {
			c.leido = true;
			c.lectura = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
		}
		JSONObject m = mensajes.get(c.msg), de = usuarios.get(m.getString("de"));
		String htmlde = "<b>" + html(nombre(m.getString("de"))) + "</b>"
				+ (de == null ? "" : "<br/>" + html(perfil(de.optString("tipcod"))) + familiaDe(de));
		JSONArray para = new JSONArray();
		for (String tipodest : List.of("P", "C"))
			for (Copia x : copias)
				if (x.msg.equals(c.msg) && x.tipo.equals("b") && x.tipodest.equals(tipodest)) {
					JSONObject u = usuarios.get(x.usucod);
					para.put(new JSONObject().put("usunom", nombre(x.usucod)).put("tipnom", u == null ? "" : perfil(u.optString("tipcod")))
							.put("feclectura", x.lectura).put("tipodest", tipodest).put("leido", x.leido ? "S" : "N"));
				}
		JSONObject detalle = new JSONObject().put("texto", m.optString("texto"))
				.put("hora", LocalDateTime.parse(m.getString("_fecha")).format(HM)).put("htmlde", htmlde);
		return new JSONObject().put("data", new JSONObject().put("datamensaje", new JSONArray().put(detalle))
				.put("archivos", adjuntos(m)).put("contactospara", para)).toString();
	}

	/** usucod, "id-idetiq-tipo$id-idetiq-tipo$...", destino ("3" trash, "4" deleted for good). */
	private String eliminarMensaje(List<String> p) {
		String destino = p.get(2).trim();
		if (!destino.equals("3") && !destino.equals("4")) return "0";
		int movidos = 0, pedidos = 0;
		for (String item : p.get(1).split("\\$")) {
			if (item.isBlank()) continue;
			pedidos++;
			String[] partes = item.trim().split("-");
			Copia c = partes.length == 3 ? copia(p.get(0), partes[0], partes[2]) : null;
			if (c != null) { c.idetiq = destino; movidos++; }
		}
		return pedidos > 0 && movidos == pedidos ? "1" : "0";
	}

	/**
	 * tipcod, usucod, famcod, alucod, ano. Group "1": the other staff by profile; "2": teachers by
	 * classroom (for a family, one ficha per child), ficha "3" the tutors; "3": students with an
	 * account by classroom; "4": families by classroom, keyed "usucod@@@number" with the child as
	 * cargo. Groups 3 and 4 are for staff only.
	 */
	private String misContactos(List<String> p) throws JSONException {
		JSONObject u = usuarios.get(p.get(1)), data = new JSONObject();
		if (u == null) return new JSONObject().put("data", data).toString();
		String usucod = u.getString("usucod");
		boolean personal = esPersonal(u);
		JSONObject g1 = new JSONObject();
		for (JSONObject x : usuarios.values()) {
			if (!esPersonal(x) || x == u) continue;
			String tip = x.optString("tipcod");
			if (!g1.has(tip)) g1.put(tip, new JSONObject().put("ficha", perfil(tip))
					.put("grupo", new JSONObject().put("T", new JSONObject().put("contactos", new JSONObject()))));
			g1.getJSONObject(tip).getJSONObject("grupo").getJSONObject("T").getJSONObject("contactos").put(x.getString("usucod"), x.optString("usunom"));
		}
		poner(data, "1", g1);
		JSONObject g2 = new JSONObject(), g3 = new JSONObject(), g4 = new JSONObject();
		if (!personal) {
			for (JSONObject a : estudiantesDe(u.optString("tipcod"), u.optString("famcod"), u.optString("alucod"), true)) {
				JSONObject s = salones.get(a.optString("salon"));
				if (s == null) continue;
				JSONObject lista = new JSONObject();
				poner(lista, s.getString("key"), lista(s.optString("nombre"), docentes(s, usucod)));
				poner(g2, a.getString("alucod"), ficha("Docentes de " + a.optString("nombres"), lista));
			}
		} else {
			JSONObject porSalon = new JSONObject(), alumnosPorSalon = new JSONObject(), familias = new JSONObject(), tutores = new JSONObject();
			Map<String, String> cargosTutor = new LinkedHashMap<>();
			for (String key : salonesDe(usucod)) {
				JSONObject s = salones.get(key), cuentas = new JSONObject(), fams = new JSONObject();
				poner(porSalon, key, lista(s.optString("nombre"), docentes(s, usucod)));
				String tutor = s.optString("tutor");
				if (usuarios.containsKey(tutor) && !tutor.equals(usucod))
					cargosTutor.merge(tutor, "Tutor(a) de " + s.optString("nombre"), (x, y) -> x + ", " + y);
				for (JSONObject a : alumnosDeSalon(key))
					for (JSONObject x : usuarios.values()) {
						if (ALUMNO.equals(x.optString("tipcod")) && x.optString("alucod").equals(a.getString("alucod")))
							cuentas.put(x.getString("usucod"), x.optString("usunom"));
						if (FAMILIA.equals(x.optString("tipcod")) && x.optString("famcod").equals(a.optString("famcod")))
							fams.put(x.getString("usucod") + "@@@" + a.optString("numero"), x.optString("usunom") + "@@@Alumno(a): " + a.optString("nombres"));
					}
				poner(alumnosPorSalon, key, lista(s.optString("nombre"), cuentas));
				poner(familias, key, lista(s.optString("nombre"), fams));
			}
			JSONObject cuentasTutor = new JSONObject();
			for (Map.Entry<String, String> e : cargosTutor.entrySet()) cuentasTutor.put(e.getKey(), nombre(e.getKey()) + "@@@" + e.getValue());
			poner(tutores, "T", lista("", cuentasTutor));
			poner(g2, "1", ficha("Docentes por salón", porSalon));
			poner(g2, "3", ficha("Tutores", tutores));
			poner(g3, "1", ficha("Alumnos", alumnosPorSalon));
			poner(g4, "1", ficha("Familias", familias));
		}
		poner(data, "2", g2);
		poner(data, "3", g3);
		poner(data, "4", g4);
		return new JSONObject().put("data", data).toString();
	}

	/** usucod, new registration id, previous registration id. */
	private String registrarGcm(List<String> p) {
		String usucod = p.get(0), nuevo = p.get(1).trim(), antiguo = p.get(2).trim();
		if (!usuarios.containsKey(usucod) || nuevo.isEmpty()) return "0";
		for (Set<String> ids : gcm.values()) { ids.remove(antiguo); ids.remove(nuevo); }
		gcm.computeIfAbsent(usucod, k -> new LinkedHashSet<>()).add(nuevo);
		return "1";
	}

	synchronized Set<String> registrosGcm(String usucod) {
		return new LinkedHashSet<>(gcm.getOrDefault(usucod, Set.of()));
	}

	// ---------------------------------------------------------------- plain HTTP calls

	/**
	 * The multipart form of EnviarMensajeTask: stores the message for the sender's sent box and
	 * each recipient's inbox ("Para" txtpara_hid, "CC" txtcc_hid: "12, 12--3--A5,"), with the
	 * uploaded files and the forwarded ones (reenv_adj: "path1, path2").
	 */
	synchronized String enviar(Map<String, String> campos, List<Adjunto> subidos) throws IOException, JSONException {
		String de = campos.getOrDefault("usucod", "").trim();
		List<String> para = ids(campos.get("txtpara_hid")), cc = ids(campos.get("txtcc_hid"));
		cc.removeAll(para);
		if (!usuarios.containsKey(de) || para.isEmpty()) return "0";
		String id = String.valueOf(++ultimoMensaje);
		JSONArray rutas = new JSONArray();
		for (String r : campos.getOrDefault("reenv_adj", "").split(","))
			if (!r.isBlank() && archivo(r.trim()) != null) rutas.put(r.trim());
		for (Adjunto a : subidos) {
			String nombre = a.nombre().replaceAll(".*[/\\\\]", "").replaceAll("[^\\p{L}\\p{N}._-]", "_").trim();
			if (nombre.isEmpty() || nombre.startsWith(".")) nombre = "archivo" + nombre;
			Path destino = archivos.resolve("mensajes").resolve(id).resolve(nombre);
			Files.createDirectories(destino.getParent());
			Files.write(destino, a.datos());
			rutas.put("archivos/mensajes/" + id + "/" + nombre);
		}
		LocalDateTime ahora = LocalDateTime.now().withSecond(0).withNano(0);
		mensajes.put(id, new JSONObject().put("id", id).put("de", de).put("tema", campos.getOrDefault("txtasunto", "").trim())
				.put("texto", campos.getOrDefault("txtcuerpo", "")).put("archivos", rutas).put("_fecha", ahora.toString()));
		repartir(id, de, para, cc, Set.of());
		return "1";
	}

	/** A stored file by the path the app asks for ("carpeta/archivos/..." or "archivos/..."), or null. */
	synchronized Path archivo(String ruta) {
		String r = ruta.replace('\\', '/').replaceAll("^/+", "");
		if (!carpeta.isEmpty() && r.startsWith(carpeta + "/")) r = r.substring(carpeta.length() + 1);
		Path p = trabajo.resolve(r).normalize();
		return p.startsWith(archivos) && Files.isRegularFile(p) ? p : null;
	}

	/** The grades page of a student for a year; refused when the hash is wrong or the user may not see that student. */
	synchronized Pagina calificaciones(Map<String, String> q) throws JSONException {
		String alucod = q.getOrDefault("alucod", ""), anio = q.getOrDefault("ano", "");
		JSONObject a = alumnos.get(alucod), u = usuarios.get(q.getOrDefault("usucod", ""));
		boolean hashOk = !alucod.isEmpty() && new com.tallanix.sieweb.GenerarHash().encriptarMultiple(alucod).equals(q.get("hash"));
		boolean puede = a != null && u != null && (esPersonal(u)
				|| (FAMILIA.equals(u.optString("tipcod")) && u.optString("famcod").equals(a.optString("famcod")))
				|| (ALUMNO.equals(u.optString("tipcod")) && u.optString("alucod").equals(alucod)));
		if (!hashOk || !puede)
			return new Pagina(403, pagina("Acceso denegado", "<p>No tiene permiso para ver estas calificaciones.</p>"));
		JSONArray periodos = datosNotas.optJSONArray("periodos") != null ? datosNotas.getJSONArray("periodos") : new JSONArray();
		JSONArray cursos = null;
		for (JSONObject n : objetos(datosNotas, "notas"))
			if (n.optString("alucod").equals(alucod) && anio(n.optString("ano", "actual")).equals(anio)) cursos = n.optJSONArray("cursos");
		StringBuilder h = new StringBuilder("<h2>").append(html(a.optString("nombres"))).append("</h2><p>")
				.append(html(salones.containsKey(a.optString("salon")) ? salones.get(a.optString("salon")).optString("nombre") : ""))
				.append(" &middot; Año ").append(html(anio)).append("</p>");
		if (cursos == null || cursos.length() == 0) h.append("<p>No hay calificaciones registradas para este año.</p>");
		else {
			h.append("<table><tr><th>Curso</th>");
			for (int i = 0; i < periodos.length(); i++) h.append("<th>").append(html(periodos.getString(i))).append("</th>");
			h.append("</tr>");
			for (JSONObject c : objetos(cursos)) {
				h.append("<tr><td>").append(html(c.optString("curso"))).append("</td>");
				JSONArray notas = c.optJSONArray("notas") != null ? c.getJSONArray("notas") : new JSONArray();
				for (int i = 0; i < periodos.length(); i++) h.append("<td>").append(html(notas.optString(i, ""))).append("</td>");
				h.append("</tr>");
			}
			h.append("</table>");
		}
		return new Pagina(200, pagina("Calificaciones", h.toString()));
	}

	static String pagina(String titulo, String cuerpo) {
		return "<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"
				+ "<title>" + html(titulo) + "</title><style>body{font-family:sans-serif;margin:12px}table{border-collapse:collapse;width:100%}"
				+ "th,td{border:1px solid #ccc;padding:6px;text-align:center}td:first-child{text-align:left}</style></head><body>"
				+ cuerpo + "</body></html>";
	}

	// ---------------------------------------------------------------- helpers

	private void repartir(String id, String de, List<String> para, List<String> cc, Set<String> leidos) {
		copias.add(new Copia(id, de, "e", "", "2", true));
		for (String u : para) copias.add(new Copia(id, u, "b", "P", "1", leidos.contains(u)));
		for (String u : cc) copias.add(new Copia(id, u, "b", "C", "1", leidos.contains(u)));
	}

	/** Recipient user ids from "12, 12--3--A5," (the contact picker's ids), known users only, no repeats. */
	private List<String> ids(String lista) {
		List<String> ids = new ArrayList<>();
		for (String s : (lista == null ? "" : lista).split(",")) {
			String id = s.trim().split("--")[0].trim();
			if (usuarios.containsKey(id) && !ids.contains(id)) ids.add(id);
		}
		return ids;
	}

	private Copia copia(String usucod, String msg, String tipo) {
		for (Copia c : copias)
			if (c.usucod.equals(usucod) && c.msg.equals(msg) && c.tipo.equals(tipo) && !c.idetiq.equals("4")) return c;
		return null;
	}

	private List<String> destinatarios(String msg) {
		return copias.stream().filter(c -> c.msg.equals(msg) && c.tipo.equals("b")).map(c -> c.usucod).collect(Collectors.toList());
	}

	/** The user's received messages still in the inbox, as feed rows (resource "M"). */
	private List<JSONObject> filasMensajes(String usucod) throws JSONException {
		List<JSONObject> filas = new ArrayList<>();
		for (Copia c : copias) {
			if (!c.usucod.equals(usucod) || !c.tipo.equals("b") || !c.idetiq.equals("1")) continue;
			JSONObject m = mensajes.get(c.msg);
			JSONObject f = new JSONObject().put("id", c.msg).put("titulo", m.optString("tema")).put("emisor", nombre(m.getString("de")))
					.put("fecha", fecha(m)).put("leido", c.leido ? "S" : "N").put("adjunto", adjuntos(m).length() > 0 ? "1" : "0").put("recurso", "M");
			for (String k : List.of("nemodes", "cursonom", "grupodes", "detalle", "ruta_adjunto", "fechaf", "profesor", "tipo", "alumno")) f.put(k, "");
			filas.add(f.put("codemisor", m.getString("de")).put("_orden", m.getString("_fecha")));
		}
		return filas;
	}

	/** A feed / agenda row with every field CargarDataIndexWebService and TareasPorMes read. */
	private JSONObject fila(JSONObject r, String usucod, String emisor, String alumno) throws JSONException {
		JSONObject s = salones.get(r.optString("salon")), tarea = buscar(r.optString("tarea"));
		String profesor = r.getString("recurso").equals("R") ? (tarea == null ? "" : nombre(tarea.optString("autor")))
				: esPersonal(usuarios.get(r.optString("autor"))) ? nombre(r.optString("autor")) : "";
		String ruta = r.optString("ruta_adjunto");
		return new JSONObject().put("id", r.getString("id")).put("titulo", r.optString("titulo")).put("emisor", emisor)
				.put("fecha", LocalDateTime.parse(r.getString("_fecha")).format(DMY))
				.put("leido", textos(r.optJSONArray("leidoPor")).contains(usucod) ? "S" : "N").put("adjunto", ruta.isBlank() ? "0" : "1")
				.put("recurso", r.getString("recurso")).put("nemodes", s == null ? "" : s.optString("nombre"))
				.put("cursonom", r.optString("curso")).put("grupodes", s == null ? "" : s.optString("grupo")).put("detalle", r.optString("detalle"))
				.put("ruta_adjunto", ruta).put("fechaf", r.getString("_fechaf").isEmpty() ? "" : LocalDate.parse(r.getString("_fechaf")).format(DMY))
				.put("profesor", profesor).put("codemisor", r.optString("autor")).put("tipo", r.optString("tipo")).put("alumno", alumno)
				.put("_orden", r.getString("_fecha"));
	}

	/** Filters rows by resource letters ("'T','M'"; empty for all) and title text, newest first, and cuts one page. */
	private String pagina(List<JSONObject> filas, String letras, String titulo, String pagina, String items) throws JSONException {
		Set<String> tipos = Arrays.stream(letras.replace("'", "").split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
		List<JSONObject> ok = filas.stream()
				.filter(f -> tipos.isEmpty() || tipos.contains(f.optString("recurso")))
				.filter(f -> contiene(f.has("titulo") ? f.optString("titulo") : f.optString("tema"), titulo))
				.sorted(Comparator.comparing((JSONObject f) -> f.optString("_orden")).thenComparing(f -> f.optString("id")).reversed())
				.collect(Collectors.toList());
		int n = Math.max(1, entero(items, 20)), desde = (Math.max(1, entero(pagina, 1)) - 1) * n;
		JSONArray data = new JSONArray();
		for (int i = desde; i < Math.min(ok.size(), desde + n); i++) { ok.get(i).remove("_orden"); data.put(ok.get(i)); }
		return new JSONObject().put("data", data).toString();
	}

	/** Agenda rows sorted by due date, so a day's tasks sit next to each other (FragmentAgenda walks back from the last). */
	private JSONArray ordenPorEntrega(List<JSONObject> filas) {
		JSONArray data = new JSONArray();
		filas.stream().sorted(Comparator.comparing((JSONObject f) -> LocalDate.parse(f.optString("fechaf"), DMY)).thenComparing(f -> f.optString("_orden")))
				.forEach(f -> { f.remove("_orden"); data.put(f); });
		return data;
	}

	private List<JSONObject> tareasDelMes(String mes, String anio) {
		int m = entero(mes, 0), y = entero(anio, 0);
		return recursos.stream().filter(r -> r.optString("recurso").equals("T") && !r.optString("_fechaf").isEmpty())
				.filter(r -> { LocalDate f = LocalDate.parse(r.optString("_fechaf")); return f.getMonthValue() == m && f.getYear() == y; })
				.collect(Collectors.toList());
	}

	/** The students a family or student sees: the student itself, or the family's children (all, or just alucod when it is one of them). */
	private List<JSONObject> estudiantesDe(String tipcod, String famcod, String alucod, boolean soloVigentes) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject a : alumnos.values()) {
			boolean suyo = ALUMNO.equals(tipcod) ? a.optString("alucod").equals(alucod)
					: FAMILIA.equals(tipcod) && a.optString("famcod").equals(famcod) && (alucod.isEmpty() || a.optString("alucod").equals(alucod)) && !famcod.isEmpty();
			if (suyo && (!soloVigentes || a.optString("estado", "V").equals("V"))) r.add(a);
		}
		return r;
	}

	private boolean dirigidoA(JSONObject r, JSONObject a) {
		String salon = r.optString("salon");
		List<String> lista = textos(r.optJSONArray("alumnos"));
		return (salon.isEmpty() || salon.equals(a.optString("salon"))) && (lista.isEmpty() || lista.contains(a.optString("alucod")));
	}

	private List<JSONObject> integrantes(JSONObject r) {
		List<String> lista = textos(r.optJSONArray("alumnos"));
		return alumnos.values().stream().filter(a -> lista.isEmpty() ? !r.optString("salon").isEmpty() && dirigidoA(r, a) : lista.contains(a.optString("alucod")))
				.collect(Collectors.toList());
	}

	private List<JSONObject> alumnosDeSalon(String key) {
		return alumnos.values().stream().filter(a -> a.optString("salon").equals(key))
				.sorted(Comparator.comparing(a -> entero(a.optString("numero"), 0))).collect(Collectors.toList());
	}

	/** Classrooms where the staff member teaches or tutors; all of them for staff with none (e.g. the head); none for families and students. */
	private Set<String> salonesDe(String usucod) {
		JSONObject u = usuarios.get(usucod);
		if (!esPersonal(u)) return Set.of();
		if (!asignado(usucod)) return new LinkedHashSet<>(salones.keySet());
		Set<String> r = new LinkedHashSet<>();
		for (JSONObject s : salones.values())
			if (usucod.equals(s.optString("tutor")) || docentesDe(s).containsKey(usucod)) r.add(s.optString("key"));
		return r;
	}

	private boolean asignado(String usucod) {
		return salones.values().stream().anyMatch(s -> usucod.equals(s.optString("tutor")) || docentesDe(s).containsKey(usucod));
	}

	/** usucod -> "Curso1, Curso2" of a classroom. */
	private Map<String, String> docentesDe(JSONObject s) {
		Map<String, String> r = new TreeMap<>();
		for (JSONObject d : objetos(s.optJSONArray("docentes"))) r.merge(d.optString("usucod"), d.optString("curso"), (x, y) -> x + ", " + y);
		return r;
	}

	/** The contacts of a classroom's teachers, "Name@@@courses", without the asking user. */
	private JSONObject docentes(JSONObject s, String sinUsucod) throws JSONException {
		JSONObject c = new JSONObject();
		Map<String, String> cargos = docentesDe(s);
		if (usuarios.containsKey(s.optString("tutor"))) cargos.merge(s.optString("tutor"), "Tutor(a)", (x, y) -> "Tutor(a), " + x);
		for (Map.Entry<String, String> e : cargos.entrySet())
			if (usuarios.containsKey(e.getKey()) && !e.getKey().equals(sinUsucod)) c.put(e.getKey(), nombre(e.getKey()) + "@@@" + e.getValue());
		return c;
	}

	private static JSONObject lista(String nombre, JSONObject contactos) throws JSONException {
		return contactos.length() == 0 ? new JSONObject() : new JSONObject().put("nombre", nombre).put("contactos", contactos);
	}

	private static JSONObject ficha(String nombre, JSONObject grupo) throws JSONException {
		return grupo.length() == 0 ? new JSONObject() : new JSONObject().put("ficha", nombre).put("grupo", grupo);
	}

	/** Puts only non-empty objects, so the app never meets an empty group, ficha or list. */
	private static void poner(JSONObject o, String k, JSONObject v) throws JSONException {
		if (v.length() > 0) o.put(k, v);
	}

	private boolean esPersonal(JSONObject u) {
		return u != null && !FAMILIA.equals(u.optString("tipcod")) && !ALUMNO.equals(u.optString("tipcod"));
	}

	private String familiaDe(JSONObject u) {
		if (!FAMILIA.equals(u.optString("tipcod"))) return "";
		List<JSONObject> hijos = estudiantesDe(FAMILIA, u.optString("famcod"), "", true);
		return hijos.isEmpty() ? "" : "<br/>Familia de: " + html(nombres(hijos));
	}

	private JSONObject buscar(String id) {
		return recursos.stream().filter(r -> r.optString("id").equals(id)).findFirst().orElse(null);
	}

	private String nombre(String usucod) {
		JSONObject u = usuarios.get(usucod);
		return u == null ? "" : u.optString("usunom");
	}

	private String perfil(String tipcod) {
		return perfiles.optString(tipcod, tipcod);
	}

	private static String nombres(List<JSONObject> alumnos) {
		return alumnos.stream().map(a -> a.optString("nombres")).collect(Collectors.joining(", "));
	}

	private static JSONArray adjuntos(JSONObject m) {
		return m.optJSONArray("archivos") != null ? m.optJSONArray("archivos") : new JSONArray();
	}

	private static String fecha(JSONObject m) throws JSONException {
		return LocalDateTime.parse(m.getString("_fecha")).format(DMY);
	}

	private static boolean contiene(String texto, String buscado) {
		return buscado == null || buscado.isBlank() || texto.toLowerCase(Locale.ROOT).contains(buscado.trim().toLowerCase(Locale.ROOT));
	}

	private static List<String> pide(List<String> p, int n) {
		if (p.size() < n) throw new IllegalArgumentException("se esperaban " + n + " parámetros y llegaron " + p.size());
		return p;
	}

	private static String uno(Map<String, List<String>> args, String nombre) {
		List<String> v = args.get(nombre);
		if (v == null || v.isEmpty()) throw new IllegalArgumentException("falta el parámetro " + nombre);
		return v.get(0);
	}

	private static int entero(String s, int defecto) {
		try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return defecto; }
	}

	/** "actual", "actual-1" or a plain year. */
	static String anio(String s) {
		Matcher m = Pattern.compile("actual([+-]\\d+)?").matcher(s.trim());
		return m.matches() ? String.valueOf(LocalDate.now().getYear() + (m.group(1) == null ? 0 : Integer.parseInt(m.group(1)))) : s.trim();
	}

	/** "hoy", "hoy-3", "mes/12", "mes+1/05" (a day of this or another month, kept inside the month) or "dd/mm/yyyy". */
	static LocalDate dia(String s) {
		LocalDate hoy = LocalDate.now();
		Matcher m = Pattern.compile("hoy([+-]\\d+)?").matcher(s.trim());
		if (m.matches()) return hoy.plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
		m = Pattern.compile("mes([+-]\\d+)?/(\\d{1,2})").matcher(s.trim());
		if (m.matches()) {
			YearMonth mes = YearMonth.from(hoy).plusMonths(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
			return mes.atDay(Math.max(1, Math.min(Integer.parseInt(m.group(2)), mes.lengthOfMonth())));
		}
		return LocalDate.parse(s.trim(), DMY);
	}

	private static java.time.LocalTime hora(String s) {
		return java.time.LocalTime.parse(s.trim(), HM);
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static List<JSONObject> objetos(JSONObject o, String clave) {
		return objetos(o.optJSONArray(clave));
	}

	private static List<JSONObject> objetos(JSONArray a) {
		List<JSONObject> r = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) r.add(a.optJSONObject(i));
		return r;
	}

	private static List<String> textos(JSONArray a) {
		List<String> r = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) r.add(a.optString(i));
		return r;
	}

	private static List<String> claves(JSONObject o) {
		List<String> r = new ArrayList<>();
		o.keys().forEachRemaining(k -> r.add(k.toString()));
		return r;
	}

	private static void copiarCarpeta(Path desde, Path hacia) throws IOException {
		Files.createDirectories(hacia);
		if (!Files.isDirectory(desde)) return;
		try (Stream<Path> todo = Files.walk(desde)) {
			for (Path p : (Iterable<Path>) todo::iterator) {
				Path destino = hacia.resolve(desde.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(destino);
				else Files.copy(p, destino, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
