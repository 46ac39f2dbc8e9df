// Part of the replacement of the app's own server: charge, pay and the main-screen offers.
// VIP plans and point packages come from one product list (data/recharge-products.json) that
// orders are checked against; pay channels and banks from data/recharge-pay.json. Orders, bound
// cards and the SMS codes of each card signing live in memory. Nothing here takes money: an order
// becomes paid only through markPaid, which a test calls; then the account's recharge figures change.
package stubserver;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.AppServer.Account;
import stubserver.AppServer.Call;
import stubserver.AppServer.Fail;

public class ChargeApi {
    /** PaySource values the app sends as "source". */
    static final int VIP = 1, POINT = 2;
    /** How long an unpaid VIP order is offered at a discount (status 7 of the expiry window). */
    static final long DISCOUNT_SECONDS = 24 * 3600;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** An order: what was bought by whom, and its state (0 unpaid, 1 paid). */
    public static class Order {
        public final String orderId;
        public final Account account;
        public final JSONObject product;
        public final int payType;
        public final String gateId;
        public final LocalDateTime created = LocalDateTime.now();
        public volatile int status;

        Order(String orderId, Account account, JSONObject product, int payType, String gateId) {
            this.orderId = orderId;
            this.account = account;
            this.product = product;
            this.payType = payType;
            this.gateId = gateId;
        }
    }

    /** A card signing for an order, confirmed by the SMS code sent to the card's phone. */
    private static class Signing {
        final Order order;
        final JSONObject card;
        final boolean newCard;
        final String code;

        Signing(Order order, JSONObject card, boolean newCard, String code) {
            this.order = order;
            this.card = card;
            this.newCard = newCard;
            this.code = code;
        }
    }

    private final AppServer server;
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<Account, List<JSONObject>> cards = new ConcurrentHashMap<>();
    private final Map<Integer, Signing> signings = new ConcurrentHashMap<>();
    /** The last SMS code sent to each phone number. */
    private final Map<String, String> sms = new ConcurrentHashMap<>();
    private final Set<Account> postersShown = ConcurrentHashMap.newKeySet();
    private final AtomicInteger numbers = new AtomicInteger();
    private final Random random = new Random();

    public ChargeApi(AppServer server) {
        this.server = server;
        server.route("GET", "/recharge/vip/list", call -> products(VIP));
        server.route("GET", "/recharge/point/list", call -> products(POINT));
        server.route("GET", "/recharge/reduce/window", this::reduceWindow);
        server.route("GET", "/recharge/pay/list", call -> ((JSONObject) AppServer.data("recharge-pay.json")).get("channels"));
        server.route("GET", "/recharge/bank/list", call -> banks());
        server.route("GET", "/recharge/card/list", call -> cards(call.user()));
        server.route("POST", "/recharge/create/order", this::createOrder);
        server.route("GET", "/recharge/order/status", call -> {
            JSONObject answer = new JSONObject();
            answer.put("status", order(call.user(), call.param("orderId")).status);
            return answer;
        });
        server.route("GET", "/recharge/pay/page", this::payPage);
        server.route("POST", "/recharge/sign", this::sign);
        server.route("POST", "/recharge/sign/pay", this::signPay);
        server.route("GET", "/homepage/expire/window", this::expireWindow);
        server.route("GET", "/homepage/activity/popups", call -> {
            JSONObject answer = new JSONObject();
            // The poster is shown to each account once.
            if (postersShown.add(call.user())) {
                answer.putAll((JSONObject) server.content("activity-popups.json"));
                answer.put("status", 8);
            }
            return answer;
        });
    }

