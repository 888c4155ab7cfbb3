/*
 * Stand-in for the app's backend API (together with ApiStubServer): the in-memory accounts,
 * wallets, journals, ScanPAY codes, CodePAY codes and placements, and the rules that change them.
 * Every method runs under the ApiStubServer lock; nothing here is thread-safe on its own.
 * The rules (fees, rates, terms) are described in ApiStubServer's top comment.
 */
package apistub;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps users in two maps, one by id and one by normalized phone, and maps each random
 * 48-hex-character login token to a user id. Money is held in XAF: amounts are converted with
 * toXaf on the way in, and with fromXaf, which rounds to cents, on the way out. Every balance
 * change goes through credit or debit, which append a journal entry stamped by now(); advanceDays
 * moves that clock forward. Dividends are booked lazily by accrueDividends, which advanceDays, the
 * dashboards, the placement journal and each placement change call first. ScanPAY and CodePAY
 * codes share one Pay list, and settle moves amount plus fee from buyer to seller only after
 * findPayToSettle's checks pass.
 */
class Ledger {

    static final String APP_NAME = "ScanPAY";
    static final String TYPE_SCAN_TO_PAY = "SCAN_TO_PAY";
    static final String TYPE_SCAN_TO_RECEIVE = "SCAN_TO_RECEIVE";
    /** Every transfer fee: 1 % of the amount, paid by the one who pays. */
    static final double FEE_RATE = 0.01;
    /** Placement interest: 0.1 % of the placed amount per elapsed day, for at most TERM_DAYS days. */
    static final double PLACEMENT_DAILY_RATE = 0.001;
    static final int PLACEMENT_TERM_DAYS = 30;
    /** Phones of this operator prefix get a USSD code on a top-up by phone. */
    static final String USSD_OPERATOR_PREFIX = "06";
    static final int JOURNAL_LATEST_LIMIT = 50;
    static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    static final String DATE_TIME_FORMAT = "yyyy-MM-d HH:mm:ss";
    private static final double EPSILON = 0.000001;

