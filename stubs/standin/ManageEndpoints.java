// Stand-in for the sign-in service's account management endpoints (a host, part of SignInServer): password,
// login name, contact, phone binding, find password / account, logged-in devices and login log, and the customer
// find-account checks, answered from the server's accounts, codes and tokens and from the records kept here.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Extra error codes: 1006 password against the rules, 1008 no phone bound, 1018 phone of another
 * account (resend with forcebind / forceBind 1 to move it), 1048 login name taken, 2002 identity
 * proved (the customer flow goes on to the phone change), 2003 identity details wrong, 2004 step
 * out of order, 2029 e-licence authorisation needed (data elicenseQrCode), 2031 face check needed
 * (data requestCode), 2051 e-licence not authorised.
 */
public final class ManageEndpoints {
    private static final String PASSWORD_RULE = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";

    private final SignInServer server;
    private final List<Login> logins = new ArrayList<>();
    private final Set<Integer> oldPhoneVerified = new HashSet<>();
    private final Map<String, Integer> tickets = new HashMap<>();
    private final Map<String, Customer> customers = new LinkedHashMap<>();
    private final Map<String, Integer> faceRequests = new HashMap<>();
    private final Map<String, Integer> licenceSequences = new HashMap<>();
    private final Set<Integer> identityProved = new HashSet<>();
    private final Map<String, String> uploads = new HashMap<>();
    private int nextCustomer = 1;

    private static final class Login {
        int account;
        String accessToken;
        String refreshToken;
        long time;
    }

    private static final class Customer {
        String id;
        int type;
        String name;
        String code;
        String legalPersonName;
        String legalPersonId;
        String legalPersonPhone;
        List<Integer> accounts = new ArrayList<>();
    }

    ManageEndpoints(SignInServer server) {
        this.server = server;
    }

    /**
     * Registers the customer (type 1 a person, 2 a company) that accounts were signed for; returns
     * its id.
     */
    public String addCustomer(int type, String name, String code, String legalPersonName, String legalPersonId,
                              String legalPersonPhone, int... accountIds) {
        synchronized (server) {
            Customer c = new Customer();
            c.id = "C" + nextCustomer++;
            c.type = type;
            c.name = name;
            c.code = code;
            c.legalPersonName = legalPersonName;
            c.legalPersonId = legalPersonId;
            c.legalPersonPhone = legalPersonPhone;
            for (int id : accountIds) {
                c.accounts.add(id);
            }
            customers.put(c.id, c);
            return c.id;
        }
    }

    /** Called by the server for each token it hands out: each is a login of a device. */
    void tokenIssued(int account, String accessToken, String refreshToken) {
        Login login = new Login();
        login.account = account;
        login.accessToken = accessToken;
        login.refreshToken = refreshToken;
        login.time = System.currentTimeMillis();
        logins.add(0, login);
    }

    /** The upload's fields, read from a multipart body: the file's name and its bytes in Base64. */
    static Map<String, String> multipart(byte[] body, String contentType) {
        Map<String, String> form = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("filename=\"");
        if (start >= 0) {
            int end = text.indexOf('"', start + 10);
            form.put("fileName", new String(text.substring(start + 10, end).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8));
            int data = text.indexOf("\r\n\r\n", end) + 4;
            int stop = text.indexOf("\r\n" + boundary, data);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bytes.write(body, data, stop - data);
            form.put("fileData", Base64.getEncoder().encodeToString(bytes.toByteArray()));
        }
        return form;
    }

