/*
 * Stands in for the app's backend API and SMS gateway, which cannot be had: a small in-memory HTTP
 * server (JDK com.sun.net.httpserver + Gson) serving every endpoint of AuthApiService and
 * BaseApiService under /api-v1/, bound to 127.0.0.1 only. State lives in memory (Ledger) and is
 * lost when the server stops. SMS codes are not sent anywhere: each one is printed on stdout and
 * kept for lastSmsCode(phone).
 *
 * Requests: Retrofit form-encoded POST fields and path params; authenticated calls carry
 * "Authorization: Bearer <token>" and get 401 when the token is missing or ended (logout ends it).
 * Refusals are 4xx with {"message": "<French text>"}: 401 authentication, 404 unknown thing,
 * 405 wrong method, 422 invalid input or short balance. JSON keys are the app's pojo field names;
 * dates are "yyyy-MM-d HH:mm:ss" in the machine's time zone.
 *
 * Rules:
 * - Accounts: auth/register refuses a phone that has an account, auth/verify one that has none;
 *   both send a fresh 4-digit SMS code. auth/registration-otp and auth/otp need that code (used
 *   once) and a 4-digit pin_code; they create the account / set the new PIN and log in. auth/login
 *   takes phone + pin_code. Each login gives a fresh access token. Phones are compared after
 *   dropping spaces, dashes, dots, brackets and a leading +242 / 00242 (or 242 before 9 digits);
 *   6 to 15 digits must remain.
 * - Money: each wallet is kept in XAF. Currencies (fixed rates): 1 XAF = 1 XAF, 1 EUR = 655.957 XAF,
 *   1 USD = 600 XAF. Amounts sent by the app are in the user's currency; amounts answered are in
 *   the user's currency, rounded to 2 decimals. Amounts must be numbers > 0.
 * - Fee: 1 % of the amount on every transfer and payment (send to phone, send to a user, ScanPAY,
 *   CodePAY), paid by the one who pays on top of the amount. Top-ups and placements have no fee.
 * - Top-up by card: answers {url} of a payment page served here (GET shows it, POST pays it once
 *   and credits the wallet). Top-up by phone credits the wallet at once and answers {ussd} when the
 *   phone starts with 06 (the operator prefix), {message} for any other phone.
 * - send-to-phone debits the sender only (amount + fee; the receiver gets the amount in XAF);
 *   send-to-mivolin also credits the user owning the phone (unknown phone 404, own phone 422).
 *   Both refuse a short balance (422). The quotations check the same rules without moving money.
 * - ScanPAY: a scan-to-pay code is created by the seller (the one who scans it pays, after
 *   approving: pay-scan-pay-qr); a scan-to-receive code is created by the buyer (the one who scans
 *   it receives, and since the app offers that side no approve step, the lookup
 *   get-scan-pay-qr-for-settlement settles it at once). Codes are looked up by pay_uuid or the
 *   12-digit pay_code (spaces ignored); one's own, settled or unknown codes are refused.
 * - CodePAY: create-new-code-pay (headers merchant_id = seller's user id, merchant_secret = one of
 *   the seller's live access tokens) makes a pending scan-to-pay code that only the user owning
 *   the given phone may pay, by typing its pay code. pass_code must be present and
 *   pass_code_confirmation equal to it; it is kept, not otherwise used. The buyer's pending ones
 *   are the dashboard's pending payments.
 * - Placements: made from the wallet; each earns 0.1 % of its amount per whole elapsed day of the
 *   server clock, for a fixed term of 30 days, into the dividend balance. Cancelling moves the
 *   amount back to the wallet (dividends earned so far stay). Dividends are withdrawn to the
 *   wallet up to the dividend balance.
 * - Journals: every credit and debit above is an account journal entry; placements, their
 *   cancellations, daily dividends and dividend withdrawals are placement journal entries. The
 *   latest lists give the newest 50; the on-date lists take a timestamp in milliseconds (below
 *   10^11 it is read as seconds) and give that whole day, newest first.
 */
