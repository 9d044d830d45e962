/*
 * Stand-in for the Sollato web API, an outside server these machines cannot reach: a small HTTP server on 127.0.0.1.
 * It computes its answers from the request, the app's own pickup regions file, its own table of destinations and
 * rates below, and the parcels and scans its caller gives it; it queues a push for C2DMService when a label that
 * a device registered for gets a new scan.
 */
package com.sollato.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SollatoAPIServer {
    /* Suburb, postcode, code of the pickup region that serves it */
    private static final String[][] DESTINATIONS = {
        { "Fortitude Valley", "4006", "BNE" }, { "Bondi", "2026", "SYD" }, { "Richmond", "3121", "MEL" },
        { "Ponsonby", "1011", "AKL" }, { "Petone", "5012", "WLG" }, { "Richmond", "7020", "WLG" }, { "Richmond", "8013", "CHC" },
        { "Swords", "K67", "DUB" }, { "Lisburn", "BT27", "BFT" }, { "Sandton", "2196", "JNB" }, { "Bellville", "7530", "CPT" } };
    /* Label colour and price when the pickup region serves the destination, and when it does not */
    private static final String[] LOCAL_RATE = { "Red", "6.50" }, NATIONAL_RATE = { "Lime", "11.20" };
    private static final int LABEL_CARRIES_KG = 5;
    private static final double EXCESS_LABEL_PRICE = 4.00, SATCHEL_PRICE = 8.00, FREQUENT_DISCOUNT = 0.85;
    private static final Map<String, Double> TAX = Map.of("1", 0.10, "6", 0.15, "11", 0.23, "24", 0.15);

    public final String Url;
    private final HttpServer Server;
    private final Map<String, String[]> Regions = new HashMap<>();
    private final Map<String, List<String[]>> Scans = new HashMap<>();
    private final Map<String, String> Signers = new HashMap<>();
    private final Map<String, List<String>> Registrations = new HashMap<>();
    private final List<String[]> Pushes = new ArrayList<>();
    private final Map<String, List<String>> Queued = new HashMap<>();

    /** Start on a free port of 127.0.0.1, with the pickup regions of the app's data file */
    public SollatoAPIServer() throws IOException {
        List<String> lines = Files.readAllLines(Paths.get("src/main/assets/pickup_regions.csv"));
        for ( String line : lines.subList(1, lines.size()) ) {
            String[] f = line.split(",");
            Regions.put(f[1], f);
        }
        Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        Server.createContext("/", this::Handle);
        Server.start();
        Url = "http://127.0.0.1:" + Server.getAddress().getPort();
    }

    public void Stop() {
        Server.stop(0);
    }

    /** Give a parcel a scan; date as yyyy-MM-dd HH:mm */
    public synchronized void AddScan(String label, String type, String name, String date, String description) throws Exception {
        String when = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH).format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date));
        Scans.computeIfAbsent(label, l -> new ArrayList<>()).add(new String[] { type, name, when.replace("AM", "a.m.").replace("PM", "p.m."), description });
        for ( String reg_id : Registrations.getOrDefault(label, List.of()) ) {
            Pushes.add(new String[] { label, description });
            Queued.computeIfAbsent(reg_id, r -> new ArrayList<>()).add(String.valueOf(Pushes.size() - 1));
        }
    }

    public synchronized void SetSigner(String label, String signer) {
        Signers.put(label, signer);
    }

    /** The push ids queued for a registration id since the last call */
    public synchronized List<String> TakePushes(String reg_id) {
        List<String> ids = Queued.remove(reg_id);
        return ids == null ? List.of() : ids;
    }

    private synchronized void Handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for ( String p : query == null ? new String[0] : query.split("&") ) {
            String[] kv = p.split("=", 2);
            q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        byte[] body;
        String type = "application/json";
        try {
            if ( path.startsWith("/tt/signature/") && Signers.containsKey(path.substring(14)) ) {
                body = Signature(Signers.get(path.substring(14)));
                type = "image/png";
            } else {
                body = Answer(path, q).toString().getBytes("UTF-8");
            }
        } catch ( JSONException e ) {
            throw new IOException(e);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private JSONObject Answer(String path, Map<String, String> q) throws JSONException {
        if ( path.equals("/psc/lookup") ) {
            return Lookup(q);
        } else if ( path.equals("/tt/detail") ) {
            return Detail(q.get("LabelNo"), "true".equals(q.get("SortByType")));
        } else if ( path.equals("/tt/notifications/register") ) {
            Registrations.computeIfAbsent(q.get("LabelNo"), l -> new ArrayList<>()).add(q.get("Identifier"));
            return new JSONObject().put("LabelNo", q.get("LabelNo")).put("Interest", q.get("Interest"));
        } else if ( path.startsWith("/tt/notifications/detail/") ) {
            int id = Integer.parseInt(path.substring(25));
            if ( id >= Pushes.size() ) return Error("Unknown push " + id);
            return new JSONObject().put("LabelNumber", Pushes.get(id)[0]).put("StatusDescription", Pushes.get(id)[1]);
        }
        return Error("Unknown method " + path);
    }

    private JSONObject Detail(String label, boolean sort_by_type) throws JSONException {
        if ( !Scans.containsKey(label) ) return Error("Label " + label + " was not found.");
        List<String[]> scans = new ArrayList<>(Scans.get(label));
        if ( sort_by_type ) scans.sort((a, b) -> "PTD".indexOf(a[0]) - "PTD".indexOf(b[0]));
        JSONArray list = new JSONArray();
        for ( String[] s : scans ) {
            list.put(new JSONObject().put("Type", s[0]).put("Name", s[1]).put("Date", s[2]).put("StatusDescription", s[3]));
        }
        String signature = Signers.containsKey(label) ? Url + "/tt/signature/" + label : "";
        return new JSONObject().put("Scans", list).put("Signature", signature);
    }

    private JSONObject Lookup(Map<String, String> q) throws JSONException {
        String[] region = Regions.get(q.get("RFCode"));
        if ( region == null ) return Error("Unknown pickup region " + q.get("RFCode"));
        List<String[]> found = new ArrayList<>();
        for ( String[] d : DESTINATIONS ) {
            if ( d[0].equalsIgnoreCase(q.get("Suburb")) && Regions.get(d[2])[0].equals(region[0])
                    && (q.get("DestPostcode") == null || q.get("DestPostcode").equals(d[1])) ) found.add(d);
        }
        if ( found.isEmpty() ) return Error("Unknown suburb " + q.get("Suburb"));
        if ( found.size() > 1 && "true".equals(q.get("AllowMultipleRegions")) ) {
            JSONArray regions = new JSONArray();
            for ( String[] d : found ) {
                regions.put(new JSONObject().put("Suburb", d[0]).put("DestPostcode", d[1]).put("WeightInKg", q.get("WeightInKg")).put("RFCode", region[1]));
            }
            return new JSONObject().put("multiple_regions", true).put("regions", regions);
        }
        String[] dest = found.get(0);
        boolean local = dest[2].equals(region[1]);
        String[] rate = local ? LOCAL_RATE : NATIONAL_RATE;
        int weight = Integer.parseInt(q.get("WeightInKg"));
        int excess = Math.max(0, (weight - 1) / LABEL_CARRIES_KG);
        double tax = TAX.get(region[0]);
        JSONArray services = new JSONArray();
        services.put(Service("Parcel", rate[0], excess, Double.parseDouble(rate[1]) + excess * EXCESS_LABEL_PRICE, tax));
        if ( weight <= 3 ) services.put(Service("Satchel", "A4 Satchel", 0, SATCHEL_PRICE, tax));
        return new JSONObject().put("multiple_regions", false).put("from", region[2]).put("to", dest[0] + " " + dest[1])
            .put("delivery_timeframe_days", local ? 1 : 2).put("parcel_weight_kg", weight).put("services", services);
    }

    private static JSONObject Service(String type, String colour, int excess, double price, double tax) throws JSONException {
        double frequent = price * FREQUENT_DISCOUNT;
        return new JSONObject().put("type", type).put("labelcolour_pretty_array", new JSONArray().put(colour))
            .put("excess_labels_required", excess)
            .put("totalprice_normal", Money(price)).put("totalprice_normal_exgst", Money(price / (1 + tax)))
            .put("totalprice_frequent", Money(frequent)).put("totalprice_frequent_exgst", Money(frequent / (1 + tax)));
    }

    private static String Money(double amount) {
        return String.format("%.2f", amount);
    }

    private static JSONObject Error(String message) throws JSONException {
        return new JSONObject().put("error", message);
    }

    /** A PNG of the signer's name, in black on white */
    private static byte[] Signature(String signer) throws IOException {
        BufferedImage image = new BufferedImage(300, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 80);
        g.setColor(Color.BLACK);
        g.drawString(signer, 20, 45);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