    JsonObject answer(String path, Map<String, String> f) {
        switch (path) {
            case "/gw/account/merchantModifyPassword":
                return changePassword(f);
            case "/gw/account/modify/name":
                return withAccount(f, a -> {
                    a.name = f.get("name");
                    return ok();
                });
            case "/gw/account/reset/login":
                return changeLogin(f);
            case "/gw/account/bindPhone/sendSmsCode":
                return server.sendCode(f.get("mobile"), "SMS");
            case "/gw/account/mobileBind":
                return withAccount(f, a -> bind(a, f, "forcebind"));
            case "/gw/modifyPhone/oldPhone/sendSmsCode":
                return withAccount(f, a -> a.phone == null ? SignInServer.error(1008, "帐号未绑定手机号")
                        : server.sendCode(a.phone, "SMS"));
            case "/gw/modifyPhone/oldPhone/verifySmsCode":
                return withAccount(f, a -> {
                    if (!useCode(a.phone, f.get("smsCode"))) {
                        return wrongCode();
                    }
                    oldPhoneVerified.add(a.id);
                    return ok();
                });
            case "/gw/modifyPhone/newPhone/sendSmsCode":
                return withAccount(f, a -> oldPhoneVerified.contains(a.id) ? server.sendCode(f.get("mobile"), "SMS")
                        : outOfOrder());
            case "/gw/modifyPhone/submit":
                return withAccount(f, a -> {
                    if (!oldPhoneVerified.contains(a.id)) {
                        return outOfOrder();
                    }
                    JsonObject answer = bind(a, f, "forcebind");
                    if (answer.has("data")) {
                        oldPhoneVerified.remove(a.id);
                    }
                    return answer;
                });
            case "/gw/account/merchantfindPassword/sendSmsCode":
                return byLogin(f, a -> server.sendCode(a.phone, "SMS"));
            case "/gw/account/merchantfindPassword/maskMobile":
                return byLogin(f, a -> {
                    JsonObject d = new JsonObject();
                    d.addProperty("maskMobile", SignInServer.mask(a.phone));
                    return SignInServer.data(d);
                });
            case "/gw/account/merchantfindPassword/verifySmsCode":
                return byLogin(f, a -> codeMatches(a.phone, f.get("smsCode")) ? ok() : wrongCode());
            case "/gw/account/merchantfindPassword":
                return byLogin(f, a -> {
                    if (!codeMatches(a.phone, f.get("smsCode"))) {
                        return wrongCode();
                    }
                    JsonObject answer = setPassword(a, f.get("password"));
                    if (answer.has("data")) {
                        server.codes.remove(a.phone);
                    }
                    return answer;
                });
            case "/gw/account/merchantfindAccount/sendSmsCode":
                return server.byPhone(f.get("mobile")).isEmpty() ? SignInServer.error(1002, "该手机号未绑定帐号")
                        : server.sendCode(f.get("mobile"), "SMS");
            case "/gw/account/merchantfindAccount":
                return accountsOfPhone(f);
            case "/gw/account/merchantfindPasswordByTicket": {
                Integer id = tickets.get(f.get("ticket"));
                if (id == null) {
                    return SignInServer.error(1011, "验证已失效，请重新验证手机号");
                }
                JsonObject answer = setPassword(server.accounts.get(id), f.get("password"));
                if (answer.has("data")) {
                    tickets.values().remove(id);
                }
                return answer;
            }
            case "/gw/login/getLoginDevice":
                return withToken(f.get("accessToken"), a -> devices(a, f));
            case "/gw/login/logoutByDevice":
                return withToken(f.get("accessToken"), a -> kick(a, f.get("accessToken"), f.get("uuid")));
            case "/gw/login/getLoginLog":
                return withToken(f.get("accessToken"), a -> loginLog(a, f));
            case "/gw/customerAcctFind/getCustomerAcctInfos":
                return findCustomerAccounts(f);
            case "/gw/customerAcctFind/getCustomerAcctInfosByAcct":
                return byLogin(f, a -> {
                    Customer c = customerOf(a.id);
                    return c == null ? SignInServer.error(1002, "未找到该帐号的签约信息") : customerAccounts(c, a.id);
                });
            case "/gw/customerAcctFind/getFindCategory":
                return withCustomer(f, (a, c) -> category(c));
            case "/gw/customerAcctFind/verify":
                return withCustomer(f, (a, c) -> verify(a, c, f));
            case "/gw/customerAcctFind/sendCustomerSmsCode":
                return withCustomer(f, (a, c) -> c.legalPersonPhone.equals(f.get("mobile"))
                        ? server.sendCode(f.get("mobile"), "SMS")
                        : SignInServer.error(2003, "手机号与法定代表人预留手机号不一致"));
            case "/gw/customerAcctFind/submitVerifiyInfo":
                return withCustomer(f, (a, c) -> submitProof(a, c, f));
            case "/gw/customerAcctFind/getELicense":
                return licenceSequences.containsKey(f.get("sequence")) ? ok()
                        : SignInServer.error(2051, "未获取电子营业执照信息");
            case "/gw/customerAcctFind/sendNewPhoneSmsCode":
                return withCustomer(f, (a, c) -> identityProved.contains(a.id)
                        ? server.sendCode(f.get("loginPhone"), "SMS") : outOfOrder());
            case "/gw/customerAcctFind/submitNewPhone":
                return withCustomer(f, (a, c) -> {
                    if (!identityProved.contains(a.id)) {
                        return outOfOrder();
                    }
                    Map<String, String> bind = new HashMap<>(f);
                    bind.put("mobile", f.get("loginPhone"));
                    JsonObject answer = bind(a, bind, "forceBind");
                    if (answer.has("data")) {
                        identityProved.remove(a.id);
                    }
                    return answer;
                });
            case "/gw/upload/native":
                return upload(f);
            default:
                return null;
        }
    }