package apistub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiStubServer {

    private static final String BASE_PATH = "/api-v1/";
    private static final String SCAN_PAY = "mobile-api/scan-pay/";
    private static final String CARD_PAGE = "card-payment/";

    private final Ledger ledger = new Ledger();
    private final Gson gson = new Gson();
    private HttpServer server;
    private ExecutorService executor;

    private ApiStubServer() {
    }

    /** Starts a server on 127.0.0.1:port; port 0 takes a free port. */
    public static ApiStubServer start(int port) throws IOException {
        ApiStubServer stub = new ApiStubServer();
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "api-stub");
            thread.setDaemon(true);
            return thread;
        });
        stub.server.setExecutor(stub.executor);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public String baseUri() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code sent to this phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (ledger) {
            return ledger.lastSmsCode(phone);
        }
    }

    public void setApkVersionCode(int apkVersionCode) {
        synchronized (ledger) {
            ledger.apkVersionCode = apkVersionCode;
        }
    }

    /** Moves the server clock forward, e.g. to let placement dividends accrue. */
    public void advanceDays(int days) {
        synchronized (ledger) {
            ledger.advanceDays(days);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiStubServer stub = start(port);
        System.out.println(stub.baseUri());
        System.out.flush();
        new CountDownLatch(1).await();
    }

    // ---- HTTP ----

    private static final class Request {
        String method;
        String path;
        String[] segments;
        Map<String, List<String>> form = new HashMap<>();
        HttpExchange exchange;

        String field(String name) {
            List<String> values = form.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request();
            request.exchange = exchange;
            request.method = exchange.getRequestMethod().toUpperCase();
            String rawPath = exchange.getRequestURI().getRawPath();
            if (!rawPath.startsWith(BASE_PATH)) {
                throw new Ledger.ApiError(404, "Ressource introuvable!");
            }
            request.path = rawPath.substring(BASE_PATH.length());
            String[] raw = request.path.split("/", -1);
            request.segments = new String[raw.length];
            for (int i = 0; i < raw.length; i++) {
                request.segments[i] = decode(raw[i].replace("+", "%2B"));
            }
            request.form = parseForm(readBody(exchange));

            if (request.path.startsWith(CARD_PAGE)) {
                handleCardPage(request);
                return;
            }
            Object answer;
            synchronized (ledger) {
                answer = route(request);
            }
            sendJson(exchange, 200, answer);
        } catch (Ledger.ApiError e) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("message", e.getMessage());
            sendJson(exchange, e.status, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("message", "Erreur interne du serveur!");
            sendJson(exchange, 500, body);
        } finally {
            exchange.close();
        }
    }

    private Object route(Request r) {
        String p = r.path;
        switch (p) {
            case "auth/register":
                post(r);
                return ledger.register(r.field("name"), r.field("phone"));
            case "auth/verify":
                post(r);
                return ledger.verify(r.field("phone"));
            case "auth/registration-otp":
                post(r);
                return ledger.registrationOtp(r.field("name"), r.field("phone"), r.field("sms_code"), r.field("pin_code"));
            case "auth/otp":
                post(r);
                return ledger.otp(r.field("phone"), r.field("sms_code"), r.field("pin_code"));
            case "auth/login":
                post(r);
                return ledger.login(r.field("phone"), r.field("pin_code"));
            case "auth/logout":
                get(r);
                return ledger.logout(r.header("Authorization"));
            case SCAN_PAY + "create-new-code-pay":
                post(r);
                return ledger.createCodePay(r.header("merchant_id"), r.header("merchant_secret"), r.field("amount"),
                        r.field("phone"), r.field("pass_code"), r.field("pass_code_confirmation"));
            default:
                break;
        }
        if (!p.startsWith(SCAN_PAY)) {
            throw new Ledger.ApiError(404, "Ressource introuvable!");
        }
        String[] s = r.segments;
        String action = s.length > 2 ? s[2] : "";
        String param = s.length == 4 ? s[3] : null;
        if (s.length > 4 || (s.length == 4 && param.isEmpty())) {
            throw new Ledger.ApiError(404, "Ressource introuvable!");
        }
        boolean takesParam = action.equals("account-journal-list-on-date")
                || action.equals("placement-account-journal-list-on-date")
                || action.equals("verify-scan-pay-qr")
                || action.equals("get-scan-pay-qr-for-settlement")
                || action.equals("pay-scan-pay-qr")
                || action.equals("top-up-by-bank-card")
                || action.equals("create-new-scan-to-receive")
                || action.equals("create-new-scan-to-pay")
                || action.equals("make-new-user-placement")
                || action.equals("cancel-user-placement")
                || action.equals("withdraw-placement-dividends")
                || action.equals("set-user-currency");
        if (takesParam != (param != null)) {
            throw new Ledger.ApiError(404, "Ressource introuvable!");
        }
        switch (action) {
            case "sync-data":
                get(r);
                return ledger.syncData(user(r));
            case "dashboard":
                get(r);
                return ledger.dashboard(user(r));
            case "placement-dashboard":
                get(r);
                return ledger.placementDashboard(user(r));
            case "get-currency-list":
                get(r);
                user(r);
                return ledger.currencyList();
            case "account-journal-list-latest":
                get(r);
                return ledger.accountJournal(user(r), -1);
            case "account-journal-list-on-date":
                get(r);
                return ledger.accountJournal(user(r), timestamp(param));
            case "placement-account-journal-list-latest":
                get(r);
                return ledger.placementJournal(user(r), -1);
            case "placement-account-journal-list-on-date":
                get(r);
                return ledger.placementJournal(user(r), timestamp(param));
            case "verify-scan-pay-qr":
                get(r);
                return ledger.verifyScanPay(user(r), param);
            case "get-scan-pay-qr-for-settlement":
                get(r);
                return ledger.getScanPayForSettlement(user(r), param);
            case "pay-scan-pay-qr":
                get(r);
                return ledger.payScanPay(user(r), param);
            case "send-to-phone-get-quotation":
                post(r);
                return ledger.sendToPhone(user(r), r.field("phone"), Ledger.requireAmount(r.field("amount")), false);
            case "send-to-phone":
                post(r);
                return ledger.sendToPhone(user(r), r.field("phone"), Ledger.requireAmount(r.field("amount")), true);
            case "send-to-mivolin-get-quotation":
                post(r);
                return ledger.sendToUser(user(r), r.field("phone"), Ledger.requireAmount(r.field("amount")), false);
            case "send-to-mivolin":
                post(r);
                return ledger.sendToUser(user(r), r.field("phone"), Ledger.requireAmount(r.field("amount")), true);
            case "top-up-by-bank-card": {
                get(r);
                Ledger.User user = user(r);
                Ledger.CardPayment payment = ledger.topUpByBankCard(user, Ledger.requireAmount(param));
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("url", baseUri() + CARD_PAGE + payment.token);
                return m;
            }
            case "top-up-by-phone":
                post(r);
                return ledger.topUpByPhone(user(r), r.field("phone"), Ledger.requireAmount(r.field("amount")));
            case "create-new-scan-to-receive":
                get(r);
                return ledger.createScanToReceive(user(r), Ledger.requireAmount(param));
            case "create-new-scan-to-pay":
                get(r);
                return ledger.createScanToPay(user(r), Ledger.requireAmount(param));
            case "make-new-user-placement":
                get(r);
                return ledger.makePlacement(user(r), Ledger.requireAmount(param));
            case "cancel-user-placement":
                get(r);
                return ledger.cancelPlacement(user(r), param);
            case "withdraw-placement-dividends":
                get(r);
                return ledger.withdrawDividends(user(r), Ledger.requireAmount(param));
            case "set-user-currency": {
                get(r);
                Ledger.User user = user(r);
                long currencyId;
                try {
                    currencyId = Long.parseLong(param);
                } catch (NumberFormatException e) {
                    throw new Ledger.ApiError(404, "Devise introuvable!");
                }
                return ledger.setUserCurrency(user, currencyId);
            }
            case "user-code-pay-list":
                get(r);
                return ledger.userCodePayList(user(r));
            case "test":
                get(r);
                user(r);
                return new LinkedHashMap<String, Object>();
            default:
                throw new Ledger.ApiError(404, "Ressource introuvable!");
        }
    }

    private Ledger.User user(Request r) {
        return ledger.authenticate(r.header("Authorization"));
    }

    private static void get(Request r) {
        if (!r.method.equals("GET")) {
            throw new Ledger.ApiError(405, "Méthode non autorisée!");
        }
    }

    private static void post(Request r) {
        if (!r.method.equals("POST")) {
            throw new Ledger.ApiError(405, "Méthode non autorisée!");
        }
    }

    private static long timestamp(String param) {
        try {
            long value = Long.parseLong(param);
            if (value <= 0) {
                throw new NumberFormatException();
            }
            return value;
        } catch (NumberFormatException e) {
            throw new Ledger.ApiError(422, "Date invalide!");
        }
    }

    /** The payment page given by top-up-by-bank-card: GET shows it, POST pays it (once). */
    private void handleCardPage(Request r) throws IOException {
        String token = r.segments.length == 2 ? r.segments[1] : "";
        int status;
        String title;
        String body;
        synchronized (ledger) {
            Ledger.CardPayment payment = ledger.cardPayment(token);
            if (payment == null) {
                status = 404;
                title = "Paiement introuvable";
                body = "<p>Ce lien de paiement n'existe pas.</p>";
            } else if (r.method.equals("POST")) {
                if (ledger.payCardPayment(payment)) {
                    status = 200;
                    title = "Paiement accepté";
                    body = "<p>Votre compte a été rechargé de " + html(payment.shownAmount) + " " + html(payment.shownCurrency) + ".</p>";
                } else {
                    status = 409;
                    title = "Paiement déjà effectué";
                    body = "<p>Ce paiement a déjà été effectué.</p>";
                }
            } else if (r.method.equals("GET")) {
                status = 200;
                title = "Recharge par carte bancaire";
                if (payment.paid) {
                    body = "<p>Ce paiement a déjà été effectué.</p>";
                } else {
                    body = "<p>Montant : " + html(payment.shownAmount) + " " + html(payment.shownCurrency) + "</p>"
                            + "<form method=\"post\"><button type=\"submit\">Payer</button></form>";
                }
            } else {
                status = 405;
                title = "Méthode non autorisée";
                body = "";
            }
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        send(r.exchange, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, List<String>> parseForm(String body) {
        Map<String, List<String>> form = new HashMap<>();
        if (body == null || body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            form.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return form;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new Ledger.ApiError(422, "Requête invalide!");
        }
    }
}
