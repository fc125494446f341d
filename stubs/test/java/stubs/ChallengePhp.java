/*
 * Part of the backend stand-in (see Backend): challenge.php, the challenges with their players, invitations and
 * scores, and the rides the app uploads (updateActivityInfo), which feed the users' totals and their scores.
 */
package stubs;

import static stubs.Backend.error;
import static stubs.Backend.ok;
import static stubs.Backend.put;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ChallengePhp {
    private static final String SPEED = "daily speed";
    private final Backend backend;
    private final List<Challenge> challenges = new ArrayList<>();
    private final List<String[]> invitations = new ArrayList<>();
    private int nextMid = 1;

    ChallengePhp(Backend backend) {
        this.backend = backend;
    }

    JSONObject handle(String method, Map<String, String> p) {
        Backend.User me = backend.userByToken(String.valueOf(p.get("token")));
        Challenge challenge = find(p.get("cid"));
        switch (method) {
            case "createChallenge":
                if (me == null) {
                    return error("Please log in");
                }
                challenge = new Challenge();
                challenge.cid = String.valueOf(challenges.size() + 1);
                challenge.type = p.get("challengeType");
                challenge.initiator = me;
                challenge.hours = Integer.parseInt(p.get("longTime").trim());
                challenge.createTime = backend.now();
                challenge.players.put(me.id, new Player(challenge.createTime));
                challenges.add(challenge);
                for (String uid : p.get("uid").replaceAll("[\\[\\]\\s]", "").split(",")) {
                    invite(challenge, me, uid);
                }
                return put(ok(), "challengeId", challenge.cid);
            case "searchFriends":
                return put(ok(), "friendArr", backend.friendPhp.users(backend.friendPhp.friendsOf(p.get("uid")), null, "birthday"));
            case "addChallenge":
                if (me == null || challenge == null || challenge.ended() || !invite(challenge, me, p.get("uid"))) {
                    return error("Can not add this friend");
                }
                return ok();
            case "seeChallengeInfo":
                if (challenge == null) {
                    return error("No such challenge");
                }
                JSONArray players = new JSONArray();
                for (String uid : challenge.players.keySet()) {
                    Backend.User user = backend.userById(uid);
                    JSONObject row = put(new JSONObject(), "id", uid);
                    players.put(put(put(row, "nickName", user.nickName), "portraitUrl", user.portraitUrl));
                }
                return put(put(summary(ok(), challenge), "cid", challenge.cid), "userArr", players);
            case "outChallenge":
                if (challenge == null || me == null || !challenge.players.containsKey(me.id)) {
                    return error("You are not in this challenge");
                }
                if (challenge.ended()) {
                    return error("The challenge is end,out challenge failed!");
                }
                challenge.players.remove(me.id);
                return ok();
            case "challengeScore":
                if (challenge == null) {
                    return error("No such challenge");
                }
                JSONArray scores = new JSONArray();
                int rank = 1;
                for (String uid : challenge.ranked()) {
                    Backend.User user = backend.userById(uid);
                    JSONObject row = put(new JSONObject(), "id", uid);
                    put(row, "nickName", user.nickName);
                    put(row, "portraitUrl", user.portraitUrl);
                    put(row, "score", challenge.players.get(uid).score);
                    put(row, "carNumber", user.carNumber);
                    scores.put(put(row, "ranking", String.valueOf(rank++)));
                }
                return put(put(ok(), "challengeType", challenge.type), "userArr", scores);
            case "challengeUserInfo":
                Backend.User player = backend.userById(p.get("uid"));
                if (challenge == null || player == null || !challenge.players.containsKey(player.id)) {
                    return error("No such player");
                }
                JSONObject info = put(ok(), "challengeType", challenge.type);
                put(info, "longTime", String.valueOf(challenge.hours));
                put(info, "count", String.valueOf(challenge.players.size()));
                put(info, "nickName", player.nickName);
                put(info, "createTime", challenge.players.get(player.id).joinTime);
                put(info, "cheer", player.cheer);
                put(info, "taunt", player.taunt);
                return put(info, "portraitUrl", player.portraitUrl);
            case "cheerOrTaunt":
                Backend.User cheered = backend.userById(p.get("uid"));
                if (cheered == null) {
                    return error("No such player");
                }
                if ("cheer".equals(p.get("choose"))) {
                    cheered.cheer++;
                } else {
                    cheered.taunt++;
                }
                return ok();
            case "addChallengeShow":
                JSONArray messages = new JSONArray();
                for (String[] invitation : invitations) {
                    if (invitation[3].equals(p.get("id"))) {
                        Backend.User from = backend.userById(invitation[2]);
                        JSONObject row = put(new JSONObject(), "id", from.id);
                        put(row, "nickName", from.nickName);
                        put(row, "portraitUrl", from.portraitUrl);
                        put(row, "cid", invitation[1]);
                        put(row, "mid", invitation[0]);
                        messages.put(put(row, "challengeType", find(invitation[1]).type));
                    }
                }
                return put(ok(), "userArrs", messages);
            case "acceptChallenge":
                for (String[] invitation : invitations) {
                    if (me != null && invitation[0].equals(p.get("mid")) && invitation[3].equals(me.id)) {
                        invitations.remove(invitation);
                        challenge = find(invitation[1]);
                        if ("Y".equals(p.get("choose"))) {
                            if (challenge.ended()) {
                                return error("The challenge is end");
                            }
                            challenge.players.put(me.id, new Player(backend.now()));
                        }
                        return ok();
                    }
                }
                return error("No such invitation");
            case "allChallenge":
            case "allEndChallenge":
                boolean ended = method.equals("allEndChallenge");
                JSONArray list = new JSONArray();
                for (Challenge c : challenges) {
                    String uid = p.get("uid");
                    if (c.ended() == ended && c.players.containsKey(uid) && !c.hiddenFor.contains(uid)) {
                        JSONObject row = put(new JSONObject(), "id", c.cid);
                        if (ended) {
                            put(row, "challengeType", c.type);
                            put(row, "initiatorName", c.initiator.nickName);
                            put(row, "createTime", c.createTime);
                            put(row, "ranking", String.valueOf(c.ranked().indexOf(uid) + 1));
                        }
                        list.put(ended ? row : summary(row, c));
                    }
                }
                return put(ok(), "challengeArr", list);
            case "deleteChallenge":
                if (challenge == null || me == null) {
                    return error("No such challenge");
                }
                challenge.hiddenFor.add(me.id);
                return ok();
            case "updateActivityInfo":
                return ride(me, p.get("mileageArr"), p.get("carNumber"));
            default:
                return error("no such method: " + method);
        }
    }

    /** A ride's samples {"<seconds>":{"topSpeed":m/s,"distance":m}} go to the user's totals and running challenges. */
    private JSONObject ride(Backend.User me, String mileage, String carNumber) {
        if (me == null) {
            return error("Please log in");
        }
        try {
            JSONObject samples = new JSONObject(mileage);
            for (Iterator<String> keys = samples.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // the phone's clock stamps the ride; it moves with the stand-in's clock (passTime)
                long time = (long) Double.parseDouble(key) + backend.now() - System.currentTimeMillis() / 1000;
                double distance = samples.getJSONObject(key).getDouble("distance");
                double topSpeed = samples.getJSONObject(key).getDouble("topSpeed");
                me.totalMileage += distance;
                me.topSpeed = Math.max(me.topSpeed, topSpeed);
                me.carNumber = carNumber;
                for (Challenge c : challenges) {
                    Player player = c.players.get(me.id);
                    if (player != null && time >= player.joinTime && time < c.endTime()) {
                        player.score = SPEED.equals(c.type) ? Math.max(player.score, topSpeed) : player.score + distance;
                    }
                }
            }
        } catch (JSONException | NumberFormatException e) {
            return error("mileageArr is not a ride");
        }
        return ok();
    }

    private boolean invite(Challenge challenge, Backend.User from, String uid) {
        if (backend.userById(uid) == null || challenge.players.containsKey(uid)) {
            return false;
        }
        for (String[] invitation : invitations) {
            if (invitation[1].equals(challenge.cid) && invitation[3].equals(uid)) {
                return true;
            }
        }
        invitations.add(new String[]{String.valueOf(nextMid++), challenge.cid, from.id, uid});
        return true;
    }

    private JSONObject summary(JSONObject summary, Challenge challenge) {
        put(summary, "challengeType", challenge.type);
        put(summary, "InitiatorId", challenge.initiator.id);
        put(summary, "initiatorName", challenge.initiator.nickName);
        put(summary, "longTime", String.valueOf(challenge.hours));
        put(summary, "count", String.valueOf(challenge.players.size()));
        return put(summary, "surplusTime", Math.max(0, challenge.endTime() - backend.now()));
    }

    private Challenge find(String cid) {
        for (Challenge challenge : challenges) {
            if (challenge.cid.equals(cid)) {
                return challenge;
            }
        }
        return null;
    }

    private class Challenge {
        String cid, type;
        Backend.User initiator;
        int hours;
        long createTime;
        final Map<String, Player> players = new LinkedHashMap<>();
        final Set<String> hiddenFor = new HashSet<>();

        long endTime() {
            return createTime + hours * 3600L;
        }

        boolean ended() {
            return backend.now() >= endTime();
        }

        /** The players, best score first. */
        List<String> ranked() {
            List<String> ranked = new ArrayList<>(players.keySet());
            ranked.sort(Comparator.comparingDouble((String uid) -> -players.get(uid).score));
            return ranked;
        }
    }

    private static class Player {
        final long joinTime;
        double score;

        Player(long joinTime) {
            this.joinTime = joinTime;
        }
    }
}
