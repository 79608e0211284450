package standin.live;

import com.dorvolio.live.client.impl.ChannelDefinition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the live chess server: its examine service ("eserv"). It keeps the examine
 * boards with their position, marks (squares one symbol each, arrows two, in the move code's
 * square symbols), members with their roles, and invitations, and tells every member of a board
 * what changes.
 */
class ExamineDesk {

    private static final String[] SETTINGS = {"title", "private", "presented", "minml", "initpos", "pgn", "rules",
            "resetallowed", "flip", "moves", "ply", "results"};

    private final LiveServer server;
    private final Map<Long, Board> boards = new LinkedHashMap<>();
    private long lastBoardId;

    ExamineDesk(LiveServer server) {
        this.server = server;
    }

    /** One board: its settings as the protocol names them, marks, members and invitations. */
    static class Board {
        final long id;
        final Map<String, Object> settings = new HashMap<>();
        final Map<String, String> roles = new LinkedHashMap<>();
        final Set<String> muted = new LinkedHashSet<>();
        final Set<String> invited = new LinkedHashSet<>();
        String owner;
        String squares = "";
        String arrows = "";

        Board(long id) {
            this.id = id;
        }
    }

    void handle(LiveUser user, String tid, Map<String, Object> data) {
        Board board = boards.get((Long) data.get("id"));
        LiveUser member = server.getUser((String) data.get("uid"));
        boolean owner = board != null && user.getName().equals(board.owner);
        if ("Examine".equals(tid)) {
            Board created = open(user, data);
            created.squares = marks("", (String) data.get("squaresadd"), null, 1);
            created.arrows = marks("", (String) data.get("arrowsadd"), null, 2);
        } else if (("ExamineGame".equals(tid) || "ExamineArchiveGame".equals(tid))
                && server.getGameDesk().getGame((Long) data.get("gid")) != null) {
            LiveGame game = server.getGameDesk().getGame((Long) data.get("gid"));
            Map<String, Object> settings = new HashMap<>();
            settings.put("title", "Game " + game.getId() + ": " + game.getPlayer(0).getName() + " - " + game.getPlayer(1).getName());
            settings.put("moves", game.getMoves());
            settings.put("ply", (long) game.getMoveCount());
            open(user, settings);
        } else if ("ExamineAction".equals(tid) && board != null && (owner || "student".equals(board.roles.get(user.getName())))) {
            for (String key : SETTINGS) {
                if (data.containsKey(key)) {
                    board.settings.put(key, data.get(key));
                }
            }
            board.squares = marks(board.squares, (String) data.get("squaresadd"), (String) data.get("squaresremove"), 1);
            board.arrows = marks(board.arrows, (String) data.get("arrowsadd"), (String) data.get("arrowsremove"), 2);
            publish(board, "ExamineBoardState");
        } else if ("ExamineRole".equals(tid) && owner && member != null && board.roles.containsKey(member.getName())) {
            String role = (String) data.get("role");
            if ("owner".equals(role)) {
                board.roles.put(board.owner, "student");
                memberChanged(board, server.getUser(board.owner));
                board.owner = member.getName();
            }
            if (role == null) {
                board.roles.remove(member.getName());
            } else {
                board.roles.put(member.getName(), role);
            }
            memberChanged(board, member);
        } else if ("ExamineMute".equals(tid) && owner) {
            boolean mute = Boolean.TRUE.equals(data.get("mute"));
            for (Map.Entry<String, String> entry : board.roles.entrySet()) {
                boolean chosen = entry.getKey().equals(data.get("uid")) || Boolean.TRUE.equals(data.get("all"))
                        || Boolean.TRUE.equals(data.get("allbasics"))
                        || "student".equals(entry.getValue()) && Boolean.TRUE.equals(data.get("allstudents"))
                        || "observer".equals(entry.getValue()) && Boolean.TRUE.equals(data.get("allobservers"));
                if (chosen && !entry.getKey().equals(board.owner) && (mute ? board.muted.add(entry.getKey()) : board.muted.remove(entry.getKey()))) {
                    memberChanged(board, server.getUser(entry.getKey()));
                }
            }
        } else if ("ExamineInvite".equals(tid) && owner && member != null) {
            board.invited.add(member.getName());
            Map<String, Object> examine = toMap(board);
            examine.put("invited", true);
            Map<String, Object> payload = new HashMap<>();
            payload.put("examine", examine);
            server.deliver(member, ChannelDefinition.ExamineServices, "ExamineBoard", payload);
        } else if ("CancelExamineInvite".equals(tid) && owner && member != null && board.invited.remove(member.getName())) {
            Map<String, Object> payload = new HashMap<>();
            payload.put("id", board.id);
            server.deliver(member, ChannelDefinition.ExamineServices, "CancelExamineInvite", payload);
        } else if ("ExamineRsvp".equals(tid) && board != null && board.invited.remove(user.getName())) {
            boolean accepted = Boolean.TRUE.equals(data.get("rsvp"));
            if (accepted) {
                board.roles.put(user.getName(), "student");
                memberChanged(board, user);
            }
            Map<String, Object> payload = new HashMap<>();
            payload.put("id", board.id);
            payload.put("rsvp", accepted);
            payload.put("user", user.toMap());
            server.deliver(server.getUser(board.owner), ChannelDefinition.ExamineServices, "ExamineRsvp", payload);
        } else if ("QueryExamineBoardState".equals(tid) && board != null && user.getSession() != null) {
            Map<String, Object> payload = new HashMap<>();
            payload.put("examine", toMap(board));
            boolean full = Boolean.TRUE.equals(data.get("fullexamineboard"));
            server.deliver(user.getSession(), channel(board), full ? "FullExamineBoard" : "ExamineBoardState", payload);
        } else {
            System.out.println("LiveServer: not answered: " + data);
        }
    }

