/*
 * A stand-in for the school's servers, for trying and testing the app on one machine: it is not
 * the real service. One JDK HttpServer on 127.0.0.1 plays both the central service (reached by
 * proxy as http://host.example/webservice/servicio-android, it only answers obtenerHostColegio)
 * and the school's own host (http://localhost:PORT), with the SOAP 1.1 calls, the message upload,
 * the file downloads and the grades page the app uses. State lives in memory; the sample files
 * are copied to a temporary working folder, where uploads go too.
 */
package servidor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class ServidorColegio implements HttpHandler {

	private static final Set<String> ANDROID = Set.of("obtenerHostColegio", "login", "obtenerListaRecursosFamiliaAlumno",
			"obtenerListaRecursosOtros", "obtenerListaTareasFamiliaAlumno", "obtenerListaTareasPorPerfil", "obtenerSalonesyAlumnosPorUsuario");
	private static final Set<String> MENSAJERIA = Set.of("misMensajes", "enviados", "carpetasPapelera", "buscarMensaje",
			"mensajedetalle", "eliminarMensaje", "misContactos", "registrarGcm");
	private static final int LIMITE = 32 * 1024 * 1024;
	private static final String DESCARGA = "/webservice/procesar-mensajeria/descargamovil";

	private final HttpServer http;
	private final Colegio colegio;

	private ServidorColegio(int puerto, Path datos) throws Exception {
		colegio = new Colegio(datos, Files.createTempDirectory("servidor-colegio"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		http.createContext("/", this);
		colegio.host = "http://localhost:" + getPuerto();
		http.start();
	}

	/** Starts the server on 127.0.0.1 (port 0: any free port) with the given data file. */
	public static ServidorColegio iniciar(int puerto, String datos) throws Exception {
		return new ServidorColegio(puerto, Path.of(datos));
	}

	public int getPuerto() {
		return http.getAddress().getPort();
	}

	/** The school host every call after obtenerHostColegio goes to. */
	public String getHostColegio() {
		return colegio.host;
	}

	/** Registration ids stored by registrarGcm for a user. */
	public Set<String> getRegistrosGcm(String usucod) {
		return colegio.registrosGcm(usucod);
	}

	public void detener() {
		http.stop(0);
		try (Stream<Path> todo = Files.walk(colegio.trabajo)) {
			todo.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			// a temporary folder left behind is harmless
		}
	}

	/** Arguments: port (default 8080) and data file (default stubs/servidor/colegio.json). */
	public static void main(String[] args) throws Exception {
		ServidorColegio s = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/servidor/colegio.json");
		System.out.println("Servidor del colegio en " + s.getHostColegio() + " (servicio central por proxy: http://host.example, -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPuerto() + ")");
		Runtime.getRuntime().addShutdownHook(new Thread(s::detener));
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			String ruta = ex.getRequestURI().getPath(), metodo = ex.getRequestMethod();
			if (ruta.equals("/webservice/servicio-android") || ruta.equals("/webservice/servicio-mensajeria"))
				soap(ex, ruta.endsWith("android") ? ANDROID : MENSAJERIA);
			else if (ruta.equals("/webservice/procesar-mensajeria/enviar-mensaje") && metodo.equals("POST"))
				enviarMensaje(ex);
			else if (ruta.equals(DESCARGA))
				descargar(ex, consulta(ex.getRequestURI().getRawQuery()).getOrDefault("file", ""));
			else if (ruta.equals("/movil/calificaciones/mostrar")) {
				Map<String, String> q = consulta(ex.getRequestURI().getRawQuery());
				if (metodo.equals("POST")) q.putAll(consulta(new String(leer(ex), StandardCharsets.UTF_8)));
				Colegio.Pagina p = colegio.calificaciones(q);
				responder(ex, p.estado(), "text/html;charset=utf-8", p.html());
			} else if (ruta.equals("/movil/ver-pdf"))
				verPdf(ex, consulta(ex.getRequestURI().getRawQuery()).getOrDefault("file", ""));
			else if (!colegio.carpeta.isEmpty() && ruta.startsWith("/" + colegio.carpeta + "/"))
				descargar(ex, ruta);
			else
				responder(ex, 404, "text/html;charset=utf-8", Colegio.pagina("No encontrado", "<p>No existe " + Colegio.html(ruta) + "</p>"));
		} catch (Exception e) {
			System.err.println("servidor: " + e);
			if (ex.getResponseCode() == -1) // nothing answered yet
				try { responder(ex, 500, "text/plain;charset=utf-8", "Error interno: " + e); } catch (IOException ignorado) { }
		} finally {
			ex.close();
		}
	}

	// ---------------------------------------------------------------- SOAP 1.1

	private void soap(HttpExchange ex, Set<String> metodos) throws IOException {
		String metodo = null, respuesta;
		try {
			if (!ex.getRequestMethod().equals("POST")) throw new IllegalArgumentException("se espera POST");
			Element llamada = llamada(leer(ex));
			metodo = llamada.getLocalName();
			if (!metodos.contains(metodo)) throw new IllegalArgumentException("método desconocido en este servicio: " + metodo);
			Map<String, List<String>> args = new LinkedHashMap<>();
			for (Element prop : hijos(llamada)) {
				List<String> valores = new ArrayList<>();
				List<Element> items = hijos(prop);
				if (items.isEmpty()) valores.add(prop.getTextContent());
				else for (Element item : items) valores.add(item.getTextContent());
				args.put(prop.getLocalName(), valores);
			}
			respuesta = colegio.llamar(metodo, args);
		} catch (Exception e) {
			responder(ex, 500, "text/xml;charset=utf-8", sobre("<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>"
					+ xml(String.valueOf(e.getMessage())) + "</faultstring></SOAP-ENV:Fault>"));
			return;
		}
		responder(ex, 200, "text/xml;charset=utf-8", sobre("<ns1:" + metodo + "Response xmlns:ns1=\"urn:servidor\"><return>" + xml(respuesta)
				+ "</return></ns1:" + metodo + "Response>"));
	}

	/** The element of the called method: the first element inside the Envelope's Body. */
	private static Element llamada(byte[] cuerpo) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		f.setExpandEntityReferences(false);
		f.setXIncludeAware(false);
		DocumentBuilder b = f.newDocumentBuilder();
		b.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException e) {}
			public void error(SAXParseException e) throws SAXParseException { throw e; }
			public void fatalError(SAXParseException e) throws SAXParseException { throw e; }
		});
		Document doc = b.parse(new ByteArrayInputStream(cuerpo));
		Element sobre = doc.getDocumentElement();
		if (!"Envelope".equals(sobre.getLocalName())) throw new IllegalArgumentException("no es un sobre SOAP");
		for (Element e : hijos(sobre))
			if ("Body".equals(e.getLocalName()) && !hijos(e).isEmpty()) return hijos(e).get(0);
		throw new IllegalArgumentException("el sobre SOAP no trae llamada");
	}

	private static List<Element> hijos(Element e) {
		List<Element> r = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) r.add((Element) n);
		return r;
	}

	private static String sobre(String cuerpo) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
				+ cuerpo + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	// ---------------------------------------------------------------- plain HTTP

	/** The multipart form of EnviarMensajeTask; text parts are UTF-8, file parts kept byte for byte. */
	private void enviarMensaje(HttpExchange ex) throws Exception {
		String tipo = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int i = tipo.toLowerCase(Locale.ROOT).indexOf("boundary=");
		if (!tipo.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || i < 0) {
			responder(ex, 400, "text/plain;charset=utf-8", "0");
			return;
		}
		String limite = tipo.substring(i + 9).split(";")[0].trim().replace("\"", "");
		byte[] cuerpo = leer(ex), separador = ("\r\n--" + limite).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, String> campos = new HashMap<>();
		List<Colegio.Adjunto> archivos = new ArrayList<>();
		// Reading from a leading CRLF lets the first boundary match the same pattern as the others.
		byte[] datos = new byte[cuerpo.length + 2];
		datos[0] = '\r'; datos[1] = '\n';
		System.arraycopy(cuerpo, 0, datos, 2, cuerpo.length);
		int pos = buscar(datos, separador, 0);
		while (pos >= 0) {
			int inicio = pos + separador.length;
			if (inicio + 2 > datos.length || (datos[inicio] == '-' && datos[inicio + 1] == '-')) break;
			int finCabeceras = buscar(datos, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), inicio);
			int siguiente = finCabeceras < 0 ? -1 : buscar(datos, separador, finCabeceras + 4);
			if (siguiente < 0) break;
			String cabeceras = new String(datos, inicio, finCabeceras - inicio, StandardCharsets.UTF_8);
			String nombre = atributo(cabeceras, "name"), archivo = atributo(cabeceras, "filename");
			byte[] contenido = java.util.Arrays.copyOfRange(datos, finCabeceras + 4, siguiente);
			if (archivo != null) { if (contenido.length > 0 || !archivo.isEmpty()) archivos.add(new Colegio.Adjunto(archivo, contenido)); }
			else if (nombre != null) campos.put(nombre, new String(contenido, StandardCharsets.UTF_8));
			pos = siguiente;
		}
		responder(ex, 200, "text/plain;charset=utf-8", colegio.enviar(campos, archivos));
	}

	/** name="..." or filename="..." of a part's Content-Disposition, or null. */
	private static String atributo(String cabeceras, String clave) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[;\\s]" + clave + "=\"([^\"]*)\"").matcher(cabeceras);
		return m.find() ? m.group(1) : null;
	}

	private static int buscar(byte[] datos, byte[] patron, int desde) {
		outer:
		for (int i = Math.max(0, desde); i <= datos.length - patron.length; i++) {
			for (int j = 0; j < patron.length; j++) if (datos[i + j] != patron[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** A stored file's bytes: by ?file=carpeta/archivos/... or by its path under the school's folder. */
	private void descargar(HttpExchange ex, String ruta) throws IOException {
		Path p = colegio.archivo(ruta);
		if (p == null) {
			responder(ex, 404, "text/plain;charset=utf-8", "El archivo no existe.");
			return;
		}
		String nombre = p.getFileName().toString(), tipo = Files.probeContentType(p);
		if (nombre.toLowerCase(Locale.ROOT).endsWith(".pdf")) tipo = "application/pdf";
		ex.getResponseHeaders().set("Content-Disposition", "inline; filename*=UTF-8''" + URLEncoder.encode(nombre, StandardCharsets.UTF_8).replace("+", "%20"));
		responder(ex, 200, tipo == null ? "application/octet-stream" : tipo, Files.readAllBytes(p));
	}

	/** DetalleIndex asks for /movil/ver-pdf?file=<school host>/<carpeta>/<path>?<time>: a page that shows that PDF. */
	private void verPdf(HttpExchange ex, String file) throws IOException {
		String ruta = file.split("\\?")[0];
		if (ruta.matches("(?i)https?://.*")) ruta = URI.create(ruta.replace(" ", "%20")).getPath();
		if (ruta == null || colegio.archivo(ruta) == null) {
			responder(ex, 404, "text/html;charset=utf-8", Colegio.pagina("PDF", "<p>El archivo no existe.</p>"));
			return;
		}
		String url = DESCARGA + "?file=" + URLEncoder.encode(ruta.replaceAll("^/+", ""), StandardCharsets.UTF_8);
		responder(ex, 200, "text/html;charset=utf-8", Colegio.pagina("PDF", "<p><a href=\"" + Colegio.html(url) + "\">Descargar PDF</a></p>"
				+ "<iframe src=\"" + Colegio.html(url) + "\" style=\"width:100%;height:90vh;border:0\" title=\"PDF\"></iframe>"));
	}

	/** Query parameters; the app sends values unencoded, so '+' stays a plus and only %XX is decoded. */
	private static Map<String, String> consulta(String q) {
		Map<String, String> r = new LinkedHashMap<>();
		if (q == null) return r;
		for (String par : q.split("&")) {
			int i = par.indexOf('=');
			if (i <= 0) continue;
			try {
				r.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				r.put(par.substring(0, i), par.substring(i + 1));
			}
		}
		return r;
	}

	private static byte[] leer(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			byte[] b = in.readNBytes(LIMITE + 1);
			if (b.length > LIMITE) throw new IOException("cuerpo demasiado grande");
			return b;
		}
	}

	private static void responder(HttpExchange ex, int estado, String tipo, String texto) throws IOException {
		responder(ex, estado, tipo, texto.getBytes(StandardCharsets.UTF_8));
	}

	private static void responder(HttpExchange ex, int estado, String tipo, byte[] datos) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(estado, datos.length == 0 ? -1 : datos.length);
		if (datos.length > 0) ex.getResponseBody().write(datos);
	}
}