    private interface AccountAnswer {
        JsonObject answer(SignInServer.Account a);
    }

    private interface CustomerAnswer {
        JsonObject answer(SignInServer.Account a, Customer c);
    }

    private JsonObject withAccount(Map<String, String> f, AccountAnswer answer) {
        return withToken(f.get("token"), answer);
    }

    private JsonObject withToken(String token, AccountAnswer answer) {
        Integer id = token == null ? null : server.tokens.get(token);
        return id == null ? SignInServer.error(1011, "登录已失效，请重新登录") : answer.answer(server.accounts.get(id));
    }

    private JsonObject byLogin(Map<String, String> f, AccountAnswer answer) {
        SignInServer.Account a = server.byLogin(f.get("login"));
        if (a == null) {
            return SignInServer.error(1002, "帐号不存在");
        }
        return a.phone == null ? SignInServer.error(1008, "帐号未绑定手机号") : answer.answer(a);
    }

    private JsonObject withCustomer(Map<String, String> f, CustomerAnswer answer) {
        String id = f.get("accountId");
        SignInServer.Account a = id == null || !id.matches("\\d+") ? null : server.accounts.get(Integer.valueOf(id));
        Customer c = a == null ? null : customerOf(a.id);
        return c == null ? SignInServer.error(1002, "未找到该帐号的签约信息") : answer.answer(a, c);
    }

    private JsonObject changePassword(Map<String, String> f) {
        return withAccount(f, a -> {
            if (a.password == null || !a.password.equals(f.get("oldPassword"))) {
                return SignInServer.error(1001, "原密码错误");
            }
            return setPassword(a, f.get("newPassword"));
        });
    }

    private JsonObject setPassword(SignInServer.Account a, String password) {
        if (password == null || !password.matches(PASSWORD_RULE)) {
            return SignInServer.error(1006, "密码需为6~16位，且同时包含字母和数字");
        }
        a.password = password;
        a.failures = 0;
        return ok();
    }

    private JsonObject changeLogin(Map<String, String> f) {
        return withAccount(f, a -> {
            String login = f.get("newLogin");
            if (login == null || !login.matches("[a-zA-Z0-9_]{5,20}")) {
                return SignInServer.error(1049, "帐号需为5~20位字母、数字或下划线");
            }
            if (server.byLogin(login) != null) {
                return SignInServer.error(1048, "帐号名已存在");
            }
            a.login = login;
            return ok();
        });
    }