    /** A new board owned by the user, who is told of it and so enters it. */
    private Board open(LiveUser user, Map<String, Object> data) {
        Board board = new Board(++lastBoardId);
        for (String key : SETTINGS) {
            if (data.get(key) != null) {
                board.settings.put(key, data.get(key));
            }
        }
        board.owner = user.getName();
        board.roles.put(user.getName(), "owner");
        boards.put(board.id, board);
        Map<String, Object> payload = new HashMap<>();
        payload.put("examine", toMap(board));
        server.deliver(user, ChannelDefinition.ExamineServices, "ExamineBoard", payload);
        server.publishToLists(ChannelDefinition.ExamineBoards, "ExamineBoard", payload);
        return board;
    }

    /** Subscribing the board list brings the boards that are not private. */
    void sendBoardList(LiveUser user, String channelId) {
        List<Object> list = new ArrayList<>();
        for (Board board : boards.values()) {
            if (!Boolean.TRUE.equals(board.settings.get("private"))) {
                list.add(toMap(board));
            }
        }
        Map<String, Object> payload = new HashMap<>();
        payload.put("examineboards", list.toArray());
        payload.put("total", (long) list.size());
        server.deliver(user.getSession(), channelId, "ExamineBoardList", payload);
    }

    /**
     * Subscribing a board's channel enters it: the member gets the whole board and the list of
     * members, and everyone there hears of the newcomer. Leaving it is heard too; the last to
     * leave closes the board.
     */
    void memberEntered(LiveUser user, long boardId, boolean entered) {
        Board board = boards.get(boardId);
        if (board == null) {
            return;
        }
        if (!entered) {
            board.roles.remove(user.getName());
            memberChanged(board, user);
            if (board.roles.isEmpty()) {
                boards.remove(boardId);
                Map<String, Object> removed = new HashMap<>();
                removed.put("id", boardId);
                Map<String, Object> payload = new HashMap<>();
                payload.put("examine", removed);
                server.publishToLists(ChannelDefinition.ExamineBoards, "ExamineBoardRemove", payload);
            }
            return;
        }
        if (!board.roles.containsKey(user.getName())) {
            board.roles.put(user.getName(), "observer");
        }
        Map<String, Object> payload = new HashMap<>();
        payload.put("examine", toMap(board));
        server.deliver(user.getSession(), channel(board), "FullExamineBoard", payload);
        memberChanged(board, user);
        List<Object> members = new ArrayList<>();
        for (String name : board.roles.keySet()) {
            members.add(member(board, server.getUser(name)));
        }
        Map<String, Object> list = new HashMap<>();
        list.put("id", board.id);
        list.put("livemembers", members.toArray());
        list.put("totalmemberscount", (long) members.size());
        list.put("limited", false);
        Map<String, Object> membersPayload = new HashMap<>();
        membersPayload.put("examine", list);
        server.deliver(user.getSession(), channel(board), "ExamineMembers", membersPayload);
    }

    private void memberChanged(Board board, LiveUser user) {
        Map<String, Object> member = member(board, user);
        member.put("id", board.id);
        Map<String, Object> payload = new HashMap<>();
        payload.put("member", member);
        server.publish(channel(board), "ExamineMemberStatus", payload);
    }

    private Map<String, Object> member(Board board, LiveUser user) {
        Map<String, Object> member = new HashMap<>();
        member.put("user", user.toMap());
        member.put("role", board.roles.containsKey(user.getName()) ? board.roles.get(user.getName()) : "none");
        member.put("muted", board.muted.contains(user.getName()));
        return member;
    }

    private void publish(Board board, String event) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("examine", toMap(board));
        server.publish(channel(board), event, payload);
    }

    /** The BOARD object. */
    private Map<String, Object> toMap(Board board) {
        Map<String, Object> map = new HashMap<>(board.settings);
        map.put("id", board.id);
        LiveUser owner = server.getUser(board.owner);
        if (owner != null) {
            map.put("owner", owner.toMap());
        }
        map.put("squares", board.squares);
        map.put("arrows", board.arrows);
        map.put("totalmemberscount", (long) board.roles.size());
        return map;
    }

    private static String channel(Board board) {
        return ChannelDefinition.ExamineBoards.getChannelId() + "/" + board.id;
    }

    /** Marks are items of a fixed width in one string; added ones not yet there, removed ones dropped. */
    private static String marks(String marks, String add, String remove, int width) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i + width <= marks.length(); i += width) {
            String item = marks.substring(i, i + width);
            if (remove == null || !contains(remove, item, width)) {
                result.append(item);
            }
        }
        for (int i = 0; add != null && i + width <= add.length(); i += width) {
            String item = add.substring(i, i + width);
            if (!contains(result.toString(), item, width)) {
                result.append(item);
            }
        }
        return result.toString();
    }

    private static boolean contains(String marks, String item, int width) {
        for (int i = 0; i + width <= marks.length(); i += width) {
            if (marks.substring(i, i + width).equals(item)) {
                return true;
            }
        }
        return false;
    }
}