    /** Marks an order paid (as the payment service would report it) and credits what was bought. */
    public void markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null || order.status == 1) {
            return;
        }
        order.status = 1;
        JSONObject recharge = order.account.recharge;
        synchronized (recharge) {
            if (order.product.getIntValue("source") == POINT) {
                recharge.put("foreverPoint", recharge.getIntValue("foreverPoint") + order.product.getIntValue("buyPoint"));
                return;
            }
            LocalDateTime now = LocalDateTime.now();
            LocalDateTime from = now;
            if (recharge.getIntValue("isVip") == 1 && recharge.getString("expireTime") != null) {
                from = LocalDateTime.parse(recharge.getString("expireTime"), TIME);
            }
            int n = order.product.getIntValue("expireMonth");
            int dateType = order.product.getIntValue("dateType");
            LocalDateTime expire = dateType == 1 ? from.plusDays(n) : dateType == 2 ? from.plusWeeks(n)
                    : dateType == 4 ? from.plusYears(n) : from.plusMonths(n);
            recharge.put("isVip", 1);
            recharge.put("expireTime", expire.format(TIME));
            recharge.put("remainDay", ChronoUnit.DAYS.between(now, expire));
            recharge.put("tempPoint", recharge.getIntValue("tempPoint") + order.product.getIntValue("disposablePoint"));
        }
    }

    /** The last SMS code sent to a phone number (what its owner would read), or null. */
    public String smsCode(String phone) {
        return sms.get(phone);
    }

    private static JSONArray products(int source) throws Exception {
        JSONArray list = new JSONArray();
        for (Object product : (JSONArray) AppServer.data("recharge-products.json")) {
            if (((JSONObject) product).getIntValue("source") == source) {
                list.add(product);
            }
        }
        return list;
    }

    private JSONArray banks() throws Exception {
        return ((JSONObject) server.content("recharge-pay.json")).getJSONArray("banks");
    }

    private List<JSONObject> cards(Account account) {
        return cards.computeIfAbsent(account, a -> new ArrayList<>());
    }

    private Order order(Account account, String orderId) throws Fail {
        Order order = orderId == null ? null : orders.get(orderId);
        if (order == null || order.account != account) {
            throw new Fail(500, "订单不存在");
        }
        return order;
    }

    private boolean hasPaid(Account account, int source) {
        for (Order order : orders.values()) {
            if (order.account == account && order.status == 1 && order.product.getIntValue("source") == source) {
                return true;
            }
        }
        return false;
    }

    /** The new-user reduction: shown to a user who is not VIP and has never paid for VIP. */
    private Object reduceWindow(Call call) throws Exception {
        Account account = call.user();
        JSONObject answer = new JSONObject();
        boolean newUser = account.recharge.getIntValue("isVip") == 0 && !hasPaid(account, VIP);
        answer.put("isShow", newUser ? 1 : 0);
        answer.put("rmb", products(VIP).getJSONObject(0).getString("reducRmb"));
        return answer;
    }

    /**
     * POST /recharge/create/order {id, source, payType[, bankPayType, gateId, cardId]}: an unpaid
     * order for a listed product. Bank orders name a listed bank (or a bound card) and say which
     * card details the signing needs.
     */
    private Object createOrder(Call call) throws Exception {
        Account account = call.user();
        JSONObject request = call.json();
        JSONObject product = null;
        for (Object item : (JSONArray) AppServer.data("recharge-products.json")) {
            JSONObject listed = (JSONObject) item;
            if (listed.getIntValue("id") == request.getIntValue("id")
                    && listed.getIntValue("source") == request.getIntValue("source")) {
                product = listed;
            }
        }
        if (product == null) {
            throw new Fail(500, "商品不存在");
        }
        int payType = request.getIntValue("payType");
        String gateId = request.getString("gateId");
        List<String> inputs = new ArrayList<>();
        if (payType == 3) {
            if (request.getString("cardId") != null) {
                if (boundCard(account, request.getString("cardId")) == null) {
                    throw new Fail(500, "银行卡未绑定");
                }
            } else if (bank(gateId) == null) {
                throw new Fail(500, "不支持的银行");
            } else {
                inputs.add("cardId");
                if ("CREDITCARD".equals(request.getString("bankPayType"))) {
                    inputs.add("validDate");
                    inputs.add("cvv2");
                }
                inputs.add("identityCode");
                inputs.add("cardHolder");
                inputs.add("phone");
            }
        } else if (payType != 1 && payType != 2) {
            throw new Fail(500, "不支持的支付方式");
        }
        Order order = new Order("O" + numbers.incrementAndGet(), account, product, payType, gateId);
        orders.put(order.orderId, order);
        JSONObject answer = new JSONObject();
        answer.put("orderId", order.orderId);
        answer.put("merId", "stubserver");
        answer.put("appId", "stubserver");
        answer.put("user", "stubserver");
        answer.put("url", "pages/pay/index?orderId=" + order.orderId);
        answer.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        answer.put("amount", product.getString("rmb"));
        answer.put("goodsInf", product.getString("description"));
        answer.put("mainUrl", server.baseUrl() + "recharge/pay/page?orderId=" + order.orderId);
        answer.put("inputs", inputs);
        return answer;
    }

    /** The web page of an order (the mainUrl of an Alipay order): what it is for and its state. */
    private Object payPage(Call call) throws Fail {
        Order order = orders.get(String.valueOf(call.param("orderId")));
        if (order == null) {
            throw new Fail(404, "订单不存在");
        }
        return new AppServer.Raw("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>订单支付</title></head><body><h3>" + order.product.getString("description") + "</h3>"
                + "<p>订单号：" + order.orderId + "</p><p>金额：¥" + order.product.getString("rmb") + "</p>"
                + "<p>" + (order.status == 1 ? "已支付" : "待支付") + "</p></body></html>");
    }

    private JSONObject bank(String code) throws Exception {
        for (Object bank : banks()) {
            if (((JSONObject) bank).getString("code").equals(code)) {
                return (JSONObject) bank;
            }
        }
        return null;
    }

    private JSONObject boundCard(Account account, String cardId) {
        for (JSONObject card : cards(account)) {
            if (card.getString("cardId").equals(cardId) || card.getString("id").equals(cardId)) {
                return card;
            }
        }
        return null;
    }

    /**
     * POST /recharge/sign: {id (a bound card), orderId}, or the details of a new card for a bank
     * order {cardId, identityCode, cardHolder, phone, orderId[, validDate, cvv2]}. Sends an SMS
     * code to the card's phone and answers the signing id.
     */
    private Object sign(Call call) throws Exception {
        Account account = call.user();
        JSONObject request = call.json();
        Order order = order(account, request.getString("orderId"));
        if (order.payType != 3 || order.status == 1) {
            throw new Fail(500, "订单不能签约");
        }
        JSONObject card;
        boolean newCard = request.getString("cardHolder") != null;
        if (newCard) {
            JSONObject bank = bank(order.gateId);
            for (String field : new String[]{"cardId", "identityCode", "cardHolder", "phone"}) {
                if (request.getString(field) == null || request.getString(field).isEmpty()) {
                    throw new Fail(500, "请填写" + field);
                }
            }
            if (bank.getIntValue("isCredit") == 1 && request.getString("validDate") == null) {
                throw new Fail(500, "请填写validDate");
            }
            card = new JSONObject();
            card.put("id", numbers.incrementAndGet());
            card.put("cardId", request.getString("cardId"));
            card.put("cardName", bank.getString("name"));
            card.put("icon", bank.getString("icon"));
            card.put("cardType", bank.getIntValue("isCredit") == 1 ? 2 : 1);
            card.put("cardCode", bank.getString("code"));
            card.put("phone", request.getString("phone"));
        } else {
            card = boundCard(account, request.getString("id"));
            if (card == null) {
                throw new Fail(500, "银行卡未绑定");
            }
        }
        String code = String.format("%06d", random.nextInt(1000000));
        int id = numbers.incrementAndGet();
        signings.put(id, new Signing(order, card, newCard, code));
        sms.put(card.getString("phone"), code);
        JSONObject answer = new JSONObject();
        answer.put("id", id);
        return answer;
    }

    /**
     * POST /recharge/sign/pay {id, orderId, phoneCode}: confirms a signing with its SMS code; a new
     * card is bound. The payment itself is for the payment service to report (markPaid).
     */
    private Object signPay(Call call) throws Exception {
        Account account = call.user();
        JSONObject request = call.json();
        Signing signing = signings.get(request.getIntValue("id"));
        if (signing == null || signing.order.account != account
                || !signing.order.orderId.equals(request.getString("orderId"))) {
            throw new Fail(500, "签约不存在");
        }
        if (!signing.code.equals(request.getString("phoneCode"))) {
            throw new Fail(500, "验证码错误");
        }
        signings.remove(request.getIntValue("id"));
        if (signing.newCard) {
            cards(account).add(signing.card);
        }
        JSONObject answer = new JSONObject();
        answer.put("orderId", signing.order.orderId);
        answer.put("status", signing.order.status);
        return answer;
    }

    /**
     * The expiry window of the main screen, from the account's VIP state and orders: 1 paid VIP
     * ending within 3 days, 3 a free VIP (never paid), 7 a VIP order left unpaid within a day
     * (discount with countdown), 2 paid VIP ended, 4 free VIP ended; else 0.
     */
    private Object expireWindow(Call call) throws Fail {
        Account account = call.user();
        JSONObject recharge = account.recharge;
        boolean paid = hasPaid(account, VIP);
        int remainDay = recharge.getIntValue("remainDay");
        JSONObject answer = new JSONObject();
        answer.put("status", 0);
        if (recharge.getIntValue("isVip") == 1) {
            if (!paid) {
                answer.put("status", 3);
                answer.put("content", "新用户赠送的会员还剩" + remainDay + "天");
            } else if (remainDay <= 3) {
                answer.put("status", 1);
                answer.put("content", "会员即将到期");
                answer.put("content2", "您的会员还剩" + remainDay + "天，续费后继续使用全部功能");
            }
            return answer;
        }
        for (Order order : orders.values()) {
            long left = DISCOUNT_SECONDS - ChronoUnit.SECONDS.between(order.created, LocalDateTime.now());
            if (order.account == account && order.status == 0 && order.product.getIntValue("source") == VIP && left > 0) {
                answer.put("status", 7);
                answer.put("content", "您的" + order.product.getString("description") + "订单还未支付，限时优惠中");
                answer.put("countDown", left);
                return answer;
            }
        }
        if (recharge.getString("expireTime") != null) {
            answer.put("status", paid ? 2 : 4);
            answer.put("content", paid ? "会员已到期" : "新用户试用已到期");
            answer.put("content2", "开通会员继续使用全部功能");
        }
        return answer;
    }
}