    /** Failure answered as {"message": ...} with the given HTTP status. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Currency {
        final long id;
        final String code;
        final String name;
        final double xafPerUnit;

        Currency(long id, String code, String name, double xafPerUnit) {
            this.id = id;
            this.code = code;
            this.name = name;
            this.xafPerUnit = xafPerUnit;
        }
    }

    static final class Entry {
        double creditXaf;
        double debitXaf;
        long time;
        String typeName;
        String narration;
    }

    static final class User {
        long id;
        String name;
        String phone;
        String email = "";
        String pinCode;
        String currencyCode = "XAF";
        double balanceXaf;
        double dividendBalanceXaf;
        final List<Entry> journal = new ArrayList<>();
        final List<Entry> placementJournal = new ArrayList<>();
    }

    static final class Pay {
        String type;
        String payCode;
        String payUuid;
        double amountXaf;
        double feeXaf;
        long creatorId;
        long buyerId;
        long sellerId;
        /** CodePAY only: the one user allowed to pay it. */
        long designatedBuyerId;
        boolean codePay;
        String passCode;
        boolean settled;
        long createdAt;
    }

    static final class Placement {
        long id;
        String code;
        long userId;
        double amountXaf;
        long startTime;
        long cancelTime;
        int accruedDays;
    }

    static final class CardPayment {
        String token;
        long userId;
        double amountXaf;
        String shownAmount;
        String shownCurrency;
        boolean paid;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> usersById = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> pendingSmsCodes = new HashMap<>();
    private final Map<String, String> lastSmsCodes = new HashMap<>();
    private final List<Pay> pays = new ArrayList<>();
    private final List<Placement> placements = new ArrayList<>();
    private final Map<String, CardPayment> cardPayments = new HashMap<>();
    private final Map<Long, Currency> currencies = new LinkedHashMap<>();
    private long nextUserId = 1;
    private long nextPlacementId = 1;
    private long clockOffsetMillis;
    int apkVersionCode = 1;

    Ledger() {
        addCurrency(new Currency(1, "XAF", "XAF - Franc CFA", 1.0));
        addCurrency(new Currency(2, "EUR", "EUR - Euro", 655.957));
        addCurrency(new Currency(3, "USD", "USD - Dollar américain", 600.0));
    }

    private void addCurrency(Currency currency) {
        currencies.put(currency.id, currency);
    }

    // ---- clock, formats, conversions ----

    long now() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    void advanceDays(int days) {
        clockOffsetMillis += days * DAY_MILLIS;
        accrueDividends();
    }

    static String formatDate(long time) {
        return new SimpleDateFormat(DATE_TIME_FORMAT).format(new Date(time));
    }

    static double round2(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    private Currency currencyOf(User user) {
        for (Currency currency : currencies.values()) {
            if (currency.code.equals(user.currencyCode)) {
                return currency;
            }
        }
        return currencies.get(1L);
    }

    /** An amount typed by the user, in the user's currency, as XAF. */
    private double toXaf(User user, double amount) {
        return amount * currencyOf(user).xafPerUnit;
    }

    /** An XAF amount in the user's currency, rounded to cents. */
    private double fromXaf(User user, double xaf) {
        return round2(xaf / currencyOf(user).xafPerUnit);
    }

    static double fee(double amountXaf) {
        return amountXaf * FEE_RATE;
    }

    // ---- input checks ----

    /** Spaces, dashes, dots and brackets go; a leading +242, 00242 (or 242 before 9 digits) goes. */
    static String normalizePhone(String phone) {
        if (phone == null) {
            return null;
        }
        String p = phone.replaceAll("[\\s\\-.()]", "");
        if (p.startsWith("+242")) {
            p = p.substring(4);
        } else if (p.startsWith("00242")) {
            p = p.substring(5);
        } else if (p.startsWith("242") && p.length() == 12) {
            p = p.substring(3);
        }
        return p;
    }

    static String requirePhone(String phone) {
        String p = normalizePhone(phone);
        if (p == null || !p.matches("\\+?\\d{6,15}")) {
            throw new ApiError(422, "Numéro de téléphone invalide!");
        }
        return p;
    }

    static double requireAmount(String text) {
        double amount;
        try {
            amount = Double.parseDouble(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(422, "Montant invalide!");
        }
        if (Double.isNaN(amount) || Double.isInfinite(amount) || amount <= 0) {
            throw new ApiError(422, "Montant invalide!");
        }
        return amount;
    }

    private static String requirePin(String pinCode) {
        if (pinCode == null || !pinCode.matches("\\d{4}")) {
            throw new ApiError(422, "Le code secret doit contenir 4 chiffres!");
        }
        return pinCode;
    }

    /** Half a cent of the user's currency, so that an amount as shown (rounded) still passes. */
    private double tolerance(User user) {
        return currencyOf(user).xafPerUnit * 0.005 + EPSILON;
    }

    private void requireFunds(User user, double totalXaf, String message) {
        if (user.balanceXaf + tolerance(user) < totalXaf) {
            throw new ApiError(422, message);
        }
    }

    // ---- journal ----

    private void addEntry(List<Entry> journal, double creditXaf, double debitXaf, long time, String typeName, String narration) {
        Entry entry = new Entry();
        entry.creditXaf = creditXaf;
        entry.debitXaf = debitXaf;
        entry.time = time;
        entry.typeName = typeName;
        entry.narration = narration;
        journal.add(entry);
    }

    private void credit(User user, double xaf, String typeName, String narration) {
        user.balanceXaf += xaf;
        addEntry(user.journal, xaf, 0, now(), typeName, narration);
    }

    private void debit(User user, double xaf, String typeName, String narration) {
        user.balanceXaf = Math.max(0, user.balanceXaf - xaf);
        addEntry(user.journal, 0, xaf, now(), typeName, narration);
    }

    private String show(User user, double xaf) {
        double value = fromXaf(user, xaf);
        String text = value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
        return text + " " + user.currencyCode;
    }

    private List<Map<String, Object>> journalView(User user, List<Entry> journal, long dayTimestamp) {
        List<Entry> picked = new ArrayList<>();
        if (dayTimestamp < 0) {
            picked.addAll(journal);
        } else {
            // The app sends milliseconds (Calendar.getTimeInMillis); a value below 10^11 is taken
            // as seconds.
            long millis = dayTimestamp < 100000000000L ? dayTimestamp * 1000 : dayTimestamp;
            LocalDate day = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
            for (Entry entry : journal) {
                if (Instant.ofEpochMilli(entry.time).atZone(ZoneId.systemDefault()).toLocalDate().equals(day)) {
                    picked.add(entry);
                }
            }
        }
        // Newest first; of entries with the same time, the one booked last comes first. Daily
        // dividends are booked late with their own day's time, so the list is sorted.
        Collections.reverse(picked);
        picked.sort((a, b) -> Long.compare(b.time, a.time));
        if (dayTimestamp < 0 && picked.size() > JOURNAL_LATEST_LIMIT) {
            picked = new ArrayList<>(picked.subList(0, JOURNAL_LATEST_LIMIT));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Entry entry : picked) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("credit", fromXaf(user, entry.creditXaf));
            m.put("debit", fromXaf(user, entry.debitXaf));
            m.put("date", formatDate(entry.time));
            m.put("type_name", entry.typeName);
            m.put("narration", entry.narration);
            list.add(m);
        }
        return list;
    }

    List<Map<String, Object>> accountJournal(User user, long dayTimestamp) {
        return journalView(user, user.journal, dayTimestamp);
    }

    List<Map<String, Object>> placementJournal(User user, long dayTimestamp) {
        accrueDividends();
        return journalView(user, user.placementJournal, dayTimestamp);
    }

    // ---- accounts and sessions ----

    String lastSmsCode(String phone) {
        return lastSmsCodes.get(normalizePhone(phone));
    }

    private void sendSmsCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        pendingSmsCodes.put(phone, code);
        lastSmsCodes.put(phone, code);
        System.out.println("[SMS] " + phone + " : votre code de vérification est " + code);
        System.out.flush();
    }

    private void checkSmsCode(String phone, String smsCode) {
        String expected = pendingSmsCodes.get(phone);
        if (expected == null || smsCode == null || !expected.equals(smsCode.trim())) {
            throw new ApiError(422, "Code SMS invalide!");
        }
        pendingSmsCodes.remove(phone);
    }

    Map<String, Object> register(String name, String phone) {
        String p = requirePhone(phone);
        if (name == null || name.trim().isEmpty()) {
            throw new ApiError(422, "Le nom complet est obligatoire!");
        }
        if (usersByPhone.containsKey(p)) {
            throw new ApiError(422, "Un compte existe déjà pour ce numéro de téléphone!");
        }
        sendSmsCode(p);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("full_name", name.trim());
        m.put("phone", p);
        return m;
    }

    Map<String, Object> verify(String phone) {
        String p = requirePhone(phone);
        User user = usersByPhone.get(p);
        if (user == null) {
            throw new ApiError(404, "Aucun compte n'est associé à ce numéro de téléphone!");
        }
        sendSmsCode(p);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("full_name", user.name);
        m.put("phone", user.phone);
        return m;
    }

    Map<String, Object> registrationOtp(String name, String phone, String smsCode, String pinCode) {
        String p = requirePhone(phone);
        if (name == null || name.trim().isEmpty()) {
            throw new ApiError(422, "Le nom complet est obligatoire!");
        }
        if (usersByPhone.containsKey(p)) {
            throw new ApiError(422, "Un compte existe déjà pour ce numéro de téléphone!");
        }
        requirePin(pinCode);
        checkSmsCode(p, smsCode);
        User user = new User();
        user.id = nextUserId++;
        user.name = name.trim();
        user.phone = p;
        user.pinCode = pinCode;
        usersById.put(user.id, user);
        usersByPhone.put(p, user);
        return loginResponse(user);
    }

    Map<String, Object> otp(String phone, String smsCode, String pinCode) {
        String p = requirePhone(phone);
        User user = usersByPhone.get(p);
        if (user == null) {
            throw new ApiError(404, "Aucun compte n'est associé à ce numéro de téléphone!");
        }
        requirePin(pinCode);
        checkSmsCode(p, smsCode);
        user.pinCode = pinCode;
        return loginResponse(user);
    }

    Map<String, Object> login(String phone, String pinCode) {
        if (phone == null || phone.trim().isEmpty() || pinCode == null || pinCode.isEmpty()) {
            throw new ApiError(422, "Numéro de téléphone et code secret obligatoires!");
        }
        User user = usersByPhone.get(normalizePhone(phone));
        if (user == null || !user.pinCode.equals(pinCode)) {
            throw new ApiError(401, "Numéro de téléphone ou code secret incorrect!");
        }
        return loginResponse(user);
    }

    private Map<String, Object> loginResponse(User user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), user.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("app_name", APP_NAME);
        m.put("pin_code", user.pinCode);
        m.put("access_token", token.toString());
        m.put("user_info", userInfo(user));
        return m;
    }

    /** The user behind an "Authorization: Bearer <token>" value; 401 when missing or ended. */
    User authenticate(String authorization) {
        String token = null;
        if (authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            token = authorization.substring(7).trim();
        }
        Long userId = token == null || token.isEmpty() ? null : tokens.get(token);
        if (userId == null) {
            throw new ApiError(401, "Session invalide ou expirée, veuillez vous reconnecter!");
        }
        return usersById.get(userId);
    }

    Map<String, Object> logout(String authorization) {
        authenticate(authorization);
        tokens.remove(authorization.substring(7).trim());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", "Session terminée.");
        return m;
    }

    Map<String, Object> userInfo(User user) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", user.id);
        m.put("name", user.name);
        m.put("phone", user.phone);
        m.put("email", user.email);
        m.put("currency_code", user.currencyCode);
        return m;
    }

    Map<String, Object> syncData(User user) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("app_name", APP_NAME);
        m.put("user_info", userInfo(user));
        return m;
    }

    Map<String, Object> dashboard(User user) {
        accrueDividends();
        int pendingCount = 0;
        double pendingXaf = 0;
        for (Pay pay : pays) {
            if (pay.codePay && !pay.settled && pay.designatedBuyerId == user.id) {
                pendingCount++;
                pendingXaf += pay.amountXaf;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_info", userInfo(user));
        m.put("apk_version_code", apkVersionCode);
        m.put("currency_code", user.currencyCode);
        m.put("balance", fromXaf(user, user.balanceXaf));
        m.put("pending_payment_count", pendingCount);
        m.put("pending_payment_amount", fromXaf(user, pendingXaf));
        m.put("placement_balance", fromXaf(user, placementBalanceXaf(user)));
        m.put("dividend_balance", fromXaf(user, user.dividendBalanceXaf));
        return m;
    }

    // ---- currencies ----

    List<Map<String, Object>> currencyList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Currency currency : currencies.values()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", currency.id);
            m.put("name", currency.name);
            list.add(m);
        }
        return list;
    }

    Map<String, Object> setUserCurrency(User user, long currencyId) {
        Currency currency = currencies.get(currencyId);
        if (currency == null) {
            throw new ApiError(404, "Devise introuvable!");
        }
        user.currencyCode = currency.code;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", "Devise mise à jour.");
        m.put("user_info", userInfo(user));
        return m;
    }

    // ---- top-ups ----

    CardPayment topUpByBankCard(User user, double amount) {
        CardPayment payment = new CardPayment();
        payment.token = UUID.randomUUID().toString();
        payment.userId = user.id;
        payment.amountXaf = toXaf(user, amount);
        payment.shownAmount = String.valueOf(round2(amount));
        payment.shownCurrency = user.currencyCode;
        cardPayments.put(payment.token, payment);
        return payment;
    }

    CardPayment cardPayment(String token) {
        return cardPayments.get(token);
    }

    /** Credits the wallet once; false when the page was already paid. */
    boolean payCardPayment(CardPayment payment) {
        if (payment.paid) {
            return false;
        }
        payment.paid = true;
        User user = usersById.get(payment.userId);
        credit(user, payment.amountXaf, "Recharge par carte",
                "Recharge par carte bancaire de " + show(user, payment.amountXaf));
        return true;
    }

    Map<String, Object> topUpByPhone(User user, String phone, double amount) {
        String p = requirePhone(phone);
        double xaf = toXaf(user, amount);
        credit(user, xaf, "Recharge mobile", "Recharge de " + show(user, xaf) + " depuis le " + p);
        Map<String, Object> m = new LinkedHashMap<>();
        if (p.startsWith(USSD_OPERATOR_PREFIX)) {
            m.put("ussd", "*105*" + Math.round(xaf) + "#");
        } else {
            m.put("message", "Votre compte a été rechargé de " + show(user, xaf) + " depuis le " + p + ".");
        }
        return m;
    }

    // ---- transfers ----

    private Map<String, Object> quotation(User sender, double amountXaf, String receiverName, String receiverPhone, String receiverCurrency, double receiverAmount) {
        double feeXaf = fee(amountXaf);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("sender_amount", fromXaf(sender, amountXaf));
        m.put("sender_currency", sender.currencyCode);
        m.put("sender_fees", fromXaf(sender, feeXaf));
        m.put("receiver_name", receiverName);
        m.put("receiver_phone", receiverPhone);
        m.put("receiver_amount", receiverAmount);
        m.put("receiver_currency", receiverCurrency);
        m.put("total_amount", fromXaf(sender, amountXaf + feeXaf));
        return m;
    }

    Map<String, Object> sendToPhone(User sender, String phone, double amount, boolean send) {
        String p = requirePhone(phone);
        double amountXaf = toXaf(sender, amount);
        double totalXaf = amountXaf + fee(amountXaf);
        requireFunds(sender, totalXaf, "Solde insuffisant pour cet envoi!");
        User known = usersByPhone.get(p);
        String receiverName = known != null ? known.name : "Destinataire mobile";
        Map<String, Object> quotation = quotation(sender, amountXaf, receiverName, p, "XAF", round2(amountXaf));
        if (!send) {
            return quotation;
        }
        debit(sender, totalXaf, "Envoi vers mobile",
                "Envoi de " + show(sender, amountXaf) + " vers le " + p + " (frais " + show(sender, fee(amountXaf)) + ")");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", "Envoi effectué.");
        return m;
    }

    Map<String, Object> sendToUser(User sender, String phone, double amount, boolean send) {
        String p = requirePhone(phone);
        User receiver = usersByPhone.get(p);
        if (receiver == null) {
            throw new ApiError(404, "Aucun utilisateur n'est inscrit avec ce numéro!");
        }
        if (receiver.id == sender.id) {
            throw new ApiError(422, "Vous ne pouvez pas vous envoyer de l'argent à vous-même!");
        }
        double amountXaf = toXaf(sender, amount);
        double totalXaf = amountXaf + fee(amountXaf);
        requireFunds(sender, totalXaf, "Solde insuffisant pour cet envoi!");
        Map<String, Object> quotation = quotation(sender, amountXaf, receiver.name, receiver.phone,
                receiver.currencyCode, fromXaf(receiver, amountXaf));
        if (!send) {
            return quotation;
        }
        debit(sender, totalXaf, "Transfert envoyé",
                "Transfert de " + show(sender, amountXaf) + " à " + receiver.name + " (" + receiver.phone + "), frais " + show(sender, fee(amountXaf)));
        credit(receiver, amountXaf, "Transfert reçu",
                "Transfert de " + show(receiver, amountXaf) + " reçu de " + sender.name + " (" + sender.phone + ")");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", "Transfert effectué.");
        return m;
    }

    // ---- ScanPAY and CodePAY ----

    private String newPayCode() {
        while (true) {
            StringBuilder code = new StringBuilder();
            code.append(1 + random.nextInt(9));
            for (int i = 1; i < 12; i++) {
                code.append(random.nextInt(10));
            }
            String candidate = code.toString();
            boolean used = false;
            for (Pay pay : pays) {
                if (pay.payCode.equals(candidate)) {
                    used = true;
                    break;
                }
            }
            if (!used) {
                return candidate;
            }
        }
    }

    private Pay newPay(String type, User creator, double amountXaf) {
        Pay pay = new Pay();
        pay.type = type;
        pay.payCode = newPayCode();
        pay.payUuid = UUID.randomUUID().toString();
        pay.amountXaf = amountXaf;
        pay.feeXaf = fee(amountXaf);
        pay.creatorId = creator.id;
        pay.createdAt = now();
        pays.add(pay);
        return pay;
    }

    /** The ScanPay answer as the given user sees it: amounts and currency are that user's. */
    Map<String, Object> payView(User viewer, Pay pay) {
        User buyer = usersById.get(pay.buyerId);
        User seller = usersById.get(pay.sellerId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", pay.type);
        m.put("pay_code", pay.payCode);
        m.put("pay_uuid", pay.payUuid);
        m.put("amount", fromXaf(viewer, pay.amountXaf));
        m.put("fee", fromXaf(viewer, pay.feeXaf));
        m.put("currency_code", viewer.currencyCode);
        m.put("buyer_name", buyer != null ? buyer.name : null);
        m.put("buyer_phone", buyer != null ? buyer.phone : null);
        m.put("seller_name", seller != null ? seller.name : null);
        m.put("seller_phone", seller != null ? seller.phone : null);
        return m;
    }

    Map<String, Object> createScanToPay(User seller, double amount) {
        Pay pay = newPay(TYPE_SCAN_TO_PAY, seller, toXaf(seller, amount));
        pay.sellerId = seller.id;
        return payView(seller, pay);
    }

    Map<String, Object> createScanToReceive(User buyer, double amount) {
        double amountXaf = toXaf(buyer, amount);
        requireFunds(buyer, amountXaf + fee(amountXaf), "Solde insuffisant pour ce paiement!");
        Pay pay = newPay(TYPE_SCAN_TO_RECEIVE, buyer, amountXaf);
        pay.buyerId = buyer.id;
        return payView(buyer, pay);
    }

    private Pay findPay(String uuidOrCode) {
        String key = uuidOrCode == null ? "" : uuidOrCode.replaceAll("\\s+", "");
        for (Pay pay : pays) {
            if (!key.isEmpty() && (pay.payUuid.equalsIgnoreCase(key) || pay.payCode.equals(key))) {
                return pay;
            }
        }
        throw new ApiError(404, "Code de paiement introuvable!");
    }

    private Pay findPayToSettle(User user, String uuidOrCode) {
        Pay pay = findPay(uuidOrCode);
        if (pay.creatorId == user.id) {
            throw new ApiError(422, "Vous ne pouvez pas régler votre propre code de paiement!");
        }
        if (pay.settled) {
            throw new ApiError(422, "Ce code de paiement a déjà été réglé!");
        }
        if (pay.codePay && pay.designatedBuyerId != user.id) {
            throw new ApiError(422, "Ce code de paiement ne vous est pas destiné!");
        }
        return pay;
    }

    private void settle(Pay pay, User buyer, User seller) {
        double totalXaf = pay.amountXaf + pay.feeXaf;
        String what = pay.codePay ? "CodePAY" : "ScanPAY";
        requireFunds(buyer, totalXaf, buyer.id == pay.creatorId
                ? "Le solde du payeur est insuffisant!" : "Solde insuffisant pour ce paiement!");
        pay.buyerId = buyer.id;
        pay.sellerId = seller.id;
        pay.settled = true;
        debit(buyer, totalXaf, "Paiement " + what,
                "Paiement " + what + " " + pay.payCode + " de " + show(buyer, pay.amountXaf) + " à " + seller.name
                        + " (frais " + show(buyer, pay.feeXaf) + ")");
        credit(seller, pay.amountXaf, "Encaissement " + what,
                "Encaissement " + what + " " + pay.payCode + " de " + show(seller, pay.amountXaf) + " de " + buyer.name);
    }

    /** A scan-to-receive code is settled by this lookup: the one who scans it receives the money. */
    Map<String, Object> getScanPayForSettlement(User user, String uuidOrCode) {
        Pay pay = findPayToSettle(user, uuidOrCode);
        if (TYPE_SCAN_TO_RECEIVE.equals(pay.type)) {
            settle(pay, usersById.get(pay.creatorId), user);
        }
        return payView(user, pay);
    }

    Map<String, Object> payScanPay(User user, String uuidOrCode) {
        Pay pay = findPayToSettle(user, uuidOrCode);
        if (TYPE_SCAN_TO_RECEIVE.equals(pay.type)) {
            settle(pay, usersById.get(pay.creatorId), user);
        } else {
            settle(pay, user, usersById.get(pay.sellerId));
        }
        return payView(user, pay);
    }

    Map<String, Object> verifyScanPay(User user, String uuidOrCode) {
        Pay pay = findPay(uuidOrCode);
        if (pay.creatorId != user.id) {
            throw new ApiError(404, "Code de paiement introuvable!");
        }
        return payView(user, pay);
    }

    Map<String, Object> createCodePay(String merchantId, String merchantSecret, String amountText, String phone, String passCode, String passCodeConfirmation) {
        User seller = null;
        try {
            seller = usersById.get(Long.parseLong(merchantId == null ? "" : merchantId.trim()));
        } catch (NumberFormatException e) {
            // answered below
        }
        Long tokenUser = merchantSecret == null ? null : tokens.get(merchantSecret.trim());
        if (seller == null || tokenUser == null || tokenUser != seller.id) {
            throw new ApiError(401, "Identifiants marchand invalides!");
        }
        double amount = requireAmount(amountText);
        String p = requirePhone(phone);
        User buyer = usersByPhone.get(p);
        if (buyer == null) {
            throw new ApiError(404, "Aucun utilisateur n'est inscrit avec ce numéro!");
        }
        if (buyer.id == seller.id) {
            throw new ApiError(422, "Le payeur doit être un autre utilisateur!");
        }
        if (passCode == null || passCode.isEmpty()) {
            throw new ApiError(422, "Le code de passe est obligatoire!");
        }
        if (!passCode.equals(passCodeConfirmation)) {
            throw new ApiError(422, "Les codes de passe ne correspondent pas!");
        }
        Pay pay = newPay(TYPE_SCAN_TO_PAY, seller, toXaf(seller, amount));
        pay.sellerId = seller.id;
        pay.codePay = true;
        pay.designatedBuyerId = buyer.id;
        pay.passCode = passCode;
        return codePayView(seller, pay);
    }

    private Map<String, Object> codePayView(User viewer, Pay pay) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("pay_code", pay.payCode);
        m.put("date", formatDate(pay.createdAt));
        m.put("seller_name", usersById.get(pay.sellerId).name);
        m.put("amount", fromXaf(viewer, pay.amountXaf));
        m.put("fee", fromXaf(viewer, pay.feeXaf));
        return m;
    }

    List<Map<String, Object>> userCodePayList(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = pays.size() - 1; i >= 0; i--) {
            Pay pay = pays.get(i);
            if (pay.codePay && !pay.settled && pay.designatedBuyerId == user.id) {
                list.add(codePayView(user, pay));
            }
        }
        return list;
    }

    // ---- placements ----

    private int elapsedDays(Placement placement, long until) {
        long days = (until - placement.startTime) / DAY_MILLIS;
        return (int) Math.max(0, Math.min(PLACEMENT_TERM_DAYS, days));
    }

    /** Books every whole day elapsed since the last call as a dividend of each placement. */
    void accrueDividends() {
        long now = now();
        for (Placement placement : placements) {
            int days = elapsedDays(placement, placement.cancelTime > 0 ? placement.cancelTime : now);
            User user = usersById.get(placement.userId);
            while (placement.accruedDays < days) {
                placement.accruedDays++;
                double dividendXaf = placement.amountXaf * PLACEMENT_DAILY_RATE;
                user.dividendBalanceXaf += dividendXaf;
                addEntry(user.placementJournal, dividendXaf, 0, placement.startTime + placement.accruedDays * DAY_MILLIS,
                        "Dividende", "Dividende du jour " + placement.accruedDays + " du placement " + placement.code);
            }
        }
    }

    private double placementBalanceXaf(User user) {
        double total = 0;
        for (Placement placement : placements) {
            if (placement.userId == user.id && placement.cancelTime == 0) {
                total += placement.amountXaf;
            }
        }
        return total;
    }

    private Map<String, Object> placementView(User user, Placement placement) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", placement.id);
        m.put("code", placement.code);
        m.put("date", formatDate(placement.startTime));
        m.put("user_name", user.name);
        m.put("user_phone", user.phone);
        m.put("amount", fromXaf(user, placement.amountXaf));
        m.put("daily_interest_amount", fromXaf(user, placement.amountXaf * PLACEMENT_DAILY_RATE));
        m.put("days_to_expiry", PLACEMENT_TERM_DAYS - elapsedDays(placement, now()));
        return m;
    }

    Map<String, Object> placementDashboard(User user) {
        accrueDividends();
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = placements.size() - 1; i >= 0; i--) {
            Placement placement = placements.get(i);
            if (placement.userId == user.id && placement.cancelTime == 0) {
                list.add(placementView(user, placement));
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("currency_code", user.currencyCode);
        m.put("placement_balance", fromXaf(user, placementBalanceXaf(user)));
        m.put("dividend_balance", fromXaf(user, user.dividendBalanceXaf));
        m.put("placement_list", list);
        return m;
    }

    Map<String, Object> makePlacement(User user, double amount) {
        accrueDividends();
        double amountXaf = toXaf(user, amount);
        requireFunds(user, amountXaf, "Solde insuffisant pour ce placement!");
        Placement placement = new Placement();
        placement.id = nextPlacementId++;
        placement.code = String.format("PL%06d", placement.id);
        placement.userId = user.id;
        placement.amountXaf = amountXaf;
        placement.startTime = now();
        placements.add(placement);
        debit(user, amountXaf, "Placement", "Placement " + placement.code + " de " + show(user, amountXaf));
        addEntry(user.placementJournal, amountXaf, 0, placement.startTime, "Placement",
                "Nouveau placement " + placement.code + " de " + show(user, amountXaf));
        return placementView(user, placement);
    }

    Map<String, Object> cancelPlacement(User user, String idText) {
        accrueDividends();
        Placement found = null;
        for (Placement placement : placements) {
            if (String.valueOf(placement.id).equals(idText) && placement.userId == user.id && placement.cancelTime == 0) {
                found = placement;
            }
        }
        if (found == null) {
            throw new ApiError(404, "Placement introuvable!");
        }
        found.cancelTime = now();
        credit(user, found.amountXaf, "Annulation placement",
                "Annulation du placement " + found.code + " : " + show(user, found.amountXaf) + " reversés sur le solde");
        addEntry(user.placementJournal, 0, found.amountXaf, found.cancelTime, "Annulation placement",
                "Annulation du placement " + found.code);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", "Placement annulé.");
        m.put("placement", placementView(user, found));
        return m;
    }

    Map<String, Object> withdrawDividends(User user, double amount) {
        accrueDividends();
        double amountXaf = toXaf(user, amount);
        if (user.dividendBalanceXaf + tolerance(user) < amountXaf) {
            throw new ApiError(422, "Solde de dividendes insuffisant!");
        }
        user.dividendBalanceXaf = Math.max(0, user.dividendBalanceXaf - amountXaf);
        addEntry(user.placementJournal, 0, amountXaf, now(), "Retrait dividendes",
                "Retrait de " + show(user, amountXaf) + " de dividendes vers le solde principal");
        credit(user, amountXaf, "Retrait dividendes", "Dividendes de " + show(user, amountXaf) + " versés sur le solde");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", "Dividendes retirés.");
        m.put("dividend_balance", fromXaf(user, user.dividendBalanceXaf));
        return m;
    }
}
