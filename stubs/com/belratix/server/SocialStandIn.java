// Stand-in for the game server's social part (the server is not part of this program): the
// player's neighbours, invites, walls, news and gifts, kept in the game-server stand-in's memory
// (the "social" part of standin-data.json next to it, plus the lists in gameData). It answers
// the social calls of StormApi and applies the social change events of applyChanges.
package com.belratix.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class SocialStandIn {
    public final Map<String, Object> gameData;
    /** comments (profile id to its wall), boards (neighbours' restaurants), players (account name to player), sentGifts, sentInvites. */
    public final Map<String, Object> state;
    private int nextStoryId = 1;

    SocialStandIn(Map<String, Object> social, Map<String, Object> gameData) {
        this.state = social;
        this.gameData = gameData;
    }

    /** Answers a social call into reply; false when the call is not a social one. */
    boolean answer(String call, Map<String, String> params, Map<String, Object> reply) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        String profileId = params.get("profileId");
        switch (call) {
            case "getGroupData":
                data.put("groupMembers", list(gameData, "groupMembers"));
                data.put("groupInvites", list(gameData, "groupInvites"));
                data.put("suggestedGroupInvites", list(gameData, "suggestedGroupInvites"));
                data.put("groupMarker", String.valueOf(System.currentTimeMillis()));
                break;
            case "getNewsFeed":
                data.put("news", gameData.get("news"));
                break;
            case "getComments":
                reply.put("comments", wall(profileId));
                break;
            case "postComment": {
                Map<String, Object> user = (Map<String, Object>) gameData.get("userInfo");
                Map<String, Object> comment = new LinkedHashMap<String, Object>();
                comment.put("fromName", user.get("name"));
                comment.put("fromId", String.valueOf(user.get("id")));
                comment.put("richText", params.get("message"));
                comment.put("storyId", "posted" + nextStoryId++);
                comment.put("createdTime", (int) (System.currentTimeMillis() / 1000));
                wall(profileId).add(0, comment);
                dialog(reply, true, "Your comment was posted.");
                break;
            }
            case "deleteComment": {
                boolean found = false;
                for (Object wall : ((Map<String, Object>) state.get("comments")).values()) {
                    found |= ((List<Map<String, Object>>) wall).removeIf(c -> c.get("storyId").equals(params.get("commentId")));
                }
                reply.put("success", found);
                break;
            }
            case "ignoreGift": {
                Map<String, Object> gift = find(gifts(), "giftId", params.get("giftId"));
                if (gift == null) {
                    dialog(reply, false, "That gift is no longer there.");
                } else {
                    gifts().remove(gift); // the client drops it from its own list, where its unsaved accepts stay
                    dialog(reply, true, "You ignored the gift from " + gift.get("senderName") + ".");
                }
                break;
            }
            case "inviteWithAccountName": {
                Map<String, Object> player = (Map<String, Object>) ((Map<String, Object>) state.get("players")).get(params.get("accountName"));
                if (player == null) {
                    dialog(reply, false, "No player has the account name " + params.get("accountName") + ".");
                } else if (find(list(gameData, "groupMembers"), "profileId", player.get("profileId")) != null) {
                    dialog(reply, false, player.get("name") + " is already your neighbor.");
                } else {
                    ((List<Object>) state.get("sentInvites")).add(player.get("profileId"));
                    Map<String, Object> suggested = find(list(gameData, "suggestedGroupInvites"), "profileId", player.get("profileId"));
                    if (suggested != null) {
                        suggested.put("isPending", true);
                    }
                    data.put("suggestedGroupInvites", list(gameData, "suggestedGroupInvites"));
                    dialog(reply, true, "Your invite was sent to " + player.get("name") + ".");
                }
                break;
            }
            case "rejectGroupInvite": {
                Map<String, Object> invite = find(list(gameData, "groupInvites"), "profileId", profileId);
                if (invite != null) {
                    list(gameData, "groupInvites").remove(invite);
                }
                dialog(reply, invite != null, invite != null ? "You turned down " + invite.get("name") + "'s invite." : "There is no such invite.");
                break;
            }
            case "removeGroupMember": {
                Map<String, Object> member = find(list(gameData, "groupMembers"), "profileId", profileId);
                if (member != null) {
                    list(gameData, "groupMembers").remove(member);
                    Map<String, Object> user = (Map<String, Object>) gameData.get("userInfo");
                    user.put("groupSize", ((Number) user.get("groupSize")).intValue() - 1);
                }
                data.put("groupMembers", list(gameData, "groupMembers"));
                dialog(reply, member != null, member != null ? member.get("name") + " is no longer your neighbor." : "That player is not your neighbor.");
                break;
            }
            case "sendGifts":
            case "sendSuggestedGifts": {
                Map<String, Object> item = (Map<String, Object>) ((Map<String, Object>) gameData.get("items")).get(params.get("itemId"));
                List<String> names = new ArrayList<String>();
                for (String id : params.get("profileIds").split(",")) {
                    Map<String, Object> member = find(list(gameData, "groupMembers"), "profileId", id);
                    if (item != null && member != null && Boolean.TRUE.equals(member.get("canSendGift"))) {
                        Map<String, Object> sent = new LinkedHashMap<String, Object>();
                        sent.put("itemId", item.get("id"));
                        sent.put("profileId", id);
                        list(state, "sentGifts").add(sent);
                        member.put("canSendGift", false);
                        names.add((String) member.get("name"));
                        // a part this neighbour asked for: the request is fulfilled
                        list((Map<String, Object>) gameData.get("news"), "partRequests").removeIf(r -> id.equals(String.valueOf(r.get("fromId")))
                                && String.valueOf(item.get("id")).equals(String.valueOf(r.get("itemId"))));
                    }
                }
                reply.put("sentGiftCount", names.size());
                data.put("groupMembers", list(gameData, "groupMembers"));
                dialog(reply, !names.isEmpty(), names.isEmpty() ? "No gift was sent."
                        : "You sent " + item.get("name") + " to " + String.join(" and ", names) + ".");
                break;
            }
            case "visitNeighbor": {
                Object board = ((Map<String, Object>) state.get("boards")).get(profileId);
                reply.put("success", board != null);
                reply.put("board", board);
                break;
            }
            default:
                return false;
        }
        if (!data.isEmpty()) {
            reply.put("gameData", data);
        }
        return true;
    }

    /** A social change event (class name, version, time, its fields...); false when it is not one. */
    boolean apply(String[] fields) {
        String id = fields.length > 3 ? java.net.URLDecoder.decode(fields[3], java.nio.charset.StandardCharsets.UTF_8) : "";
        switch (fields[0]) {
            case "AcceptGift": {
                Map<String, Object> gift = find(gifts(), "giftId", id);
                if (gift != null && !Boolean.TRUE.equals(gift.get("hasAcceptedGift"))) {
                    gift.put("hasAcceptedGift", true);
                    Map<String, Object> stored = (Map<String, Object>) gameData.get("storedItems");
                    Map<String, Object> userItem = (Map<String, Object>) stored.computeIfAbsent(String.valueOf(gift.get("itemId")),
                            k -> new LinkedHashMap<String, Object>(Map.of("type", "UserItem", "itemId", gift.get("itemId"), "count", 0)));
                    userItem.put("count", ((Number) userItem.get("count")).intValue() + ((Number) gift.get("itemQuantity")).intValue());
                }
                return true;
            }
            case "IgnoreGift":
                gifts().removeIf(g -> id.equals(g.get("giftId")) && !Boolean.TRUE.equals(g.get("hasAcceptedGift")));
                return true;
            case "AcceptGroupInvite": {
                Map<String, Object> invite = find(list(gameData, "groupInvites"), "profileId", id);
                if (invite != null) {
                    list(gameData, "groupInvites").remove(invite);
                    invite.put("canSendGift", true);
                    list(gameData, "groupMembers").add(invite);
                    Map<String, Object> user = (Map<String, Object>) gameData.get("userInfo");
                    user.put("groupSize", ((Number) user.get("groupSize")).intValue() + 1);
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** The wall of a profile ("me" is the player's own). */
    private List<Map<String, Object>> wall(String profileId) {
        if (profileId == null || profileId.equals("me")) {
            profileId = String.valueOf(((Map<String, Object>) gameData.get("userInfo")).get("id"));
        }
        return (List<Map<String, Object>>) ((Map<String, Object>) state.get("comments"))
                .computeIfAbsent(profileId, k -> new ArrayList<Map<String, Object>>());
    }

    private List<Map<String, Object>> gifts() {
        return list((Map<String, Object>) gameData.get("news"), "receivedGifts");
    }

    private static List<Map<String, Object>> list(Map<String, Object> map, String key) {
        return (List<Map<String, Object>>) map.computeIfAbsent(key, k -> new ArrayList<Object>());
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
        for (Map<String, Object> entry : list) {
            if (String.valueOf(entry.get(key)).equals(String.valueOf(value))) {
                return entry;
            }
        }
        return null;
    }

    private static void dialog(Map<String, Object> reply, boolean success, String text) {
        Map<String, Object> dialog = new LinkedHashMap<String, Object>();
        dialog.put("headerImage", success ? "header_success.png" : "header_failure.png");
        dialog.put("description", text);
        dialog.put("buttonText", "OK");
        reply.put("success", success);
        reply.put("dialogMessageDictionary", dialog);
    }
}