    /** Binds f's mobile to a after its code; a phone of another account moves only with force set. */
    private JsonObject bind(SignInServer.Account a, Map<String, String> f, String force) {
        String mobile = f.get("mobile");
        if (mobile == null || mobile.isEmpty() || !codeMatches(mobile, f.get("smsCode"))) {
            return wrongCode();
        }
        List<SignInServer.Account> owners = server.byPhone(mobile);
        owners.remove(a);
        if (!owners.isEmpty() && !"1".equals(f.get(force))) {
            return SignInServer.error(1018, "该手机号已绑定帐号" + owners.get(0).login + "，是否绑定到当前帐号？");
        }
        for (SignInServer.Account owner : owners) {
            owner.phone = null;
        }
        server.codes.remove(mobile);
        a.phone = mobile;
        a.interCode = f.containsKey("interCode") ? Integer.parseInt(f.get("interCode")) : 86;
        JsonObject d = new JsonObject();
        d.addProperty("result", "绑定成功");
        return SignInServer.data(d);
    }

    private JsonObject accountsOfPhone(Map<String, String> f) {
        String mobile = f.get("mobile");
        if (!useCode(mobile, f.get("smsCode"))) {
            return wrongCode();
        }
        JsonArray list = new JsonArray();
        for (SignInServer.Account a : server.byPhone(mobile)) {
            String ticket = server.hex();
            tickets.put(ticket, a.id);
            JsonObject item = new JsonObject();
            item.addProperty("login", a.login);
            item.addProperty("name", a.name);
            item.addProperty("ticket", ticket);
            Login last = lastLogin(a.id);
            if (last != null) {
                item.addProperty("lastLoginTime", format("yyyy-MM-dd HH:mm", last.time));
            }
            list.add(item);
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return SignInServer.data(d);
    }

    private JsonObject devices(SignInServer.Account a, Map<String, String> f) {
        long before = cursor(f);
        int pageSize = Integer.parseInt(f.getOrDefault("pageSize", "20"));
        JsonArray list = new JsonArray();
        int total = 0;
        for (Login login : logins) {
            if (login.account != a.id || !server.tokens.containsKey(login.accessToken)) {
                continue;
            }
            total++;
            if ((before == 0 || login.time / 1000 < before) && list.size() < pageSize) {
                JsonObject d = new JsonObject();
                d.addProperty("uuid", uuid(login));
                d.addProperty("deviceModel", "Android");
                d.addProperty("platform", "Android");
                d.addProperty("deviceType", 1);
                d.addProperty("loginTime", format("yyyy-MM-dd HH:mm", login.time));
                d.addProperty("loginTimestamp", login.time / 1000);
                d.addProperty("currentDevice", login.accessToken.equals(f.get("accessToken")));
                list.add(d);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("total", total);
        d.add("loginDevices", list);
        return SignInServer.data(d);
    }

    /** Logs the device out: its tokens stop working. The device asking cannot kick itself. */
    private JsonObject kick(SignInServer.Account a, String accessToken, String uuid) {
        for (Login login : logins) {
            if (login.account == a.id && uuid(login).equals(uuid) && server.tokens.containsKey(login.accessToken)) {
                if (login.accessToken.equals(accessToken)) {
                    return SignInServer.error(1050, "不能下线当前设备");
                }
                server.tokens.remove(login.accessToken);
                server.refreshTokens.remove(login.refreshToken);
                return ok();
            }
        }
        return SignInServer.error(1051, "该设备已下线");
    }

    private JsonObject loginLog(SignInServer.Account a, Map<String, String> f) {
        long before = cursor(f);
        int pageSize = Integer.parseInt(f.getOrDefault("pageSize", "20"));
        JsonArray list = new JsonArray();
        for (Login login : logins) {
            if (login.account == a.id && (before == 0 || login.time / 1000 < before) && list.size() < pageSize) {
                JsonObject d = new JsonObject();
                d.addProperty("deviceModel", "Android");
                d.addProperty("deviceType", 1);
                d.addProperty("loginType", "登录");
                d.addProperty("lastLoginDay", format("yyyy-MM-dd", login.time));
                d.addProperty("lastLoginTime", format("HH:mm:ss", login.time));
                d.addProperty("loginTimestamp", login.time / 1000);
                list.add(d);
            }
        }
        JsonObject d = new JsonObject();
        d.add("loginLogs", list);
        return SignInServer.data(d);
    }

    private JsonObject findCustomerAccounts(Map<String, String> f) {
        for (Customer c : customers.values()) {
            boolean company = c.type == 2 && "2".equals(f.get("customerType")) && c.name.equals(f.get("customerName"));
            boolean person = c.type == 1 && "1".equals(f.get("customerType")) && c.name.equals(f.get("customerName"))
                    && c.code.equalsIgnoreCase(f.get("customerCode"));
            if (company || person) {
                return customerAccounts(c, 0);
            }
        }
        JsonObject d = new JsonObject();
        d.add("customerAcctInfos", new JsonArray());
        return SignInServer.data(d);
    }

    /** The accounts of the customer (only the one given, when not 0). */
    private JsonObject customerAccounts(Customer c, int only) {
        JsonArray list = new JsonArray();
        for (int id : c.accounts) {
            SignInServer.Account a = server.accounts.get(id);
            if (only != 0 && id != only) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("acctId", String.valueOf(a.id));
            item.addProperty("login", a.login);
            item.addProperty("phone", SignInServer.mask(a.phone));
            item.addProperty("customerId", c.id);
            item.addProperty("customerName", c.name);
            item.addProperty("customerType", String.valueOf(c.type));
            list.add(item);
        }
        JsonObject d = new JsonObject();
        d.addProperty("requestCode", server.hex());
        d.add("customerAcctInfos", list);
        return SignInServer.data(d);
    }

    private JsonObject category(Customer c) {
        JsonObject d = new JsonObject();
        JsonArray company = new JsonArray();
        JsonArray person = new JsonArray();
        if (c.type == 2) {
            company.add("COMPANY_LEGAL_PERSON_FACE");
            company.add("COMPANY_LEGAL_PERSON_MOBILE");
            company.add("COMPANY_LEGAL_PERSON_TELICENSE");
            company.add("COMPANY_AGENT_MOBILE");
        } else {
            person.add("PERSONAL_LEGAL_PERSON_FACE");
            person.add("PERSONAL_LEGAL_PERSON_MOBILE");
        }
        d.add("company", company);
        d.add("person", person);
        d.addProperty("legalPersonName", maskName(c.legalPersonName));
        d.addProperty("hideLegalPersonInfo", false);
        return SignInServer.data(d);
    }

    /** The first step of a check that needs the user elsewhere: the face check or the e-licence. */
    private JsonObject verify(SignInServer.Account a, Customer c, Map<String, String> f) {
        String category = f.getOrDefault("findCategory", "");
        if (category.endsWith("_FACE")) {
            if (f.containsKey("legalPersonName") && !matchesLegalPerson(c, f.get("legalPersonName"), f.get("legalPersonIDNumber"))) {
                return SignInServer.error(2003, "法定代表人信息有误");
            }
            String requestCode = server.hex();
            faceRequests.put(requestCode, a.id);
            JsonObject e = SignInServer.error(2031, "请进行人脸识别验证");
            JsonObject d = new JsonObject();
            d.addProperty("requestCode", requestCode);
            e.add("data", d);
            return e;
        }
        if (category.endsWith("_TELICENSE")) {
            String sequence = server.hex();
            licenceSequences.put(sequence, a.id);
            JsonObject qr = new JsonObject();
            qr.addProperty("miniProgramId", "elicense");
            qr.addProperty("qrCodeStr", "pages/auth?sequence=" + sequence);
            qr.addProperty("sequence", sequence);
            JsonObject d = new JsonObject();
            d.add("elicenseQrCode", qr);
            JsonObject e = SignInServer.error(2029, "请授权电子营业执照");
            e.add("data", d);
            return e;
        }
        return outOfOrder();
    }

    /** The proof of who the user is; a good one answers 2002 and lets the phone be changed. */
    private JsonObject submitProof(SignInServer.Account a, Customer c, Map<String, String> f) {
        boolean proved;
        if (f.containsKey("responseCode")) {
            Integer owner = faceRequests.remove(f.get("requestCode"));
            proved = owner != null && owner == a.id && ("yoda-" + f.get("requestCode")).equals(f.get("responseCode"));
        } else if (f.containsKey("sequence")) {
            Integer owner = licenceSequences.remove(f.get("sequence"));
            proved = owner != null && owner == a.id;
        } else if (f.containsKey("legalPersonMobile")) {
            proved = c.legalPersonPhone.equals(f.get("legalPersonMobile"))
                    && matchesLegalPerson(c, f.get("legalPersonName"), f.get("legalPersonIDNumber"))
                    && useCode(f.get("legalPersonMobile"), f.get("smsCode"));
        } else if (f.containsKey("personName")) {
            proved = matchesLegalPerson(c, f.get("personName"), f.get("personIDNumber"));
        } else if (f.containsKey("agentMobile")) {
            proved = uploads.containsKey(f.get("licenseId")) && uploads.containsKey(f.get("changeBookId"))
                    && useCode(f.get("agentMobile"), f.get("smsCode"));
        } else {
            proved = false;
        }
        if (!proved) {
            return SignInServer.error(2003, "身份信息验证未通过，请核对后重试");
        }
        identityProved.add(a.id);
        return SignInServer.error(2002, "身份验证通过");
    }

    private JsonObject upload(Map<String, String> f) {
        if (f.get("fileData") == null) {
            return SignInServer.error(1005, "请选择文件");
        }
        String id = server.hex();
        String url = "data:image/png;base64," + f.get("fileData");
        uploads.put(id, url);
        JsonObject file = new JsonObject();
        file.addProperty("fileId", id);
        file.addProperty("fileName", f.get("fileName"));
        file.addProperty("fileUrl", url);
        JsonObject d = new JsonObject();
        d.add("file", file);
        return SignInServer.data(d);
    }

    private Customer customerOf(int account) {
        for (Customer c : customers.values()) {
            if (c.accounts.contains(account)) {
                return c;
            }
        }
        return null;
    }

    private static boolean matchesLegalPerson(Customer c, String name, String idNumber) {
        return c.legalPersonName.equals(name) && c.legalPersonId.equalsIgnoreCase(idNumber);
    }

    /** The name as the check shows it: first and last character, the rest to be typed ("张*三", "李*"). */
    private static String maskName(String name) {
        return name.length() <= 2 ? name.charAt(0) + "*" : name.charAt(0) + "*" + name.charAt(name.length() - 1);
    }

    /** Whether the code is the one last sent to the phone and not used yet. */
    private boolean codeMatches(String phone, String code) {
        return phone != null && code != null && code.equals(server.codes.get(phone));
    }

    private boolean useCode(String phone, String code) {
        if (!codeMatches(phone, code)) {
            return false;
        }
        server.codes.remove(phone);
        return true;
    }

    private Login lastLogin(int account) {
        for (Login login : logins) {
            if (login.account == account) {
                return login;
            }
        }
        return null;
    }

    private static String uuid(Login login) {
        return login.refreshToken.substring(0, 12);
    }

    private static long cursor(Map<String, String> f) {
        String value = f.get("loginTimestamp");
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    private static JsonObject ok() {
        JsonObject d = new JsonObject();
        d.addProperty("result", "ok");
        return SignInServer.data(d);
    }

    private static JsonObject wrongCode() {
        return SignInServer.error(1005, "验证码错误");
    }

    private static JsonObject outOfOrder() {
        return SignInServer.error(2004, "请先完成上一步验证");
    }
}
