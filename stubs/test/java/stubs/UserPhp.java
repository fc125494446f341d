/*
 * Part of the backend stand-in (see Backend): user.php (accounts by email or phone, log in, profile totals, the
 * forgotten-password text to a phone), smtp.php (the forgotten-password mail) and upload.php (portraits).
 */
package stubs;

import static stubs.Backend.error;
import static stubs.Backend.ok;
import static stubs.Backend.put;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

class UserPhp {
    private final Backend backend;

    UserPhp(Backend backend) {
        this.backend = backend;
    }

    JSONObject handle(String method, Map<String, String> p) {
        switch (method) {
            case "register":
                for (Backend.User user : backend.users) {
                    if (p.get("email").equalsIgnoreCase(user.email)) {
                        return error("This email has been registered!");
                    }
                }
                Backend.User user = newUser(p.get("userName"));
                user.email = p.get("email");
                user.password = p.get("password");
                user.age = p.get("age");
                return put(ok(), "result", "Registered successfully!");
            case "login":
                for (Backend.User u : backend.users) {
                    if (p.get("email").equalsIgnoreCase(u.email) && p.get("password").equals(u.password)) {
                        return put(account(u), "age", u.age);
                    }
                }
                return error("username or password error");
            case "cLogin":
                for (Backend.User u : backend.users) {
                    if (p.get("phone").equals(u.phone) && p.get("password").equals(u.password)) {
                        return put(put(account(u), "age", u.age), "phone", u.phone);
                    }
                }
                return error("username or password error");
            case "cRegister":
                if (userByPhone(p.get("phone")) != null) {
                    return error("This phone number has been registered!");
                }
                Backend.User phoneUser = newUser(p.get("userName"));
                phoneUser.phone = p.get("phone");
                phoneUser.password = p.get("password");
                phoneUser.age = "";
                return put(ok(), "result", "Registered successfully!");
            case "cForgot":
                Backend.User texted = userByPhone(p.get("phone"));
                return texted == null ? error("This phone number is not registered") : sendPassword(texted, texted.phone);
            case "loginWithFB":
                for (Backend.User u : backend.users) {
                    if (p.get("facebookId").equals(u.facebookId)) {
                        return account(u);
                    }
                }
                Backend.User facebook = newUser(p.get("nickName"));
                facebook.facebookId = p.get("facebookId");
                facebook.password = "";
                return account(facebook);
            case "resetPassword":
                Backend.User owner = backend.userById(p.get("id"));
                if (owner == null || !owner.password.equals(p.get("oldPassword"))) {
                    return error("username or password error");
                }
                owner.password = p.get("password");
                return ok();
            case "getTopInfo":
                Backend.User top = backend.userById(p.get("id"));
                if (top == null) {
                    return error("no such user");
                }
                JSONObject info = put(ok(), "nickName", top.nickName);
                put(info, "totalMileage", top.totalMileage);
                put(info, "topSpeed", top.topSpeed);
                return put(info, "portraitUrl", top.portraitUrl);
            case "receivePrize":
                Backend.User winner = backend.userById(p.get("uid"));
                if (winner == null) {
                    return error("no such user");
                }
                winner.prize = p.get("choose");
                return ok();
            default:
                return error("no such method: " + method);
        }
    }

    /** smtp.php: mails a new password to a registered address. */
    JSONObject smtp(String email) {
        for (Backend.User user : backend.users) {
            if (email.equalsIgnoreCase(user.email)) {
                return sendPassword(user, user.email);
            }
        }
        return error("This email is not registered");
    }

    private Backend.User userByPhone(String phone) {
        for (Backend.User user : backend.users) {
            if (phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    /** Gives the user a new password and sends it to their address (a mail, or a text to their phone). */
    private JSONObject sendPassword(Backend.User user, String address) {
        user.password = UUID.randomUUID().toString().substring(0, 8);
        backend.mailbox.put(address, user.password);
        return ok();
    }

    /** upload.php: keeps the portrait and gives it to the token's user. */
    JSONObject upload(String token, byte[] file) {
        Backend.User user = backend.userByToken(token);
        if (user == null || file == null) {
            return error("upload failed");
        }
        user.portraitUrl = "upload/" + System.nanoTime() + ".png";
        backend.files.put(user.portraitUrl, file);
        return ok();
    }

    private Backend.User newUser(String nickName) {
        Backend.User user = new Backend.User();
        user.id = String.valueOf(backend.users.size() + 1);
        user.nickName = nickName;
        user.token = UUID.randomUUID().toString();
        backend.users.add(user);
        return user;
    }

    private JSONObject account(Backend.User user) {
        JSONObject account = put(ok(), "id", user.id);
        put(account, "nickName", user.nickName);
        put(account, "email", user.email == null ? "" : user.email);
        put(account, "token", user.token);
        put(account, "password", user.password);
        return put(account, "portraitUrl", user.portraitUrl);
    }
}
